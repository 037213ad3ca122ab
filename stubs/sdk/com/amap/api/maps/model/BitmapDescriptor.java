package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map's (com.amap.api.maps) marker image: here the default pin's hue.
 */
public class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
