package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map's (com.amap.api.maps) marker: its place, as a geographic point or
 * as screen pixels, and whether its info window shows.
 */
public class Marker {

    private final MarkerOptions options;
    private LatLng position;
    private int pixelX;
    private int pixelY;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setPositionByPixels(int x, int y) {
        pixelX = x;
        pixelY = y;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
