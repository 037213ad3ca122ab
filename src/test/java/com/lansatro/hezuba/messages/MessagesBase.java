package com.lansatro.hezuba.messages;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.ChatBottomViewPagerAdapter;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.SingleConversationActivity;
import com.lansatro.hezuba.utils.UserPrefs;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the message tests: another user's IM client, the chat opened from a listing, and the
 * device parts the chat meets (camera, media scanner).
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

    /** The chat with the poster of roommate post 2 (user 2, 小李), from the listing's message button. */
    static SingleConversationActivity chatWithUser2(MainActivity main) throws Exception {
        RentDetailActivity detail = detail(main, "2", "2", false);
        click(detail, R.id.rl_msg);
        SingleConversationActivity chat = next(detail, SingleConversationActivity.class);
        runFor(100);
        return chat;
    }

    /** Types a text in the chat's input and taps send. */
    static void type(SingleConversationActivity chat, String text) throws Exception {
        type(chat, R.id.send_edt, text);
        click(chat, R.id.btn_send);
    }

    /** Taps a cell of the first page of a chat bottom panel (emoticons, attachments). */
    static void tapCell(FragmentActivity chat, Class<?> panel, int position) {
        GridView grid = (GridView) ((ChatBottomViewPagerAdapter) pager(page(chat, panel)).getAdapter()).getView(0);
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
}
