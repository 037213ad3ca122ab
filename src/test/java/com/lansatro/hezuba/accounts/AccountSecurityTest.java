package com.lansatro.hezuba.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.AccountSecurityActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RegistActivity;
import com.lansatro.hezuba.ui.activity.SettingsActivity;
import com.lansatro.hezuba.ui.activity.UpdateMobileActivity;
import com.lansatro.hezuba.ui.activity.UpdatePwdActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Settings → account security: the bound phone and accounts, new password, new phone (issue 7, job 5). */
public class AccountSecurityTest extends AccountsTest {

    /** Registers (and so logs in) a fresh account through RegistActivity; returns its mobile. */
    static String registerFresh(String password) throws Exception {
        RegistActivity register = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String mobile = freshMobile();
        type(register, R.id.et_phone, mobile);
        type(register, R.id.et_verify_code, captcha(register, R.id.tv_get_verify_code, mobile));
        type(register, R.id.et_password, password);
        tap(register, R.id.btn_register);
        waitFor(register::isFinishing);
        return mobile;
    }

    /** Settings, opened as MyFragment opens it, then its account security row. */
    static AccountSecurityActivity security() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, R.id.security_layout);
        return next(settings, AccountSecurityActivity.class);
    }

    static String logIn(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_password, password);
        ShadowToast.reset();
        tap(login, R.id.rv_login);
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing() ? "ok" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsFromMyTabShowThePhoneAndTheBoundAccounts() throws Exception {
        signIn("13800000003", "123456");
        MainActivity home = openMain();
        tap(home, R.id.layout_myself);
        tap(home, R.id.setting_layout);
        SettingsActivity settings = next(home, SettingsActivity.class);
        tap(settings, R.id.security_layout);
        AccountSecurityActivity security = next(settings, AccountSecurityActivity.class);
        assertEquals("13800000003", text(security, R.id.tv_mobile_number));
        assertEquals("已绑定", text(security, R.id.tv_qq_is_bind));
        assertEquals("未绑定", text(security, R.id.tv_weibo_is_bind));
        assertEquals("未绑定", text(security, R.id.tv_weixin_is_bind));
    }

    @Test
    public void newPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        String mobile = registerFresh("old123");
        AccountSecurityActivity security = security();
        tap(security, R.id.layout_update_pwd);
        UpdatePwdActivity update = next(security, UpdatePwdActivity.class);
        type(update, R.id.et_phone, mobile);
        type(update, R.id.et_verify_code, captcha(update, R.id.tv_get_verify_code, mobile));
        type(update, R.id.et_password, "new123");
        tap(update, R.id.btn_update);
        waitFor(update::isFinishing);
        waitToast("密码修改成功");
        assertEquals("手机号或密码错误", logIn(mobile, "old123"));
        assertEquals("ok", logIn(mobile, "new123"));
    }

    @Test
    public void newPhoneShowsInSecurityAndLogsIn() throws Exception {
        String mobile = registerFresh("abc123");
        AccountSecurityActivity security = security();
        tap(security, R.id.ll_mobile_layout);
        ShadowActivity shadow = Shadows.shadowOf(security);
        Intent started = shadow.peekNextStartedActivityForResult().intent;
        UpdateMobileActivity update = next(security, UpdateMobileActivity.class);
        String newMobile = freshMobile();
        type(update, R.id.et_phone, mobile);
        type(update, R.id.et_verify_code, captcha(update, R.id.tv_get_verify_code, mobile));
        type(update, R.id.et_phone2, newMobile);
        type(update, R.id.et_verify_code2, captcha(update, R.id.tv_get_verify_code2, newMobile));
        tap(update, R.id.btn_update_mobile);
        waitFor(update::isFinishing);
        shadow.receiveResult(started, Shadows.shadowOf(update).getResultCode(), Shadows.shadowOf(update).getResultIntent());
        assertEquals(newMobile, text(security, R.id.tv_mobile_number));
        assertEquals("该手机号尚未注册", logIn(mobile, "abc123"));
        assertEquals("ok", logIn(newMobile, "abc123"));
    }

    @Test
    public void refusesMissingOrWrongCodesAndPhonesNotOneOwn() throws Exception {
        String mobile = registerFresh("abc123");
        UpdatePwdActivity updatePwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(updatePwd, R.id.et_phone, mobile);
        String code = captcha(updatePwd, R.id.tv_get_verify_code, mobile);
        type(updatePwd, R.id.et_password, "new123");
        tap(updatePwd, R.id.btn_update);
        waitToast("验证码不能为空");
        type(updatePwd, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        tap(updatePwd, R.id.btn_update);
        waitToast("验证码错误");

        UpdateMobileActivity updateMobile = Robolectric.buildActivity(UpdateMobileActivity.class).setup().get();
        type(updateMobile, R.id.et_phone, "13800000001");
        tap(updateMobile, R.id.tv_get_verify_code);
        waitToast("没有操作权限");
        type(updateMobile, R.id.et_phone2, "13800000002");
        tap(updateMobile, R.id.tv_get_verify_code2);
        waitToast("该手机号已注册");
        assertFalse(updatePwd.isFinishing() || updateMobile.isFinishing());
        assertEquals(mobile, UserPrefs.getAccount());
    }
}
