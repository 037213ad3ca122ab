package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Zhima credit SDK's (creditsdk) authorisation entry point. No credit service is
 * reached, so every authorisation is refused (onError, with "error" in the bundle), unless a
 * test's own call to setResult gave the result to complete with.
 */
public class CreditApp {

    private static CreditApp instance;
    private static Bundle result;

    /** Test hook: the result bundle the next authorisations complete with (null: refuse again). */
    public static synchronized void setResult(Bundle bundle) {
        result = bundle;
    }

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp();
        }
        return instance;
    }

    public void authenticate(Activity activity, String appId, String channel, String productCode, String scene,
                             Map<String, String> params, final ICreditListener listener) {
        final Bundle answer;
        synchronized (CreditApp.class) {
            answer = result == null ? null : new Bundle(result);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null) {
                listener.onComplete(answer);
            } else {
                Bundle error = new Bundle();
                error.putString("error", "credit authorisation unavailable");
                listener.onError(error);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
