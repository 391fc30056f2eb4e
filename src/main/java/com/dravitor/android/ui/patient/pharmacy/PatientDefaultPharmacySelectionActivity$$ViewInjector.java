/*
 * Binds the pharmacy selection activity's views: the title text goes into mTextView, and clicks on
 * the back arrow call arrowClicked through a debouncing listener. reset clears mTextView so the
 * activity keeps no reference to the view after unbinding.
 */
package com.dravitor.android.ui.patient.pharmacy;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class PatientDefaultPharmacySelectionActivity$$ViewInjector<T extends PatientDefaultPharmacySelectionActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_title_text, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.title_title_text, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.title_back_arrow, "method 'arrowClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.arrowClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.mTextView = null;
  }
}
