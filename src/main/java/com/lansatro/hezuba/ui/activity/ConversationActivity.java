/*
 * Abstract base for a one-to-one chat screen with the user in friendId. The bottom input panel's
 * callbacks start text, voice, image and location sends through IMChattingHelper. Each send gets
 * its own SendMessageStatusListener, which builds a MessageModel when sending starts and passes it
 * to onSendMessage again at each status change. History comes from ChatDBManager, and incoming
 * messages arrive as local broadcasts that are looked up in the database and kept only when they
 * belong to friendId. init must run onConversationInit before the history query, and onDestroy
 * unregisters the receiver that init registered.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.MessageAdapter;
import com.lansatro.hezuba.db.ChatDBManager;
import com.lansatro.hezuba.im.IMChattingHelper;
import com.lansatro.hezuba.im.callback.OnSendSimpleMessageStatusChangeListener;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.ui.fragment.ChatBottomFragment;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.view.VoiceWindowNew;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_single_conversation)
public abstract class ConversationActivity extends BaseActivity {

    private static final String TAG = ConversationActivity.class.getSimpleName();

    /**
     * Page size passed to the history query; 20 messages per call.
     */
    private static final int PAGE_COUNT = 20;

    /**
     * Static, so the value is shared by every instance of every subclass; the shown code only
     * reads it, as the history query's start index.
     */
    private static int CURRENT_INDEX = 0;

    @ViewInject(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewInject(R.id.list_view)
    protected ListView listView;

    @ViewInject(R.id.swipe_layout)
    protected SwipeRefreshLayout refreshLayout;

    protected MessageAdapter mMessageAdapter;

    /**
     * Created at the end of init and used by the voice callbacks; a voice press before init
     * finishes would find it null.
     */
    private VoiceWindowNew mVoiceWindow;

    private ChatBottomFragment mChatBottomFragment = null;
    private InputMethodManager mInputMethodManager = null;
    /**
     * Must be set by the subclass in onConversationInit, because the history query, every send and
     * the incoming-message filter read it.
     */
    protected String friendId = null;
    private IMReceive imReceive;
    private LocalBroadcastManager broadcastManager;
    private ChatDBManager chatDBManager;

    /**
     * Pull-to-refresh only forwards to the subclass hook; paging logic lives there.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            onMessageListRefresh();
        }
    };

    /**
     * Order matters: photoPath is restored before the subclass runs, onConversationInit sets
     * friendId before history is queried, and chatDBManager is assigned before the receiver that
     * uses it is registered.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mChatBottomFragment = new ChatBottomFragment(mBottomListener);
        addFragment(R.id.panel_id, mChatBottomFragment);
        refreshLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // Restores the camera target path saved in onSaveInstanceState, so a camera result
        // delivered to a recreated activity still finds its file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo_path");
        }
        // 初始化回话界面
        onConversationInit(savedInstanceState);

        chatDBManager = ChatDBManager.getInstance();

        registerReceiveMsgBroadcast();
        // 加载历史数据
        getHistoryMessage();

        mVoiceWindow = new VoiceWindowNew(this,listView, recordListener);

        Logger.w(TAG, TAG + " onCreate");
    }

    /**
     * 获取历史消息
     */
    private void getHistoryMessage() {

        // Uses static CURRENT_INDEX with PAGE_COUNT 20; the subclass receives the list even when
        // it is null or empty.
        List<MessageModel> messageModels = chatDBManager.queryMessageByUserId(friendId, CURRENT_INDEX, PAGE_COUNT);
        onQueryHistoryMessage(messageModels);

        // 清除最近聊天未读数
        if (messageModels != null && messageModels.size() > 0) {
            // Every row was queried by friendId, so the first row's user id identifies the
            // conversation whose unread count is cleared; nothing is cleared when the list is
            // empty.
            MessageModel messageModel = messageModels.get(0);
            chatDBManager.clearUnReadCount(messageModel.getUserId());
        }
    }

    /**
     * 把消息存入数据库
     * @param messageModel
     */
    protected void insertOrUpdateMessage(MessageModel messageModel) {
        // Stores first, then broadcasts, so receivers reading the database see the new row.
        chatDBManager.insertOrUpdateMessage(messageModel);
        // 更新消息列表
        updateRecentMessage();
    }

    private void updateRecentMessage() {
        // Uses the application context, and the action string differs from the receive action this
        // class listens for, so this screen does not hear its own broadcast.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(HezubaApplication.getInstance()
                .getApplicationContext());
        Intent intent = new Intent("com.lansatro.hezuba.send.msg.action");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Maps input-panel events to sends; request codes 3 (camera), 4 (gallery) and 2 (location)
     * must match the branches in onActivityResult.
     */
    private ChatBottomFragment.ChatBottomListener mBottomListener = new ChatBottomFragment.ChatBottomListener() {
        @Override
        public void onEmoticonBtnClick(boolean clickOnOff) {
            Logger.d(TAG, "click emotcion button");
        }

        @Override
        public void onSendText(String text) {
            sendMessage(text);
        }

        @Override
        public void onSendCancel() {
        }

        @Override
        public void onSendLongClick(View v) {
        }

        @Override
        public void onPhotoClick() {
            photoPath = null;
            File cameraPath = StorageUtils2.getImageDir();
            // Builds a unique name from the current millisecond time, e.g. 1700000000000.jpg in
            // the image directory; the field keeps it for onActivityResult.
            photoPath = cameraPath.getAbsolutePath()+"/"+System.currentTimeMillis()+".jpg";
            IntentUtils.openCamera(ConversationActivity.this, photoPath, 3);
        }

        @Override
        public void onPictureClick() {
            IntentUtils.pickImage(ConversationActivity.this, 4);
        }

        @Override
        public void onVoiceDown() {

            Logger.d(TAG, "start record voice");
            mVoiceWindow.startRecord();
            // Kept in a field so onVoiceUp hands the same listener, and thus the same
            // MessageModel, to the stop call; 2 is the message type given to the model.
            sendVoiceMessageListener = new SendMessageStatusListener(2);
            IMChattingHelper.prepareSendVoiceMessage(friendId, mVoiceWindow, sendVoiceMessageListener);
        }

        @Override
        public void onVoiceUp() {
            Logger.d(TAG, "end record voice");
            // cancelSendVoice is set by the record listener while the finger moves; both branches
            // stop the voice window before the SDK call.
            if (cancelSendVoice){
                // 取消发送录音
                mVoiceWindow.stopRecord();
                IMChattingHelper.cancelVoiceRecording();
            } else
            {
                mVoiceWindow.stopRecord();
                IMChattingHelper.stopVoiceRordingAndSend(friendId, mVoiceWindow, sendVoiceMessageListener);
            }

        }

        @Override
        public void onVoiceFingerMove(float rawX, float rawY) {
            mVoiceWindow.fingerMove(rawX, rawY);
        }

        @Override
        public void closeKeyboard() {
            KeyboardUtils.hideSoftInputForActivity(ConversationActivity.this);
        }

        @Override
        public void onPositionClick() {
            startActivityForResult(ChooseLocationActivity.class, 2);
        }

        @Override
        public void onTyping() {
        }

        @Override
        public void onGifEmoticonClick(String emoticonName) {
        }
    };

    /**
     * Survives recreation through the "photo_path" key in the saved-state bundle.
     */
    private String photoPath = null;

    /**
     * Written only by recordListener and read in onVoiceUp to choose between cancel and send.
     */
    private boolean cancelSendVoice = false;

    private VoiceWindowNew.RecordListener recordListener = new VoiceWindowNew.RecordListener() {
        @Override
        public void onStop(int time, File voiceFile) {
            // The branch is empty, so the stop event only logs; sending is driven by onVoiceUp
            // instead.
            if (!cancelSendVoice) {

            }
            Logger.d(TAG,"录音结束");
        }

        @Override
        public void onCancelRecord() {
            cancelSendVoice = true;
            Logger.d(TAG,"取消发送语音消息");
        }

        @Override
        public void onNormalRecord() {
            cancelSendVoice = false;
            Logger.d(TAG,"不取消发送语音消息");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result is not checked against resultCode; whether the file at photoPath
        // exists decides if an image is sent.
        if (requestCode == 3) {
            Logger.i(TAG, "系统相机拍照完成，resultCode="+resultCode);
            File file = new File(photoPath);
            if (file.exists()) {
                Logger.i(TAG, "照片存在");
                SendMessageStatusListener sendImageStatusListener = new SendMessageStatusListener(4);
                IMChattingHelper.sendImageMessage(friendId, file.getAbsolutePath(), sendImageStatusListener);
            } else {
                Logger.i(TAG, "照片不存在");
            }

        } else if (requestCode == 4) {
            // Gallery path: the Uri is resolved to a file path, and only an existing file is sent;
            // an empty path shows a toast, a missing file only logs.
            if (data != null) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    String path = FileUtils.getPath(uri);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            SendMessageStatusListener sendImageStatusListener = new SendMessageStatusListener(4);
                            IMChattingHelper.sendImageMessage(friendId, file.getAbsolutePath(), sendImageStatusListener);
                            Logger.i(TAG, "照片存在");
                        } else {
                            Logger.i(TAG, "照片不存在");
                        }
                    } else {
                        Logger.d(TAG, "照片不存在");
                        ToastUtil.showShort(R.string.common_photo_not_exists);
                    }
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                // Missing extras default to -1, and only strictly positive pairs pass the check
                // below, e.g. 116.4, 39.9 is sent while 0 or -1 in either value cancels.
                double longitude = data.getDoubleExtra("longitude", -1);
                double latitude = data.getDoubleExtra("latitude", -1);
                String address = data.getStringExtra("addr");
                Logger.d(TAG, "发送的经纬度为：" + longitude + "," + latitude + ",addr:" + address);
                if (longitude > 0 && latitude > 0) {
                    SendMessageStatusListener sendLocationStatusListener = new SendMessageStatusListener(5);
                    IMChattingHelper.sendLocationMessage(friendId, address, longitude, latitude, sendLocationStatusListener);
                } else {
                    Logger.d(TAG, "经纬度不合法，取消发送");
                }
            }
        }
    }

    /**
     * Assigned in onVoiceDown and reused by onVoiceUp for the same recording.
     */
    private SendMessageStatusListener sendVoiceMessageListener;

    private void sendMessage(String text) {
        // Empty or null text is ignored; each text send gets a fresh listener with type 1.
        if (!TextUtils.isEmpty(text)) {
            Logger.d(TAG, "friendId:" + friendId);
            IMChattingHelper.sendTextMessage(friendId, text, new SendMessageStatusListener(1));
        }

    }

    // 发送消息回调
    private class SendMessageStatusListener extends OnSendSimpleMessageStatusChangeListener {

        private MessageModel messageModel;
        private int messageCode;

        public SendMessageStatusListener(int msgCode) {
            this.messageCode = msgCode;
        }

        @Override
        public void onStart(ECMessage msg) {
            // The same MessageModel object is updated and re-sent to onSendMessage on each later
            // callback: status 6 here, 7 on failure, 8 on success.
            messageModel = new MessageModel(msg);
            messageModel.setSendStatus(6);
            messageModel.setMsgType(messageCode);
            messageModel.setSendType(1);
            Logger.d(TAG, "发送消息时间：" + DateUtil.getFormatTime(messageModel.getMessageDate(),"yyyy-MM-dd HH:mm:ss"));
            onSendMessage(messageModel);
        }

        @Override
        public void onError(Exception error) {
            Logger.e(TAG, "发送失败：" + error);
            // An error before onStart leaves no model, so nothing is reported.
            if (messageModel != null) {
                messageModel.setSendStatus(7);
                onSendMessage(messageModel);
            }
        }

        @Override
        public void onSendMessageComplete(ECError error, ECMessage message) {
            if (error != null) {
                int errorCode = error.errorCode;
                String errorMsg = error.errorMsg;
                // A non-null error whose code is 200 is treated as success and falls through to
                // the message check below.
                if (errorCode != 200) {
                    ToastUtil.showShort("发送失败，错误码：" + errorCode);
                    Logger.d(TAG, "发送失败状态码：" + errorCode + " ,错误描述：" + errorMsg);
                    messageModel.setSendStatus(7);
                    onSendMessage(messageModel);
                    return;
                }
            }
            // Status 8 is reported only when the SDK returns a message; a null message with no
            // failure code reports nothing.
            if (message != null) {
                Logger.d(TAG, "发送消息成功");
                messageModel.setSendStatus(8);
                onSendMessage(messageModel);
            }
        }

        public void onProgress(String msgId, int totalByte, int progressByte) {
            super.onProgress(msgId, totalByte, progressByte);
            // The float cast avoids integer division, e.g. 512 of 2048 bytes gives 25.0%.
            Logger.d(TAG, "上传进度：" + (float)progressByte/totalByte*100 + "%");
        }
    }

    private void registerReceiveMsgBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the receive action on this activity's LocalBroadcastManager; the
        // registration is undone in onDestroy.
        intentFilter.addAction("com.lansatro.hezuba.receive.msg.action");
        imReceive = new IMReceive();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(imReceive, intentFilter);
    }

    private class IMReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type checks below only log; the stored row, fetched by the "message_id" extra,
            // is what reaches the subclass.
            ECMessage imMessage = intent.getParcelableExtra("value");
            String messageId = intent.getStringExtra("message_id");
            if (imMessage != null) {
                ECMessage.Type type = imMessage.getType();
                if (type == ECMessage.Type.TXT) {

                    ECTextMessageBody msgBody = (ECTextMessageBody) imMessage.getBody();
                    Logger.d(TAG, "接收到新私信：" + msgBody.getMessage());
                } else if (type == ECMessage.Type.VOICE) {
                    Logger.d(TAG, "接收到图片私信消息：");
                }else if (type == ECMessage.Type.IMAGE) {
                    Logger.d(TAG, "接收到图片私信消息：");
                } else {
                    Logger.d(TAG, "接收到新私信不是txt消息：");
                }

                MessageModel messageModel = chatDBManager.queryMessageByMessageId(messageId);
                // Messages for other conversations are dropped here; for this friend the unread
                // count is cleared at once because the message is being shown.
                if (TextUtils.equals(friendId, messageModel.getUserId())) {
                    chatDBManager.clearUnReadCount(messageModel.getUserId());
                    onReceiveMessage(messageModel);
                }
            } else {
                Logger.e(TAG, "接收到新私信为null");
            }

        }
    }

    /**
     * Linear search over outgoing messages only (send type 1); returns the first id match, or null
     * for an empty list, empty id or no match.
     */
    public MessageModel getMessageModel(String messageId, ArrayList<MessageModel> mDataList) {
        MessageModel tempMsg = null;
        if (mDataList != null && mDataList.size() > 0 && !TextUtils.isEmpty(messageId)) {
            for (MessageModel MessageModel : mDataList) {
                if (MessageModel.getSendType() == 1) {
                    if (MessageModel != null && !TextUtils.isEmpty(MessageModel.getMessageId()) && MessageModel
                            .getMessageId().equals(messageId)) {
                        tempMsg = MessageModel;
                        break;
                    }
                }
            }
        }
        return tempMsg;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in init so the camera file path outlives activity recreation.
        outState.putString("photo_path", photoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerReceiveMsgBroadcast from init.
        broadcastManager.unregisterReceiver(imReceive);
        Logger.w(TAG, "onDestroy");
    }

    /**
     * Called from init before history loads; the subclass must set friendId here.
     */
    protected abstract void onConversationInit(Bundle savedInstanceState);

    /**
     * Called once per status change of an outgoing message, always with the same model object for
     * that message.
     */
    protected abstract void onSendMessage(MessageModel MessageModel);

    /**
     * Receives the raw query result, which may be null or empty.
     */
    protected abstract void onQueryHistoryMessage(List<MessageModel> messageModelList);

    /**
     * 接收新消息
     * @param messageModel
     */
    protected abstract void onReceiveMessage(MessageModel messageModel);

    /**
     * Triggered by the swipe layout's pull-to-refresh gesture.
     */
    protected abstract void onMessageListRefresh();
}
