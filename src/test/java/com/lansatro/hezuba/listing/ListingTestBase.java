package com.lansatro.hezuba.listing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.GuideActivity;
import com.lansatro.hezuba.ui.activity.LaunchActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.json.JSONObject;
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
 * Helpers of the listing tests: the app from its launcher (which opens the database and caches the
 * dictionaries), a listing's detail, rows of its list by text, and another client of the backend.
 */
public abstract class ListingTestBase extends AppTest {

    /** The app from the launcher intent to MainActivity (through the guide on a first install). */
    protected static MainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lansatro.hezuba", LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        runServices();
        waitFor(() -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        MainActivity main;
        if (Shadows.shadowOf(launch).peekNextStartedActivity().getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = next(launch, GuideActivity.class);
            guide.findViewById(R.id.btn_open_app).performClick();
            main = next(guide, MainActivity.class);
        } else {
            main = next(launch, MainActivity.class);
        }
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // what the start left in the started-activity record
        }
        return main;
    }

    /** Runs the services the app has started (Robolectric only records startService). */
    @SuppressWarnings("unchecked")
    protected static void runServices() throws Exception {
        Intent service;
        while ((service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()),
                    service).create().startCommand(0, 1);
            runFor(500);
        }
    }

    /** Signed out, as the app's own log-out leaves it (tests of a class share the app's statics). */
    protected static void signOut() {
        if (UserPrefs.isLoggedIn()) {
            HezubaApplication.getInstance().logout();
        }
    }

    /** A detail as IntentUtils.openRentDetail opens it from host, after it has loaded. */
    protected static RentDetailActivity detail(Activity host, String id, String typeId, boolean douban) throws Exception {
        IntentUtils.openRentDetail(host, id, typeId, douban, null);
        return loaded(next(host, RentDetailActivity.class));
    }

    protected static RentDetailActivity loaded(final RentDetailActivity detail) throws Exception {
        waitFor(() -> list(detail).getAdapter().getItemCount() > 3 || detail.findViewById(R.id.tv_error_tips).isShown());
        runFor(300);
        return detail;
    }

    protected static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The first TextView of the list showing the text, scrolling the list to it; null if none. */
    protected static TextView row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            runFor(30);
            TextView hit = find(list, text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView hit = find(((ViewGroup) root).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** A click on a view bound with xUtils' @Event, which drops a click within 300 ms of the last one. */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }

    /** A finger drawn up over the view, as when scrolling a list on. */
    protected static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 250, 0));
        runFor(500);
    }

    /** The row (a direct child of the list) holding the view. */
    protected static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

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

    protected static String session(String mobile) throws Exception {
        return api("user/login", null, "mobile", mobile, "password", "123456").getJSONObject("value").getString("sid");
    }
}
