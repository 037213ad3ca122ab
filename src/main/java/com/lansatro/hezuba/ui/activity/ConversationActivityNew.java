/*
 * Abstract chat activity that wires a message list, pull-to-refresh, voice recording and the
 * camera, gallery and location pickers to IMChattingHelper sends. onCreateContent runs a fixed
 * sequence: it calls the subclass's initData, gets the repository, registers a local broadcast
 * receiver and then loads the first history page. Every send gets a SendCallback that turns the
 * chat SDK callbacks into a sendStatus on a MessageModel (6 in flight, 8 sent, 7 failed) and
 * passes each change to onMessageUpdated. Incoming messages arrive as local broadcasts, are
 * filtered by sender id and go to onMessageReceived. Subclasses supply initData, onRefreshData,
 * onHistoryLoaded, onMessageUpdated and onMessageReceived, and own the list contents.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.MessageAdapter;
import com.lansatro.hezuba.db.MessageRepository;
import com.lansatro.hezuba.im.IMChattingHelper;
import com.lansatro.hezuba.im.listener.AbstractMessageSendListener;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.ui.fragment.ChatBottomAttachmentFragment;
import com.lansatro.hezuba.ui.fragment.ChatBottomEmoticonFragment;
import com.lansatro.hezuba.ui.fragment.ChatBottomFragmentNew;
import com.lansatro.hezuba.utils.ActivityHelper;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtil;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.view.VoiceRecordView;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils binds this layout and the ViewInject fields below to this activity through these
 * annotations.
 */
@ContentView(R.layout.activity_single_conversation)
public abstract class ConversationActivityNew extends BaseActivity{

    private static final String TAG = ConversationActivityNew.class.getSimpleName();
    /**
     * Registered in registerReceiver during onCreateContent and unregistered in onDestroy, so it
     * lives exactly as long as the activity.
     */
    private MessageReceiver receiver;

    //聊天消息面板
    private ChatBottomEmoticonFragment emoticonFragment;
    /**
     * Both panels are added into the same container, panel_id, one after the other.
     */
    private ChatBottomAttachmentFragment attachmentFragment;

    @ViewInject(R.id.list_view)
    protected ListView listView; //消息列表
    /**
     * The three scroll fields below are refreshed only when scrolling comes to rest, so they hold
     * the last idle position and not a mid-fling one.
     */
    protected int scrolledX; //消息列表横向滚动到了多少像素
    protected int scrolledY;//消息列表纵向滚动到了多少像素
    protected int firstVisiblePosition; //消息列表滚动到第一个可见的位置
    protected MessageAdapter adapter; //消息列表适配器
    /**
     * Supplies the chat title and the names and logos copied onto every sent message in
     * onMessageSent, so it must be set before any send completes; sendText also sets its sendType
     * to 1.
     */
    protected MessageModel currentMessage; //当前聊天对象
    protected String myAvatar, myName; //当前登录用户的头像和名字

    @ViewInject(R.id.swipe_layout)
    protected SwipeRefreshLayout swipeLayout; //刷新控件
    @ViewInject(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewInject(R.id.warning_layout)
    protected View warningLayout;
    @ViewInject(R.id.tv_login_tips)
    protected TextView loginTips;

    private ChatBottomFragmentNew bottomFragment = null;

    protected MessageRepository messageDao;
    /**
     * Passed to every send and history query; while it is null or empty, incoming broadcasts are
     * not filtered by sender.
     */
    protected String friendId = null;

    private LocalBroadcastManager broadcastManager;
    private VoiceRecordView voiceView;
    /**
     * Created when a recording starts and kept here so onVoiceUp can pass the same callback to
     * stopAndSendVoiceRecording.
     */
    private SendCallback voiceCallback;
    /**
     * Rows fetched per history query.
     */
    protected static final int pageSize = 20;

    /**
     * Static, so the value is shared by every open instance of any subclass; nothing in this class
     * changes it, so the first load starts at offset 0 unless a subclass moves it.
     */
    protected  static int historyOffset = 0;
    /**
     * Also static and shared; it is reset to 1 in both onCreateContent and onDestroy.
     */
    protected static int page = 1;
    /**
     * Only appended to here, by collectImagePath, from history rows and received messages alike.
     */
    protected  ArrayList<String> imagePaths = new ArrayList<String>();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        // Restores the camera target chosen in onPhotoClick so a camera result delivered after the
        // activity was recreated can still find the file.
        if (savedInstanceState != null)
            photoPath = savedInstanceState.getString("photoPath");
        //初始化几个fragment
        attachmentFragment = new ChatBottomAttachmentFragment(null);
        // The attachment panel is added first and the emoticon panel second, both into panel_id.
        addFragment(R.id.panel_id, attachmentFragment);
        emoticonFragment = new ChatBottomEmoticonFragment(null);
        addFragment(R.id.panel_id, emoticonFragment);

        //消息列表
        ConversationActivityNew.page = 1;
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        swipeLayout.setOnRefreshListener(refreshListener);

        //初始化当前用户的姓名，头像
        myAvatar = UserPrefs.getAvatar();
        myName = UserPrefs.getNickname();
        // Runs before messageDao is assigned and before the receiver and the history load, so
        // subclasses set friendId and currentMessage here but cannot use messageDao yet.
        initData(savedInstanceState);
        LogUtil.v(TAG, "friendId:" + friendId + ",myName:" + myName +",myAvatar:" + myAvatar);

        //初始化数据库的操作对象
        messageDao = MessageRepository.getInstance();

        //注册接收新消息的广播
        registerReceiver();

        //加载历史消息
        loadHistoryMessages();

        //录音控件
        voiceView = new VoiceRecordView(this, this.listView, recordListener);

        // Drives the idle-position bookkeeping and enables pull-to-refresh only at the top of the
        // list.
        this.listView.setOnScrollListener(scrollListener);

        LogUtil.e(TAG, TAG + " onCreate");
    }

    protected void updateTitle() {
        toolbar.setTitle(getChatTitle());
    }

    /**
     * 获取聊天页面标题
     * 规则：消息发送过来时（送达消息），标题应该显示发送方的名称。
     * 如果是自己发的，标题应该显示接收方名称。如果没有名称，则显示空
     */
    private String getChatTitle() {
        String title;
        // sendType 1 marks a message sent by the current user, so the title is the other side: the
        // receiver for an outgoing message and the sender for an incoming one. A name equal to
        // myName falls back to the empty-nickname string, e.g. an outgoing message whose toName is
        // the user's own name.
        if (currentMessage.getSendType() == 1) {
            //判断接收方名称不为空并且也不等于自己的名称，则使用接收方名称当标题
            if (!TextUtils.isEmpty(currentMessage.getToName()) && !currentMessage.getToName().equals(myName))
                title = currentMessage.getToName();
            else
                title = getString(R.string.common_nickname_empty); //为空时，显示空
        } else {
            //判断发送方名称不为空并且也不等于自己的名称，则使用发送方名称当标题
            if (!TextUtils.isEmpty(currentMessage.getFromName()) && !currentMessage.getFromName().equals(myName))
                title = currentMessage.getFromName();
            else
                title = getString(R.string.common_nickname_empty); //为空时，显示空
        }
        return title;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int state) {
            //静止时记录滚动到的位置
            if (state == 0) {
                // State 0 is AbsListView's idle state.
                scrolledX = ConversationActivityNew.this.listView.getScrollX();
                scrolledY = ConversationActivityNew.this.listView.getScrollY();
                firstVisiblePosition = ConversationActivityNew.this.listView.getFirstVisiblePosition();
            }
            LogUtil.e(TAG, "scrolledX:" + scrolledX + ",scrolledY:" + scrolledY);
            LogUtil.e(TAG, "first visible position:" + firstVisiblePosition);
        }

        @Override
        public void onScroll(AbsListView listView, int i, int i2, int i3) {
            // i is the first visible item; refresh is enabled only when item 0 is on screen, so a
            // pull in the middle of the list scrolls it instead of reloading.
            if (i == 0) {
                swipeLayout.setEnabled(true);
            } else {
                swipeLayout.setEnabled(false);
            }
        }
    };

    //下拉刷新事件
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.e(TAG, "onRefresh，page：" + page);
            onRefreshData();
        }
    };

    protected abstract void onRefreshData();

    protected void collectImagePath(MessageModel messageModel) {
        // msgType 4 is an image, the type that image sends use in SendCallback. An outgoing image
        // (sendType 1) contributes its local path and an incoming one its remote URL.
        if (messageModel != null && messageModel.getMsgType() == 4) {
            if (messageModel.getSendType() == 1) {
                imagePaths.add(messageModel.getPath());
            } else {
                imagePaths.add(messageModel.getPicUrl());
            }
        }
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    private void loadHistoryMessages() {
        // prepareMessages edits these rows in place, so onHistoryLoaded receives the corrected
        // list.
        List<MessageModel> list = messageDao.getMessages(friendId, historyOffset, pageSize);
        prepareMessages(list);
        onHistoryLoaded(list);

        // The read mark uses the userId of the first row only; a null or empty page marks nothing.
        if(list != null && list.size() > 0) {
            MessageModel messageModel = list.get(0);
            messageDao.markAsRead(messageModel.getUserId());
        }
        LogUtil.e(TAG, "getHistoryMessage，page：" + page);
    }

    protected abstract void onHistoryLoaded(List<MessageModel> list);

    protected List<MessageModel> prepareMessages(List<MessageModel> list) {
        if (list != null && list.size() > 0) {
            for (MessageModel message : list) {
                // Status 6 is what onMessageSent leaves while a send is in flight. A stored row
                // still at 6 when reloaded is shown as 4 instead. For example, a row saved at 6
                // before the app closed reloads as 4.
                if (message.getSendStatus() == 6) {
                    message.setSendStatus(4);
                }
                // Runs for every row after the status fix, so the image gallery order follows the
                // history order.
                collectImagePath(message);
            }
        }
        return list;
    }

    protected void saveMessage(MessageModel messageModel) {
        // The row is stored before the broadcast so listeners that reread the database see it.
        messageDao.saveMessage(messageModel);
        broadcastMessageUpdate(messageModel);
    }

    private void broadcastMessageUpdate(MessageModel messageModel) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getApplicationContext());
        // Other screens listen for this action to update the outer conversation list; the model
        // travels whole as the "value" extra.
        Intent rIntent = new Intent("com.lansatro.hezuba.send.msg.action");
        rIntent.putExtra("value", messageModel);
        localBroadcastManager.sendBroadcast(rIntent);
        LogUtil.v(TAG, "updateRecentMessage 发送更新外层会话列表的广播");
    }

    protected abstract void onMessageUpdated(MessageModel messageModel);

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the camera target survives recreation; it is read back in onCreateContent.
        outState.putString("photoPath", photoPath);
    }

    private String photoPath = null;
    private long recordStartTime = 0L;
    private long recordEndTime = 0L;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the launches in bottomListener: 3 is the camera (onPhotoClick), 4
        // the gallery (onPictureClick) and 2 the location picker (onPositionClick).
        if (requestCode == 3) {

            //拍照的返回
            LogUtil.d(TAG, "系统相机拍照完成，resultCode=" + resultCode);
            File file = new File(photoPath);
            // resultCode is only logged; whether the camera left a file at the chosen path decides
            // if the image is sent.
            if (file.exists()) {
                LogUtil.d(TAG, "照片存在");
                SendCallback sendCallback = new SendCallback(4);
                IMChattingHelper.sendImageMessage(friendId, myName, myAvatar, file.getAbsolutePath(), sendCallback);
            } else
                LogUtil.d(TAG, "照片不存在");


        } else if (requestCode == 4) {

            //从相册选择完回来发送
            if (data != null && data.getData() != null) {
                // This local variable shadows the photoPath field; the gallery URI is resolved to
                // a file path and the field is left untouched.
                String photoPath = FileUtils.getPath(data.getData());
                if (!TextUtils.isEmpty(photoPath)) {
                    File file = new File(photoPath);
                    if (file.exists()) {
                        SendCallback sendCallback = new SendCallback(4);
                        IMChattingHelper.sendImageMessage(friendId, myName, myAvatar, file.getAbsolutePath(), sendCallback);
                        LogUtil.d(TAG, "照片存在");
                    } else
                        LogUtil.d(TAG, "照片不存在");
                } else {
                    LogUtil.v(TAG, "照片不存在");
                    ToastUtil.show(R.string.common_photo_not_exists);
                }
            }

        } else if (requestCode == 2) {
            if (data != null) {
                double lontitude = data.getDoubleExtra("longitude", -1);
                double latitude = data.getDoubleExtra("latitude", -1);
                String addr = data.getStringExtra("addr");
                LogUtil.v(TAG, "发送的经纬度为：" + lontitude + "," + latitude + ",addr:" + addr);
                // Both coordinates must be strictly positive, so a missing extra (default -1) or a
                // zero value cancels the send.
                if (lontitude > 0 && latitude > 0) {
                    SendCallback sendCallback = new SendCallback(5);
                    IMChattingHelper.sendLocationMessage(friendId, myName, myAvatar, addr, lontitude, latitude, sendCallback);
                } else
                    LogUtil.v(TAG, "经纬度不合法，取消发送");
            }
        }
    }

    private ChatBottomFragmentNew.ChatBottomListener bottomListener = new ChatBottomFragmentNew.ChatBottomListener() {
        @Override
        public void onGifEmoticonClick(String path) {
        }

        @Override
        public void onSendText(String text) {
            sendText(text);
        }

        @Override
        public void onSendClick() {
        }

        @Override
        public void onVoiceDown() {
            LogUtil.v(TAG, "start record voice");
            // Paired with recordEndTime in onVoiceUp to measure how long the button was held.
            recordStartTime = System.currentTimeMillis();
            voiceView.startRecording();
            voiceCallback = new SendCallback(2);
            // The same callback instance also serves the stopAndSend call in onVoiceUp.
            IMChattingHelper.startVoiceRecording(friendId, myName, myAvatar, voiceView, voiceCallback);
        }

        @Override
        public void onVoiceUp() {
            LogUtil.v(TAG, "end record voice");
            recordEndTime = System.currentTimeMillis();
            //录音时间过短或手指已滑到取消区域时不发送
            if (recordEndTime - recordStartTime <= 1000L) {
                ToastUtil.show("录音时间太短，无法发送");
                voiceView.stopRecording();
                IMChattingHelper.cancelVoiceRecording();
            } else if (cancelSend) {
                voiceView.stopRecording();
                IMChattingHelper.cancelVoiceRecording();
            } else {
                voiceView.stopRecording();
                IMChattingHelper.stopAndSendVoiceRecording(null, voiceView, voiceCallback);
            }
        }

        @Override
        public void onVoiceMove(float x, float y) {
            // Forwarded so the record view can decide whether the finger is in the cancel area and
            // report back through recordListener.
            voiceView.onFingerMove(x, y);
        }

        @Override
        public void onEmoticonBtnClick(boolean isVisible) {
            LogUtil.v(TAG, "click emotcion button");
        }

        @Override
        public void onSendLongClick(View v) {

        }

        @Override
        public void onPositionClick() {
            //发送位置消息
            openActivityForResult(ChooseLocationActivity.class, 2);
        }

        @Override
        public void onPictureClick() {
            //选择图片消息
            IntentUtils.pickImage(ConversationActivityNew.this, 4);
        }

        @Override
        public void onPhotoClick() {
            //拍照发送图片消息
            photoPath = null;
            File dir = FileUtils.getPhotoDir();
            // A timestamped .jpg in the photo directory; kept in the field so onActivityResult and
            // onSaveInstanceState see the same path.
            photoPath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
            IntentUtils.openCamera(ConversationActivityNew.this, photoPath, 3);

        }

        @Override
        public void onVoiceClear() {
            ActivityHelper.clearVoiceCache(ConversationActivityNew.this);
        }

        @Override
        public void onInputClick() {
        }
    };

    private void sendText(String text) {
        // Null or empty text sends nothing and leaves currentMessage unchanged.
        if (!TextUtils.isEmpty(text)) {
            currentMessage.setSendType(1); //消息的发送方身份默认为自己
            LogUtil.v(TAG, "friendId:" + friendId + ",myName:" + myName +",myAvatar:" + myAvatar);
            IMChattingHelper.sendTextMessage(friendId, myName, myAvatar, text, new SendCallback(1));
        }
    }

    /**
     * Holds the model to reuse for the next onMessageSent; cleared there or on a successful
     * completion.
     */
    private MessageModel pendingMessage = null;
    /**
     * 发送消息之前的封装，如果是更新数据库的数据，将数据转移
     */
    public void sendMessage(MessageModel messageModel) {
        // onMessageSent reuses pendingMessage in place of a new model, so a resent message keeps
        // its existing model. It is cleared once onMessageSent takes it. Types other than 1, 4 and 5
        // send nothing but still set it.
        pendingMessage = messageModel;
        // Message types: 1 text, 4 image (resent from its local path), 5 location (title carries
        // the address).
        switch (messageModel.getMsgType()) {
            case 1:
                sendText(messageModel.getMessage());
                break;

            case 4:
                SendCallback sendCallback = new SendCallback(4);
                IMChattingHelper.sendImageMessage(friendId, myName, myAvatar, messageModel.getPath(), sendCallback);
                break;

            case 5:
                sendCallback = new SendCallback(5);
                IMChattingHelper.sendLocationMessage(friendId, myName, myAvatar, messageModel.getTitle(), messageModel.getLongitude(),
                        messageModel.getLatitude(), sendCallback);
                break;
        }
    }

    private boolean cancelSend = false;

    private VoiceRecordView.VoiceRecordListener recordListener = new VoiceRecordView.VoiceRecordListener() {
        @Override
        public void onRecordFinish(int time, File file) {
            if (cancelSend) {
            } else {
            }
            LogUtil.v(TAG, "录音结束");
        }

        @Override
        public void onCancelSend() {
            //取消发送
            cancelSend = true;
            LogUtil.v(TAG, "取消发送语音消息");
        }

        @Override
        public void onResumeSend() {
            cancelSend = false;
            LogUtil.v(TAG, "不取消发送语音消息");
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only messages broadcast with this action reach MessageReceiver.
        filter.addAction("com.lansatro.hezuba.receive.msg.action");
        receiver = new MessageReceiver();
        // Local broadcasts stay inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * 已发送但未显示的消息
     */
    public MessageModel findSendingMessage(String msgId, ArrayList<MessageModel> messageModels) {
        // A linear scan over outgoing messages (sendType 1) only, returning the first one whose
        // messageId equals msgId; a null or empty list or an empty msgId returns null.
        if (messageModels != null && messageModels.size() > 0 && !TextUtils.isEmpty(msgId)) {
            for (MessageModel messageModel : messageModels) {
                if (messageModel.getSendType() == 1) {
                    if (messageModel != null && !TextUtils.isEmpty(messageModel.getMessageId()) && messageModel.getMessageId().equals(msgId))
                        return messageModel;
                }
            }
        }
        return null;
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ECMessage ecMessage = intent.getParcelableExtra("value");
            String fromId = ecMessage.getForm();
            LogUtil.v(TAG, "接收到的新消息formId:" + fromId + "，当前会话id：" + friendId);
            // The message is dropped only when both ids are non-empty and differ; if either is
            // empty it is treated as belonging to this chat.
            if (!TextUtils.isEmpty(fromId) && !TextUtils.isEmpty(friendId) && !fromId.equals(friendId)) {
                LogUtil.v(TAG, "接收到的消息不是当前用户的消息，忽略。");
                return;
            }
            intent.getStringExtra("message_id");
            if (ecMessage != null) {
                ECMessage.Type type = ecMessage.getType();
                if (type == ECMessage.Type.TXT) {
                    ECTextMessageBody messageBody = (ECTextMessageBody) ecMessage.getBody();
                    LogUtil.v(TAG, "接收到新私信：" + messageBody.getMessage());
                } else if (type == ECMessage.Type.VOICE) {
                    LogUtil.v(TAG, "接收到图片私信消息：");
                } else if (type == ECMessage.Type.IMAGE) {
                    LogUtil.v(TAG, "接收到图片私信消息：");
                } else
                    LogUtil.v(TAG, "接收到新私信不是txt消息：");
                // The display model comes from the "value2" extra; the ECMessage above is used
                // only for the sender check and logging.
                MessageModel model = intent.getParcelableExtra("value2");
                collectImagePath(model);
                // The sender's conversation is marked read because the user is viewing it.
                messageDao.markAsRead(model.getUserId());
                onMessageReceived(model);
            } else {
                LogUtil.w(TAG, "接收到新私信为null");
            }
        }
    }

    protected abstract void onMessageReceived(MessageModel model);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // With the bottom panel open (state 1 or 2), Back closes the panel and keyboard and is
        // consumed; with it closed, Back finishes the activity. Other keys, or no bottomFragment,
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomFragment != null) {
            int type = bottomFragment.getPanelState();
            if (type == 2 || type == 1) {
                bottomFragment.hidePanel();
                bottomFragment.hideKeyboard();
                flag = false;
            } else
                finish();
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared static page so the next chat screen starts on the first page.
        page = 1;
        broadcastManager.unregisterReceiver(receiver);
        ActivityHelper.clearVoiceCache(this);
        LogUtil.e(TAG, "onDestroy");
    }

    /**
     * 消息回调的封装
     */
    private class SendCallback extends AbstractMessageSendListener {
        private int msgType;
        private MessageModel message;

        public SendCallback(int msgType) {
            this.msgType = msgType;
        }

        @Override
        public void onSendMessageComplete(ECError error, ECMessage message) {
            // Status codes used here: 6 in flight, 7 failed, 8 sent.
            int state = 8;
            if (error != null) {
                int errorCode = error.errorCode;
                String errorDes = error.errorMsg;
                // An error object carrying code 200 counts as success and falls through to the
                // success path.
                if (errorCode != 200) {
                    state = 7;
                    ToastUtil.show("发送失败，错误码：" + errorCode);
                    LogUtil.v(TAG, "发送失败状态码：" + errorCode + " ,错误描述：" + errorDes);
                    this.message.setSendStatus(state);
                    onMessageUpdated(this.message);
                    return;
                }
            }
            if (message != null) {
                MobclickAgent.onEvent(ConversationActivityNew.this, "massage_t");
                LogUtil.v(TAG, "发送消息成功");
                state = 8;
                this.message.setSendStatus(state);
                // Clears any model queued for a later resend once this send is confirmed.
                pendingMessage = null;
                onMessageUpdated(this.message);
            }
        }

        @Override
        public void onSendError(Exception e) {
            // An error before onMessageSent has supplied a model leaves nothing to update.
            if (this.message != null) {
                this.message.setSendStatus(7);
                onMessageUpdated(this.message);
            }

        }

        @Override
        public void onMessageSent(ECMessage message) {
            // A resend from sendMessage reuses the queued model so the existing list row is
            // updated; otherwise a new model is built from the SDK message.
            if (pendingMessage == null)
                this.message = new MessageModel(message);
            else {
                this.message = pendingMessage;
                pendingMessage = null;
            }

            if (message.getType() == ECMessage.Type.LOCATION) {
                //位置消息取出地址标题
                ECLocationMessageBody messageBody = (ECLocationMessageBody) message.getBody();
                if (messageBody != null)
                    this.message.setTitle(messageBody.getTitle());
            }
            LogUtil.v(TAG, "发送消息回调，发送消息类型：" + this.message.getSendType());

            // Participant names and logos come from currentMessage so the row shows the same
            // parties as the title.
            this.message.setFromName(currentMessage.getFromName());
            this.message.setFromLogo(currentMessage.getFromLogo());
            this.message.setToName(currentMessage.getToName());
            this.message.setToLogo(currentMessage.getToLogo());

            // The final status after these lines is always 6, whatever updateMessage leaves,
            // marking the message as in flight until completion sets 7 or 8.
            this.message.setSendStatus(1);
            this.message.updateMessage(message);
            this.message.setSendStatus(6);
            //消息类型更新
            this.message.setMsgType(msgType);
            if (this.message.getSendType() == 1)
                this.message.setAvatarUrl(myAvatar);

            LogUtil.v(TAG, "发送消息时间：" + DateUtil.format(this.message.getMessageDate(), "yyyy-MM-dd HH:mm:ss"));
            onMessageUpdated(this.message);
        }

        @Override
        public void onProgress(String msgId, int totalByte, int progressByte) {
            super.onProgress(msgId, totalByte, progressByte);
            // The 100L promotes the product to long so large uploads do not overflow int; for
            // example 512 of 2048 bytes gives 51 200 / 2048 = 25%.
            int value = (int) (progressByte * 100L / totalByte);
            LogUtil.v(TAG, "上传进度：" + value + "%");
        }
    }
}
