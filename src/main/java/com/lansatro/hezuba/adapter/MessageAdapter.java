/*
 * Backs a chat screen, turning each message into a row layout chosen by the message type: text,
 * voice, image or location. getView inflates or reuses the row's holder for that type, copies the
 * holder's avatar holder and left/right panels into adapter fields, and calls the type-specific
 * bind method. bindAvatarRow then reads those fields to show either the local user's side or the
 * other party's side, with the matching avatar. Because the fields are shared, each row's switch
 * branch must assign them before bindAvatarRow runs. The message list is kept by reference and
 * changed by the add, remove and set methods, each of which redraws.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.MessageViewTypes;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.view.ViewBinder;

import java.util.ArrayList;

public class MessageAdapter extends MessageBaseAdapter {

    private static final String TAG2 = "MessageAdapter";

    private ArrayList<MessageModel> messages = new ArrayList<>();

    /**
     * These five fields carry views from getView's switch to bindAvatarRow and setBubbleVisibility
     * for the row being bound, and they are overwritten on every getView call.
     */
    ViewBinder.AvatarHolder contentView = null;
    View statusLeft = null;
    View statusRight = null;
    View avatarLeft = null;
    View avatarRight = null;

    @Override
    protected ArrayList<MessageModel> getMessages() {
        // Exposes the same list object that this adapter edits.
        return messages;
    }

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Appends one message at the end of the list and redraws.
     */
    public void getImageSource(MessageModel message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    public void addMessagesToFront(ArrayList<MessageModel> list) {
        // Inserts the batch before the existing messages, keeping the batch's own order.
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    public void getPreviousMessage(int position) {
        // Removes the message at the given index; the index must be within the list.
        messages.remove(position);
        notifyDataSetChanged();
    }

    public void removeMessage(MessageModel message) {
        // Removes the first message equal to the argument by equals.
        messages.remove(message);
        notifyDataSetChanged();
    }

    public void setMessages(ArrayList<MessageModel> messages) {
        // Replaces the held list with the caller's list, not a copy.
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * 刷新当前聊天界面
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    public ArrayList<MessageModel> getMessages2() {
        return messages;
    }

    @Override
    public Object getItem(int i) {
        int index;
        // A position equal to the size maps to the last message; with 3 messages, i = 3 reads
        // index 2.
        index = i == messages.size() ? i - 1 : i;
        return messages != null && messages.size() > 0 ? messages.get(index) : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the raw message type, and the platform expects view types from 0
        // up to this count minus one, so every type used must fall below the length of VIEW_TYPES.
        return MessageViewTypes.VIEW_TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        MessageModel data = messages.get(position);
        if (data.getMsgType() == 4) {
            long time = System.currentTimeMillis();
            LogUtils.logError(TAG2, "image msg type:" + data.getMsgType());
        }
        // Using the type as the view type makes recycled rows arrive with a holder of the same
        // class as the casts in getView expect.
        return data.getMsgType();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        final MessageModel messageModel = messages.get(pos);
        // A message sent by the local user (send type 1) must carry a message id; otherwise
        // getView throws.
        if (messageModel.getSendType() == 1) {
            if (TextUtils.isEmpty(messageModel.getMessageId())) {
                throw new RuntimeException("发送消息时，message id不能为null");
            }
        }
        // 4 图片视图
        switch (messageModel.getMsgType()) {
            case 1:
                ViewBinder.TextHolder textHolder = null;
                if (convertView == null) {
                    textHolder = new ViewBinder.TextHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_session_item_text, null);
                    textHolder = ViewBinder.bindText(convertView, textHolder);
                    convertView.setTag(textHolder);
                } else {
                    textHolder = (ViewBinder.TextHolder) convertView.getTag();
                }
                contentView = textHolder.avatar;
                statusLeft = textHolder.leftPanel;
                statusRight = textHolder.rightPanel;
                bindTextMessage(messageModel, textHolder, pos);
                break;
            case 2:
                ViewBinder.VoiceHolder voiceHolder = null;
                if (convertView == null) {
                    voiceHolder = new ViewBinder.VoiceHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_session_item_voice, null);
                    ViewBinder.bindVoice(convertView, voiceHolder);
                    convertView.setTag(voiceHolder);
                } else {
                    voiceHolder = (ViewBinder.VoiceHolder) convertView.getTag();
                }
                contentView = voiceHolder.avatar;
                statusLeft = voiceHolder.leftPanel;
                statusRight = voiceHolder.rightVoice;
                bindVoiceMessage(messageModel, voiceHolder, pos);
                break;
            case 4:
                ViewBinder.ImageHolder imageHolder = null;
                if (convertView == null) {
                    imageHolder = new ViewBinder.ImageHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_session_item_image, null);
                    ViewBinder.bindImage(convertView, imageHolder);
                    convertView.setTag(imageHolder);
                } else {
                    imageHolder = (ViewBinder.ImageHolder) convertView.getTag();
                }
                contentView = imageHolder.avatar;
                statusLeft = imageHolder.leftImage;
                statusRight = imageHolder.rightImage;
                bindImageMessage(messageModel, imageHolder, pos);
                break;
            case 5:
                ViewBinder.LocationHolder locationHolder = null;
                if (convertView == null) {
                    locationHolder = new ViewBinder.LocationHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_session_item_location, null);
                    locationHolder = ViewBinder.bindLocation(convertView, locationHolder);
                    convertView.setTag(locationHolder);
                } else {
                    locationHolder = (ViewBinder.LocationHolder) convertView.getTag();
                }
                contentView = locationHolder.avatar;
                statusLeft = locationHolder.leftLocation;
                statusRight = locationHolder.rightLocation;
                bindLocationMessage(messageModel, locationHolder, pos);
                break;

        }
        // Runs after the switch, because it reads the avatar holder and panels stored by the
        // matching case.
        bindAvatarRow(contentView, messageModel);

        return convertView;
    }

    /**
     * 刷新头像和气泡
     *
     * @param holder
     * @param messageModel
     */
    private void bindAvatarRow(ViewBinder.AvatarHolder holder, MessageModel messageModel) {
        avatarLeft = holder.avatarPanel;
        avatarRight = holder.selfAvatarPanel;
        setBubbleVisibility(messageModel, statusLeft, statusRight, avatarLeft, avatarRight);
        // Both avatar views are drawn on a software layer.
        holder.avatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holder.selfAvatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Send type 1 shows the local user's avatar URL on the self side; any other type shows the
        // sender's logo on the other side. An empty URL falls back to the default avatar.
        if (messageModel.getSendType() == 1) {
            //显示自己的头像
            if (!TextUtils.isEmpty(messageModel.getAvatarUrl())) {
                ImageUtil.display(holder.selfAvatar, messageModel.getAvatarUrl());
            } else {
                holder.selfAvatar.setImageResource(R.drawable.default_avatar);
            }
        } else {
            //显示对方的头像
            if (!TextUtils.isEmpty(messageModel.getFromLogo())) {
                ImageUtil.display(holder.avatar, messageModel.getFromLogo());
            } else {
                holder.avatar.setImageResource(R.drawable.default_avatar);
            }
        }
    }

    /**
     * The choice between the two sides is made from the message's send type.
     */
    private void setBubbleVisibility(MessageModel messageModel, View statusLeft, View statusRight, View avatarLeft, View avatarRight) {

        //设置气泡的可见性
        if (messageModel.getSendType() == 1) {
            //设置左边气泡不可见
            statusLeft.setVisibility(View.GONE);
            //设置右边气泡显示
            statusRight.setVisibility(View.VISIBLE);
            avatarLeft.setVisibility(View.GONE);
            avatarRight.setVisibility(View.VISIBLE);
        } else if (messageModel.getSendType() == 2) {
            //设置左边气泡可见
            statusLeft.setVisibility(View.VISIBLE);
            //设置右边气泡隐藏
            statusRight.setVisibility(View.GONE);
            avatarLeft.setVisibility(View.VISIBLE);
            avatarRight.setVisibility(View.GONE);
        } else {
            // With a send type other than 1 or 2, no visibility is set, so the row keeps whatever
            // a recycled view last showed.
            LogUtils.logWarn(TAG2, "不是发送类型消息!!");
        }
    }
}
