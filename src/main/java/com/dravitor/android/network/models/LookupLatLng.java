package com.dravitor.android.network.models;

/**
 * Where to look for pharmacies. A null radius is left out of the request.
 */
public class LookupLatLng {

    private Double latitude;
    private Double longitude;
    private Integer radius;

    public LookupLatLng(Double latitude, Double longitude, Integer radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getRadius() {
        return radius;
    }
}
