/*
 * Binds ReviewQueueFragment's progress bar, list, two text views and search bar by id. It also
 * wires the refresh view and the clear-search view to the fragment's onRefreshClick and
 * onClearClick. Both handlers go through DebouncingOnClickListener, which drops repeated clicks
 * arriving in quick succession, so a rapid double tap causes one reload or one clear.
 */
package com.dravitor.android.ui.prescriber.review;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class ReviewQueueFragment$$ViewInjector<T extends ReviewQueueFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.review_queue_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.review_queue_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.review_queue_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.review_queue_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.review_queue_error_text, "field 'mErrorTextView'");
    target.mErrorTextView = finder.castView(view, R.id.review_queue_error_text, "field 'mErrorTextView'");
    view = finder.findRequiredView(source, R.id.no_review_queue_items_text, "field 'mNoQueueItemsTextView'");
    target.mNoQueueItemsTextView = finder.castView(view, R.id.no_review_queue_items_text, "field 'mNoQueueItemsTextView'");
    view = finder.findRequiredView(source, R.id.review_queue_search_bar, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.review_queue_search_bar, "field 'mSearchBar'");
    // This view is only looked up to attach a listener, so the fragment needs no field for either
    // button.
    view = finder.findRequiredView(source, R.id.review_queue_refresh, "method 'onRefreshClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRefreshClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.review_queue_clear_search, "method 'onClearClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClearClick(p0);
        }
      });
  }

  /**
   * Only the five field bindings are cleared. The click listeners remain set on their views.
   */
  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mListView = null;
    target.mErrorTextView = null;
    target.mNoQueueItemsTextView = null;
    target.mSearchBar = null;
  }
}
