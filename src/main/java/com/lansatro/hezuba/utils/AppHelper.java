/*
 * Exposes version name, version code and channel from AppConfig constants, through a lazily
 * created singleton and static helpers.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;

import com.lansatro.hezuba.AppConfig;
import com.lansatro.hezuba.model.AppInfo;

/**
 * 应用的版本和渠道信息（取自 AppConfig）
 */
public class AppHelper {

    private static AppHelper instance;

    private AppHelper() {
    }

    public static AppHelper getInstance() {
        // The instance holds no fields; it only gives access to the two instance getters.
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public String getVersionName() {
        return AppConfig.VERSION_NAME;
    }

    public int getVersionCode() {
        return AppConfig.VERSION_CODE;
    }

    public static String getChannelCode() {
        return AppConfig.CHANNEL;
    }

    public static AppInfo getAppInfo() {
        // Every call builds a new AppInfo with only the version name set.
        AppInfo appInfo = new AppInfo();
        appInfo.setVersionName(getInstance().getVersionName());
        return appInfo;
    }

    public static AppInfo getAppVersion(Context context) {
        return getAppInfo();
    }

    public static AppInfo getAppVersion() {
        return getAppInfo();
    }
}
