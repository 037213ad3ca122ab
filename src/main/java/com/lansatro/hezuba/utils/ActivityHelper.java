/*
 * Static cleanup calls for when a page exits, each delegating to the HezubaApplication instance.
 */
package com.lansatro.hezuba.utils;

import android.app.Activity;

import com.lansatro.hezuba.HezubaApplication;

/**
 * 页面退出时的清理
 */
public class ActivityHelper {

    /**
     * 停止所有正在播放的语音
     */
    public static void clearVoiceCache(Activity activity) {
        HezubaApplication.getInstance().stopAllPlayers();
    }

    /**
     * 从应用的临时页面列表中移除
     */
    public static void removeActivity(Activity activity) {
        HezubaApplication.getInstance().removeTempActivity(activity);
    }
}
