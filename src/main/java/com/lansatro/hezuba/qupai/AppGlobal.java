package com.lansatro.hezuba.qupai;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Process-wide holder of the application context, screen sizes and two handlers. context must be
 * assigned before any method here that reads it: initScreenSize, getScreenWidth, getScreenHeight
 * and getStatusBarHeightFromResources all dereference it.
 */
public class AppGlobal {
    /**
     * - 全局上下文
     * - 用于获取当前可用的context
     */
    public static Context context;

    /**
     * - 初始化状态
     * - 用于识别是否已经初始化完成
     */
    public static boolean initialized = false;

    /**
     * 保存屏幕宽度的像素值。
     */
    private static int screenWidthPx;
    /**
     * 保存屏幕高度的像素值。
     */
    private static int screenHeightPx;

    /**
     * Both fields get the same width as screenWidthPx in initScreenSize. getScreenWidth never
     * updates them.
     */
    public static int screenWidthCache;
    public static int screenWidth;

    public static int statusBarHeight;

    /**
     * 初始化屏幕尺寸
     */
    public static void initScreenSize(Activity activity) {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Overwrites any sizes cached earlier, so calling this again refreshes width and height
        // after a display change.
        screenWidthPx = wm.getDefaultDisplay().getWidth();
        screenHeightPx = wm.getDefaultDisplay().getHeight();
        screenWidthCache = screenWidthPx;
        screenWidth = screenWidthPx;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        // 0 means not yet resolved. If the reflective lookup throws, the value stays 0 and the
        // lookup runs again on the next call.
        if (statusBarHeight == 0) {
            try {
                // Reads the resource id from the platform's internal dimen class by reflection,
                // then resolves it to pixels through the activity's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources()
                        .getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Get the application level Context.
     *
     * - 获取全局应用上下文
     *
     * @return The application level context.
     */
    public static Context getContext() {
        return AppGlobal.context;
    }

    /**
     * Post a runnable to be executed on the background thread.
     * <p/>
     * - 提交一个任务到后台线程
     *
     * @param runnable The runnable to be executed.
     */
    public static final void postToBackground(Runnable runnable) {
        backgroundHandler.post(runnable);
    }

    /**
     * Post a runnable to be executed after a delay on the background thread.
     * <p/>
     * - 提交一个任务到后台线程，并设定执行时间
     *
     * @param runnable The runnable to be executed.
     */
    public static final void postToBackgroundDelayed(Runnable runnable,
                                                     long timeDelayed) {
        backgroundHandler.postDelayed(runnable, timeDelayed);
    }

    /**
     * Post a runnable to be executed on the main thread.
     * <p/>
     * - 提交一个任务到主线程
     *
     * @param runnable The runnable to be executed.
     */
    public static final void postToMain(Runnable runnable) {
        // mainHandler is bound to the main looper, so this can be called from any thread.
        mainHandler.post(runnable);
    }

    /**
     * Post a runnable to be executed after a delay on the main thread.
     * <p/>
     * - 提交一个任务到主线程, 并设定执行时间
     *
     * @param runnable The runnable to be executed.
     */
    public static final void postToMainDelayed(Runnable runnable,
                                               long timeDelayed) {
        mainHandler.postDelayed(runnable, timeDelayed);
    }

    /**
     * Remove any pending posts on the main thread and the background thread
     *
     * - 从主线程和后台线程移除某个任务
     *
     * @param runnable The runnable to be removed.
     */
    public static void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of this exact Runnable from both queues. A task that is
        // already running is not stopped.
        mainHandler.removeCallbacks(runnable);
        backgroundHandler.removeCallbacks(runnable);
    }

    /**
     * - 屏幕工具类 - 获取屏幕宽度 -
     */
    public static int getScreenWidth() {
        // Lazy read where 0 marks "not yet read", so the first call needs context set.
        if (screenWidthPx == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            screenWidthPx = wm.getDefaultDisplay().getWidth();
        }
        return screenWidthPx;
    }

    public static int getScreenHeight() {
        if (screenHeightPx == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            screenHeightPx = wm.getDefaultDisplay().getHeight();
        }
        return screenHeightPx;
    }

    /**
     * 从系统资源获取status_bar_height尺寸，找不到时返回0。
     */
    public static int getStatusBarHeightFromResources() {
        // getIdentifier returns 0 when no such resource exists, so the height falls back to 0.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    private static final String TAG = "Global";

    /**
     * Set once by the static block below when the class is first used. It starts a single
     * background HandlerThread that lives for the rest of the process. Tasks posted to it run one
     * at a time in posting order.
     */
    private static Looper looper;
    private static Handler backgroundHandler;
    private static Handler mainHandler;

    static {
        // Create a looper for the background thread.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        // getLooper on the thread waits until the thread has started, so backgroundHandler is
        // never built on a null looper.
        looper = thread.getLooper();
        backgroundHandler = new Handler(looper);
        // Create a handler for the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Get the background thread looper.
     *
     * @return The background thread looper.
     */
    public static Looper getLooper() {
        return looper;
    }
}
