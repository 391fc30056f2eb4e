/*
 * Binds the two views that PatientInfoFragment reads from its inflated layout, the medication
 * ListView and the progress-bar RelativeLayout, by resource id. inject fills the fields and reset
 * clears them.
 */
package com.dravitor.android.ui.prescriber.patient;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class PatientInfoFragment$$ViewInjector<T extends PatientInfoFragment> implements ButterKnife.Injector<T> {
  /**
   * Each id is looked up with findRequiredView, so a layout missing either id fails here, with the
   * quoted field name in the error, rather than leaving a null field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.patient_meds_listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.patient_meds_listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.patient_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.patient_progressBar, "field 'mProgressBar'");
  }

  /**
   * Nulls both fields; the fragment calls this through ButterKnife.reset in onDestroy so it keeps
   * no references to destroyed views.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mProgressBar = null;
  }
}
