/*
 * Turns connectivity broadcasts into callbacks on registered listeners. On each
 * CONNECTIVITY_CHANGE it checks the mobile and Wi-Fi networks and tells every listener in the list
 * whether the device is connected. The list is public and static, so any code can register into it
 * and all receiver instances share it.
 */
package com.lansatro.hezuba.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;

public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetStateChangeReceiver.class.getSimpleName();

    /**
     * Shared by every receiver instance; while it is empty, onReceive skips the connectivity query
     * entirely.
     */
    public static ArrayList<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();//事件监听队列

    private static String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Other actions, and any broadcast arriving while no listener is registered, are ignored.
        if (action.equals(connectivityAction) && listeners.size() > 0) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Both network infos are read once before the loop, so every listener sees the same
            // snapshot.
            for (NetworkStateListener listener : listeners) {
                LogUtils.logVerbose(TAG, "网络状态改变");
                // Reports disconnected only when mobile and Wi-Fi are each missing or not
                // connected. For example, a null mobile info with connected Wi-Fi calls
                // onNetworkConnected.
                if ((mobNetInfo == null || !mobNetInfo.isConnected())
                        && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                    // unconnect network
                    listener.onNetworkDisconnected();
                } else {
                    // connect network
                    listener.onNetworkConnected();

                }
            }

        }
    }

    public interface NetworkStateListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

}
