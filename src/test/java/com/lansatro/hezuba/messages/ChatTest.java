package com.lansatro.hezuba.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.db.MessageRepository;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.ui.activity.ChooseLocationActivity;
import com.lansatro.hezuba.im.SDKCoreHelper;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.SingleConversationActivity;
import com.lansatro.hezuba.ui.fragment.ChatBottomAttachmentFragment;
import com.lansatro.hezuba.ui.fragment.ChatBottomEmoticonFragment;
import com.lansatro.hezuba.utils.FileUtils;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Chatting with a listing's poster through the IM stand-in. */
public class ChatTest extends MessagesBase {

    static String text(ECMessage m) {
        return ((ECTextMessageBody) m.getBody()).getMessage();
    }

    @Test
    public void textAndEmojiGoToThePosterAndTheRepliesArriveAndAreStored() throws Exception {
        MainActivity main = launch();
        signIn("13800000001", "123456");
        Peer lee = new Peer("2");
        SingleConversationActivity chat = chatWithUser2(main);
        assertEquals("小李", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());
        final View list = chat.findViewById(R.id.list_view);

        type(chat, "你好，房子还在吗");
        waitFor(() -> lee.got.size() == 1);
        assertEquals("你好，房子还在吗", text(lee.last()));
        assertTrue(lee.last().getUserData().contains("\"nickname\":\"小王\"")); // who wrote it
        assertTrue(shows(list, "你好，房子还在吗"));

        click(chat, R.id.iv_emoticon);
        tapCell(chat, ChatBottomEmoticonFragment.class, 0);
        String emoji = text(chat, R.id.send_edt);
        assertFalse(emoji.isEmpty());
        type(chat, emoji);
        waitFor(() -> lee.got.size() == 2);
        assertEquals(emoji, text(lee.last()));

        lee.say("1", "小李", "还在，欢迎来看");
        waitFor(() -> shows(list, "还在，欢迎来看"));
        List<MessageModel> stored = MessageRepository.getMessages("2", 0, 20);
        assertEquals(3, stored.size());
        assertEquals("还在，欢迎来看", stored.get(2).getMessage());
        assertEquals(2, stored.get(2).getSendType());
        assertEquals(8, stored.get(0).getSendStatus());
    }

    @Test
    public void voicePhotoAndLocationAreSentAndVoicesPlay() throws Exception {
        MediaScanner.install();
        MainActivity main = launch();
        signIn("13800000001", "123456");
        Peer lee = new Peer("2");
        SingleConversationActivity chat = chatWithUser2(main);

        // voice: hold the record button for two seconds
        click(chat, R.id.voice_text_switch_iv);
        recordVoice(chat, 2100);
        waitFor(() -> lee.got.size() == 1);
        ECVoiceMessageBody voice = (ECVoiceMessageBody) lee.last().getBody();
        assertEquals(2, voice.getDuration());
        assertTrue(lee.last().getUserData().contains("\"nickname\":\"小王\"")); // who recorded it
        // my voice plays from its local file
        ListView list = chat.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        String mine = MessageRepository.getMessages("2", 0, 20).get(0).getVoiceLocalUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mine), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row.findViewById(R.id.session_item_voice_right_context_panel).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_voice_right_anim).getVisibility());

        // a voice from 小李 is downloaded from the IM's file server and played
        ECMessage reply = ECMessage.createECMessage(ECMessage.Type.VOICE);
        reply.setTo("1");
        reply.setBody(new ECVoiceMessageBody(new File(mine), 2));
        lee.manager.sendMessage(reply, null);
        waitFor(() -> list.getAdapter().getCount() == 2);
        String url = ((ECVoiceMessageBody) reply.getBody()).getRemoteUrl();
        String saved = new File(FileUtils.getVoiceDir(), FileUtils.getFileName(url)).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View received = list.getAdapter().getView(1, null, list);
        received.findViewById(R.id.session_item_voice_left_context_panel).performClick();
        waitFor(() -> received.findViewById(R.id.iv_voice_anim).getVisibility() == View.VISIBLE);
        assertTrue(Files.isRegularFile(new File(MessageRepository.getMessageContent(reply.getMsgId())).toPath()));

        // a photo from the camera, then one from the album
        click(chat, R.id.ib_attachment);
        tapCell(chat, ChatBottomAttachmentFragment.class, 0);
        takePhoto(chat);
        waitFor(() -> lee.got.size() == 2);
        assertEquals(3, ((ECImageMessageBody) lee.last().getBody()).getLength());
        File picture = new File(chat.getFilesDir(), "album.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        tapCell(chat, ChatBottomAttachmentFragment.class, 1);
        Intent pick = startedForResult(chat, Intent.ACTION_PICK);
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> lee.got.size() == 3);
        assertEquals(4, ((ECImageMessageBody) lee.last().getBody()).getLength());

        // a location picked on the map
        tapCell(chat, ChatBottomAttachmentFragment.class, 2);
        ChooseLocationActivity picker = next(chat, ChooseLocationActivity.class);
        moveMap(picker, 39.9, 116.4);
        type(picker, R.id.et_addr, "望京SOHO");
        click(picker, R.id.rv_save_commit);
        returnResult(chat, picker);
        waitFor(() -> lee.got.size() == 4);
        ECLocationMessageBody place = (ECLocationMessageBody) lee.last().getBody();
        assertEquals("望京SOHO", place.getTitle());
        assertEquals(39.9, place.getLatitude(), 1e-9);
        assertEquals(116.4, place.getLongitude(), 1e-9);
        assertTrue(shows(list, "望京SOHO"));
    }

    @Test
    public void signedInElsewhereTheSendFailsAndIsResentAfterTheChatLogsInAgain() throws Exception {
        MainActivity main = launch();
        signIn("13800000001", "123456");
        Peer lee = new Peer("2");
        RentDetailActivity detail = detail(main, "2", "2", false);
        click(detail, R.id.rl_msg);
        ActivityController<SingleConversationActivity> screen = Robolectric.buildActivity(SingleConversationActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity()).setup();
        SingleConversationActivity chat = screen.get();
        waitFor(() -> SDKCoreHelper.getLoginStatus() == SDKCoreHelper.LoginStatus.LOGIN_SUCCESS);
        assertEquals(View.GONE, chat.findViewById(R.id.warning_layout).getVisibility());

        new Peer("1"); // the same account signs in on another device
        runFor(100);
        assertEquals(SDKCoreHelper.LoginStatus.LOGIN_KICKED_OFF, SDKCoreHelper.getLoginStatus());
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("其他设备登录"));
        type(chat, "在吗");
        waitToast("发送失败，错误码：" + ECDevice.ERROR_NOT_LOGGED_IN);
        ListView list = chat.findViewById(R.id.list_view);
        View failIcon = list.getAdapter().getView(0, null, list).findViewById(R.id.session_item_right_message_status);
        assertEquals(View.VISIBLE, failIcon.getVisibility());
        assertTrue(lee.got.isEmpty());

        screen.pause().resume(); // back on the screen: it logs in again
        runFor(100);
        assertEquals(SDKCoreHelper.LoginStatus.LOGIN_SUCCESS, SDKCoreHelper.getLoginStatus());
        assertEquals(chat.getString(R.string.error_im_loging), text(chat, R.id.tv_login_tips));
        assertEquals(View.GONE, chat.findViewById(R.id.warning_layout).getVisibility());
        failIcon.performClick();
        confirm();
        waitFor(() -> lee.got.size() == 1);
        assertEquals("在吗", text(lee.last()));
        List<MessageModel> stored = MessageRepository.getMessages("2", 0, 20);
        assertEquals(1, stored.size());
        assertEquals(8, stored.get(0).getSendStatus());
    }

    @Test
    public void historyComesFromTheDatabaseTwentyAtATime() throws Exception {
        MainActivity main = launch();
        signIn("13800000001", "123456");
        start(MainActivity.class, new Intent()); // the signed-in user's IM login
        Peer lee = new Peer("2");
        for (int i = 1; i <= 25; i++) {
            lee.say("1", "小李", "第" + i + "条");
        }
        waitFor(() -> MessageRepository.getMessages("2", 0, 30).size() == 25);
        SingleConversationActivity chat = chatWithUser2(main);
        ListView list = chat.findViewById(R.id.list_view);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("第6条", ((MessageModel) list.getAdapter().getItem(0)).getMessage());
        pullDown(chat);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("第1条", ((MessageModel) list.getAdapter().getItem(0)).getMessage());
        pullDown(chat);
        assertEquals(25, list.getAdapter().getCount());
    }

    /** The user pulls the chat list down at its top. */
    static void pullDown(SingleConversationActivity chat) throws Exception {
        SwipeRefreshLayout layout = chat.findViewById(R.id.swipe_layout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        runFor(100);
    }

    @Test
    public void whatTheChatRefuses() throws Exception {
        MediaScanner.install();
        MainActivity main = launch();
        // signed out, the message button asks to sign in first
        RentDetailActivity detail = detail(main, "2", "2", false);
        click(detail, R.id.rl_msg);
        started(detail, LoginActivity.class);
        // no chat with oneself: my own listing's button goes off
        signIn("13800000001", "123456");
        RentDetailActivity mine = detail(main, "1", "2", false);
        while (Shadows.shadowOf(mine).getNextStartedActivity() != null) {
            // screens started before
        }
        click(mine, R.id.rl_msg);
        assertFalse(mine.findViewById(R.id.rl_msg).isEnabled());
        assertEquals(null, Shadows.shadowOf(mine).getNextStartedActivity());

        Peer lee = new Peer("2");
        SingleConversationActivity chat = chatWithUser2(main);
        click(chat, R.id.voice_text_switch_iv);
        recordVoice(chat, 1000); // too short
        waitToast("录音时间太短，无法发送");
        View button = holdRecordButton(chat, 2100);
        View panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_popupwindow_panel);
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5, 0));
        assertTrue(shows(panel, chat.getString(R.string.voice_recode_cancel))); // let go here: cancelled
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        runFor(100);

        // a place needs an address, and a position on the map
        click(chat, R.id.voice_text_switch_iv);
        click(chat, R.id.ib_attachment);
        tapCell(chat, ChatBottomAttachmentFragment.class, 2);
        ChooseLocationActivity picker = next(chat, ChooseLocationActivity.class);
        click(picker, R.id.rv_save_commit);
        waitToast("地址有误");
        assertFalse(picker.isFinishing());
        type(picker, R.id.et_addr, "望京SOHO");
        click(picker, R.id.rv_save_commit);
        returnResult(chat, picker);
        // an album picture the device cannot find
        tapCell(chat, ChatBottomAttachmentFragment.class, 1);
        Intent pick = startedForResult(chat, Intent.ACTION_PICK);
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        waitToast("图片不存在");
        runFor(500);
        assertTrue(lee.got.isEmpty());
        assertEquals(0, ((ListView) chat.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    /**
     * Holds the record button down for the given time after the recording starts (300 ms in), on
     * the looper's clock and on the real one the screen measures it by; the button.
     */
    static View holdRecordButton(SingleConversationActivity chat, long ms) throws Exception {
        View button = chat.findViewById(R.id.btn_record_voice);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        runFor(300);
        Thread.sleep(ms);
        runFor(ms);
        return button;
    }

    /** Records for the given time, then lets go where the finger went down. */
    static void recordVoice(SingleConversationActivity chat, long ms) throws Exception {
        holdRecordButton(chat, ms).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        runFor(100);
    }

    /** The user drags the map until its centre is at the place. */
    static void moveMap(ChooseLocationActivity picker, double latitude, double longitude) {
        ((MapView) picker.findViewById(R.id.map)).getMap().moveCamera(
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 15, 0, 0)));
    }
}
