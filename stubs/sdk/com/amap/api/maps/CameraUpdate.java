package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap 3D map's (com.amap.api.maps) camera change: a whole new position, or a
 * new zoom on the current one.
 */
public class CameraUpdate {

    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return position != null ? position : new CameraPosition(current.target, zoom, current.tilt, current.bearing);
    }
}
