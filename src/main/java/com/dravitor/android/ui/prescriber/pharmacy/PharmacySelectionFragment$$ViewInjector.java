/*
 * Binds the views of a PharmacySelectionFragment layout to its fields and wires three buttons to
 * its click handlers. inject looks up each id in the source with findRequiredView, casts the view
 * to the field's type, and for the geolocation, map and list buttons attaches a listener that
 * calls the matching fragment method. reset nulls all ten fields that inject assigns, so the
 * fragment stops holding those views.
 */
package com.dravitor.android.ui.prescriber.pharmacy;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

/**
 * This code is generated using Butter Knife
 * and should not be edited.
 */
public class PharmacySelectionFragment$$ViewInjector<T extends PharmacySelectionFragment>
    implements ButterKnife.Injector<T> {

  /**
   * Each lookup is required, so a layout missing any of these ids makes inject throw instead of
   * leaving a field null.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted text names the field, and for buttons also the handler method, in the error
    // raised when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.pharmacySelection_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.pharmacySelection_progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.map_editText, "field 'mAutoCompleteTextView'");
    target.mAutoCompleteTextView = finder.castView(view, R.id.map_editText, "field 'mAutoCompleteTextView'");
    view = finder.findRequiredView(source, R.id.map_geoLocationButton, "field 'mMapGeolocationButton' and method 'onMapGeoLocationButtonClicked'");
    target.mMapGeolocationButton = finder.castView(view, R.id.map_geoLocationButton, "field 'mMapGeolocationButton'");
    // Butter Knife's DebouncingOnClickListener drops further clicks that arrive in quick
    // succession, so a double tap runs onMapGeoLocationButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onMapGeoLocationButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.map_Button, "field 'mMapButton' and method 'onMapButtonClicked'");
    target.mMapButton = finder.castView(view, R.id.map_Button, "field 'mMapButton'");
    // Same debouncing pattern; the map button routes to onMapButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onMapButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.map_listButton, "field 'mListButton' and method 'onMapListButtonClicked'");
    target.mListButton = finder.castView(view, R.id.map_listButton, "field 'mListButton'");
    // Same debouncing pattern; the list button routes to onMapListButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onMapListButtonClicked();
      }
    });
    // The remaining views are bound as fields only, with no listeners attached.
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

  @Override public void reset(T target) {
    // Clears the same fields inject set; the click listeners stay on the views themselves and are
    // not removed here.
    target.mProgressBar = null;
    target.mAutoCompleteTextView = null;
    target.mMapGeolocationButton = null;
    target.mMapButton = null;
    target.mListButton = null;
    target.mMapContainer = null;
    target.mListContainer = null;
    target.mListView = null;
    target.errorTextView = null;
    target.mCurrentLocation = null;
  }
}
