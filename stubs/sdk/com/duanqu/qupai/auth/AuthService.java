package com.duanqu.qupai.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) auth service. No Qupai server
 * is reached, so no key can be checked: every auth is refused through onAuthError.
 */
public class AuthService {

    public static final int ERROR_AUTH_REFUSED = 401;
    private static final AuthService instance = new AuthService();
    private QupaiAuthListener listener;

    public static AuthService getInstance() {
        return instance;
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        this.listener = listener;
    }

    public void startAuth(Context context, String accessKey, String secret, String space) {
        final QupaiAuthListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAuthError(ERROR_AUTH_REFUSED, "auth refused: no Qupai service"));
        }
    }
}
