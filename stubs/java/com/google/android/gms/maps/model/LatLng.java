// Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services maps): Maven Central
// serves no maps library that fits Play services 8.4.0. Holds a latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
