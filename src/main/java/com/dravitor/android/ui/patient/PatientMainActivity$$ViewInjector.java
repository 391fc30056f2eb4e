/*
 * Binds click handlers on the patient main screen to methods of the activity. For each of nine
 * view ids it looks up the required view in the given source and attaches a debouncing listener
 * that forwards the click to one method of the target. Only the feedback handler receives the
 * clicked view; the others take no arguments. reset has an empty body.
 */
package com.dravitor.android.ui.patient;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PatientMainActivity$$ViewInjector<T extends com.dravitor.android.ui.patient.PatientMainActivity> implements ButterKnife.Injector<T> {

  /**
   * findRequiredView fails with an error quoting the description string when the id is absent from
   * the source, so the layout must already be set before this runs.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_refillsTab_patient, "method 'loadRefillsFragment'");
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a fast double tap calls the target method once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.loadRefillsFragment();
        }
      });
    view = finder.findRequiredView(source, R.id.my_profile_button, "method 'loadPatientProfileFragment'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.loadPatientProfileFragment();
        }
      });
    view = finder.findRequiredView(source, R.id.menu_feedback, "method 'onFeedbackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          // This is the only binding that passes the clicked view, because onFeedbackClick is the
          // only bound method that takes a View parameter.
          target.onFeedbackClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_messagesTab_patient, "method 'loadMessagesFragment'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.loadMessagesFragment();
        }
      });
    view = finder.findRequiredView(source, R.id.menu_historyTab_patient, "method 'loadHistoryFragment'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.loadHistoryFragment();
        }
      });
    view = finder.findRequiredView(source, R.id.mainActivity_new_message, "method 'onNewMessageClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.onNewMessageClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.my_doctor_button, "method 'myDoctorsButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.myDoctorsButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.menu_logout_patient, "method 'logoutClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.logoutClicked();
        }
      });
    // The scripts text in the toolbar opens and closes the end-side drawer that holds the
    // prescriptions list.
    view = finder.findRequiredView(source, R.id.mainActivity_scripts_text, "method 'onScriptsClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          
          target.onScriptsClicked();
        }
      });
  }

  /**
   * No fields of the target are assigned in inject, so there is nothing to clear here, and the
   * listeners stay attached to their views.
   */
  @Override public void reset(T target) {
  }
}
