package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for JPush's (cn.jpush.android.api) client entry point. No push service is reached:
 * it keeps whether push was initialised or stopped and the alias, answers setAlias through its
 * callback (0 once initialised, else ERROR_NOT_INITIALIZED), and names the broadcast actions and
 * extras a push receiver reads.
 */
public class JPushInterface {

    private static final String TAG = "JPush";
    public static final int ERROR_NOT_INITIALIZED = 6001;

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean initialized;
    private static boolean stopped;
    private static String alias;

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        final int code = initialized ? 0 : ERROR_NOT_INITIALIZED;
        if (code == 0) {
            alias = newAlias;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, newAlias, null));
        }
    }

    /** The alias last set, or null. */
    public static synchronized String getAlias() {
        return alias;
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        Log.d(TAG, "notification opened: " + msgId);
    }
}
