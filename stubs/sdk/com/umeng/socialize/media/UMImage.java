package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share library's (com.umeng.socialize) share image: a url, shared as text,
 * or a bitmap, which the share screen here (text only) does not take.
 */
public class UMImage {

    private String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public String getUrl() {
        return url;
    }
}
