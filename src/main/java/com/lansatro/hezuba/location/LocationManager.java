/*
 * Runs a single device location through the AMap SDK and passes the resulting city to a
 * LocationCallback. The current client is kept in a singleton field. requestLocation first
 * releases any earlier client through destroy, then builds, configures and starts a new one. Its
 * listener fills one LocationModel and picks either the success or the failure callback. destroy
 * stops and frees the client on its own, so a screen can cancel a pending request by calling it.
 */
package com.lansatro.hezuba.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.model.LocationModel;
import com.lansatro.hezuba.utils.LogUtils;

/**
 * 定位: locates the device once through the AMap location client and reports the city it is in.
 * When no position (or no city) is found, the callback's onLocationFailed is called instead.
 */
public class LocationManager {

    private static final String TAG = LocationManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and then reused, so every caller shares one client
     * field.
     */
    private static LocationManager instance;

    /**
     * The client of the latest request. It is null before the first request and after destroy.
     */
    private AMapLocationClient client;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void requestLocation(final LocationCallback callback) {
        // Stops and frees a client left from an earlier request before the field is overwritten,
        // so that client is not orphaned while still running.
        destroy();
        // Created before the try, so the catch branch can hand the same model, with no city set,
        // to onLocationFailed.
        final LocationModel locationModel = new LocationModel();
        try {
            client = new AMapLocationClient(HezubaApplication.getInstance());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Asks the SDK for one fix only, so the client stops after its first result.
            option.setOnceLocation(true);
            // Requests address data, because the success test below needs a non-empty getCity.
            option.setNeedAddress(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Success needs all three conditions: a result, error code 0 and a non-empty
                    // city. For example, a fix with error code 0 but an empty city still goes to
                    // onLocationFailed.
                    if (location != null && location.getErrorCode() == 0 && !TextUtils.isEmpty(location.getCity())) {
                        locationModel.setCity(location.getCity());
                        callback.onLocationReceived(locationModel);
                    } else {
                        // The location can be null in this branch, so the error info is read only
                        // when it is not; a null location logs "null".
                        LogUtils.logWarn(TAG, "定位失败：" + (location == null ? null : location.getErrorInfo()));
                        callback.onLocationFailed(locationModel);
                    }
                }
            });
            client.startLocation();
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "定位失败：" + e);
            callback.onLocationFailed(locationModel);
        }
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void destroy() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }

    /**
     * On failure the model passed back has no city; on success only its city is set.
     */
    public interface LocationCallback {

        void onLocationReceived(LocationModel locationModel);

        void onLocationFailed(LocationModel locationModel);
    }
}
