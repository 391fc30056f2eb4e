/*
 * Binds the patient history fragment's five views from its inflated root into the fragment's
 * package-private fields, and nulls them all on reset. Each lookup goes through the finder's
 * findRequiredView, which fails with the quoted field description when the id is missing, and
 * castView converts the view to the field's type. No listeners are attached here; the fragment
 * sets up group clicks itself in setupMedsList.
 */
package com.dravitor.android.ui.patient.history;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class PatientHistoryFragment$$ViewInjector<T extends PatientHistoryFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root view that the fragment passes to ButterKnife.inject in onCreateView.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.patient_history_error_text, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.patient_history_error_text, "field 'errorTextView'");
    view = finder.findRequiredView(source, R.id.patient_history_no_history, "field 'noMedicationsErrorTextView'");
    target.noMedicationsErrorTextView = finder.castView(view, R.id.patient_history_no_history, "field 'noMedicationsErrorTextView'");
    view = finder.findRequiredView(source, R.id.patient_history_listview, "field 'mMedications'");
    target.mMedications = finder.castView(view, R.id.patient_history_listview, "field 'mMedications'");
    view = finder.findRequiredView(source, R.id.patient_history_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.patient_history_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.patient_history_title_text, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.patient_history_title_text, "field 'mTitleText'");
  }

  /**
   * Clears every field that inject set, so the fragment keeps no views after reset.
   */
  @Override public void reset(T target) {
    target.errorTextView = null;
    target.noMedicationsErrorTextView = null;
    target.mMedications = null;
    target.mProgressBar = null;
    target.mTitleText = null;
  }
}
