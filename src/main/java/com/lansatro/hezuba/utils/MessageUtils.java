/*
 * Checks whether voice recording can start: audio permission first, then a voice directory.
 */
package com.lansatro.hezuba.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lansatro.hezuba.R;

/**
 * 消息相关的检查
 */
public class MessageUtils {

    /**
     * 有录音权限并且有存放语音的目录时才能录音；没有目录时提示
     */
    public static boolean canRecordVoice(Context context) {
        // Without permission it returns false without showing anything.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (StorageUtils2.getVoiceDir() == null) {
            // Only the missing-directory case shows a toast.
            ToastUtils.showShortResource(R.string.voice_cannot_created);
            return false;
        }
        return true;
    }
}
