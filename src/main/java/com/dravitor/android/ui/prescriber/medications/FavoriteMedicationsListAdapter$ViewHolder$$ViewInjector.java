/*
 * Binds a favorite-medication row's remove button and its two text views into a ViewHolder. inject
 * finds and casts each required view from the row, and reset clears the three fields.
 */
package com.dravitor.android.ui.prescriber.medications;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class FavoriteMedicationsListAdapter$ViewHolder$$ViewInjector<T extends FavoriteMedicationsListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.remove_button, "field 'removeButton'");
    target.removeButton = finder.castView(view, R.id.remove_button, "field 'removeButton'");
    view = finder.findRequiredView(source, R.id.favorite_medication_nickname, "field 'medicationNickNameTextView'");
    target.medicationNickNameTextView = finder.castView(view, R.id.favorite_medication_nickname, "field 'medicationNickNameTextView'");
    view = finder.findRequiredView(source, R.id.favorite_medication_name, "field 'medicationNameTextView'");
    target.medicationNameTextView = finder.castView(view, R.id.favorite_medication_name, "field 'medicationNameTextView'");
  }

  /**
   * Lets a holder drop its references to the row's views.
   */
  @Override public void reset(T target) {
    target.removeButton = null;
    target.medicationNickNameTextView = null;
    target.medicationNameTextView = null;
  }
}
