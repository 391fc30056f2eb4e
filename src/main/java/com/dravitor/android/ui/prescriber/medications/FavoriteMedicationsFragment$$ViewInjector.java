/*
 * Binds the favorite-medications fragment's three views by resource id. inject looks up each
 * required view in the source, casts it, and stores it in the fragment's list, progress-bar and
 * empty-text fields. reset clears those fields to null.
 */
package com.dravitor.android.ui.prescriber.medications;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class FavoriteMedicationsFragment$$ViewInjector<T extends com.dravitor.android.ui.prescriber.medications.FavoriteMedicationsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.favorite_medications_list, "field 'mFavoriteMedicationsListView'");
    target.mFavoriteMedicationsListView = finder.castView(view, R.id.favorite_medications_list, "field 'mFavoriteMedicationsListView'");
    view = finder.findRequiredView(source, R.id.favorite_medications_progress_bar, "field 'mFavoriteMedicationsProgressBar'");
    target.mFavoriteMedicationsProgressBar = finder.castView(view, R.id.favorite_medications_progress_bar, "field 'mFavoriteMedicationsProgressBar'");
    view = finder.findRequiredView(source, R.id.favorite_medications_empty, "field 'mFavoriteMedicationsEmpty'");
    target.mFavoriteMedicationsEmpty = finder.castView(view, R.id.favorite_medications_empty, "field 'mFavoriteMedicationsEmpty'");
  }

  /**
   * Nulls every bound field so the fragment keeps no references to views from a layout that has
   * been discarded.
   */
  @Override public void reset(T target) {
    target.mFavoriteMedicationsListView = null;
    target.mFavoriteMedicationsProgressBar = null;
    target.mFavoriteMedicationsEmpty = null;
  }
}
