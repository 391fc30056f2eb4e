/*
 * Binds PatientMyPrescriberFragment's expandable list, progress bar, two error texts and
 * swipe-refresh layout into its fields by view id, and wires the add-doctor button to
 * addDoctorButtonClicked. inject must run once the fragment's layout exists, since
 * findRequiredView fails when an id is absent and castView fails when the view's type does not
 * match the field.
 */
package com.dravitor.android.ui.patient.prescriber;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PatientMyPrescriberFragment$$ViewInjector<T extends PatientMyPrescriberFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_doctors_expandable_list, "field 'mDoctorsExpandableListView'");
    target.mDoctorsExpandableListView = finder.castView(view, R.id.my_doctors_expandable_list, "field 'mDoctorsExpandableListView'");
    view = finder.findRequiredView(source, R.id.my_doctor_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.my_doctor_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.my_doctors_error_text, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.my_doctors_error_text, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.my_doctor_no_doctors_error_text, "field 'mNoDoctorsErrorText'");
    target.mNoDoctorsErrorText = finder.castView(view, R.id.my_doctor_no_doctors_error_text, "field 'mNoDoctorsErrorText'");
    view = finder.findRequiredView(source, R.id.my_doctor_refresher, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.my_doctor_refresher, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.my_doctor_add_doctor_button, "method 'addDoctorButtonClicked'");
    // DebouncingOnClickListener ignores rapid repeat taps, so one burst of taps triggers
    // addDoctorButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addDoctorButtonClicked();
      }
    });
  }

  /**
   * Nulls only the five view fields. The listener stays on the button view, whose reference was
   * never stored.
   */
  @Override public void reset(T target) {
    target.mDoctorsExpandableListView = null;
    target.mProgressBar = null;
    target.mErrorText = null;
    target.mNoDoctorsErrorText = null;
    target.mSwipeRefreshLayout = null;
  }
}
