/*
 * Runs a one-to-one chat screen on top of ConversationBaseActivity. readArguments attaches the
 * adapter, reads the conversation from the launching intent, registers a local receiver for IM
 * status broadcasts and sets the login banner from the current SDK login status. refreshMessages
 * pulls older pages of 20 rows from MessageRepository and puts them in front while keeping the
 * reading position. showMessage and updateMessageItem add or refresh single messages and scroll to
 * the end. The inherited fields currentPage, friendId, adapter and messageList are shared by all
 * of these. onResume retries login when not logged in and the network is up, and onDestroy
 * unregisters the receiver.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.MessageAdapter;
import com.lansatro.hezuba.db.MessageRepository;
import com.lansatro.hezuba.im.SDKCoreHelper;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话详情
 */
public class SingleConversationActivity extends ConversationBaseActivity {
    private static final String logTag = SingleConversationActivity.class.getSimpleName();
    // IM状态变化广播
    private LocalBroadcastManager localBroadcastManager2;
    /**
     * Kept so onDestroy can unregister the same instance that registerMessageReceiver registered.
     */
    private ImStatusReceiver imStatusReceiver;

    /**
     * Maps the im_status extra of each status broadcast onto the login banner. A missing extra
     * defaults to 14, so it is handled as logging in. Code 17 only logs and leaves the banner as
     * it is, and codes outside 14 to 19 are ignored.
     */
    private class ImStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int imStatus = intent.getIntExtra("im_status", 14);
            switch (imStatus) {
                case 14: // 聊天服务登录中
                    LogUtils.logVerbose(logTag, "登录中");
                    showErrorMessage(R.string.error_im_loging);
                    break;
                case 15:  // 聊天服务登录成功
                    LogUtils.logVerbose(logTag, "登录成功");
                    hideLoginProgress();
                    break;
                case 16:  // 聊天服务登录失败
                    LogUtils.logVerbose(logTag, "登录失败");
                    showErrorWithRetry(R.string.error_im_net_fail, false);
                    break;
                case 17: // 聊天服务异地登录
                    LogUtils.logVerbose(logTag, "账号异地登录...");
                    break;
                case 18:  // 初始化失败
                    LogUtils.logVerbose(logTag, "im初始化失败");
                    showErrorMessage(R.string.error_im_init_error);
                    break;
                case 19: // 参数缺失错误
                    LogUtils.logVerbose(logTag, "登录失败");
                    showErrorMessage(R.string.error_im_params_error);
                    break;
            }
        }
    }

    /**
     * Called by the base class to set up the screen, and the adapter must be attached before any
     * history or message reaches it. A conversation whose getToId is empty stops the activity with
     * a RuntimeException, while a missing intent or missing user extra leaves friendId as it was.
     */
    @Override
    protected void readArguments(Bundle savedInstanceState) {
        LogUtils.logWarn(logTag, messageList == null ? "非空" : "");
        // 初始化adapter
        adapter = new MessageAdapter(SingleConversationActivity.this);
        // 设置adapter
        messageList.setAdapter(adapter);
        Intent intent = getIntent();
        if (intent != null) {
            // 获取传入的会话对象
            conversationModel = intent.getParcelableExtra("user");
            LogUtils.logVerbose(logTag, "tempMessageModel:" + conversationModel);
            if (conversationModel != null) {
                friendId = conversationModel.getToId();
                updateTitle();
                if (TextUtils.isEmpty(friendId)) {
                    throw new RuntimeException("message userId not exists");
                }
            }
        }
        // 注册IM状态广播接收器
        registerMessageReceiver();
        // 登录聊天服务器检测
        SDKCoreHelper.LoginStatus imStatus = SDKCoreHelper.getLoginStatus();
        // LOGIN_FAIL and LOGIN_KICKED_OFF show the same banner as LOGING here, and only
        // LOGIN_SUCCESS hides it; later status broadcasts update it from this starting state.
        switch (imStatus) {
            case LOGING:
                LogUtils.logVerbose(logTag, "登录中");
                showLoginProgress();
                break;
            case LOGIN_SUCCESS:
                LogUtils.logVerbose(logTag, "登录成功");
                hideLoginProgress();
                break;
            case LOGIN_FAIL:
                LogUtils.logVerbose(logTag, "登录失败");
                showLoginProgress();
                break;
            case LOGIN_KICKED_OFF:
                LogUtils.logVerbose(logTag, "异地登录");
                showLoginProgress();
                break;
            default:
                break;
        }
    }

    /**
     * Registers with the app-local broadcast manager, so only broadcasts sent through
     * LocalBroadcastManager with this action reach the receiver.
     */
    private void registerMessageReceiver() {
        // 注册app级聊天广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lansatro.hezuba.im_status_action");
        ImStatusReceiver imStatusReceiver = new ImStatusReceiver();
        this.imStatusReceiver = imStatusReceiver;
        localBroadcastManager2 = LocalBroadcastManager.getInstance(this);
        localBroadcastManager2.registerReceiver(imStatusReceiver, filter);
    }

    /*********************************
     * View处理
     ****************************************************************************************/
    private void showLoginProgress() {
        loginProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the login banner to show an error text, and leaves the progress bar as the last call
     * set it.
     */
    private void showErrorMessage(int resId) {
        loginProgress.setVisibility(View.VISIBLE);
        errorText.setText(resId);
    }

    /**
     * With retry false, as the failure broadcast passes, the spinner is hidden so only the error
     * text remains.
     */
    private void showErrorWithRetry(int resId, boolean retry) {
        loginProgress.setVisibility(View.VISIBLE);
        errorText.setText(resId);
        progressBar.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    private void hideLoginProgress() {
        loginProgress.setVisibility(View.GONE);

    }

    @Override
    protected void showHistory(List<MessageModel> messages) {
        // A null or empty list leaves the adapter unchanged. The list must be an ArrayList or the
        // cast throws ClassCastException. ALWAYS_SCROLL keeps the view pinned to the newest
        // message as rows are added.
        if (messages != null && !messages.isEmpty()) {
            ArrayList<MessageModel> messages2 = (ArrayList<MessageModel>) messages;
            adapter.setMessages(messages2);
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            LogUtils.logError(logTag, "当前数据页为：" + currentPage);
        }
    }

    @Override
    protected void refreshMessages() {
        // Runs on pull to refresh to load the next older page. Transcript mode is turned off first
        // so that putting rows in front does not jump to the bottom, and the refresh layout is
        // disabled until the load ends. Example: moving from page 1 to page 2 queries 20 rows from
        // offset 20. If nothing comes back, currentPage is rolled back so the same page is tried
        // on the next pull.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        currentPage += 1;
        LogUtils.logVerbose(logTag, "查询第" + currentPage + "页的数据");
        int start, end;
        refreshLayout.setEnabled(false);
        start = getQueryOffset();
        end = start + 20 - 1;
        LogUtils.logInfo(logTag, "查询从第" + start + "条到第" + end + "的数据");
        List<MessageModel> messages = MessageRepository.getMessages(friendId, start, 20);
        LogUtils.logInfo(logTag, "查询到的数据为：" + messages.toString());
        if (messages != null && messages.size() > 0) {
            // 记录当前第一条数据
            MessageModel firstVisibleMessage = getFirstVisibleMessage();
            LogUtils.logError(logTag, "刷新数据之前，第一个item是：" + firstVisibleMessage.toString());
            LogUtils.logError(logTag, "刷新数据之钱，item的位置是：" + firstVisiblePosition);
            // normalizeSendStatus must return an ArrayList for this cast to hold.
            ArrayList<MessageModel> messages2 = (ArrayList<MessageModel>) normalizeSendStatus(messages);
            adapter.addMessagesToFront(messages2);
            // 恢复之前的位置信息
            restoreScrollPosition(firstVisibleMessage);
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        } else {
            currentPage -= 1;
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 获取listview 中第一个item的数据
     *
     * @return 第一个可见位置对应的数据
     */
    private MessageModel getFirstVisibleMessage() {
        // firstVisiblePosition indexes the adapter's list and must lie within its size. This is
        // read before the new page is added.
        ArrayList<MessageModel> messages = adapter.getMessages2();
        return messages.get(firstVisiblePosition);
    }

    /**
     * 恢复滑动的位置
     *
     * @param firstVisibleMessage 记录的第一条数据
     */
    private void restoreScrollPosition(MessageModel firstVisibleMessage) {
        // Finds the saved message by id and selects the row just above it, so the last of the
        // newly loaded messages stays visible at the top; at index 0 there is no row above, so
        // index 0 is kept. Example: 20 rows are added in front of a message that sat at index 0,
        // so it is now at 20 and row 19 is selected. If the id is not found, the scroll position
        // is left as it is.
        ArrayList<MessageModel> messages = adapter.getMessages2();
        for (int i = 0; i < messages.size(); i++) {
            MessageModel messageModel = messages.get(i);
            if (messageModel.getId() == firstVisibleMessage.getId()) {
                LogUtils.logError(logTag, "刷新数据之后，之前的第一个item是：" + messageModel.toString());
                LogUtils.logError(logTag, "刷新数据之后，之前的item现在的位置是：" + i);
                int position = i;
                if (i > 0) {
                    position = i - 1;
                    LogUtils.logError(logTag, "刷新数据之后，将要恢复的position调整为：" + position);
                }
                messageList.setSelection(position);
                break;
            }
        }
    }

    /**
     * 获取此次需要从db中查询的起始位置
     *
     * @return 起始位置
     */
    private int getQueryOffset() {
        // Turns the 1-based currentPage into a row offset at 20 rows per page: page 1 gives 0,
        // page 3 gives 40.
        int start;
        int end;
        if (currentPage == 1) {
            start = 0;
            end = currentPage * 20 - 1;
        } else {
            start = currentPage * 20 - 20;
            end = currentPage * 20 - 1;
        }
        return start;
    }

    @Override
    protected void showMessage(MessageModel msgModel) {
        // A message not yet in the list is saved and passed to the adapter, and a message of type
        // 4 gets addImagePath called first. A message already present by message id is saved again
        // to update its status, and the list is redrawn. In both cases the view then scrolls to
        // the newest row.
        if (!isMessageExists(msgModel)) {

            if (msgModel.getMsgType() == 4) {
                addImagePath(msgModel);
            }

            LogUtils.logVerbose(logTag, "第一次插入该消息");
            // 保存到数据库和adapter中
            saveMessage(msgModel);
            adapter.getImageSource(msgModel);
        } else {
            LogUtils.logVerbose(logTag, "已经插入过该消息，刷新状态");
            saveMessage(msgModel);
            adapter.refresh();
        }
        // 刷新之后，将条目移动到最后
        scrollToBottom();
    }

    private void scrollToBottom() {
        if (messageList != null && adapter != null) {
            // The last adapter position holds the newest message.
            messageList.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    protected void updateMessageItem(MessageModel msgModel) {
        // Refreshes the item through the adapter without saving it, then moves to the end.
        adapter.getImageSource(msgModel);
        scrollToBottom();
    }

    /*********************************
     * 消息处理
     ****************************************************************************************/
    private boolean isMessageExists(MessageModel message) {
        // A message counts as present only when findSentMessage finds its message id in the
        // adapter list; an empty list or a null message gives false.
        ArrayList<MessageModel> messages = adapter.getMessages2();
        // 列表没有该消息
        if (messages == null || messages.size() == 0) {
            return false;
        }
        return (message != null && messages != null && messages.size() > 0) ? (findSentMessage(message.getMessageId(), adapter.getMessages2()) != null) : false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are set only in registerMessageReceiver, so this check skips unregistering
        // when that method never ran.
        if (localBroadcastManager2 != null && imStatusReceiver != null) {
            localBroadcastManager2.unregisterReceiver(imStatusReceiver);
        }
        KeyboardUtils.hideSoftInput(this); //强制隐藏键盘
        LogUtils.logError(logTag, "onDestroy");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics, closed by onPageEnd with the same page name in onPause.
        MobclickAgent.onPageStart("message007");
        MobclickAgent.onResume(this);
        // 判断IM有没有登录，没有登录且网络可用时重新登录
        if (SDKCoreHelper.getLoginStatus() != SDKCoreHelper.LoginStatus.LOGIN_SUCCESS) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.logError(logTag, "onResume 中检查im没有登录，重新登录");
                SDKCoreHelper.login();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("message007");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
