/*
 * Drives the IM SDK from static methods over one shared instance. init starts the SDK if needed;
 * on onInitialized the instance registers the connect and chat listeners and logs in with the id
 * from UserPrefs, and an SDK already started logs in directly. Connection changes and init errors
 * go through notifyStatus, which records the LoginStatus, calls the one listener and sends the
 * local broadcast. logout marks the status first and, if asked, frees the chat helper and the SDK
 * once the logout is confirmed.
 */
package com.lansatro.hezuba.im;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;

/**
 * IM SDK 的初始化、登录和注销。登录状态的变化通知 ImLoginListener，并以本地广播
 * "com.lansatro.hezuba.im_status_action"（int "im_status"：14 登录中，15 登录成功，16 登录失败，
 * 17 异地登录，18 初始化失败，19 参数错误）发出
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener {

    private static final String TAG = SDKCoreHelper.class.getSimpleName();

    public enum LoginStatus {
        LOGING, LOGIN_SUCCESS, LOGIN_FAIL, LOGIN_KICKED_OFF, LOGOUT
    }

    public interface ImLoginListener {
        void onParamError();

        void onInitError();

        void onLoggingIn();

        void onLoginSuccess();

        void onKickedOff();

        void onLoginFailed();
    }

    /**
     * The single object handed to ECDevice as the init and connect listener; it exists before the
     * first init call.
     */
    private static SDKCoreHelper instance = new SDKCoreHelper();
    /**
     * Only one listener is kept; setListener or init(listener) replaces it. When it is null,
     * callbacks are skipped but the broadcast is still sent.
     */
    private static ImLoginListener listener;
    /**
     * Starts as LOGOUT and is changed only by notifyStatus and logout.
     */
    private static LoginStatus loginStatus = LoginStatus.LOGOUT;
    /**
     * Set on each login and cleared on logout, so getUserId returns null after a logout.
     */
    private static String userId;

    private SDKCoreHelper() {
    }

    public static void setListener(ImLoginListener imLoginListener) {
        listener = imLoginListener;
    }

    /**
     * 初始化SDK，完成后用当前用户登录
     */
    public static void init() {
        // Initialisation is not repeated; an SDK that is already started only needs a new login,
        // which is why relogin just calls init.
        if (ECDevice.isInitialized()) {
            login();
        } else {
            // The application context is passed rather than an activity. The result returns
            // through onInitialized or onError on the shared instance.
            ECDevice.initial(HezubaApplication.getInstance().getApplicationContext(), instance);
        }
    }

    public static void init(ImLoginListener imLoginListener) {
        listener = imLoginListener;
        init();
    }

    public static void relogin() {
        init();
    }

    /**
     * 用 UserPrefs 中的用户id登录；没有登录用户时SDK报参数错误
     */
    public static void login() {
        // The id is stored before the SDK call, so getUserId reports the last attempt even when
        // that login fails.
        userId = UserPrefs.getUserId();
        ECDevice.login(userId);
    }

    /**
     * 注销IM；unInitial 为 true 时同时释放SDK
     */
    public static void logout(final boolean unInitial) {
        // Status and id are reset before the initialised check, so they read as logged out even
        // when the SDK was never started.
        loginStatus = LoginStatus.LOGOUT;
        userId = null;
        if (!ECDevice.isInitialized()) {
            return;
        }
        ECDevice.logout(new ECDevice.OnLogoutListener() {
            @Override
            public void onLogout() {
                LogUtils.logVerbose(TAG, "IM 已注销");
                // The chat helper and the SDK are torn down only inside this callback, after the
                // SDK has confirmed the logout.
                if (unInitial) {
                    IMChattingHelper.getInstance().release();
                    ECDevice.unInitial();
                }
            }
        });
    }

    public static LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public static ECChatManager getECChatManager() {
        return ECDevice.getECChatManager();
    }

    /**
     * 当前登录IM的用户id
     */
    public static String getUserId() {
        return userId;
    }

    private static void notifyStatus(LoginStatus status, int imStatus) {
        // The status is stored before the listener runs, so a listener that calls getLoginStatus
        // already sees the new value.
        loginStatus = status;
        if (listener != null) {
            // The switch uses the numeric code, not the enum: LOGIN_FAIL is shared by 16, 18 and
            // 19, which reach three different callbacks.
            switch (imStatus) {
                case 14:
                    listener.onLoggingIn();
                    break;
                case 15:
                    listener.onLoginSuccess();
                    break;
                case 16:
                    listener.onLoginFailed();
                    break;
                case 17:
                    listener.onKickedOff();
                    break;
                case 18:
                    listener.onInitError();
                    break;
                case 19:
                    listener.onParamError();
                    break;
            }
        }
        // The broadcast goes out whether or not a listener is set, so local receivers get every
        // status change.
        Intent intent = new Intent("com.lansatro.hezuba.im_status_action");
        intent.putExtra("im_status", imStatus);
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onInitialized() {
        LogUtils.logVerbose(TAG, "IM 初始化成功");
        // Registered before login, so the connection events that this login causes reach
        // onConnectState.
        ECDevice.setOnDeviceConnectListener(this);
        ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
        login();
    }

    @Override
    public void onError(Exception exception) {
        LogUtils.logDebug(TAG, "IM 初始化失败", exception);
        notifyStatus(LoginStatus.LOGIN_FAIL, 18);
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        // Only states other than connecting and success read error, so for those states error must
        // be non-null or reading errorCode throws.
        if (state == ECDevice.ECConnectState.CONNECTING) {
            notifyStatus(LoginStatus.LOGING, 14);
        } else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
            notifyStatus(LoginStatus.LOGIN_SUCCESS, 15);
        } else if (error.errorCode == ECDevice.ERROR_KICKED_OFF) {
            notifyStatus(LoginStatus.LOGIN_KICKED_OFF, 17);
        } else if (error.errorCode == ECDevice.ERROR_NOT_INITIALIZED) {
            // An SDK that is not initialised is reported with 18, the same code onError uses for a
            // failed init.
            notifyStatus(LoginStatus.LOGIN_FAIL, 18);
        } else if (error.errorCode == ECDevice.ERROR_PARAM) {
            notifyStatus(LoginStatus.LOGIN_FAIL, 19);
        } else {
            notifyStatus(LoginStatus.LOGIN_FAIL, 16);
        }
    }
}
