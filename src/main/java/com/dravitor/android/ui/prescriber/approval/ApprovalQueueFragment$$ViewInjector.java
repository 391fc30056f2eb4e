/*
 * Binds five views of the approval queue screen to ApprovalQueueFragment fields and attaches click
 * listeners that call onRefreshClick and onClearClick. inject has to run before the fragment
 * touches those fields, and reset clears only the five fields, not the listeners.
 */
package com.dravitor.android.ui.prescriber.approval;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class ApprovalQueueFragment$$ViewInjector<T extends ApprovalQueueFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.approval_queue_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.approval_queue_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.approval_queue_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.approval_queue_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.approval_queue_error_text, "field 'mErrorTextView'");
    target.mErrorTextView = finder.castView(view, R.id.approval_queue_error_text, "field 'mErrorTextView'");
    view = finder.findRequiredView(source, R.id.no_approval_queue_items_text, "field 'mNoQueueItemsTextView'");
    target.mNoQueueItemsTextView = finder.castView(view, R.id.no_approval_queue_items_text, "field 'mNoQueueItemsTextView'");
    view = finder.findRequiredView(source, R.id.approval_queue_search_bar, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.approval_queue_search_bar, "field 'mSearchBar'");
    // This view is looked up only to receive a click listener; no fragment field keeps it, so
    // reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.approval_queue_refresh, "method 'onRefreshClick'");
    // The debouncing listener drops extra clicks that arrive in quick succession, so a fast double
    // tap starts one queue reload rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefreshClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.approval_queue_clear_search, "method 'onClearClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearClick(p0);
      }
    });
  }

  /**
   * The refresh and clear listeners are left on their views and still hold the target through
   * their anonymous classes for as long as those views live.
   */
  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mListView = null;
    target.mErrorTextView = null;
    target.mNoQueueItemsTextView = null;
    target.mSearchBar = null;
  }
}
