package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) location body. The constructor takes
 * latitude, then longitude: IMChattingHelper passes its parameters named (longitude, latitude),
 * and every screen calling it hands those the latitude and the longitude in that order.
 */
public class ECLocationMessageBody extends ECMessageBody {

    private final double longitude;
    private final double latitude;
    private String title;

    public ECLocationMessageBody(double latitude, double longitude) {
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
