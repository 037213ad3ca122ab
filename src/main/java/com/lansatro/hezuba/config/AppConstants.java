package com.lansatro.hezuba.config;

import android.os.Environment;

import com.lansatro.hezuba.AppConfig;

import java.util.UUID;

/**
 * 全局常量和运行时共享的值。
 */
public class AppConstants {

    /**
     * The space id handed to the Qupai video service.
     */
    public static final String REQUEST_UUID = UUID.randomUUID().toString();

    /**
     * Where a downloaded update APK is stored; ends with a separator.
     */
    public static final String UPDATE_APK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hezuba/update/";

    /**
     * Holds the avatar url of the logged-in user (the name is kept as the code uses it).
     */
    public static String cityName;

    public static String qupaiAccessToken;

    public static class ParamKeys {

        /**
         * The pref key telling whether this version was started before.
         */
        public static String getFirstInstallKey() {
            return "first_install_" + AppConfig.VERSION_CODE;
        }
    }
}
