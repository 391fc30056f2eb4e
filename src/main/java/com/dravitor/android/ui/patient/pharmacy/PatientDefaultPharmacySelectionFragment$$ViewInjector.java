/*
 * Binds the pharmacy selection fragment's views by id: a progress bar, the address autocomplete
 * field, the geo-location, map and list buttons, the map and list containers, the list, the error
 * text and the current-location view. The geo-location, map and list buttons also forward clicks
 * to onGeoLocationClick, onMapButtonClicked and onListButtonClick through debouncing listeners.
 * reset nulls all ten fields.
 */
package com.dravitor.android.ui.patient.pharmacy;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class PatientDefaultPharmacySelectionFragment$$ViewInjector<T extends PatientDefaultPharmacySelectionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup goes through findRequiredView with a description string naming the field, which
    // is used when the id cannot be found.
    view = finder.findRequiredView(source, R.id.pharmacySelection_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.pharmacySelection_progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.map_editText, "field 'mAutoCompleteTextView'");
    target.mAutoCompleteTextView = finder.castView(view, R.id.map_editText, "field 'mAutoCompleteTextView'");
    // The same view both fills mMapGeoLocationButton and receives the click listener, so its
    // description names both uses.
    view = finder.findRequiredView(source, R.id.map_geoLocationButton, "field 'mMapGeoLocationButton' and method 'onGeoLocationClick'");
    target.mMapGeoLocationButton = finder.castView(view, R.id.map_geoLocationButton, "field 'mMapGeoLocationButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onGeoLocationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.map_Button, "field 'mMapButton' and method 'onMapButtonClicked'");
    target.mMapButton = finder.castView(view, R.id.map_Button, "field 'mMapButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMapButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.map_listButton, "field 'mListButton' and method 'onListButtonClick'");
    target.mListButton = finder.castView(view, R.id.map_listButton, "field 'mListButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onListButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.map_mapContainer, "field 'mMapContainer'");
    target.mMapContainer = finder.castView(view, R.id.map_mapContainer, "field 'mMapContainer'");
    view = finder.findRequiredView(source, R.id.map_listContainer, "field 'mListContainer'");
    target.mListContainer = finder.castView(view, R.id.map_listContainer, "field 'mListContainer'");
    view = finder.findRequiredView(source, R.id.map_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.map_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.map_errorText, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.map_errorText, "field 'errorTextView'");
    view = finder.findRequiredView(source, R.id.current_location, "field 'mCurrentLocation'");
    target.mCurrentLocation = finder.castView(view, R.id.current_location, "field 'mCurrentLocation'");
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay attached to the views.
   */
  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mAutoCompleteTextView = null;
    target.mMapGeoLocationButton = null;
    target.mMapButton = null;
    target.mListButton = null;
    target.mMapContainer = null;
    target.mListContainer = null;
    target.mListView = null;
    target.errorTextView = null;
    target.mCurrentLocation = null;
  }
}
