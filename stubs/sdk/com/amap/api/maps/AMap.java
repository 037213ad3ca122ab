/*
 * animateCamera ignores durationMs: the move lands before the call returns and onFinish runs at
 * once, while AMap animates over the duration first.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 3D map (com.amap.api.maps): keeps the camera (zoom levels 3 to 19) and
 * the markers; camera moves take effect at once.
 */
public class AMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private final List<Marker> markers = new ArrayList<>();

    AMap() {
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
