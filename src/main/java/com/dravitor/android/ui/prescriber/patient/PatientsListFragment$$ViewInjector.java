/*
 * Binds the fragment's views and click handlers from an inflated layout by resource id, and clears
 * those references again. inject finds each required view, casts it into the matching public field
 * of the fragment, and attaches click listeners that forward to onRefreshClick and onClearClick.
 * reset nulls the same six fields. The fragment calls inject right after inflating its layout and
 * reset when its view is destroyed, so the fields are usable only between those two calls.
 */
package com.dravitor.android.ui.prescriber.patient;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class PatientsListFragment$$ViewInjector<T extends PatientsListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field or method that needs this view, so a layout missing the id
    // fails with a message naming it.
    view = finder.findRequiredView(source, R.id.patientInfo_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.patientInfo_progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.patientInfo_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.patientInfo_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.patientInfo_errorText, "field 'mErrorTextView'");
    target.mErrorTextView = finder.castView(view, R.id.patientInfo_errorText, "field 'mErrorTextView'");
    view = finder.findRequiredView(source, R.id.patientInfo_noRefillText, "field 'mNoRefillTextView'");
    target.mNoRefillTextView = finder.castView(view, R.id.patientInfo_noRefillText, "field 'mNoRefillTextView'");
    view = finder.findRequiredView(source, R.id.patientInfo_searchBar, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.patientInfo_searchBar, "field 'mSearchBar'");
    // The refresh button is both stored in a field and given a click handler, so its description
    // names both uses.
    view = finder.findRequiredView(source, R.id.patientInfo_refreshButton, "field 'mRefreshButton' and method 'onRefreshClick'");
    target.mRefreshButton = finder.castView(view, R.id.patientInfo_refreshButton, "field 'mRefreshButton'");
    // The debouncing listener ignores a click arriving too soon after one it just handled, so a
    // quick double tap starts one reload, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefreshClick(p0);
      }
    });
    // The clear button gets only a listener and no field, which is why reset has nothing to null
    // for it.
    view = finder.findRequiredView(source, R.id.patientInfo_clearButton, "method 'onClearClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearClick(p0);
      }
    });
  }

  /**
   * Only the field references are dropped; the listeners stay attached to the views being
   * discarded.
   */
  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mListView = null;
    target.mErrorTextView = null;
    target.mNoRefillTextView = null;
    target.mSearchBar = null;
    target.mRefreshButton = null;
  }
}
