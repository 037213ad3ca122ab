package com.android.moblie.zmxy.antgroup.creditsdk.util;

import android.util.Log;

/**
 * Stand-in for the Zhima credit SDK's (creditsdk) logger.
 */
public class Logger {

    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void logException(String tag, Throwable e) {
        Log.e(tag, "exception", e);
    }
}
