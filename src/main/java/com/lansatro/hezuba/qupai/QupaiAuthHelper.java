/*
 * Runs Qupai SDK authentication and stores the resulting access token. startQupaiAuth registers a
 * listener on the shared AuthService, then starts auth with the given key, secret and space. On
 * completion the message string is kept both in AppConstants.qupaiAccessToken and in UserPrefs
 * under "QUPAI_TOKEN"; errors are only logged.
 */
package com.lansatro.hezuba.qupai;

import android.content.Context;
import android.util.Log;

import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.utils.UserPrefs;
import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;

public class QupaiAuthHelper {

    private final static String tag = "QupaiAuth";

    private static QupaiAuthHelper instance;

    public static QupaiAuthHelper getInstance() {
        // Lazily creates the single instance on first use, with no locking.
        if (instance == null) {
            instance = new QupaiAuthHelper();
        }
        return instance;
    }

    public void startQupaiAuth(Context context, String key, String secret, String space) {
        // Logs only whether a token is already held, not the token itself.
        Log.e("Live", "QUPAI_accessToken" + (AppConstants.qupaiAccessToken != null ? "set" : "null"));
        Log.e("Live", "space" + AppConstants.REQUEST_UUID);
        AuthService service = AuthService.getInstance();
        // The listener is registered before startAuth so that the completion callback is in place
        // when auth begins.
        service.setQupaiAuthListener(new QupaiAuthListener() {

            @Override
            public void onAuthError(int errorCode, String message) {
                Log.e(tag, "ErrorCode" + errorCode + "message" + message);
            }

            @Override
            public void onAuthComplte(int errorCode, String message) {
                Log.e(tag, "onAuthComplte" + errorCode);
                // The completion message is taken as the access token and replaces any earlier
                // value in memory and in preferences.
                AppConstants.qupaiAccessToken = message;
                UserPrefs.saveString("QUPAI_TOKEN", message);
            }
        });
        service.startAuth(context, key, secret, space);
    }


}
