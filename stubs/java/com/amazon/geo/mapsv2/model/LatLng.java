// Stand-in for com.amazon.geo.mapsv2.model.LatLng (Amazon Maps API v2): not served by Maven Central.
// Holds a latitude/longitude pair.
package com.amazon.geo.mapsv2.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
