package com.lansatro.hezuba.circles;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Helpers of the circle tests: another client of the backend stand-in (plain HTTP, for users and
 * topics a test needs besides the app's own), the main screen, and views by text.
 */
public abstract class CircleTestBase extends AppTest {

    private static int mobiles = 0;

    /** POSTs form fields (name, value, ...) to a backend path with a session; the answer's JSON. */
    protected static JSONObject api(String path, String sid, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("sid=" + (sid == null ? "" : sid));
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** A user's tap: xUtils' click handlers drop a second tap on one handler within 300 ms. */
    protected static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
        runFor(10);
    }

    /** The drawable resource an ImageView shows. */
    protected static int icon(View image) {
        return Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Registers a fresh account (password 123456) through the backend; its mobile. */
    protected static String newMobile() throws Exception {
        String mobile = "1391000" + String.format("%04d", ++mobiles);
        String sid = api("user/register/captcha", null, "mobile", mobile).getString("value");
        api("user/register", sid, "mobile", mobile, "password", "123456", "captcha", server.getCaptcha(mobile));
        return mobile;
    }

    /** A session of the account, for api(). */
    protected static String session(String mobile) throws Exception {
        return api("user/login", null, "mobile", mobile, "password", "123456")
                .getJSONObject("value").getString("sid");
    }

    /** Signs the app out (as logging out does), then in with the account. */
    protected static void signInAs(String mobile) throws Exception {
        HezubaApplication.getInstance().logout();
        signIn(mobile, "123456");
    }

    /** CircleActivity with the intent CircleNavigator.openCircle builds (the circle lists' tap). */
    static ActivityController<CircleActivity> openCircle(String circleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class).putExtra("circleId", circleId);
        return Robolectric.buildActivity(CircleActivity.class, intent).setup();
    }

    /** Scrolls the list to its end, as a user's fling does. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A fling to the end of the list, and its stop: the list's load-more. */
    static void loadMore(RecyclerView list) {
        scrollToEnd(list);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The main screen, as LoginActivity and GuideActivity open it. */
    protected static MainActivity openMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The view with the id in the row of the text: the nearest ancestor of the text holding one. */
    protected static View inRow(View root, String text, int id) {
        View label = find(root, text);
        if (label == null) {
            return null;
        }
        for (View v = label; v.getParent() instanceof View; v = (View) v.getParent()) {
            View hit = v.findViewById(id);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The first visible TextView under root showing the text. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
