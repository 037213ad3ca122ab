/*
 * Drives the password and SMS-code log-in screens against the test backend and checks what a
 * log-in leaves behind. Each test acts through view ids, waits for a toast or for the screen to
 * finish, then reads UserPrefs, the database helper, the push alias and the IM status. The captcha
 * paths use AccountsTest.captcha to get the code the backend recorded, with no real SMS. The
 * refused cases each end by asserting that the log-in screen is still open.
 */
package com.lansatro.hezuba.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.im.SDKCoreHelper;
import com.lansatro.hezuba.service.CacheService;
import com.lansatro.hezuba.ui.activity.CaptchaLoginActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jpush.android.api.JPushInterface;

/** Logging in with a password and with an SMS code. */
public class LoginTest extends AccountsTest {

    @Test
    public void passwordLoginFromMyTabStoresTheSessionAndReturnsThere() throws Exception {
        MainActivity home = openMain();
        click(home, R.id.layout_myself);
        click(home, R.id.btn_my_login);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.et_login_mobile, "13800000001");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.rv_login);
        waitFor(login::isFinishing);
        // The My tab is checked only after backToMain pauses and resumes home, the lifecycle a
        // real return from LoginActivity would drive.
        backToMain();
        waitFor(() -> shows(home, "小王") && !home.findViewById(R.id.btn_my_login).isShown());
        // The backend account for 13800000001 has user id 1 and the nickname 小王. The push alias is
        // expected to become that id.
        waitFor(() -> "1".equals(JPushInterface.getAlias())
                && SDKCoreHelper.getLoginStatus() == SDKCoreHelper.LoginStatus.LOGIN_SUCCESS);
        assertEquals("13800000001", UserPrefs.getAccount());
        assertEquals("123456", UserPrefs.getPassword());
        // The database file is named after the user id, so user 1 gets "1_ald.db". LogoutTest
        // expects "default_user_ald.db" again after log-out.
        assertEquals("1_ald.db", DatabaseHelper.getInstance().getDatabaseName());
        assertEquals("13800000001", DatabaseHelper.getInstance().rawSqlDao.queryById(1).getMobile());
        assertTrue(runStartedServices().contains(CacheService.class.getName()));
    }

    @Test
    public void passwordLoginRefusesEmptyFieldsWrongPasswordAndUnknownMobile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each refusal builds on the last: a missing password, then the wrong password 654321,
        // then the same password with an unregistered mobile.
        type(login, R.id.et_login_mobile, "13800000001");
        click(login, R.id.rv_login);
        waitToast("请输入手机号和密码");
        type(login, R.id.et_login_password, "654321");
        click(login, R.id.rv_login);
        waitToast("手机号或密码错误");
        // freshMobile returns 13900000000 plus a counter it raises on every call, so the backend
        // has no account for this number.
        type(login, R.id.et_login_mobile, freshMobile());
        click(login, R.id.rv_login);
        waitToast("该手机号尚未注册");
        // Two seconds of scheduler time pass before the check, so a late finish would still fail
        // the test.
        runFor(2000);
        assertFalse(login.isFinishing());
    }

    @Test
    public void captchaLoginFromForgotPasswordLink() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot_pwd);
        CaptchaLoginActivity captchaLogin = next(login, CaptchaLoginActivity.class);
        type(captchaLogin, R.id.et_phone, "13800000002");
        String code = captcha(captchaLogin, R.id.tv_get_verify_code, "13800000002");
        // While its countdown runs, the button reads "N秒后重试" and stays disabled.
        assertTrue(text(captchaLogin, R.id.tv_get_verify_code).endsWith("秒后重试"));
        assertFalse(captchaLogin.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(captchaLogin, R.id.et_verify_code, code);
        click(captchaLogin, R.id.btn_login);
        waitFor(captchaLogin::isFinishing);
        // A captcha log-in is expected to open MainActivity and also finish the LoginActivity it
        // came from.
        next(captchaLogin, MainActivity.class);
        assertTrue(login.isFinishing());
        // 13800000002 is user 2, nicknamed 小李, on the test backend.
        assertEquals("2", UserPrefs.getUserId());
        assertEquals("小李", UserPrefs.getNickname());
        assertTrue(UserPrefs.isLoggedIn());
    }

    @Test
    public void captchaLoginRefusesEmptyAndWrongCodesAndFreesTheButtonAfterAMinute() throws Exception {
        CaptchaLoginActivity captchaLogin = Robolectric.buildActivity(CaptchaLoginActivity.class).setup().get();
        type(captchaLogin, R.id.et_phone, "13800000003");
        String code = captcha(captchaLogin, R.id.tv_get_verify_code, "13800000003");
        click(captchaLogin, R.id.btn_login);
        waitToast("验证码不能为空");
        // This always types a wrong code: "111111" when the real code is "000000", otherwise
        // "000000".
        type(captchaLogin, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(captchaLogin, R.id.btn_login);
        waitToast("验证码错误");
        // One minute of scheduler time is the whole countdown, after which the button reads
        // "获取验证码" again and is enabled.
        runFor(60000);
        assertEquals("获取验证码", text(captchaLogin, R.id.tv_get_verify_code));
        assertTrue(captchaLogin.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(captchaLogin, R.id.et_phone, freshMobile());
        click(captchaLogin, R.id.tv_get_verify_code);
        waitToast("该手机号尚未注册");
        assertFalse(captchaLogin.isFinishing());
        // None of the refused attempts may have signed in as the account behind 13800000003, which
        // this assertion takes to be user 3.
        assertFalse("3".equals(UserPrefs.getUserId()));
    }
}
