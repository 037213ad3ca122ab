/*
 * Static helpers that look up the child views of a chat message row and keep them in holder
 * objects, so callers hold references instead of searching the layout again. Each message kind
 * (voice, image, text, location) has a holder with left and right variants of its views plus an
 * AvatarHolder for the shared avatar, send-status and time views. Each bind method fills the
 * holder it is given, calls bindAvatar on the same root and returns that same holder. GifHolder
 * follows the same shape but has no bind method here.
 */
package com.lansatro.hezuba.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.R;

import pl.droidsonroids.gif.GifImageView;

public class ViewBinder {

    /**
     * 音频View的控件
     */
    public static class VoiceHolder {
        public View leftPopup;
        public View leftPanel;
        public TextView leftSeconds;
        public ImageView leftAnim;
        public ImageView leftPlay;
        public ImageView leftListened;
        public ProgressBar leftLoading;

        public View rightPopup;
        public View rightVoice;
        public View rightPanel;
        public TextView rightSeconds;
        public ImageView rightAnim;
        public ImageView rightPlay;
        public ProgressBar rightLoading;


        /**
         * Created together with the holder, so bindAvatar can fill it without a null check.
         */
        public AvatarHolder avatar = new AvatarHolder();
    }


    /**
     * Any id that is not in root's layout comes back null from findViewById, so the matching field
     * stays null and callers must allow for that.
     */
    public static VoiceHolder bindVoice(View root, VoiceHolder holder) {

        // voice
        holder.leftPanel = root.findViewById(R.id.session_item_voice_left_context_panel);
        holder.rightVoice = root.findViewById(R.id.session_right_voice);
        // These casts throw ClassCastException if an id resolves to a view of another type.
        holder.leftSeconds = (TextView) root.findViewById(R.id.timeline_voice_seconds_id);
        holder.leftPlay = (ImageView) root.findViewById(R.id.timeline_voice_play_id);
        holder.leftAnim = (ImageView) root.findViewById(R.id.iv_voice_anim);
        holder.leftLoading = (ProgressBar) root.findViewById(R.id.pb_loading_voice);
        holder.rightSeconds = (TextView) root.findViewById(R.id.timeline_voice_right_seconds_id);
        holder.rightPlay = (ImageView) root.findViewById(R.id.timeline_voice_right_play_id);
        holder.rightAnim = (ImageView) root.findViewById(R.id.iv_voice_right_anim);
        holder.rightLoading = (ProgressBar) root.findViewById(R.id.pb_loading_right_voice);
        holder.rightPanel = root.findViewById(R.id.session_item_voice_right_context_panel);
        holder.leftListened = (ImageView) root.findViewById(R.id.session_item_voice_left_is_listen);
        holder.leftPopup = root.findViewById(R.id.left_voice_pop_layout);
        holder.rightPopup = root.findViewById(R.id.right_voice_pop_layout);


        // Avatar and status views are looked up in the same root, so a single row layout carries
        // both the bubble views and the avatar views.
        bindAvatar(root, holder.avatar);

        return holder;
    }

    /**
     * 图片View控件
     */
    public static class ImageHolder {
        public View leftImage;
        public View rightImage;
        public ImageView leftImageView;
        public ImageView rightImageView;
        public ImageView leftMask;
        public ImageView rightMask;

        public AvatarHolder avatar = new AvatarHolder();
    }

    /**
     * Same pattern as bindVoice: fills the six image fields, then the avatar views, and returns
     * the instance passed in.
     */
    public static ImageHolder bindImage(View root, ImageHolder holder) {


        // image
        holder.leftImage = root.findViewById(R.id.session_left_image);
        holder.rightImage = root.findViewById(R.id.session_right_image);
        holder.leftImageView = (ImageView) root.findViewById(R.id.session_item_image_left_context);
        holder.rightImageView = (ImageView) root.findViewById(R.id.session_item_image_right_context);
        holder.leftMask = (ImageView) root.findViewById(R.id.session_item_image_left_context_mask);
        holder.rightMask = (ImageView) root.findViewById(R.id.session_item_image_right_context_mask);
        bindAvatar(root, holder.avatar);
        return holder;
    }

    /**
     * 文本View控件
     */
    public static class TextHolder {
        public TextView leftText;
        public TextView rightText;
        public View leftPanel;
        public View rightPanel;
        public View rightItem;

        public AvatarHolder avatar = new AvatarHolder();
    }

    /**
     * Fills the text fields from root and then the avatar views; fields whose ids are absent stay
     * null.
     */
    public static TextHolder bindText(View root, TextHolder holder) {

        // text
        holder.leftText = (TextView) root.findViewById(R.id.session_item_text_left_context);
        holder.rightText = (TextView) root.findViewById(R.id.session_item_text_right_context);
        holder.rightItem = root.findViewById(R.id.session_right_text_item);
        holder.leftPanel = root.findViewById(R.id.session_item_text_left_context_panel);
        holder.rightPanel = root.findViewById(R.id.session_item_text_right_context_panel);

        bindAvatar(root, holder.avatar);

        return holder;
    }

    /**
     * 位置View的控件
     */
    public static class LocationHolder {
        public TextView receiveAddr;
        public TextView sendAddr;
        public ImageView receiveMap;
        public ImageView sendMap;
        public View leftLocation;
        public View rightLocation;

        public AvatarHolder avatar = new AvatarHolder();
    }

    /**
     * Fills the address, map and container fields, then the avatar views, and returns the holder
     * passed in.
     */
    public static LocationHolder bindLocation(View root, LocationHolder holder) {

        // location
        holder.receiveAddr = (TextView) root.findViewById(R.id.tv_receive_addr);
        holder.sendAddr = (TextView) root.findViewById(R.id.tv_send_addr);
        holder.receiveMap = (ImageView) root.findViewById(R.id.iv_receive_map_pic);
        holder.sendMap = (ImageView) root.findViewById(R.id.iv_send_map_pic);
        holder.leftLocation = root.findViewById(R.id.session_left_location);
        holder.rightLocation = root.findViewById(R.id.session_right_location);


        bindAvatar(root, holder.avatar);

        return holder;
    }

    /**
     * gif View控件
     */
    public static class GifHolder {
        public View leftPanel;
        public View rightPanel;
        public GifImageView leftGif;
        public GifImageView rightGif;

        public AvatarHolder avatar = new AvatarHolder();
    }


    /**
     * Holds the views every message kind shares; bindAvatar fills all fields except root.
     */
    public static class AvatarHolder {
        public View root;
        public ImageView avatar;
        public ImageView selfAvatar; //自身头像
        public View selfAvatarPanel; //自身头像 + 用户名 面板
        public View avatarPanel;  //对方信息 布局

        public ProgressBar statusProgress; //发送状态
        public ImageView statusIcon; //发送失败提示
        public TextView failReason; //发送失败
        public TextView timeText; //发送时间
    }

    /**
     * 通用控件配置
     */
    private static void bindAvatar(View root, AvatarHolder holder) {


        holder.selfAvatar = (ImageView) root.findViewById(R.id.session_self_avatar);
        holder.avatar = (ImageView) root.findViewById(R.id.session_avatar_id);
        holder.selfAvatarPanel = root.findViewById(R.id.session_avatar_self_panel);
        holder.avatarPanel = root.findViewById(R.id.session_avatar_panel);


        // 发送状态
        holder.statusProgress = (ProgressBar) root.findViewById(R.id.session_item_right_message_status_progress_bar);
        holder.statusIcon = (ImageView) root.findViewById(R.id.session_item_right_message_status);
        holder.failReason = (TextView) root.findViewById(R.id.tv_send_fail_reason);
        holder.timeText = (TextView) root.findViewById(R.id.tv_msg_time);
    }

}
