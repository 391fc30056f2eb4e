/*
 * Binds the fragment's views from an inflated layout. inject looks up each required view by
 * resource id and casts it into the matching public field on the target. It also wires click
 * listeners on the office, cancel and refresh views to the target's methods. reset sets the six
 * fields back to null, so the fragment keeps no view references after its view is torn down. The
 * description strings name the field or method in the error raised when a required id is missing
 * from the layout.
 */
package com.dravitor.android.ui.prescriber.message;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

/**
 * This class is generated code from Butter Knife. Do not modify!
 */
public class PrescriberMessageFragment$$ViewInjector<T extends com.dravitor.android.ui.prescriber.message.PrescriberMessageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.doctor_message_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.doctor_message_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.doctor_messages_conversation_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.doctor_messages_conversation_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.doctor_messages_error_loading, "field 'errorLoadingTextView'");
    target.errorLoadingTextView = finder.castView(view, R.id.doctor_messages_error_loading, "field 'errorLoadingTextView'");
    view = finder.findRequiredView(source, R.id.doctor_messages_error_no_patients, "field 'noPatientsError'");
    target.noPatientsError = finder.castView(view, R.id.doctor_messages_error_no_patients, "field 'noPatientsError'");
    // The office view is both a field and a click target, so the one lookup serves the cast and
    // the listener.
    view = finder.findRequiredView(source, R.id.doctor_messages_message_office, "field 'mDoctorMessageOffice' and method 'loadOfficeMessage'");
    target.mDoctorMessageOffice = finder.castView(view, R.id.doctor_messages_message_office, "field 'mDoctorMessageOffice'");
    // A debouncing listener is used, so a rapid repeat tap does not call loadOfficeMessage twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.loadOfficeMessage();
        }
      });
    view = finder.findRequiredView(source, R.id.prescriberMessageEditText, "field 'mPrescriberMessageEditText'");
    target.mPrescriberMessageEditText = finder.castView(view, R.id.prescriberMessageEditText, "field 'mPrescriberMessageEditText'");
    // Cancel and refresh are bound only for clicks, so no field holds them and reset has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.prescriberMessageCancel, "method 'onCancelClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCancelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.prescriberMessageRefresh, "method 'onRefreshClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRefreshClick();
        }
      });
  }

  /**
   * Clears only the six view fields; the click listeners set in inject stay on their views.
   */
  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mListView = null;
    target.errorLoadingTextView = null;
    target.noPatientsError = null;
    target.mDoctorMessageOffice = null;
    target.mPrescriberMessageEditText = null;
  }
}
