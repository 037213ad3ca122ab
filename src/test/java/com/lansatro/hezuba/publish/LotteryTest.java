/*
 * Drives the lottery that follows a publish. It covers the success screen, opened with a state
 * extra of -1, the in-app browser it hands off to, and the dialog the My tab raises. The browser's
 * bridge is taken from the shadow WebView under the name "client" and called directly, and each
 * call that changes the screen is followed by runFor(0) before the check. Tests share the backend
 * stub and the app's prefs, so the lottery pref is set first and the terminated flag is reset in a
 * finally block.
 */
package com.lansatro.hezuba.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.PublishSuccessActivity;
import com.lansatro.hezuba.ui.activity.RegistActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The success screen's lottery, the in-app pages with their JS bridge, the My tab's lottery dialog. */
public class LotteryTest extends PublishTestBase {

    /** The success screen as the publish screens open it after a new post. */
    private static PublishSuccessActivity openSuccess(MainActivity main) {
        return start(PublishSuccessActivity.class, new Intent(main, PublishSuccessActivity.class).putExtra("state", -1));
    }

    /** The My tab's lottery dialog, while it shows. */
    private static Dialog lotteryDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog shows and when the latest dialog lacks the lottery
        // image, so waitFor polls until that dialog is up and assertNull proves it never came.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.iv_to_lottery) != null ? dialog : null;
    }

    /** Lets the main looper run for a while, for answers that change nothing on screen. */
    private static void settle() throws Exception {
        // The deadline is fixed once, about 1.5 seconds ahead, and waitFor just runs until the
        // clock passes it; this serves checks where nothing should change, so there is no visible
        // condition to wait on.
        final long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void successScreenOpensLotteryPageAndItsBridge() throws Exception {
        signIn("13800000002", "123456");
        MainActivity main = launch();
        final PublishSuccessActivity success = openSuccess(main);
        // The lottery row appears once the backend answers, and the back button then stays hidden,
        // the reverse of endedLotteryIsNotOffered.
        waitFor(() -> success.findViewById(R.id.lottery_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, success.findViewById(R.id.btn_back).getVisibility());
        click(success, R.id.lottery_layout);
        assertTrue(success.isFinishing());
        AppBrowserActivity browser = next(success, AppBrowserActivity.class);

        // the backend's page 2, and the bridge it draws through (window.client)
        WebView webView = browser.findViewById(R.id.webview);
        ShadowWebView web = Shadows.shadowOf(webView);
        assertEquals(ApiUrls.getLotteryPage2Url(), web.getLastLoadedUrl());
        // The shadow WebView runs no page, so the title callback is fired by hand to see the
        // screen show it.
        web.getWebChromeClient().onReceivedTitle(webView, "发帖抽奖");
        assertTrue(shows(browser, "发帖抽奖"));

        AppBrowserActivity.JsOperation client = (AppBrowserActivity.JsOperation) web.getJavascriptInterface("client");
        JsonObject user = new JsonParser().parse(client.getUserInfo()).getAsJsonObject();
        // Joined into one string so one assertion checks both the session id from UserPrefs and a
        // type of 2.
        assertEquals(UserPrefs.getSid() + " 2", user.get("sid").getAsString() + " " + user.get("type").getAsInt());
        client.showProgressBar();
        runFor(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.hideProgressBar();
        runFor(0);
        assertFalse(progress.isShowing());

        client.weixinShare("{\"title\":\"合租吧发帖抽奖\",\"content\":\"发布合租信息，参与抽奖\",\"url\":\"http://x/lottery\"}");
        runFor(0);
        Intent share = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        client.login();
        started(browser, LoginActivity.class);
        client.register();
        started(browser, RegistActivity.class);
        client.toMainPage();
        started(browser, MainActivity.class);
        client.publish();
        runFor(0);
        // The bridge's publish call returns to MainActivity with an event extra of 10; 0 would
        // mean the extra is absent.
        assertEquals(10, started(browser, MainActivity.class).getIntExtra("event", 0));
    }

    @Test
    public void myTabOffersLotteryOnce() throws Exception {
        UserPrefs.saveBoolean("show_lottery_dialog", true); // as on a fresh install (the app keeps its prefs between tests)
        signIn("13800000001", "123456");
        MainActivity main = launch();
        click(main, R.id.layout_myself);
        waitFor(() -> lotteryDialog() != null);
        Dialog dialog = lotteryDialog();
        dialog.findViewById(R.id.iv_to_lottery).performClick();
        assertFalse(dialog.isShowing());
        AppBrowserActivity browser = next(main, AppBrowserActivity.class);
        assertEquals(ApiUrls.getLotteryPage1Url(), Shadows.shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(1, browser.getIntent().getIntExtra("type", 0));
        // getBoolean2 is given true as default, so false shows the tap wrote the flag that keeps
        // the dialog from being offered again.
        assertFalse(UserPrefs.getBoolean2("show_lottery_dialog", true));
    }

    @Test
    public void endedLotteryIsNotOffered() throws Exception {
        server.setLotteryTerminated(true);
        UserPrefs.saveBoolean("show_lottery_dialog", true);
        try {
            signIn("13800000003", "123456");
            MainActivity main = launch();
            final PublishSuccessActivity success = openSuccess(main);
            // With a terminated lottery the screen should not change, so the checks run only after
            // the backend answer has had time to come back.
            settle();
            assertEquals(View.GONE, success.findViewById(R.id.lottery_layout).getVisibility());
            assertEquals(View.VISIBLE, success.findViewById(R.id.btn_back).getVisibility());
            click(success, R.id.btn_back);
            assertTrue(success.isFinishing());

            click(main, R.id.layout_myself);
            settle();
            assertNull(lotteryDialog());
        } finally {
            // The backend stub outlives the test, so the flag is cleared even when an assertion
            // fails.
            server.setLotteryTerminated(false);
        }
    }
}
