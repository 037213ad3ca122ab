package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map's (com.amap.api.maps) geographic point.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
