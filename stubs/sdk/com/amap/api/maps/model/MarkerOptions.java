/*
 * Unlike AMap's MarkerOptions, this offers no getters such as getTitle.
 */
package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map's (com.amap.api.maps) marker settings.
 */
public class MarkerOptions {

    String title;
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
