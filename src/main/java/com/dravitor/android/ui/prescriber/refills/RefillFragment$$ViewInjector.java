/*
 * Binds RefillFragment's progress bar, list, two text views and search field, and routes the
 * refresh and clear buttons to onRefreshClick and onClearClick with the tapped view passed
 * through. reset clears only the five fields and leaves both listeners in place.
 */
package com.dravitor.android.ui.prescriber.refills;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class RefillFragment$$ViewInjector<T extends RefillFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup throws if the id is missing or the view does not fit the field's type. These
   * fields are public on RefillFragment, and this binder writes them directly.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refill_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.refill_progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.refill_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.refill_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.refill_errorText, "field 'mErrorTextView'");
    target.mErrorTextView = finder.castView(view, R.id.refill_errorText, "field 'mErrorTextView'");
    view = finder.findRequiredView(source, R.id.refill_noRefillText, "field 'mNoRefillTextView'");
    target.mNoRefillTextView = finder.castView(view, R.id.refill_noRefillText, "field 'mNoRefillTextView'");
    view = finder.findRequiredView(source, R.id.refill_searchBar, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.refill_searchBar, "field 'mSearchBar'");
    view = finder.findRequiredView(source, R.id.refill_refreshButton, "method 'onRefreshClick'");
    // These handlers take the clicked view, so p0 is forwarded. Debouncing drops a repeat tap that
    // arrives before clicks are re-enabled on the main thread.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRefreshClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.refill_clearButton, "method 'onClearClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClearClick(p0);
        }
      });
  }

  /**
   * The refresh and clear buttons have no field, so only the five bound fields are nulled.
   */
  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mListView = null;
    target.mErrorTextView = null;
    target.mNoRefillTextView = null;
    target.mSearchBar = null;
  }
}
