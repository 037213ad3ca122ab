/*
 * Wraps Context.getSystemService with the matching cast for the input method, window,
 * notification, clipboard and vibrator services, so callers get a typed manager in one call.
 */
package com.lansatro.hezuba.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SystemServices {

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static WindowManager getWindowManager(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns android.text.ClipboardManager; the cast holds because the platform's
     * android.content.ClipboardManager extends this type.
     */
    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }


    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

}
