/*
 * Binds the account screen's views into an AccountActivity and wires up its click handlers, then
 * clears those bindings on reset. inject looks up each view by id in the source through the
 * finder, which fails with the quoted description if a required view is absent. It casts each view
 * into the target's public field and attaches listeners that forward to the activity's
 * onAccountClick and onLogoutClick. reset nulls the four view fields again.
 */
package com.dravitor.android.ui.accounts;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

public class AccountActivity$$ViewInjector<T extends AccountActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The list view is both stored in a field and given an item listener, so its description names
    // the field and the method together.
    view = finder.findRequiredView(source, R.id.account_listView, "field 'mListView' and method 'onAccountClick'");
    target.mListView = finder.castView(view, R.id.account_listView, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the row position is passed on; the activity resolves it against the account list
          // it stored when the rows were shown.
          target.onAccountClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.account_errorText, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.account_errorText, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.account_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.account_progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.account_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.account_toolbar, "field 'mToolbar'");
    // The logout button is looked up only to attach a listener and is never stored, so reset has
    // no field to clear for it.
    view = finder.findRequiredView(source, R.id.account_logoutButton, "method 'onLogoutClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onLogoutClick(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mErrorText = null;
    target.mProgressBar = null;
    target.mToolbar = null;
  }
}
