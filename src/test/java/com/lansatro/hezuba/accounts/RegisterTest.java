/*
 * Covers registration on RegistActivity: getting an SMS code, the automatic log-in that follows,
 * and the profile screen it opens with a default nickname. The success path starts from the My
 * tab. The other tests each build RegistActivity on its own and check refusals through toasts: no
 * network, a registered mobile, a malformed mobile, missing or wrong codes and a short password.
 * Mobiles come from freshMobile, so each is new to the backend.
 */
package com.lansatro.hezuba.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.BasicInfoActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RegistActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Registering, then the automatic log-in, the default nickname and the profile. */
public class RegisterTest extends AccountsTest {

    @Test
    public void registerFromMyTabLogsInAndOpensTheProfile() throws Exception {
        MainActivity home = openMain();
        click(home, R.id.layout_myself);
        click(home, R.id.btn_register);
        RegistActivity register = next(home, RegistActivity.class);
        String mobile = freshMobile();
        type(register, R.id.et_phone, mobile);
        // The helper taps the code button, waits for the backend to store a new code and the
        // "sent" toast, then types that code.
        type(register, R.id.et_verify_code, captcha(register, R.id.tv_get_verify_code, mobile));
        type(register, R.id.et_password, "abc123");
        click(register, R.id.btn_register);
        waitFor(register::isFinishing);
        BasicInfoActivity basicInfo = next(register, BasicInfoActivity.class);
        String nickname = UserPrefs.getNickname();
        // The nickname is passed as the assertion message, so a failure shows what the app chose
        // instead of the "合租用户" prefix.
        assertTrue(nickname, nickname.startsWith("合租用户"));
        waitFor(() -> shows(basicInfo, nickname));
        // Registering also stores the account and password, the same way a password log-in does.
        assertEquals(mobile, UserPrefs.getAccount());
        assertEquals("abc123", UserPrefs.getPassword());
        assertTrue(UserPrefs.isLoggedIn());
    }

    @Test
    public void aPhoneWithoutMobileDataIsToldItHasNoNetwork() throws Exception {
        ShadowConnectivityManager connectivity = Shadows.shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The mobile network entry is removed and Wi-Fi is set to disconnected, so the app is
        // expected to refuse the code request with "无法连接网络".
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RegistActivity register = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(register, R.id.et_phone, freshMobile());
        click(register, R.id.tv_get_verify_code);
        waitToast("无法连接网络");
    }

    @Test
    public void refusesBadMobilesMissingOrWrongCodesAndShortPasswords() throws Exception {
        RegistActivity register = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // 13800000001 already has an account, so the code request is refused.
        type(register, R.id.et_phone, "13800000001");
        click(register, R.id.tv_get_verify_code);
        waitToast("该手机号已注册");
        // "1390000" has only seven digits, which fails the format check.
        type(register, R.id.et_phone, "1390000");
        // A minute of scheduler time, the countdown length seen in LoginTest, passes before the
        // next tap on the code button.
        runFor(60000);
        click(register, R.id.tv_get_verify_code);
        waitToast("手机号格式不正确");
        String mobile = freshMobile();
        type(register, R.id.et_phone, mobile);
        String code = captcha(register, R.id.tv_get_verify_code, mobile);
        type(register, R.id.et_password, "abc123");
        click(register, R.id.btn_register);
        waitToast("验证码不能为空");
        // This always types a wrong code: "111111" when the real code is "000000", otherwise
        // "000000".
        type(register, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_register);
        waitToast("验证码错误");
        type(register, R.id.et_verify_code, code);
        // "abc" has three characters, below the 6–16 the app asks for. The code is correct at this
        // point, so only the password is refused.
        type(register, R.id.et_password, "abc");
        click(register, R.id.btn_register);
        waitToast("密码格式不正确，请输入6-16位密码");
        assertFalse(register.isFinishing());
    }
}
