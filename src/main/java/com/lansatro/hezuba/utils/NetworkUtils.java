/*
 * Reports connectivity through ConnectivityManager's per-type NetworkInfo. When neither Wi-Fi nor
 * mobile data is up, it can prompt the user to open system settings. isNetworkAvailable checks
 * Wi-Fi with the caller's context and mobile data with the application context, and only then may
 * show a confirm dialog. A single static dialog reference keeps repeated checks from one visible
 * Activity from stacking dialogs.
 */
package com.lansatro.hezuba.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;

/**
 * 检测当前网络状态是否可用
 */
public class NetworkUtils {

    /**
     * Taken from the application singleton when the class loads; the mobile-network methods use it
     * and ignore any caller context.
     */
    final static Context appContext = HezubaApplication.getInstance().getApplicationContext();
    /**
     * Holds the last no-network dialog built, across all activities; it is replaced whenever it is
     * not showing or belongs to another activity.
     */
    static AlertDialog dialog;

    /**
     * Wifi连接是否可用
     *
     * @return 是否可用
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A connecting link counts as connected, so Wi-Fi that is still being set up already
        // returns true.
        return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    }

    /**
     * 手机网络是否可用
     *
     * @return 是否可用
     */
    public static boolean isMobileConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkINfo == null) {
            return false;
        }
        int subtype = networkINfo.getSubtype();
        return networkINfo.isConnectedOrConnecting();
    }

    /**
     * 获取手机网络的子类型名称
     *
     * @return 子类型名称和编号；手机网络不可用时为 null
     */
    public static String getNetworkTypeName() {
        String type = null;
        if (isMobileConnected()) {
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkINfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Example result: "LTE || 13" for a subtype named LTE with number 13; the result is
            // null when mobile data is down.
            type = networkINfo.getSubtypeName() + " || " + networkINfo.getSubtype();
        }
        return type;
    }

    /**
     * 判断是否是2G
     */
    public static boolean isGprsNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The check compares subtype name strings, so only a name exactly equal to GPRS returns
        // true.
        return networkINfo != null && "GPRS".equals(networkINfo.getSubtypeName());
    }

    /**
     * 返回是否有可用网络
     *
     * @return true:网络可用；false:网络不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, false);
    }

    public static boolean isNetworkAvailable(Context context, boolean isShowDialog) {
        boolean isAvailable = true;
        if (!isWifiConnected(context) && !isMobileConnected()) {
            // The dialog appears only when it is asked for and the context is an Activity;
            // otherwise the method just returns false.
            if (isShowDialog && context instanceof Activity) {
                showNoNetworkDialog((Activity) context);
            }
            isAvailable = false;
        }
        return isAvailable;
    }

    private static void showNoNetworkDialog(final Activity activity) {
        if (!(activity instanceof Activity))
            throw new RuntimeException("context must be Activity");

        // Example: a dialog already showing for activity A is reused when A checks again, but
        // activity B gets a new one and the field then points to it.
        if (dialog == null || !dialog.isShowing() || ownerOf(dialog) != activity) {
            dialog = DialogUtils.createConfirmDialog(activity, R.string.common_setting_net_title, R.string
                            .tips_no_net_setting, R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openNetworkSettings(activity);
                        }
                    }, R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }
            );
            dialog.show();
        }
    }

    private static Activity ownerOf(AlertDialog d) {
        Context c = d.getContext();
        // A dialog's context may wrap the Activity, so base contexts are followed until an
        // Activity is found; the result is null if none is found.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * 打开网络设置
     */
    private static void openNetworkSettings(Context context) {
        Intent intent = new Intent("/");
        // SDK_INT above 10, that is API 11 or later, opens the main settings screen; older
        // versions open wireless settings.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        context.startActivity(intent);
    }
}
