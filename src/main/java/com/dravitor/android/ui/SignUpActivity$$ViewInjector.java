/*
 * Binds the sign-up activity's pseudo toolbar, its title and its bottom color strip to the
 * activity's public fields. inject searches the activity's content view, so setContentView must
 * come first. Each id is required, and reset nulls the three fields again.
 */
package com.dravitor.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class SignUpActivity$$ViewInjector<T extends SignUpActivity> implements ButterKnife.Injector<T> {
  @Override 
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pseudo_toolbar_title, "field 'mPseudoToolbarTitle'");
    target.mPseudoToolbarTitle = finder.castView(view, R.id.pseudo_toolbar_title, "field 'mPseudoToolbarTitle'");
    view = finder.findRequiredView(source, R.id.pseudo_toolbar, "field 'mPseudoToolbar'");
    target.mPseudoToolbar = finder.castView(view, R.id.pseudo_toolbar, "field 'mPseudoToolbar'");
    view = finder.findRequiredView(source, R.id.pseudo_toolbar_bottom_color, "field 'mPseudoToolbarBottomColor'");
    target.mPseudoToolbarBottomColor = finder.castView(view, R.id.pseudo_toolbar_bottom_color, "field 'mPseudoToolbarBottomColor'");
  }

  @Override public void reset(T target) {
    target.mPseudoToolbarTitle = null;
    target.mPseudoToolbar = null;
    target.mPseudoToolbarBottomColor = null;
  }
}
