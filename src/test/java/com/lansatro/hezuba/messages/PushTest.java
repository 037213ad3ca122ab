package com.lansatro.hezuba.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.ui.activity.ApartmentDetailActivity;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.TopicActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Push notifications (the push stand-in's broadcasts to MyReceiver) and VIEW links open content. */
public class PushTest extends MessagesBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen the app starts next, or null (earlier starts are dropped first by clearStarts). */
    static Intent started() {
        // getNextStartedActivity removes the oldest queued start from the shadow application and
        // returns null once the queue is empty.
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    static void clearStarts() {
        // Each call removes one queued start, and the loop stops at the first null, so afterwards
        // started() reports only later starts.
        while (started() != null) {
            // screens started before
        }
    }

    /** A notification with the extra arrives and the user taps it; the screen it starts, or null. */
    static Intent tapNotification(String extra) {
        clearStarts();
        int id = JPushInterface.push(app(), extra);
        // Running for 100 ms after the push and again after the open lets the app handle each step
        // before the next one or the read.
        runFor(100);
        JPushInterface.open(app(), id);
        runFor(100);
        return started();
    }

    static String screen(Intent intent) {
        // Throws NullPointerException on a null intent, so callers pass only intents a start
        // produced.
        return intent.getComponent().getClassName();
    }

    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        launch();
        // A one-element array lets the anonymous receiver increment a count the test reads at the
        // end.
        final int[] refreshes = {0};
        // Registered before any tap, so every broadcast the taps below cause is counted.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("MY_MESSAGE_DATA_NOTIFY"));

        assertEquals(MainActivity.class.getName(), screen(tapNotification("{\"type\":1}")));
        Intent wanted = tapNotification("{\"type\":2,\"value\":\"2\"}");
        assertEquals(RentDetailActivity.class.getName(), screen(wanted));
        assertEquals("2", wanted.getStringExtra("typeId"));
        // Starting the detail screen from the pushed intent checks that its extras are enough to
        // load the listing.
        RentDetailActivity detail = start(RentDetailActivity.class, wanted);
        waitFor(() -> shows(detail, "小李"));
        Intent offered = tapNotification("{\"type\":3,\"value\":\"3\"}");
        // Type 3 with value 3 gives typeId 1 and typeValueId 3, so typeId follows the payload
        // type, not its value.
        assertEquals("1", offered.getStringExtra("typeId"));
        assertEquals("3", offered.getStringExtra("typeValueId"));
        // Type 5 carries a whole URL as its value, built here on the test server's base URL, and
        // AppBrowserActivity receives it unchanged as the url extra.
        Intent page = tapNotification("{\"type\":5,\"value\":\"" + server.getBaseUrl() + "share?typeId=2&id=2\"}");
        assertEquals(AppBrowserActivity.class.getName(), screen(page));
        assertEquals(server.getBaseUrl() + "share?typeId=2&id=2", page.getStringExtra("url"));
        Intent topic = tapNotification("{\"type\":6,\"value\":\"1\"}");
        assertEquals(TopicActivity.class.getName(), screen(topic));
        TopicActivity topicScreen = start(TopicActivity.class, topic);
        waitFor(() -> shows(topicScreen, "圈子须知"));
        // An unknown type starts nothing, so tapNotification returns null.
        assertNull(tapNotification("{\"type\":7,\"value\":\"1\"}")); // a type this version doesn't know
        // Of the six payloads sent, types 2, 3, 6 and 7 account for the four broadcasts, so type 7
        // broadcasts even though it starts nothing.
        assertEquals(4, refreshes[0]); // every type but 1 and 5 tells the messages tab to reload
    }

    @Test
    public void linksOpenTheListingOrTheCircle() throws Exception {
        launch();
        clearStarts();
        // The link arrives with the creating intent; setup runs MainActivity through create and
        // resume, and the detail screen it starts is read at once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hezuba://open?type=2&id=2"))).setup();
        Intent detail = started();
        assertEquals(RentDetailActivity.class.getName(), screen(detail));
        assertEquals("2", detail.getStringExtra("typeValueId"));
        assertEquals("2", detail.getStringExtra("typeId"));
        // newIntent delivers a second link to the same running MainActivity; link type 5 opens a
        // circle, whereas push type 5 opens a browser page.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hezuba://open?type=5&id=1")));
        Intent circle = started();
        assertEquals(CircleActivity.class.getName(), screen(circle));
        assertEquals("1", circle.getStringExtra("circleId"));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hezuba://open?type=9&id=1")));
        // An unknown link type starts nothing.
        assertNull(started());
    }

    @Test
    public void apartmentPageFromItsNotificationAndItsFavourite() throws Exception {
        launch();
        Intent push = tapNotification("{\"type\":4,\"value\":\"5\"}");
        assertEquals(ApartmentDetailActivity.class.getName(), screen(push));
        ApartmentDetailActivity apartment = start(ApartmentDetailActivity.class, push);
        WebView web = apartment.findViewById(R.id.webview);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The WebView loads APARTMENT_DETAIL_URL with the app version, a _test flag and the
        // payload's value as id.
        assertEquals(ApiUrls.APARTMENT_DETAIL_URL + "?appVersion=2.1.0&_test&id=5", url);
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token, which must name
            // the apartment.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("五道口青年公寓"));
        }
        // The object the page registered under the JavaScript name client is called directly, as
        // the page's script would.
        ApartmentDetailActivity.JsOperation client =
                (ApartmentDetailActivity.JsOperation) Shadows.shadowOf(web).getJavascriptInterface("client");
        clearStarts();
        client.favorite(); // signed out: sign in first
        // Signed out, favorite starts LoginActivity instead of saving.
        assertEquals(LoginActivity.class.getName(), screen(started()));

        signIn("13800000001", "123456");
        client.favorite();
        waitToast("收藏成功");
        // The backend's favourite list for the new session holds the apartment, so the favourite
        // was saved on the server.
        assertTrue(api("user/favorite/list", UserPrefs.getSid()).getJSONArray("value").toString().contains("五道口青年公寓"));
    }
}
