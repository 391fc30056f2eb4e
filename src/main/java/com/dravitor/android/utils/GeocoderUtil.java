/*
 * Turns free-text locations into coordinates or address lists with the platform Geocoder, and
 * starts a one-shot network location request for three screens. The lookup methods create a new
 * Geocoder from the given context on each call and keep no state. A lookup failure comes back as
 * null rather than as an exception. The three getGeoLocation overloads share one body and differ
 * only in which fragment is asked to prompt for location services when the network provider is
 * off.
 */
package com.dravitor.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionFragment;
import com.dravitor.android.ui.patient.refills.PrescriptionInformationFragment;
import com.dravitor.android.ui.prescriber.pharmacy.PharmacySelectionFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class GeocoderUtil{

    public GeocoderUtil() {

    }

    /**
     * Asks for at most one match and returns its latitude and longitude as a Google Maps LatLng.
     * It returns null when the lookup throws IOException or finds nothing.
     */
    public LatLng getLatLngFromString(Context context, String locationString) {
        Geocoder geocoder = new Geocoder(context);
        LatLng result = null;
        List<Address> addresses;

        try {
            // getFromLocationName blocks until the geocoding backend answers and may return null
            // or an empty list, which the check below covers.
            addresses = geocoder.getFromLocationName(locationString,
                    1);
        } catch (IOException e) {
            return result;
        }

        if (addresses != null && !addresses.isEmpty()) {
            result = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        }

        return result;
    }

    /**
     * Performs the same single-match lookup as getLatLngFromString but wraps the result in the
     * Amazon maps LatLng type. It also returns null on IOException or when there is no match.
     */
    public com.amazon.geo.mapsv2.model.LatLng getAmazonLatLngFromString(Context context, String locationString) {
        Geocoder geocoder = new Geocoder(context);
        com.amazon.geo.mapsv2.model.LatLng result = null;
        List<Address> addresses;

        try {
            addresses = geocoder.getFromLocationName(locationString,
                    1);
        } catch (IOException e) {
            return result;
        }

        if (addresses != null && !addresses.isEmpty()) {
            result = new com.amazon.geo.mapsv2.model.LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        }

        return result;
    }

    /**
     * Returns up to five matches, which may be an empty list. On IOException it logs and returns
     * null, so callers must handle both null and empty.
     */
    public List<Address> getAddressesFromString(Context context, String locationString) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses;

        try {
            addresses = geocoder.getFromLocationName(locationString,
                    5);

        } catch (IOException e) {
            Log.e("Geolocate", "error while looking up geolocation");
            addresses = null;
        }
        return addresses;
    }

    /**
     * If the network provider is on, requests one location fix and delivers it to locationListener
     * on the calling thread's looper, since the looper argument is null. Otherwise nothing is
     * requested, and the fragment is asked to prompt the user to turn location services on.
     */
    public void getGeoLocation(LocationListener locationListener, Context context, PharmacySelectionFragment fragment) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER, locationListener, null);
        } else {
            fragment.requestLocationServices(context);
        }
    }

    /**
     * Uses the same flow as the other overloads; only the fragment type that receives the
     * location-services prompt differs.
     */
    public void getGeoLocation(LocationListener locationListener, Context context, PrescriptionInformationFragment fragment) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER, locationListener, null);
        } else {
            fragment.requestLocationServices(context);
        }
    }

    /**
     * Uses the same flow again, with the prompt sent to PatientDefaultPharmacySelectionFragment.
     */
    public void getGeoLocation(LocationListener locationListener, Context context, PatientDefaultPharmacySelectionFragment fragment) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER, locationListener, null);
        } else {
            fragment.requestLocationServices(context);
        }
    }
}
