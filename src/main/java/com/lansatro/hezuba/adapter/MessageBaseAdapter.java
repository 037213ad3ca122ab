/*
 * Supplies the shared binding logic for chat message list adapters built on BaseAdapter. Each bind
 * method fills a ViewBinder holder and uses the right-hand views when getSendType is 1 (sent) and
 * the left-hand views otherwise. Every bind method ends in bindTime, which reads the neighbouring
 * message through getMessages and hides the timestamp when the previous message falls in the same
 * day and minute. Sent messages also pass through bindSendStatus, which shows progress, a failure
 * icon or a reason text, and attaches a resend prompt. Resends and image viewing both run only
 * when context is a ConversationBaseActivity, and context must be set by the subclass before any
 * binding.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.ui.activity.ConversationBaseActivity;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.utils.AudioHelper;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ScreenUtil;
import com.lansatro.hezuba.view.ViewBinder.AvatarHolder;
import com.lansatro.hezuba.view.ViewBinder.GifHolder;
import com.lansatro.hezuba.view.ViewBinder.ImageHolder;
import com.lansatro.hezuba.view.ViewBinder.LocationHolder;
import com.lansatro.hezuba.view.ViewBinder.TextHolder;
import com.lansatro.hezuba.view.ViewBinder.VoiceHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息基类适配器
 */
public abstract class MessageBaseAdapter extends BaseAdapter {
    public static final String TAG = "MessageBaseAdapter";

    private static final int RECEIVE_TYPE = 0;
    private static final int SEND_TYPE = 1;

    private static final int MAX_MESSAGE_LENGTH = 140;

    /**
     * Not assigned in this class, so subclasses must set it. Resource lookups, dialogs and
     * activity launches all go through it.
     */
    protected Context context;

    /** 用户点击发送图片缩略图,显示图片静态列表 */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageModel message = (MessageModel) v.getTag();
            String imagePath = getImageSource(message);
            if (context instanceof ConversationBaseActivity) {
                ConversationBaseActivity activity = (ConversationBaseActivity) context;
                if (activity != null) {
                    ArrayList<String> paths = activity.getImagePaths();
                    if (paths != null && paths.size() > 0) {
                        int index = indexOfImage(paths, imagePath);
                        if (index > -1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ImageBrowserActivity.class);
                            intent.putStringArrayListExtra(
                                    "image_list",
                                    paths);
                            intent.putExtra(
                                    "position", index);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Returns null here. bindTime calls getPreviousMessage, which calls size() on this result, so
     * subclasses must override it to return the list being displayed.
     */
    protected ArrayList<MessageModel> getMessages() {
        return null;
    }

    /**
     * 绑定文本消息类型
     * 
     * @param message
     *            消息对象
     * @param holder
     *            文本
     */
    protected void bindTextMessage(MessageModel message,
            TextHolder holder, int position) {
        TextView contentTextView;
        View contentPanelView;
        // The text is trimmed before display, and getMessage must not be null.
        String content = message.getMessage().trim();

        AvatarHolder avatarHolder = holder.avatar;

        // Only sent messages show send status. Received messages hide the whole right-hand item
        // instead.
        if (message.getSendType() == 1) {
            contentPanelView = holder.rightPanel;// 消息包
            contentTextView = holder.rightText;
            ImageView imageView = avatarHolder.statusIcon; // 状态图标
            bindSendStatus(message, avatarHolder);
            holder.rightItem.setVisibility(View.VISIBLE);
        } else {
            contentPanelView = holder.leftPanel;
            contentTextView = holder.leftText;
            holder.rightItem.setVisibility(View.GONE);
        }
        bindTime(message, avatarHolder, position);
        // The panel is tagged with its message, so listeners attached to it elsewhere can recover
        // which message was touched.
        contentPanelView.setTag(message);

        contentTextView.setText(content);

    }

    /**
     * 显示时间<br/>
     * 第一条消息总是显示时间；<br/>
     * 与上一条消息在同一天的同一分钟内时不显示时间，否则显示
     * 
     * @param message
     *            当前消息
     * 
     * @param avatarHolder
     *            包含时间的对象
     */
    private void bindTime(MessageModel message,
            AvatarHolder avatarHolder, int position) {
        // Both the minute and the day strings must match for the time to be hidden. With the
        // previous message at 10:15:05 and this one at 10:15:50 on the same day the label is
        // hidden; at 10:16:01, or at 10:15 on another day, it is shown.
        TextView timeTextView = avatarHolder.timeText;
        Date date = message.getMessageDate();
        MessageModel prevMessage = getPreviousMessage(position);
        if (prevMessage == null) {
            // 第一条消息显示时间
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(DateUtil.formatMessageTime(date));

        } else {
            Date prevMessageDate = prevMessage.getMessageDate();
            String hourMinuteFormat = "HH:mm";
            String currentHour = DateUtil.format(date, hourMinuteFormat);
            String prevHour = DateUtil.format(prevMessageDate,
                    hourMinuteFormat);
            String currentDay = DateUtil.format(date, "yyyy-MM-dd");
            String prevDay = DateUtil.format(prevMessageDate, "yyyy-MM-dd");
            if (currentDay.equals(prevDay) && currentHour.equals(prevHour)) {
                // The text is cleared as well as hidden, so a recycled row does not carry an old
                // time.
                timeTextView.setVisibility(View.GONE);
                timeTextView.setText(null);
            } else {
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(DateUtil.formatMessageTime(date));
            }

        }

    }

    /**
     * Position 0, or a list holding a single message, has no predecessor, so that message always
     * shows its time.
     */
    private MessageModel getPreviousMessage(int position) {
        ArrayList<MessageModel> messages = getMessages();
        if (messages.size() == 1)
            return null;
        if (position > 0) {
            return messages.get(position - 1);
        }
        return null;
    }

    private void bindSendStatus(MessageModel message,
            AvatarHolder avatarHolder) {
        ProgressBar progress = avatarHolder.statusProgress;
        ImageView send_failImg = avatarHolder.statusIcon;
        // ResendClickListener reads its message from the view tag at click time, so this tag must
        // be set before the listener can be used.
        send_failImg.setTag(message);
        send_failImg.setOnClickListener(new ResendClickListener(message));

        // Status 8 means sent, and the later checks override this step in order. For example,
        // status 4 or 7 first shows progress here, and the next block then hides it and shows the
        // failure icon. A non-empty reason hides progress last of all.
        if (message.getSendStatus() == 8) {// 发送成功
            progress.setVisibility(View.GONE);
            send_failImg.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
            send_failImg.setVisibility(View.GONE);
        }

        if (message.getSendStatus() == 7
                || message.getSendStatus() == 4) {
            progress.setVisibility(View.GONE);
            send_failImg.setVisibility(View.VISIBLE);
            send_failImg.setImageResource(R.drawable.chat_navi_send_fail_state);
        }

        // The reason view is hidden explicitly when empty, so a recycled row does not keep another
        // message's error.
        if (!TextUtils.isEmpty(message.getReason())) {
            progress.setVisibility(View.GONE);
            TextView failReason = avatarHolder.failReason;
            failReason.setVisibility(View.VISIBLE);
            failReason.setText(message.getReason());
        } else {
            avatarHolder.failReason.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定图片消息类型
     * 
     * @param message
     *            消息对象
     * @param holder
     *            缩略图
     */
    protected void bindImageMessage(MessageModel message,
            ImageHolder holder, int position) {
        // Sent images load from the local path, and received ones load from the server picture
        // URL.
        String avatarSource = getImageSource(message);

        AvatarHolder avatarHolder = holder.avatar;
        View imageMaskView;
        if (message.getSendType() == 1) {
            imageMaskView = holder.rightMask;
            holder.rightMask.setTag(message);
            // Both sides share one click listener. It relies on the tag set just before it to know
            // which message was tapped.
            holder.rightMask.setOnClickListener(imageClickListener);
            ImageUtil.displayLocal(holder.rightImageView, avatarSource);
            bindSendStatus(message, avatarHolder);
        } else {
            imageMaskView = holder.leftMask;
            String imageUrl = message.getPicUrl();
            holder.leftMask.setTag(message);
            holder.leftMask.setOnClickListener(imageClickListener);
            ImageUtil.display(holder.leftImageView, imageUrl);
        }
        bindTime(message, avatarHolder, position);
        imageMaskView.setTag(message);

    }

    private String getImageSource(MessageModel message) {
        // The value returned here must equal an entry in the activity's getImagePaths list for the
        // image browser to open.
        return message.getSendType() == 1 ? message
                .getPath() /* 发送类型的消息，使用本地拍照图片路径 */: message
                .getPicUrl()/* 接收类型的消息，使用服务器传递过来缩略图URL路径 */;
    }

    /**
     * 绑定语音消息类型
     * 
     * @param message
     *            消息对象
     * @param holder
     *            语音容器
     */
    protected void bindVoiceMessage(MessageModel message,
            VoiceHolder holder, int position) {
        AvatarHolder avatarHolder = holder.avatar;
        if (message.getSendType() == 1) {
            String path = message.getVoiceLocalUrl(); // 本地音频路径
            View popView = holder.rightPanel;
            ImageView playButton = holder.rightPlay;
            ImageView animImageView = holder.rightAnim;
            ProgressBar progressBar = holder.rightLoading;
            // Duration is in seconds. A positive value sizes the bubble and shows a seconds label;
            // zero or less keeps the default width and hides the label.
            long length = message.getVoiceDuration();// 音频长度
            if (length > 0) {
                setVoiceBubbleWidth(holder.rightPopup, length);
                holder.rightSeconds.setVisibility(View.VISIBLE);
                holder.rightSeconds.setText(message.getVoiceDuration() + "\"");

                // A message that already has an id but no status 8 is shrunk back to the default
                // width. The duration width applies only to sent messages and to messages not yet
                // assigned an id. For example, a 10-second clip with status 8 gets the default
                // width plus ten steps of 4dp.
                if (!TextUtils.isEmpty(message.getMessageId())) {// 已有消息ID
                    if (message.getSendStatus() == 8) { // 发送成功,按时长设置宽度
                        setVoiceBubbleWidth(holder.rightPopup, length);
                    } else {// 未发送成功,弹框宽度还原默认宽度
                        resizeVoiceLayoutDefaultWidth(holder.rightPopup);
                    }

                } else {// 未发送
                    setVoiceBubbleWidth(holder.rightPopup, length);
                }
            } else {
                holder.rightSeconds.setVisibility(View.GONE);
                resizeVoiceLayoutDefaultWidth(holder.rightPopup);
            }

            holder.rightPopup.setTag(message);

            // Playback is wired only when a local file path exists, so such a bubble shows but
            // cannot play.
            if (!TextUtils.isEmpty(path)) {
                new AudioHelper().bindVoice(context, path,
                        message.getMessageId(), popView /* 外层播放条 */,
                        playButton /* 播放按钮 */, animImageView /* 播放动画 */,
                        progressBar /* 进度条 */, AudioHelper.LeftRight.RIGHT
                );
            }
            holder.leftListened.setVisibility(View.GONE);// 送达未读的图标

            bindSendStatus(message, avatarHolder);

        } else {
            // 服务器的音频播放地址
            String url = message.getVoiceUrl();
            // Received voice messages are always sized by duration and labelled with it, with no
            // check for a zero length.
            long length = message.getVoiceDuration();
            holder.leftSeconds.setText(length + "\"");
            setVoiceBubbleWidth(holder.leftPopup, length);

            View popView = holder.leftPanel;
            ImageView playButton = holder.leftPlay;
            ImageView animImageView = holder.leftAnim;
            ProgressBar progressBar = holder.leftLoading;

            holder.leftPopup.setTag(message);

            // Playback uses the server URL and is skipped when that URL is empty.
            if (!TextUtils.isEmpty(url)) {
                new AudioHelper().bindVoice(context, url,
                        message.getMessageId(), popView /* 外层播放条 */,
                        playButton /* 播放按钮 */, animImageView /* 播放动画 */,
                        progressBar /* 进度条 */, AudioHelper.LeftRight.LEFT
                );
            }
        }

        // The listened marker is hidden for both directions.
        holder.leftListened.setVisibility(View.GONE);// 送达未读的图标

        bindTime(message, avatarHolder, position);
    }

    /**
     * 设置语音消息长度<br/>
     * 默认宽度+length*4dp,length最多按35s计算,超过屏幕宽度时取屏幕宽度-200
     * 
     * @param view
     * @param length
     *            录音时间,单位为s
     * 
     */
    private void setVoiceBubbleWidth(View view, long length) {
        int width;
        float height;
        // The duration is capped at 35 seconds before scaling. Width is the default dimension plus
        // the pixel value of 4dp per second. If the default is 120px and 4dp is 8px, a 50-second
        // clip is treated as 35 and gets 120 + 280 = 400px. A result at or beyond the screen width
        // is replaced by the screen width minus 200 pixels.
        long maxDuration = 35;
        if (length >= maxDuration) {
            length = maxDuration;
        }
        width = (int) (context.getResources()
                .getDimension(R.dimen.msg_voice_pop_default_width) + DensityUtil.dip2px(context, 4) * length);

        int screenWidth = ScreenUtil.getScreenWidth(this.context);
        if (width >= screenWidth) {
            width = screenWidth - 200;
        }
        LogUtils.logVerbose(TAG, "接收到消息气泡宽度：" + width);

        height = context.getResources().getDimension(
                R.dimen.msg_voice_pop_default_height);
        // New LinearLayout.LayoutParams replace the old ones, so the bubble's parent must be a
        // LinearLayout. The 5dp left margin is re-applied each time because the old margins are
        // discarded.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, (int) height
        );
        params.setMargins(DensityUtil.dip2px(context, 5), 0, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Restores the default size with the same 5dp left margin that setVoiceBubbleWidth uses.
     */
    private void resizeVoiceLayoutDefaultWidth(View popView) {
        float width = context.getResources().getDimension(
                R.dimen.msg_voice_pop_default_width);
        float height = context.getResources().getDimension(
                R.dimen.msg_voice_pop_default_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) width, (int) height
        );
        params.setMargins(DensityUtil.dip2px(context, 5), 0, 0, 0);
        popView.setLayoutParams(params);
    }

    /**
     * Does nothing here. A subclass can override it to bind GIF or other messages.
     */
    protected void bindOtherMessage(MessageModel message,
            GifHolder holder, int position) {

    }

    /**
     * 绑定位置消息类型
     * 
     * @param message
     *            消息对象
     */
    protected void bindLocationMessage(MessageModel message,
            LocationHolder holder, int position) {
        AvatarHolder avatarHolder = holder.avatar;

        // Sent locations show only the right-hand block and the send status. Received ones show
        // only the left-hand block. Both use the message title as the address text.
        if (message.getSendType() == 1) {
            /*
             * 发送消息
             */
            holder.leftLocation.setVisibility(View.GONE);
            holder.rightLocation.setVisibility(View.VISIBLE);
            holder.sendAddr.setText(message.getTitle());
            holder.sendAddr.setVisibility(View.VISIBLE);
            LogUtils.logVerbose(TAG,
                    "send ADDR:" + message.getTitle() + ",tvText:"
                            + holder.sendAddr.getText().toString());
            bindSendStatus(message, avatarHolder);

        } else {

            /*
             * 接收消息
             */
            holder.leftLocation.setVisibility(View.VISIBLE);
            holder.rightLocation.setVisibility(View.GONE);
            holder.receiveAddr.setText(message.getTitle());
            LogUtils.logVerbose(TAG,
                    "receive ADDR:" + message.getTitle() + ",tvText:"
                            + holder.receiveAddr.getText().toString());
        }
        bindTime(message, avatarHolder, position);

    }

    /**
     * Hides and untags the icon first. It then switches on the message's send type: 4 shows the
     * failure drawable and links the icon to the progress bar through tags, and 6 shows the
     * progress bar. Other values leave both hidden.
     */
    private void updateFailState(MessageModel message,
            ImageView imageView,
            ProgressBar progressBar,
            ImageView warning) {
        if (message != null) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            imageView.setTag(null);
            imageView.setVisibility(View.GONE);
            imageView.setOnClickListener(null);
            switch (message.getSendType()) {
                case 4:// 失败
                    imageView.setVisibility(View.VISIBLE);
                    imageView
                            .setImageResource(R.drawable.chat_navi_send_fail_state);
                    if (progressBar != null) {
                        progressBar.setTag(message);
                        imageView.setTag(progressBar);
                    }
                    break;
                case 6:// 正在发送
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class ResendClickListener implements View.OnClickListener {

        private MessageModel message;

        public ResendClickListener(MessageModel message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // The message comes from the clicked view's tag, which bindSendStatus set to the same
            // message.
            final MessageModel message = (MessageModel) v
                    .getTag();
            LogUtils.logVerbose(TAG,
                    "重新发送该消息 message content:" + message.getMessage());
            DialogUtils.showConfirmDialog(
                    context,
                    R.string.common_prompt,
                    R.string.tips_resend_msg,
                    R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 重新发送失败消息
                            if (context instanceof ConversationBaseActivity) {
                                ConversationBaseActivity baseActivity = (ConversationBaseActivity) context;
                                // The status is set to 6 before handing the message back to the
                                // activity, so a rebind shows progress instead of the failure
                                // icon.
                                message.setSendStatus(6);// 重新设置发送状态,正在发送
                                baseActivity.sendMessage(message);// 重发消息
                            }

                        }
                    },
                    R.string.common_cancel, null, true

            );

        }
    }

    /**
     * Returns the first matching index, or -1 when no entry matches. Empty entries are skipped, so
     * an empty search string never matches.
     */
    private int indexOfImage(List<String> list, String search) {
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (!TextUtils.isEmpty(item) && item.equals(search)) {
                LogUtils.logVerbose(TAG, "循环中止，已获得当前点击图片的索引位置");
                return i;
            }
        }
        return -1;
    }
}
