package com.lansatro.hezuba.accounts;

import android.app.Activity;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: unused mobiles, captchas read off the backend, MainActivity. */
abstract class AccountsTest extends AppTest {

    private static int mobiles;
    ActivityController<MainActivity> main;

    /** A mobile no account has yet. */
    static String freshMobile() {
        return String.valueOf(13900000000L + (++mobiles));
    }

    /** Taps a screen's captcha button and returns the code the backend sent by "SMS". */
    static String captcha(Activity activity, int button, String mobile) throws Exception {
        String old = server.getCaptcha(mobile);
        ShadowToast.reset();
        click(activity, button);
        waitFor(() -> server.getCaptcha(mobile) != null && !server.getCaptcha(mobile).equals(old)
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.getCaptcha(mobile);
    }

    /** MainActivity as the guide or splash opens it, its home list loaded. */
    MainActivity openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shows(main.get(), "望京"));
        return main.get();
    }

    /** MainActivity back in front when the screen above it has finished. */
    void backToMain() {
        main.pause().resume();
        runFor(1500);
    }
}
