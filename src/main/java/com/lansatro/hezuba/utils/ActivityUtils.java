/*
 * A null, finishing or destroyed activity counts as not alive. Activity.isDestroyed requires API
 * level 17 or higher.
 */
package com.lansatro.hezuba.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * Activity 是否还在（未结束、未销毁）
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
