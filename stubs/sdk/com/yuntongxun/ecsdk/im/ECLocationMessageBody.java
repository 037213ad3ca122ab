package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) location body. The constructor takes the
 * order the app's only caller uses: longitude, then latitude.
 */
public class ECLocationMessageBody extends ECMessageBody {

    private final double longitude;
    private final double latitude;
    private String title;

    public ECLocationMessageBody(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title + " (" + latitude + ", " + longitude + ")";
    }
}
