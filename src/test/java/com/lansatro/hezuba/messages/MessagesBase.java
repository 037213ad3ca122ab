package com.lansatro.hezuba.messages;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.ChatBottomViewPagerAdapter;
import com.lansatro.hezuba.ui.activity.GuideActivity;
import com.lansatro.hezuba.ui.activity.LaunchActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.SingleConversationActivity;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the message tests: the app from its launcher, another user's IM client and backend
 * client, the chat opened from a listing, and the device parts the chat meets (media scanner).
 */
public abstract class MessagesBase extends AppTest {

    /** Another user's IM client: what it receives, and its chat manager to send. */
    static class Peer implements OnChatReceiveListener {
        final List<ECMessage> got = new ArrayList<>();
        final String userId;
        final ECChatManager manager;

        Peer(String userId) {
            this.userId = userId;
            manager = ECDevice.connect(userId, this);
        }

        /** Sends a text to the user, with this user's nickname as the app puts it in userData. */
        void say(String to, String nickname, String text) {
            ECMessage m = ECMessage.createECMessage(ECMessage.Type.TXT);
            m.setTo(to);
            m.setUserData("{\"nickname\":\"" + nickname + "\"}");
            m.setBody(new ECTextMessageBody(text));
            manager.sendMessage(m, null);
        }

        ECMessage last() {
            return got.get(got.size() - 1);
        }

        public void OnReceivedMessage(ECMessage msg) { got.add(msg); }
        public void onReceiveMessageNotify(ECMessageNotify msg) { }
        public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg) { }
        public void onOfflineMessageCount(int count) { }
        public int onGetOfflineMessage() { return -1; }
        public void onReceiveOfflineMessage(List<ECMessage> msgs) { got.addAll(msgs); }
        public void onReceiveOfflineMessageCompletion() { }
        public void onServicePersonVersion(int version) { }
        public void onReceiveDeskMessage(ECMessage msg) { }
        public void onSoftVersion(String version, int mode) { }
    }

    /** Each test starts as a new install: UserPrefs keeps the context of the first test's app. */
    @Before
    public void newInstall() throws Exception {
        Field context = UserPrefs.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /** The app from the launcher intent to MainActivity. */
    static MainActivity boot() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lansatro.hezuba", LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        waitFor(() -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        if (Shadows.shadowOf(launch).peekNextStartedActivity().getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = next(launch, GuideActivity.class);
            guide.findViewById(R.id.btn_open_app).performClick();
            return next(guide, MainActivity.class);
        }
        return next(launch, MainActivity.class);
    }

    /** A listing's detail as IntentUtils.openRentDetail opens it from host, once its poster is known. */
    static RentDetailActivity detail(Activity host, String id, String typeId, String poster) throws Exception {
        IntentUtils.openRentDetail(host, id, typeId, false, null);
        RentDetailActivity detail = next(host, RentDetailActivity.class);
        waitFor(() -> shows(detail.getWindow().getDecorView(), poster));
        return detail;
    }

    /** The chat with the poster of roommate post 2 (user 2, 小李), from the listing's message button. */
    static SingleConversationActivity chatWithUser2(MainActivity main) throws Exception {
        RentDetailActivity detail = detail(main, "2", "2", "小李");
        press(detail.findViewById(R.id.rl_msg));
        SingleConversationActivity chat = next(detail, SingleConversationActivity.class);
        runFor(100);
        return chat;
    }

    /** A tap (AppTest.click) and what it sets going on the main looper. */
    static void press(View view) throws Exception {
        click(view);
        runFor(10);
    }

    /** Types a text in the chat's input and taps send. */
    static void type(SingleConversationActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.send_edt)).setText(text);
        press(chat.findViewById(R.id.btn_send));
    }

    static Fragment fragment(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** Taps a cell of the first page of a chat bottom panel (emoticons, attachments). */
    static void tapCell(FragmentActivity chat, Class<?> panel, int position) {
        GridView grid = (GridView) ((ChatBottomViewPagerAdapter) pager(fragment(chat, panel).getView()).getAdapter()).getView(0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the finished activity's result back to the activity that started it for a result. */
    static void returnResult(Activity caller, Activity callee) {
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
    }

    /** The last intent the activity started for a result with the action. */
    static Intent startedForResult(Activity caller, String action) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    /** The camera app: takes the picture into the file the capture intent names, then returns. */
    static void takePhoto(Activity caller) throws Exception {
        Intent capture = startedForResult(caller, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(out.getPath()).toPath(), new byte[]{1, 2, 3});
        Shadows.shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The device's media scanner, which the platform asks when a camera intent carries a file uri. */
    public static class MediaScanner extends ContentProvider {
        static void install() {
            Robolectric.buildContentProvider(MediaScanner.class).create("media");
        }

        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Another user's backend client: POSTs form fields (name, value, ...) to a path; the answer. */
    static JSONObject api(String path, String sid, String... fields) throws Exception {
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

    /** Signs a seed account in through the backend; its session. */
    static String session(String mobile) throws Exception {
        return api("user/login", null, "mobile", mobile, "password", "123456").getJSONObject("value").getString("sid");
    }
}
