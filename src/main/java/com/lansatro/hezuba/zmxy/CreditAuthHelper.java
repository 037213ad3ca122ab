/*
 * Starts a credit authorization through the CreditApp SDK. creditAuth first fetches the shared
 * static CreditApp instance again from the activity's application context. It then passes the
 * activity, the identifiers, the parameters and the callback to authenticate, with null as the
 * third argument. Results come back only through the supplied ICreditListener.
 */
package com.lansatro.hezuba.zmxy;

import android.app.Activity;

import com.lansatro.hezuba.utils.LogUtils;
import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;

import java.util.Map;

public class CreditAuthHelper {
    public final static String TAG = CreditAuthHelper.class.getSimpleName();

    private static CreditApp creditApp = null;

    private static void createCreditApp(Activity context) {
        LogUtils.logVerbose(TAG, "CreditAuthHelper.createCreditApp");
        // The instance is given the application context rather than the activity.
        creditApp = CreditApp.getOrCreateInstance(context.getApplicationContext());
    }


    /**
     * 发起信用授权，每次调用都会先获取CreditApp实例
     */
    public static void creditAuth(Activity activity, String appid, String produceCode, String appScene
            , Map<String, String> params, ICreditListener callback) {
        LogUtils.logVerbose(TAG, "CreditAuthHelper.creditAuth");
        createCreditApp(activity);
        creditApp.authenticate(activity, appid, null, produceCode, appScene, params, callback);
    }
}
