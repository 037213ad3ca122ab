/*
 * Shows toasts from any thread by posting the work to a Handler on the main Looper. Every public
 * helper passes a text or string resource id, with a duration, to one of the two showToast
 * overloads. One shared Toast is created on first use with the application context. Later calls
 * change its text and duration and show it again, so a new message replaces the one on screen
 * rather than queueing behind it. The enabled flag decides whether anything is posted, and lock
 * guards the shared instance.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lansatro.hezuba.HezubaApplication;

/**
 * 显示Toast工具类
 */
public class ToastUtils {
    private static final String TAG = ToastUtils.class.getSimpleName();
    private static Context appContext = null;
    /**
     * Created lazily on the main thread and afterwards only mutated inside synchronized(lock).
     */
    private static Toast toast = null;
    /**
     * Checked when showToast is called, not when the posted runnable runs, so disabling does not
     * drop toasts already queued.
     */
    private static boolean enabled = true;
    private static Handler handler = null;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Public and mutable; only show() and showResource() read it.
     */
    public static  int defaultDuration = Toast.LENGTH_LONG; //默认toast提示的时长

    public static String message = null;

    private static Object lock = new Object();

    /**
     * 是否开启显示Toast
     */
    public static void setEnabled(boolean enabled) {
        ToastUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }


    /**
     * 显示短时间Toast
     *
     * @param textId 字符串资源id
     */
    public static void showShort(int textId) {
        showToast(textId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短时间Toast
     *
     * @param text 提示文字
     */
    public static void showShort(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时间Toast
     *
     * @param textId 字符串资源id
     */
    public static void showLong(int textId) {
        showToast(textId, Toast.LENGTH_LONG);
    }

    /**
     * 显示长时间Toast
     *
     * @param text 提示文字
     */
    public static void showLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showShortMessage(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showShortResource(int textRes) {
        showToast(textRes, Toast.LENGTH_SHORT);
    }

    /**
     * 以默认时长显示
     */
    public static void show(int textId) {
        showToast(textId, defaultDuration);
    }

    public static void show(String text) {
        showToast(text, defaultDuration);
    }

    public static void showLongMessage(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showShortMessageResource(int textRes) {
        showToast(textRes, Toast.LENGTH_SHORT);
    }

    public static void showTipResource(int textRes) {
        showToast(textRes, Toast.LENGTH_SHORT);
    }

    public static void showResource(int textRes) {
        showToast(textRes, defaultDuration);
    }

    public static void showToast(final CharSequence text, final int duration) {
        // Null or an empty String is logged and ignored; for example showShort("") posts nothing.
        if (text == null || text.equals("")) {
            LogUtils.logError(TAG, "[ToastUtil] response message is null.");
            return;
        }
        if (enabled) {
            // Posting lets callers on background threads use the toast, since Toast must be shown
            // on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Reusing the instance makes rapid calls update one toast in place instead
                        // of stacking several.
                        if (toast != null) {
                            toast.setText(text);
                            toast.setDuration(duration);
                        } else {
                            toast = Toast.makeText(HezubaApplication.getInstance().getApplicationContext(), text, duration);
                        }
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Unlike the text overload, the id is not validated before posting.
     */
    public static void showToast(final int text, final int duration) {
        if (enabled) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (toast != null) {
                            toast.setText(text);
                            toast.setDuration(duration);
                        } else {
                            toast = Toast.makeText(HezubaApplication.getInstance().getApplicationContext(), text, duration);
                        }
                        toast.show();
                    }
                }
            });
        }
    }
}
