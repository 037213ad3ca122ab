package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JPush's (cn.jpush.android.api) client entry point. No push service is reached:
 * it keeps whether push was initialised or stopped and the alias, answers setAlias through its
 * callback (0 once initialised, else ERROR_NOT_INITIALIZED), and names the broadcast actions and
 * extras a push receiver reads. The push service itself is the test hooks push and open: they
 * send the app the broadcasts a notification's arrival and the user's tap on it send.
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
    private static final Map<Integer, String> notifications = new HashMap<>();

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

    /**
     * Test hook: a notification with the extra JSON arrives (NOTIFICATION_RECEIVED), unless push
     * was never initialised or is stopped. Returns its id, 0 when nothing arrived.
     */
    public static synchronized int push(Context context, String extra) {
        if (!initialized || stopped) {
            return 0;
        }
        int id = notifications.size() + 1;
        notifications.put(id, extra);
        broadcast(context, ACTION_NOTIFICATION_RECEIVED, id);
        return id;
    }

    /** Test hook: the user taps the notification (NOTIFICATION_OPENED). */
    public static synchronized void open(Context context, int notificationId) {
        broadcast(context, ACTION_NOTIFICATION_OPENED, notificationId);
    }

    private static void broadcast(Context context, String action, int id) {
        Intent intent = new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(EXTRA_MSG_ID, String.valueOf(id));
        intent.putExtra(EXTRA_EXTRA, notifications.get(id));
        context.sendBroadcast(intent);
    }
}
