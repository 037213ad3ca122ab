package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map's (com.amap.api.maps) marker image factory.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
