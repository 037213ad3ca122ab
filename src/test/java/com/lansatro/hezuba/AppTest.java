package com.lansatro.hezuba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatro.hezuba.ui.activity.GuideActivity;
import com.lansatro.hezuba.ui.activity.LaunchActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: one backend stand-in per JVM on a free port, the app pointed at it
 * (before config.ApiUrls is loaded), and helpers that let the main looper run until the app's
 * network callbacks have arrived, act as the user does, and talk to the backend as another client.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    private static long lastTap;
    private static int mobiles;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("hezuba.server.url", server.getBaseUrl());
        }
    }

    /**
     * Runs the main looper, its clock going on as real time does, until the condition holds (the
     * app's HTTP runs on xUtils' own threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            runFor(20);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Lets pending main-looper work and delayed posts up to the given time run. */
    protected static void runFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The activity the app started last from the given one, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return start(type, intent);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The intent the activity started last, checked to open the given screen. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return intent;
    }

    /** Hands the result the finished callee set back to the caller that started it, parcelled as the system does. */
    protected static void returnResult(Activity caller, Activity callee) {
        Intent result = Shadows.shadowOf(callee).getResultIntent();
        if (result != null) {
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(), result);
    }

    /**
     * The app from its launcher intent, as a user tapping its icon, to MainActivity (through the
     * guide on a first install), with the services it started run as the system would.
     */
    protected static MainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lansatro.hezuba", LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        runStartedServices();
        // the splash stays two seconds, then starts the next screen and finishes
        waitFor(launch::isFinishing);
        MainActivity main;
        if (GuideActivity.class.getName().equals(Shadows.shadowOf(launch).peekNextStartedActivity().getComponent().getClassName())) {
            GuideActivity guide = next(launch, GuideActivity.class);
            guide.findViewById(R.id.btn_open_app).performClick();
            main = next(guide, MainActivity.class);
        } else {
            main = next(launch, MainActivity.class);
        }
        // screens started before the launch (a sign-in's MainActivity) are done with
        Shadows.shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** A listing's detail as IntentUtils.openRentDetail opens it from host, once it has loaded. */
    protected static RentDetailActivity detail(Activity host, String id, String typeId, boolean douban) throws Exception {
        IntentUtils.openRentDetail(host, id, typeId, douban, null);
        return loaded(next(host, RentDetailActivity.class));
    }

    /** The detail once its rows (or its error tips) show. */
    protected static RentDetailActivity loaded(RentDetailActivity detail) throws Exception {
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 3 || detail.findViewById(R.id.tv_error_tips).isShown());
        runFor(300);
        return detail;
    }

    /** The view of the activity's fragment of the type, or of a fragment that one of them holds; null if none. */
    protected static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab.getView();
            }
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return page.getView();
                }
            }
        }
        return null;
    }

    /**
     * Runs the app's own services that it has started, as the system would (Robolectric only records
     * startService; the libraries' services are left out); their classes' names.
     */
    @SuppressWarnings("unchecked")
    protected static List<String> runStartedServices() throws Exception {
        List<String> names = new ArrayList<>();
        Intent service;
        while ((service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            if (name.startsWith("com.lansatro.hezuba.")) {
                names.add(name);
                Robolectric.buildService((Class<? extends Service>) Class.forName(name), service).create().startCommand(0, 1);
            }
        }
        return names;
    }

    /**
     * Signs in through LoginActivity with a phone and password (seed accounts: 13800000001 to
     * 13800000003, password 123456) and waits until the app holds the session and the user.
     */
    protected static void signIn(String mobile, String password) throws Exception {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, password);
    }

    /** Signs in on a LoginActivity the app has opened. */
    protected static void signIn(LoginActivity login, String mobile, String password) throws Exception {
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_password, password);
        click(login, R.id.rv_login);
        waitFor(() -> UserPrefs.isLoggedIn() && login.isFinishing());
    }

    /** Signs in (password 123456) and waits until the app holds that user's full profile from the backend. */
    protected static void signInFully(String mobile) throws Exception {
        signIn(mobile, "123456");
        waitForProfile();
    }

    protected static void waitForProfile() throws Exception {
        waitFor(() -> FilterCache.getUserInfo() != null && FilterCache.getUserInfo().getId().equals(UserPrefs.getUserId())
                && FilterCache.getUserInfo().getTagMine() != null);
    }

    /** Signed out, as the app's own log-out leaves it (tests of a class share the app's statics). */
    protected static void signOut() {
        if (UserPrefs.isLoggedIn()) {
            HezubaApplication.getInstance().logout();
        }
    }

    /**
     * A user's tap, then what it posts to the main looper. xUtils drops a tap on a view bound with
     * its @Event that comes within 300 ms (real time) of the last one, so taps here keep 350 ms apart.
     */
    protected static void click(View view) throws InterruptedException {
        long wait = lastTap + 350 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        view.performClick();
        lastTap = System.currentTimeMillis();
        runFor(10);
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drawn up over the view, as when scrolling a list on, and the list come to rest. */
    protected static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 250, 0));
        runFor(1000);
    }

    /** The list scrolled to its end by the user's swipe (the lists load their next page there). */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        runFor(100);
        swipeUp(list);
    }

    /** The pager's page showing now. */
    protected static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** Waits until the last toast shows the text. */
    protected static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until an alert dialog with the text as its title or message shows, then presses its button. */
    protected static void answer(String text, int button) throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && (text.equals(String.valueOf(Shadows.shadowOf(dialog).getTitle()))
                    || text.equals(String.valueOf(Shadows.shadowOf(dialog).getMessage())));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        runFor(50);
    }

    /** Presses the positive button of the alert dialog shown last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(10);
    }

    /** The view with the id in the popup window showing last that holds one. */
    protected static View popupView(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Activity.WINDOW_SERVICE));
        List<View> roots = windows.getViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).findViewById(id) != null) {
                return roots.get(i).findViewById(id);
            }
        }
        throw new AssertionError("no popup view " + id);
    }

    /** Whether a visible TextView under root shows the text. */
    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The first visible TextView under root showing the text; null if none. */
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

    /** The view with the id in the row of the text: the nearest ancestor of the text holding one. */
    protected static View inRow(View root, String text, int id) {
        View label = find(root, text);
        for (View v = label; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            View hit = v.findViewById(id);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Another client of the backend: POSTs form fields (name, value, ...) to a path with a session; the answer's JSON. */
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

    /** A session of the account (password 123456), for api(). */
    protected static String session(String mobile) throws Exception {
        return api("user/login", null, "mobile", mobile, "password", "123456").getJSONObject("value").getString("sid");
    }

    /** Registers a fresh account (password 123456) through the backend; its mobile. */
    protected static String newMobile() throws Exception {
        String mobile = "1391000" + String.format("%04d", ++mobiles);
        String sid = api("user/register/captcha", null, "mobile", mobile).getString("value");
        api("user/register", sid, "mobile", mobile, "password", "123456", "captcha", server.getCaptcha(mobile));
        return mobile;
    }
}
