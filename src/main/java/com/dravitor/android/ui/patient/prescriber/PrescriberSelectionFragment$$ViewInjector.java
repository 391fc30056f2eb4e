/*
 * Binds PrescriberSelectionFragment's result list, progress bar, error text, search field,
 * no-match text and skip button into its fields by view id. It wires the skip button to
 * skipThisStep and the go button to goButtonClicked, both debounced against rapid repeat taps.
 * Every id must exist in the inflated layout and match its field's type, or findRequiredView and
 * castView fail.
 */
package com.dravitor.android.ui.patient.prescriber;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PrescriberSelectionFragment$$ViewInjector<T extends PrescriberSelectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.doctor_selection_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.doctor_selection_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.doctor_selection_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.doctor_selection_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.doctor_selection_errorText_patient, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.doctor_selection_errorText_patient, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.doctor_editText, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.doctor_editText, "field 'mSearchBar'");
    view = finder.findRequiredView(source, R.id.no_doctors_by_this_Name, "field 'mNoDoctorByNameFound'");
    target.mNoDoctorByNameFound = finder.castView(view, R.id.no_doctors_by_this_Name, "field 'mNoDoctorByNameFound'");
    // The same skip button view is stored in mSkipButton and also given the click handler.
    view = finder.findRequiredView(source, R.id.skip_this_step_button, "field 'mSkipButton' and method 'skipThisStep'");
    target.mSkipButton = finder.castView(view, R.id.skip_this_step_button, "field 'mSkipButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.skipThisStep();
      }
    });
    // The go button is only wired to a method and never stored in a field.
    view = finder.findRequiredView(source, R.id.go_button, "method 'goButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.goButtonClicked();
      }
    });
  }

  /**
   * Clears the six view fields. The click listeners stay on their views, and the go button has no
   * field to clear.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mProgressBar = null;
    target.mErrorText = null;
    target.mSearchBar = null;
    target.mNoDoctorByNameFound = null;
    target.mSkipButton = null;
  }
}
