package com.lansatro.hezuba.accounts;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the account tests: taps, typing, captchas read off the backend, MainActivity. */
abstract class AccountsTest extends AppTest {

    private static int mobiles;
    private static long lastTap;
    ActivityController<MainActivity> main;

    /** A user's tap: xUtils' @Event drops one that comes within 300 ms (real time) of the last. */
    static void tap(Activity activity, int id) throws Exception {
        waitFor(() -> System.currentTimeMillis() - lastTap > 350);
        lastTap = System.currentTimeMillis();
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean showsText(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A mobile no account has yet. */
    static String freshMobile() {
        return String.valueOf(13900000000L + (++mobiles));
    }

    /** Taps a screen's captcha button and returns the code the backend sent by "SMS". */
    static String captcha(Activity activity, int button, String mobile) throws Exception {
        String old = server.getCaptcha(mobile);
        ShadowToast.reset();
        tap(activity, button);
        waitFor(() -> server.getCaptcha(mobile) != null && !server.getCaptcha(mobile).equals(old)
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.getCaptcha(mobile);
    }

    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** MainActivity as the guide or splash opens it, its home list loaded. */
    MainActivity openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> showsText(main.get(), "望京"));
        return main.get();
    }

    /** MainActivity back in front when the screen above it has finished. */
    void backToMain() {
        main.pause().resume();
        runFor(1500);
    }
}
