/*
 * Read-only map screen that reuses the location-picker layout to show a single marker at a
 * coordinate passed in the launching Intent. initData passes the saved state to the MapView, hides
 * the picker's address panel, save button and center pin, and builds the AMap with a wide starting
 * zoom. It then animates the camera to the given point and adds a titled marker 300 ms later. Each
 * lifecycle callback is forwarded to mapView, which the map view needs in order to render and
 * release its resources.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：显示位置标记的界面
 *
 */
@ContentView(R.layout.activity_choose_location)
public class LocationMarkerActivity extends BaseActivity {
    private static final String TAG = LocationMarkerActivity.class.getSimpleName();


    @ViewInject(R.id.map)
    private MapView mapView;


    private AMap aMap;
    private AMapLocation location;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before initMap, because mapView.getMap() is only usable once the MapView has
        // been created.
        mapView.onCreate(savedInstanceState);


        //隐藏其余的控件
        findViewById(R.id.addr_layout).setVisibility(View.GONE);
        findViewById(R.id.rv_save_commit).setVisibility(View.GONE);
        findViewById(R.id.iv_center_location).setVisibility(View.GONE);


        initMap();


        Intent intent = getIntent();

        if (intent != null) {
            // The -1 defaults make a missing extra fail the positive check below.
            final double latitude = intent.getDoubleExtra("latitude", -1);
            final double longitude = intent.getDoubleExtra("longitude", -1);
            final String addr = intent.getStringExtra("addr");

            // Both values must be strictly positive. Negative (southern or western) coordinates,
            // and exactly zero, take the toast branch and no marker is added.
            if (longitude > 0 && latitude > 0) {
                float maxZoomLevel = aMap.getMaxZoomLevel();
                // Zooms to two levels below the maximum with zero tilt and bearing; for example, a
                // maximum of 20 gives zoom 18.
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(latitude, longitude),
                        maxZoomLevel - 2,
                        0, 0));
                // The animation lasts 1000 ms and no completion callback is given.
                aMap.animateCamera(update, 1000, null);
                // The marker is added through the inherited handler 300 ms after the camera
                // animation starts, while it is still running.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addMarker(addr, longitude, latitude);
                    }
                }, 300);
            } else {
                ToastUtils.showShort(R.string.common_lat_lon_illegal);
            }
        }

    }


    /**
     * 初始化高德地图
     */
    private void initMap() {
        // The null check makes setup run once, even if initMap is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            adjustZoom();
        }
    }

    /**
     * 放大地图的比例尺
     */
    private void adjustZoom() {
        float maxZoomLevel = aMap.getMaxZoomLevel();
        if (maxZoomLevel > 1) {
            // Starting zoom is eight levels below the maximum, for example 20 becomes 12. The
            // guard skips the move when the maximum is 1 or less.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(maxZoomLevel - 8));
        }
    }

    /**
     * 添加marker
     */
    private void addMarker(String locationName, double longitude, double latitude) {

        // Title is the address extra, shown in the info window opened below. The marker uses a
        // default pin tinted with hue 300 and is draggable.
        Marker marker = aMap.addMarker(new MarkerOptions()
                .title(locationName)
                .icon(BitmapDescriptorFactory.defaultMarker(300.0F))
                .draggable(true)
        );
        //设置中心点
        marker.setPositionByPixels(400, 400);
        LogUtils.logVerbose(TAG, "lat:" + latitude + ",lon:" + longitude);
        // The geographic position set here follows the pixel placement on the line above.
        marker.setPosition(new LatLng(latitude, longitude));
        marker.showInfoWindow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded after super so the map state is stored in the same Bundle that initData later
        // passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy; this releases the map's resources when the screen goes
        // away.
        mapView.onDestroy();
    }
}
