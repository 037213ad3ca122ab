package com.duanqu.qupai.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) entry point.
 */
public class QupaiManager {

    private static final QupaiService service = new QupaiService();

    public static QupaiService getQupaiService(Context context) {
        return service;
    }
}
