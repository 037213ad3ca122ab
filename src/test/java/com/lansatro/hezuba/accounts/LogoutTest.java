package com.lansatro.hezuba.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.im.SDKCoreHelper;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.SettingsActivity;
import com.lansatro.hezuba.utils.UserPrefs;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;

/** Logging out from settings, the kicked-off dialog and error 4 (issue 7, job 6). */
public class LogoutTest extends AccountsTest {

    /** Posts a session to the backend as another client would; returns the answer. */
    static String post(String path, String sid) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("sid=" + sid).getBytes(StandardCharsets.UTF_8));
        }
        return new java.util.Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Main with the My tab open, signed in and with IM online. */
    MainActivity signedInMyTab() throws Exception {
        signIn("13800000001", "123456");
        MainActivity home = openMain();
        tap(home, R.id.layout_myself);
        waitFor(() -> showsText(home, "小王")
                && SDKCoreHelper.getLoginStatus() == SDKCoreHelper.LoginStatus.LOGIN_SUCCESS);
        return home;
    }

    static void answer(String message, int button) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    void assertLoggedOut(MainActivity home) throws Exception {
        waitFor(() -> !UserPrefs.isLoggedIn());
        assertEquals(SDKCoreHelper.LoginStatus.LOGOUT, SDKCoreHelper.getLoginStatus());
        assertTrue(JPushInterface.isPushStopped(home));
        backToMain();
        waitFor(() -> home.findViewById(R.id.btn_my_login).isShown() && !showsText(home, "小王"));
    }

    @Test
    public void settingsLogOutAfterConfirmingClearsTheSessionAndReopensTheDefaultDatabase() throws Exception {
        MainActivity home = signedInMyTab();
        String sid = UserPrefs.getSid();
        tap(home, R.id.setting_layout);
        SettingsActivity settings = next(home, SettingsActivity.class);
        tap(settings, R.id.btn_logout);
        answer("确定要退出登录吗？", DialogInterface.BUTTON_NEGATIVE);
        runFor(1000);
        assertTrue(UserPrefs.isLoggedIn() && !settings.isFinishing());
        tap(settings, R.id.btn_logout);
        answer("确定要退出登录吗？", DialogInterface.BUTTON_POSITIVE);
        waitFor(settings::isFinishing);
        assertLoggedOut(home);
        assertEquals("default_user_ald.db", DatabaseHelper.getInstance().getDatabaseName());
        assertTrue(post("user/info", sid).startsWith("{\"errorCode\":4"));
    }

    @Test
    public void kickedOffDialogLogsOut() throws Exception {
        MainActivity home = signedInMyTab();
        ECDevice.connect(UserPrefs.getUserId(), null);
        answer("你的账号已在其他设备登录，请重新登录", DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(home);
    }

    @Test
    public void errorFourOnASignedInCallLogsOutWithItsMessage() throws Exception {
        MainActivity home = signedInMyTab();
        post("user/logout", UserPrefs.getSid());
        tap(home, R.id.layout_quanzi);
        waitToast("登录状态已失效，请重新登录");
        tap(home, R.id.layout_myself);
        assertLoggedOut(home);
    }
}
