/*
 * Drives the account-security screens of a signed-in user against the backend: reading the bound
 * phone and accounts, changing the password, changing the phone, and the refusals for bad codes or
 * phones. Fresh accounts from newMobile keep the password and phone changes away from the seed
 * accounts other tests sign in with. logIn reports either "ok" or the toast text, so tests can
 * assert which credentials the backend accepts after each change.
 */
package com.lansatro.hezuba.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.AccountSecurityActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.SettingsActivity;
import com.lansatro.hezuba.ui.activity.UpdateMobileActivity;
import com.lansatro.hezuba.ui.activity.UpdatePwdActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings → account security: the bound phone and accounts, new password, new phone. */
public class AccountSecurityTest extends AccountsTest {

    /** A fresh account (password 123456), signed in; its mobile. */
    static String signedInFresh() throws Exception {
        String mobile = newMobile();
        signIn(mobile, "123456");
        return mobile;
    }

    /** Settings, opened as MyFragment opens it, then its account security row. */
    static AccountSecurityActivity security() throws Exception {
        // Building SettingsActivity directly skips the home screen, which the first test walks
        // through instead.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.security_layout);
        return next(settings, AccountSecurityActivity.class);
    }

    static String logIn(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_password, password);
        // Resetting toasts first means a toast left by an earlier step cannot end the wait below
        // early.
        ShadowToast.reset();
        click(login, R.id.rv_login);
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // A finishing screen means the backend accepted the credentials; otherwise the latest
        // toast carries the refusal.
        return login.isFinishing() ? "ok" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsFromMyTabShowThePhoneAndTheBoundAccounts() throws Exception {
        // Seed account 13800000003 is expected to have QQ bound and Weibo and WeChat unbound in
        // the backend's data.
        signIn("13800000003", "123456");
        MainActivity home = openMain();
        click(home, R.id.layout_myself);
        click(home, R.id.setting_layout);
        SettingsActivity settings = next(home, SettingsActivity.class);
        click(settings, R.id.security_layout);
        AccountSecurityActivity security = next(settings, AccountSecurityActivity.class);
        assertEquals("13800000003", text(security, R.id.tv_mobile_number));
        assertEquals("已绑定", text(security, R.id.tv_qq_is_bind));
        assertEquals("未绑定", text(security, R.id.tv_weibo_is_bind));
        assertEquals("未绑定", text(security, R.id.tv_weixin_is_bind));
    }

    @Test
    public void newPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        String mobile = signedInFresh();
        AccountSecurityActivity security = security();
        click(security, R.id.layout_update_pwd);
        UpdatePwdActivity update = next(security, UpdatePwdActivity.class);
        type(update, R.id.et_phone, mobile);
        type(update, R.id.et_verify_code, captcha(update, R.id.tv_get_verify_code, mobile));
        type(update, R.id.et_password, "new123");
        click(update, R.id.btn_update);
        waitFor(update::isFinishing);
        waitToast("密码修改成功");
        // The old password must now fail while the new one logs in, which shows the change reached
        // the backend.
        assertEquals("手机号或密码错误", logIn(mobile, "123456"));
        assertEquals("ok", logIn(mobile, "new123"));
    }

    @Test
    public void newPhoneShowsInSecurityAndLogsIn() throws Exception {
        String mobile = signedInFresh();
        AccountSecurityActivity security = security();
        click(security, R.id.ll_mobile_layout);
        UpdateMobileActivity update = next(security, UpdateMobileActivity.class);
        String newMobile = freshMobile();
        type(update, R.id.et_phone, mobile);
        type(update, R.id.et_verify_code, captcha(update, R.id.tv_get_verify_code, mobile));
        type(update, R.id.et_phone2, newMobile);
        type(update, R.id.et_verify_code2, captcha(update, R.id.tv_get_verify_code2, newMobile));
        click(update, R.id.btn_update_mobile);
        waitFor(update::isFinishing);
        // Delivering the update screen's result to the security screen is what lets the new number
        // be checked there.
        returnResult(security, update);
        assertEquals(newMobile, text(security, R.id.tv_mobile_number));
        // The old phone is no longer registered, while the new phone keeps the unchanged password.
        assertEquals("该手机号尚未注册", logIn(mobile, "123456"));
        assertEquals("ok", logIn(newMobile, "123456"));
    }

    @Test
    public void refusesMissingOrWrongCodesAndPhonesNotOneOwn() throws Exception {
        String mobile = signedInFresh();
        UpdatePwdActivity updatePwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(updatePwd, R.id.et_phone, mobile);
        String code = captcha(updatePwd, R.id.tv_get_verify_code, mobile);
        type(updatePwd, R.id.et_password, "new123");
        click(updatePwd, R.id.btn_update);
        waitToast("验证码不能为空");
        // Picks a code that differs from the issued one, so the wrong-code path is hit whatever
        // the backend sent.
        type(updatePwd, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(updatePwd, R.id.btn_update);
        waitToast("验证码错误");

        UpdateMobileActivity updateMobile = Robolectric.buildActivity(UpdateMobileActivity.class).setup().get();
        // 13800000001 belongs to another seed account, so a code for it is refused. 13800000002 is
        // already registered, so it cannot become the new phone.
        type(updateMobile, R.id.et_phone, "13800000001");
        click(updateMobile, R.id.tv_get_verify_code);
        waitToast("没有操作权限");
        type(updateMobile, R.id.et_phone2, "13800000002");
        click(updateMobile, R.id.tv_get_verify_code2);
        waitToast("该手机号已注册");
        // Neither screen may close after a refusal, and the stored account must stay the fresh
        // one.
        assertFalse(updatePwd.isFinishing() || updateMobile.isFinishing());
        assertEquals(mobile, UserPrefs.getAccount());
    }
}
