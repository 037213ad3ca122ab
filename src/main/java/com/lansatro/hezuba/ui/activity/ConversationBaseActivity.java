/*
 * Base chat screen that loads stored history, shows incoming messages and sends text, image,
 * location and voice messages through IMChattingHelper. loadData runs the setup in order: it wires
 * pull-to-refresh, lets the subclass read its arguments, restores the camera path, registers the
 * receive broadcast, shows the first history page and creates the voice popup. Each send gets its
 * own SendMessageCallback, which builds or reuses a MessageModel, gives it a send status and
 * passes it to the subclass's showMessage. Camera, gallery and location pickers report back
 * through onActivityResult under request codes 3, 4 and 2. Subclasses supply the argument reading,
 * the list display and the refresh paging.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.MessageAdapter;
import com.lansatro.hezuba.db.MessageRepository;
import com.lansatro.hezuba.im.IMChattingHelper;
import com.lansatro.hezuba.im.listener.AbstractMessageSendListener;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.view.VoiceRecordPopup;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ConversationBaseActivity extends ConversationUiActivity {
    private static final String logTag=ConversationBaseActivity.class.getSimpleName();
    /**
     * 分页大小
     */
    protected static final int pageSize=20;
    protected MessageAdapter adapter;

    /**
     * 历史消息偏移量
     */
    protected static int historyOffset=0;
    /**
     * 当前显示历史信息的页数
     */
    protected static int currentPage=1;
    /**
     * Taken from the repository singleton in loadData. Used by history loading, saveMessage and
     * the receiver, so none of them may run before loadData.
     */
    protected MessageRepository dbManager;

    /**
     * 当前用户姓名
     */
    protected String myName;
    /**
     * 当前用户头像
     */
    protected String myAvatar;
    /**
     * 对方id
     */
    protected String friendId=null;

    /**
     * Registered in loadData and unregistered in onDestroy through the same LocalBroadcastManager.
     */
    private MessageReceiver messageReceiver;

    /**
     * 图片地址
     */
    protected ArrayList<String> imagePaths=new ArrayList<String>();

    /**
     * Read without null checks by sendTextMessage, getConversationTitle and every send callback,
     * so a subclass must assign it before any of those run.
     */
    protected MessageModel conversationModel;

    /**
     * Created as the last step of loadData. The voice touch handlers use it, so they depend on
     * loadData having finished.
     */
    private VoiceRecordPopup voiceView;

    /**
     * 本地广播管理器
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 拍照保存图片路径
     */
    private String photoPath=null;
    /**
     * 录音开始时间
     */
    private long recordStartTime=0;
    /**
     * 录音结束时间
     */
    private long recordEndTime=0;
    /**
     * 待发送的消息
     */
    private MessageModel pendingMessage=null;
    /**
     * Replaced on each press-down. The following press-up hands the same instance to
     * stopAndSendVoiceRecording, so both halves of one recording report to one callback.
     */
    private SendMessageCallback sendCallback;
    /**
     * 刷新事件
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener=
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    LogUtils.logError(logTag,"onRefresh，page："+currentPage);
                    refreshMessages();
                }
            };
    @Override
    protected void loadData(Bundle savedInstanceState) {
        // currentPage is static and shared by every instance, so it is reset here and again in
        // onDestroy.
        currentPage=1;
        /*初始化消息列表*/
        refreshLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        refreshLayout.setOnRefreshListener(refreshListener);
        myAvatar=UserPrefs.getAvatar();
        myName=UserPrefs.getNickname();
        /*读参数*/
        readArguments(savedInstanceState);
        if(savedInstanceState!=null){
            // Restores the camera target after the activity is recreated, so the request-code-3
            // result can still find the photo file.
            photoPath=savedInstanceState.getString("photoPath");
        }
        LogUtils.logVerbose(logTag, "friendId:" + friendId + ",myName:"
                + myName + ",myAvatar:" + myAvatar);


        dbManager=MessageRepository.getInstance();
        /**注册消息接收广播*/
        registerMessageReceiver();
        /*获取历史消息*/
        loadHistory();

        // voiceListener is a field initializer, so it has already been assigned when this
        // constructor receives it.
        voiceView=new VoiceRecordPopup(this, messageList,voiceListener);
    }

    /**
     * 注册消息广播接收者
     */
    private void registerMessageReceiver(){
        /*注册广播*/
        IntentFilter intentFilter=new IntentFilter();
        // Only intents sent through LocalBroadcastManager with exactly this action reach
        // MessageReceiver. The outgoing update uses a different action, so this screen does not
        // receive its own broadcasts.
        intentFilter.addAction("com.lansatro.hezuba.receive.msg.action");
        messageReceiver=new MessageReceiver();
        localBroadcastManager=LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    protected void sendMessage(String text) {

        sendTextMessage(text);
    }

    @Override
    protected void onTakePhotoClickEvent() {
        photoPath = null;
        // The file name is the current time in milliseconds, giving <imageDir>/<millis>.jpg. A new
        // path is built on each tap.
        photoPath = StorageUtils2.getImageDir().getAbsolutePath()
                + "/" + System.currentTimeMillis() + ".jpg";
        // Request code 3 is matched in onActivityResult, which sends the file if it exists.
        IntentUtils.openCamera(this, photoPath,3);
    }

    @Override
    protected void onChoosePictureClickEvent() {
        // Request code 4 is the gallery branch of onActivityResult.
        IntentUtils.pickImage(this,4);
    }

    @Override
    protected void onPositionClickEvent() {
        // Request code 2 is the location branch of onActivityResult.
        openActivityForResult(ChooseLocationActivity.class,2);
    }

    @Override
    protected void onVoiceUpEvent() {
        LogUtils.logVerbose(logTag, "end record voice");
        recordEndTime=System.currentTimeMillis();
        // Presses shorter than 2000 ms are dropped with a toast. For example, a 1500 ms press is
        // cancelled, while a 2500 ms press goes on to the cancel-zone check.
        if(recordEndTime-recordStartTime<2*1000){
            ToastUtils.showShort("录音时间太短，无法发送");
            voiceView.stopRecording();
            //对发送中的语音取消发送
            IMChattingHelper.cancelVoiceRecording();
            return;
        }
        // voiceListener sets this flag while the finger is inside the cancel zone and clears it
        // when the finger leaves.
        if(voiceCancelled){
            voiceView.stopRecording();
            //对发送中的语音取消发送
            IMChattingHelper.cancelVoiceRecording();
        }else {

            voiceView.stopRecording();
            // Passes the callback created in onVoiceDownEvent, which has message type 2.
            IMChattingHelper.stopAndSendVoiceRecording(null,voiceView, sendCallback);
        }
    }

    @Override
    protected void onVoiceDownEvent() {
        LogUtils.logVerbose(logTag,"start record voice");
        recordStartTime=System.currentTimeMillis();
        voiceView.startRecording();
        //录制声音消息
        sendCallback=new SendMessageCallback(2);
       // Recording starts together with the send session, so a press-up must either stop-and-send
       // or cancel it.
       IMChattingHelper.startVoiceRecording(friendId,myName,myAvatar,voiceView, sendCallback);

    }

    @Override
    protected void onVoiceFingerMoveEvent(float x, float y) {
        LogUtils.logVerbose(logTag,"录音按钮手指移动了，x:"+x+",y:"+y);
        voiceView.updateCancelState(x,y);
    }

    /**
     * 更新标题
     */
    protected void updateTitle(){
        // View.post queues the title change on the UI thread, so this method can be called from
        // send or receive callbacks.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(getConversationTitle());
            }
        });
    }
    private String getConversationTitle(){
        String t="";
        // Send type 1 means this user sent the message, so the other party is toName; otherwise it
        // is fromName. If that name is empty or equals myName, the placeholder string is shown
        // instead.
        if(conversationModel.getSendType()== 1){
            if(TextUtils.isEmpty(conversationModel.getToName())
                    ||conversationModel.getToName().equals(myName)){
                t=getString(R.string.common_nickname_empty);

            }else {
                t=conversationModel.getToName();

            }
        }else {

            if(TextUtils.isEmpty(conversationModel.getFromName())
                    ||conversationModel.getFromName().equals(myName)){
                t=getString(R.string.common_nickname_empty);

            }else {
                t=conversationModel.getFromName();

            }
        }
        return t;
    }

    /**
     * 发送文本消息
     * @param text 文本内容
     */
    private void sendTextMessage(String text){
        // Empty or null text sends nothing and creates no callback.
        if(TextUtils.isEmpty(text)){
            return;
        }
        // Marks the conversation as sent by this user, which makes getConversationTitle use toName
        // from then on.
        conversationModel.setSendType(1);
        LogUtils.logVerbose(logTag,"friendId:"+friendId+",myName:"+myName+",myAvatar:"+myAvatar);
        IMChattingHelper.sendTextMessage(friendId,myName,myAvatar, text,
                new SendMessageCallback(1));

    }


    /**
     * 发送消息
     * @param message 消息实体
     */
    public void sendMessage(MessageModel message){
        // Stored so the next onMessageSent reuses this model instead of building one from the
        // ECMessage.
        pendingMessage =message;
        // Types 1, 4 and 5 are sent. Any other type sends nothing but still leaves pendingMessage
        // set for the next callback.
        switch (message.getMsgType()){
            case 1:
                sendTextMessage(message.getMessage());
                break;
            case 4:{
                SendMessageCallback callback=new SendMessageCallback(4);
                IMChattingHelper.sendImageMessage(friendId,myName,myAvatar, message.getPath(), callback);


            }
                break;
            case 5:{
                SendMessageCallback callback=new SendMessageCallback(5);
                IMChattingHelper.sendLocationMessage(friendId,myName,myAvatar,
                        message.getTitle(),message.getLongitude(), message.getLatitude(),callback);

            }
                break;
        }
    }
    protected void addImagePath(MessageModel messageModel){

        // Only type 4 (image) is collected. Own images add their local path, received ones their
        // picture URL, in the order seen.
        if(messageModel!=null&&messageModel.getMsgType()==4){
            if(messageModel.getSendType()==1){
                imagePaths.add(messageModel.getPath());
            }else {
                imagePaths.add(messageModel.getPicUrl());
            }
        }
    }
    /**
     * 返回所有的图片地址
     * @return 图片地址集合
     */
    public ArrayList<String> getImagePaths(){
        // Returns the live list that addImagePath keeps appending to.
        return imagePaths;
    }


    /**
     * 读取历史消息
     */
    private void loadHistory(){

        // Reads one page of up to pageSize (20) rows for friendId, starting at historyOffset.
        List<MessageModel> models=dbManager.getMessages(friendId, historyOffset, pageSize);

        // Statuses are normalized and image paths gathered before the subclass displays the list.
        normalizeSendStatus(models);
        showHistory(models);
        //更新该联系人未读状态
        if(models!=null&&models.size()>0){
            // The first model's userId is used to mark the whole conversation as read. An empty
            // page marks nothing.
            MessageModel messageModel=models.get(0);
            dbManager.markAsRead(messageModel.getUserId());

        }
        LogUtils.logError(logTag,"getHistoryMessage，page："+currentPage);


    }




    /**
     * 整理历史消息发送状态，将未发送消息状态（正在发送）改为发送失败，并加入图片地址
     */
    protected List<MessageModel> normalizeSendStatus(List<MessageModel> models){
        if(models!=null&&models.size()>0){
            for(MessageModel model:models){
                // Status 6 is what onMessageSent assigns while a send is in flight. A stored 6 is
                // rewritten to 4, which the method doc calls failed.
                if(model.getSendStatus()== 6){
                    model.setSendStatus(4);

                }
                // Runs for every model, whatever its status, so history images feed imagePaths.
                addImagePath(model);
            }
        }
        return models;
    }

    /**
     * 显示历史信息，由子类实现
     */
    protected abstract void showHistory(List<MessageModel> models);



    /**
     * 显示消息，由子类实现
     */
    protected abstract void showMessage(MessageModel messageModel);



    /**
     * 保存消息，并通知外层会话列表更新该用户的最新消息
     */
    protected void saveMessage(MessageModel msg) {
        dbManager.saveMessage(msg);
        //通知外层会话列表更新该用户最新消息
        broadcastRecentMessage(msg);
    }

    /**
     * 更新外层会话列表中该用户最新消息
     */
    private void broadcastRecentMessage(MessageModel messageModel){

        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getApplicationContext());
        // The receiving side reads the MessageModel from the "value" extra, so it can refresh its
        // latest-message preview for this user.
        Intent in=new Intent("com.lansatro.hezuba.send.msg.action");
        in.putExtra("value",messageModel);
        localBroadcastManager.sendBroadcast(in);
        LogUtils.logVerbose(logTag,"updateRecentMessage 发送更新外层会话列表的广播");
    }

    /**
     * 在列表中查找指定id的已发送消息
     */
    public MessageModel findSentMessage(String messageId,ArrayList<MessageModel> models){
        // Matches only messages with send type 1 and returns the first with an equal id. It
        // returns null for an empty list or an empty id.
        if(models!=null&&models.size()>0&&!TextUtils.isEmpty(messageId)){
            for(MessageModel m:models){
                if(m.getSendType()== 1){
                    if(m!=null&&!TextUtils.isEmpty(m.getMessageId())
                            &&m.getMessageId().equals(messageId)){
                        return m;
                    }
                }

            }
        }
        return null;
    }

    /**
     * 刷新消息，由子类实现
     */
    protected abstract void refreshMessages();
    /**
     * 接收新消息广播
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "value" carries the SDK message used for filtering and logging. "value2" carries the
            // MessageModel that is displayed.
            ECMessage ecMessage=intent.getParcelableExtra("value");
            String formId=ecMessage.getForm();
            LogUtils.logVerbose(logTag,"接收到的新消息formId:"+formId+"，当前会话id："+ friendId);
            //过滤掉非当前会话的消息
            if(!TextUtils.isEmpty(formId)&&!TextUtils.isEmpty(friendId)&&!formId.equals(friendId)){
                // A message is dropped only when both ids are non-empty and differ. For example,
                // sender "a" with friendId "b" is ignored, while an empty friendId accepts every
                // sender.
                LogUtils.logVerbose(logTag,"接收到的消息不是当前用户的消息，忽略。");
                return;
            }
            //接收到的的新消息展示
            String messageId=intent.getStringExtra("message_id");
            if(ecMessage!=null){
                ECMessage.Type type=ecMessage.getType();
                // The type branches only log. Every type then follows the same path through
                // addImagePath, markAsRead and updateMessageItem.
                if(type== ECMessage.Type.TXT){
                    ECTextMessageBody body =(ECTextMessageBody)ecMessage.getBody();
                    LogUtils.logVerbose(logTag, "接收到新私信：" + body.getMessage());

                }else if(type== ECMessage.Type.VOICE){
                    LogUtils.logVerbose(logTag,"接收到图片私信消息：");
                }else if(type== ECMessage.Type.IMAGE){
                    LogUtils.logVerbose(logTag,"接收到图片私信消息：");

                }else {
                    LogUtils.logVerbose(logTag,"接收到新私信不是txt消息：");
                }
                MessageModel msg=intent.getParcelableExtra("value2");
                addImagePath(msg);
                //设置成已读
                dbManager.markAsRead(msg.getUserId());
                // The message is marked read before display because it arrives while this
                // conversation is open.
                updateMessageItem(msg);
            }else{
                LogUtils.logWarn(logTag, "接收到新私信为null");
            }


        }
    }

    /**
     * 显示接收到的新消息，由子类实现
     */
    protected abstract void updateMessageItem(MessageModel messageModel);


    /**
     * 读取参数，由子类实现
     */
    protected abstract void readArguments(Bundle savedInstanceState);


    /**
     * onVoiceUpEvent reads voiceCancelled, which these zone callbacks set, to decide between
     * cancelling and sending.
     */
    private VoiceRecordPopup.VoiceRecordListener voiceListener=new VoiceRecordPopup.VoiceRecordListener() {
        @Override
        public void onRecordFinished(int amplitude, File file) {
            //录音结束回调
           if(!voiceCancelled){

           }


            LogUtils.logVerbose(logTag, "录音结束");
        }

        @Override
        public void onCancelZoneEntered() {
            voiceCancelled=true;
            LogUtils.logVerbose(logTag,"取消发送语音消息");
        }

        @Override
        public void onCancelZoneLeft() {
            voiceCancelled=false;
            LogUtils.logVerbose(logTag,"不取消发送语音消息");
        }
    };

    private boolean voiceCancelled=false;
    /**
     * Created once per send. msgType is forced onto the model, and sentMessage is kept so that
     * later error and completion callbacks update the same object shown in the list.
     */
    private class SendMessageCallback extends AbstractMessageSendListener {
        /**
         * 消息类型，见MessageModel的msgType
         */
        private int msgType;
        /**
         * Stays null until onMessageSent runs. onSendError checks for this case.
         */
        private MessageModel sentMessage;
        public SendMessageCallback(int msgType){
            this.msgType=msgType;

        }
        @Override
        public void onMessageSent(ECMessage ecMessage) {

            // pendingMessage is set by sendMessage and cleared once it is taken here, so a later
            // send builds a fresh model from its own ECMessage.
            if(pendingMessage==null){
                //没有待发送的消息时，根据回调的消息新建对象
                sentMessage=new MessageModel(ecMessage);

            }else {
                // Takes the model given to sendMessage and clears the slot, so the next send
                // builds its own model.
                sentMessage=pendingMessage;
                pendingMessage =null;

            }
            // For location messages, the title is copied from the SDK body onto the model.
            if(ecMessage.getType()== ECMessage.Type.LOCATION){
                ECLocationMessageBody locationBody=(ECLocationMessageBody)ecMessage.getBody();
                if(locationBody!=null){
                    sentMessage.setTitle(locationBody.getTitle());
                }
            }

            LogUtils.logVerbose(logTag, "发送消息回调，发送消息类型：" + sentMessage.getSendType());
            // The conversation's from and to fields are read crosswise, and names equal to the
            // current nickname are skipped. When both names pass, the second block overwrites the
            // first.
            String toName = conversationModel.getFromName();
            String fromName = conversationModel.getToName();
            String toLogo=conversationModel.getFromLogo();
            String fromLogo=conversationModel.getToLogo();
            if (!TextUtils.isEmpty(toName) && !toName.equals(UserPrefs.getNickname())) {
                sentMessage.setToName(toName);
                sentMessage.setToLogo(toLogo);

            }
            if(!TextUtils.isEmpty(fromName) && !fromName.equals(UserPrefs.getNickname())){
                sentMessage.setToName(fromName);
                sentMessage.setToLogo(fromLogo);

            }
            sentMessage.setSendStatus(1);
            sentMessage.updateMessage(ecMessage);
            // Whatever updateMessage does with the status, it ends at 6 (in flight) until
            // completion sets 7 or 8.
            sentMessage.setSendStatus(6);
            // The type given to the constructor overrides any type updateMessage copied from the
            // ECMessage.
            sentMessage.setMsgType(msgType);
            if(sentMessage.getSendType()==1){
                sentMessage.setAvatarUrl(myAvatar);
            }
            LogUtils.logVerbose(logTag,"发送消息时间："+ DateUtil.format(sentMessage.getMessageDate(), "yyyy-MM-dd HH:mm:ss"));
            showMessage(sentMessage);

        }

        @Override
        public void onSendError(Exception exception) {
            LogUtils.logDebug(logTag,"发送消息出现错误：",exception);
            if (sentMessage != null) {
                // Status 7 marks a failed send. The same status is used for non-200 completion
                // codes.
                sentMessage.setSendStatus(7);
                showMessage(sentMessage);
            }
        }

        @Override
        public void onSendMessageComplete(ECError error, ECMessage ecMessage) {
            if(error!=null){
                int errorCode=error.errorCode;
                String msg=error.errorMsg;
                // An error object carrying code 200 counts as success and falls through to the
                // success branch.
                if(errorCode!= 200){
                    ToastUtils.showShort("发送失败，错误码：" + errorCode);
                    LogUtils.logVerbose(logTag,"发送失败状态码："+errorCode+" ,错误描述："+msg);
                    //设置发送状态并更新列表
                    sentMessage.setSendStatus(7);
                    showMessage(sentMessage);
                    return;
                }
            }
            // Success also requires a non-null ecMessage. It sets status 8 and records the
            // analytics event.
            if(ecMessage!=null){
                MobclickAgent.onEvent(ConversationBaseActivity.this,"massage_t");
                LogUtils.logVerbose(logTag,"发送消息成功");
                sentMessage.setSendStatus(8);
                pendingMessage =null;
                showMessage(sentMessage);

            }

        }

        @Override
        public void onProgress(String msgId, int total, int progress) {
            super.onProgress(msgId, total, progress);
            // Multiplying before dividing keeps integer precision. For example, progress 30 of
            // total 120 gives 3000/120 = 25%.
            LogUtils.logVerbose(logTag,"上传进度："+progress*100/total+"%");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in loadData, so the camera result can be handled after recreation.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static page counter for the next conversation screen.
        currentPage=1;
        // Pairs with the registration made in loadData.
        localBroadcastManager.unregisterReceiver(messageReceiver);
        KeyboardUtils.hideSoftInput(this);
        LogUtils.logError(logTag,"onDestroy");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //拍照回调
        if (requestCode == 3) {
            // resultCode is only logged. Whether the file exists decides if the image is sent.
            LogUtils.logDebug(logTag, "系统相机拍照完成，resultCode=" + resultCode );
            // photoPath comes from onTakePhotoClickEvent, or from saved state after recreation.
            File file=new File(photoPath);
            if(file.exists()){
                LogUtils.logDebug(logTag, "照片存在");
                SendMessageCallback callback=new SendMessageCallback(4);
                IMChattingHelper.sendImageMessage(friendId,myName,myAvatar, file.getAbsolutePath(), callback);


            }else{
                LogUtils.logDebug(logTag, "照片不存在");
            }
        }
        //选择一张本地图片回调
        else if(requestCode==4){

            // The content Uri is turned into a file path. An empty path shows a toast, while a
            // path to a missing file is only logged.
            if(data != null && data.getData() != null){
                String originPath= FileUtils.getPathFromUri(data.getData());
                if(!TextUtils.isEmpty(originPath)){
                    File file=new File(originPath);
                    if(file.exists()){
                        SendMessageCallback callback=new SendMessageCallback(4);
                        IMChattingHelper.sendImageMessage(friendId, myName, myAvatar, file.getAbsolutePath(), callback);
                        LogUtils.logDebug(logTag, "照片存在");
                    }else{
                        LogUtils.logDebug(logTag, "照片不存在");

                    }

                }else{
                    LogUtils.logVerbose(logTag, "照片不存在");
                    ToastUtils.showShort(R.string.common_photo_not_exists);
                }

            }
        }
        //选择地址回调
        else if(requestCode==2){
            if(data!=null){
                // Missing extras default to -1, and a send needs both values above 0. For example,
                // (116.4, 39.9) is sent, while an absent longitude gives -1 and is skipped.
                double longitude = data.getDoubleExtra("longitude", -1);
                double latitude = data.getDoubleExtra("latitude", -1);
                String  addr = data.getStringExtra("addr");
                LogUtils.logVerbose(logTag, "发送的经纬度为：" + longitude + "," + latitude+",addr:"+addr);
                if(longitude>0&&latitude>0){
                    SendMessageCallback callback=new SendMessageCallback(5);
                    IMChattingHelper.sendLocationMessage(friendId, myName, myAvatar, addr, longitude, latitude, callback);

                }else {
                    LogUtils.logVerbose(logTag, "经纬度不合法，取消发送");

                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged, so back and other keys keep the superclass behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
