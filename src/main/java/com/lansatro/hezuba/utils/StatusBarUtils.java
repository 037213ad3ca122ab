/*
 * Reads the system status bar height through the application's resources and toggles an activity
 * window's translucent-status flag. Neither method holds state, but getStatusBarHeight needs
 * HezubaApplication.getInstance() to be ready.
 */
package com.lansatro.hezuba.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowManager;

import com.lansatro.hezuba.HezubaApplication;

/**
 * 状态栏高度
 */
public class StatusBarUtils {

    /**
     * Read from the system dimen "status_bar_height"; 0 when the system has none.
     */
    public static int getStatusBarHeight() {
        Resources resources = HezubaApplication.getInstance().getApplicationContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 状态栏是否透明（内容延伸到状态栏下面）
     */
    public static void setStatusBar(Activity activity, boolean translucent) {
        // Adding the flag lets the window's layout draw under the status bar, and clearing it puts
        // the layout back below the bar.
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
