/*
 * Checks that a signed-in session ends the same way by each of three routes: confirming log-out in
 * settings, accepting the kicked-off dialog, and the backend answering a call with error code 4.
 * signedInMyTab signs in before MainActivity is built and waits until IM reports a successful
 * log-in. assertLoggedOut then checks the cleared prefs, the IM status and the stopped push, and
 * after backToMain it checks that the My tab shows the log-in button and no nickname.
 */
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

import cn.jpush.android.api.JPushInterface;

/** Logging out from settings, the kicked-off dialog and error 4. */
public class LogoutTest extends AccountsTest {

    /** Main with the My tab open, signed in and with IM online. */
    MainActivity signedInMyTab() throws Exception {
        // The helper signs in before MainActivity is built, so the screen starts with a session.
        signIn("13800000001", "123456");
        MainActivity home = openMain();
        click(home, R.id.layout_myself);
        waitFor(() -> shows(home, "小王")
                && SDKCoreHelper.getLoginStatus() == SDKCoreHelper.LoginStatus.LOGIN_SUCCESS);
        return home;
    }

    void assertLoggedOut(MainActivity home) throws Exception {
        waitFor(() -> !UserPrefs.isLoggedIn());
        // The IM status is read after the prefs have cleared, and it must already be LOGOUT by
        // then.
        assertEquals(SDKCoreHelper.LoginStatus.LOGOUT, SDKCoreHelper.getLoginStatus());
        assertTrue(JPushInterface.isPushStopped(home));
        backToMain();
        waitFor(() -> home.findViewById(R.id.btn_my_login).isShown() && !shows(home, "小王"));
    }

    @Test
    public void settingsLogOutAfterConfirmingClearsTheSessionAndReopensTheDefaultDatabase() throws Exception {
        MainActivity home = signedInMyTab();
        String sid = UserPrefs.getSid();
        click(home, R.id.setting_layout);
        SettingsActivity settings = next(home, SettingsActivity.class);
        click(settings, R.id.btn_logout);
        // The negative button cancels the dialog. One second later the session must still be there
        // and settings still open.
        answer("确定要退出登录吗？", DialogInterface.BUTTON_NEGATIVE);
        runFor(1000);
        assertTrue(UserPrefs.isLoggedIn() && !settings.isFinishing());
        click(settings, R.id.btn_logout);
        answer("确定要退出登录吗？", DialogInterface.BUTTON_POSITIVE);
        waitFor(settings::isFinishing);
        assertLoggedOut(home);
        assertEquals("default_user_ald.db", DatabaseHelper.getInstance().getDatabaseName());
        // The sid was saved before log-out. The backend now answers it with error 4, so the
        // session ended on the server as well.
        assertEquals(4, api("user/info", sid).getInt("errorCode"));
    }

    @Test
    public void kickedOffDialogLogsOut() throws Exception {
        MainActivity home = signedInMyTab();
        // A second connect with the same user id is expected to bring up the kicked-off dialog
        // with its fixed message.
        ECDevice.connect(UserPrefs.getUserId(), null);
        answer("你的账号已在其他设备登录，请重新登录", DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(home);
    }

    @Test
    public void kickedOffDialogLogsOutWithTheMyTabNeverOpened() throws Exception {
        signIn("13800000001", "123456");
        MainActivity home = openMain();
        waitFor(() -> SDKCoreHelper.getLoginStatus() == SDKCoreHelper.LoginStatus.LOGIN_SUCCESS);
        ECDevice.connect(UserPrefs.getUserId(), null);
        answer("你的账号已在其他设备登录，请重新登录", DialogInterface.BUTTON_POSITIVE);
        // The My tab is opened only after the log-out, so it is built from the signed-out state.
        click(home, R.id.layout_myself);
        assertLoggedOut(home);
    }

    @Test
    public void errorFourOnASignedInCallLogsOutWithItsMessage() throws Exception {
        MainActivity home = signedInMyTab();
        // The session is ended on the backend without the app knowing. The circles tab's next
        // signed-in call then receives error 4.
        api("user/logout", UserPrefs.getSid());
        click(home, R.id.layout_quanzi);
        waitToast("登录状态已失效，请重新登录");
        click(home, R.id.layout_myself);
        assertLoggedOut(home);
    }
}
