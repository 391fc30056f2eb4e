/*
 * Binds the fragment's favorite-pharmacy list view and progress bar from an inflated layout into
 * its package-visible fields, and clears them again. inject looks each id up as a required view
 * and casts it to the field's type; reset nulls both fields.
 */
package com.dravitor.android.ui.prescriber.pharmacy;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class FavoritePharmacySelectionFragment$$ViewInjector<T extends FavoritePharmacySelectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.favorite_pharmacies_listview, "field 'mFavoritePharmaciesListView'");
    target.mFavoritePharmaciesListView = finder.castView(view, R.id.favorite_pharmacies_listview, "field 'mFavoritePharmaciesListView'");
    view = finder.findRequiredView(source, R.id.favorite_pharmacies_progress_bar, "field 'mFavoritePharmaciesProgressBar'");
    target.mFavoritePharmaciesProgressBar = finder.castView(view, R.id.favorite_pharmacies_progress_bar, "field 'mFavoritePharmaciesProgressBar'");
  }

  /**
   * Reached through ButterKnife.reset in the fragment's onDestroyView, so the fragment holds no
   * views from a destroyed layout.
   */
  @Override public void reset(T target) {
    target.mFavoritePharmaciesListView = null;
    target.mFavoritePharmaciesProgressBar = null;
  }
}
