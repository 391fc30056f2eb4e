/*
 * Binds RefillHistoryFragment's four public view fields to views found by id in the given source,
 * and clears them again on reset. findRequiredView fails when an id is absent, and castView
 * converts each view to its field's type. The layout must therefore hold all four ids, each with a
 * matching view type.
 */
package com.dravitor.android.ui.prescriber.refills;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class RefillHistoryFragment$$ViewInjector<T extends RefillHistoryFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the target field and goes into the error message when the view
    // is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.history_patient_name, "field 'mPatientNameTextView'");
    target.mPatientNameTextView = finder.castView(view, R.id.history_patient_name, "field 'mPatientNameTextView'");
    view = finder.findRequiredView(source, R.id.history_drug_name, "field 'mDrugNameTextView'");
    target.mDrugNameTextView = finder.castView(view, R.id.history_drug_name, "field 'mDrugNameTextView'");
    view = finder.findRequiredView(source, R.id.history_listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.history_listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.history_progressLayout, "field 'mProgressBarLayout'");
    target.mProgressBarLayout = finder.castView(view, R.id.history_progressLayout, "field 'mProgressBarLayout'");
  }

  /**
   * Nulls the same four fields, so the fragment no longer holds its view references.
   */
  @Override public void reset(T target) {
    target.mPatientNameTextView = null;
    target.mDrugNameTextView = null;
    target.mListView = null;
    target.mProgressBarLayout = null;
  }
}
