/*
 * Covers logging in through QQ, WeChat and Weibo. signInTo loads the account data the Umeng share
 * API will hand back for a platform, and the test then taps that platform's icon on LoginActivity.
 * A platform account already tied to a user goes straight to MainActivity. A new platform account
 * opens BindMobileActivity, and bindMobileAfter waits for that screen and returns it. The refused
 * cases cover a missing platform account, a bad mobile, a wrong code and a mobile already bound to
 * the same platform.
 */
package com.lansatro.hezuba.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.BasicInfoActivity;
import com.lansatro.hezuba.ui.activity.BindMobileActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.utils.UserPrefs;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

/** Logging in with a QQ / WeChat / Weibo account, binding a mobile the first time. */
public class SocialLoginTest extends AccountsTest {

    /**
     * Arguments come in key/value pairs: ("openid", "x", "access_token", "t") gives two entries.
     * An odd count throws on keysAndValues[i + 1].
     */
    static void signInTo(SHARE_MEDIA platform, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        UMShareAPI.setSignedInAccount(platform, data);
    }

    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static BindMobileActivity bindMobileAfter(LoginActivity login, int button) throws Exception {
        click(login, button);
        // The platform answer arrives after the tap, so the test waits for any started activity
        // before expecting the bind screen.
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return next(login, BindMobileActivity.class);
    }

    @Test
    public void boundQqAccountLogsInAtOnce() throws Exception {
        // This QQ openid is already bound to user 3, so there is no bind step.
        signInTo(SHARE_MEDIA.QQ, "openid", "qq-openid-3", "access_token", "t", "screen_name", "QQ用户");
        LoginActivity login = login();
        click(login, R.id.iv_qq);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals("3", UserPrefs.getUserId());
        assertTrue(UserPrefs.isLoggedIn());
    }

    @Test
    public void newWeiboAccountBindsAMobileThenOpensTheProfile() throws Exception {
        signInTo(SHARE_MEDIA.SINA, "uid", "wb-1", "access_token", "t",
                "result", "{\"screen_name\":\"微博小张\",\"profile_image_url\":\"\"}");
        LoginActivity login = login();
        BindMobileActivity bind = bindMobileAfter(login, R.id.iv_weibo);
        String mobile = freshMobile();
        type(bind, R.id.et_phone, mobile);
        type(bind, R.id.et_verify_code, captcha(bind, R.id.tv_get_verify_code, mobile));
        type(bind, R.id.et_password, "abc123");
        click(bind, R.id.btnSure);
        waitFor(bind::isFinishing);
        BasicInfoActivity basicInfo = next(bind, BasicInfoActivity.class);
        waitFor(() -> shows(basicInfo, "微博小张"));
        assertTrue(login.isFinishing());
        assertEquals(mobile, UserPrefs.getAccount());
        // the new account logs in with the Weibo account from now on
        LoginActivity again = login();
        click(again, R.id.iv_weibo);
        waitFor(again::isFinishing);
        next(again, MainActivity.class);
    }

    @Test
    public void refusesMissingAccountsWrongCodesAndAMobileBoundToThePlatform() throws Exception {
        // With no account for a platform, QQ is expected to toast "授权失败" and WeChat "未安装微信".
        UMShareAPI.setSignedInAccount(SHARE_MEDIA.QQ, null);
        UMShareAPI.setSignedInAccount(SHARE_MEDIA.WEIXIN, null);
        LoginActivity login = login();
        click(login, R.id.iv_qq);
        waitToast("授权失败");
        click(login, R.id.iv_weixin);
        waitToast("未安装微信");

        signInTo(SHARE_MEDIA.WEIXIN, "openid", "wx-new", "access_token", "t", "nickname", "微信用户");
        BindMobileActivity bind = bindMobileAfter(login, R.id.iv_weixin);
        // "1380000000" has ten digits, so the format check refuses it.
        type(bind, R.id.et_phone, "1380000000");
        click(bind, R.id.tv_get_verify_code);
        waitToast("手机号格式不正确");
        String mobile = freshMobile();
        type(bind, R.id.et_phone, mobile);
        String code = captcha(bind, R.id.tv_get_verify_code, mobile);
        type(bind, R.id.et_password, "123456");
        // This always types a wrong code: "111111" when the real code is "000000", otherwise
        // "000000".
        type(bind, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.btnSure);
        waitToast("验证码错误");

        signInTo(SHARE_MEDIA.QQ, "openid", "qq-new", "access_token", "t", "screen_name", "QQ新用户");
        bind = bindMobileAfter(login(), R.id.iv_qq);
        // 13800000003 is already bound to a QQ account, so the code request is refused with that
        // message.
        type(bind, R.id.et_phone, "13800000003");
        click(bind, R.id.tv_get_verify_code);
        waitToast("该手机号已绑定QQ");
        // The code is read from the backend directly because the refused request gives nothing to
        // wait for. Submitting anyway still ends in "没有操作权限" with the bind screen left open.
        type(bind, R.id.et_verify_code, server.getCaptcha("13800000003"));
        type(bind, R.id.et_password, "123456");
        click(bind, R.id.btnSure);
        waitToast("没有操作权限");
        assertFalse(bind.isFinishing());
    }
}
