/*
 * Fills message view holders by looking up child views in an inflated message row. Each public
 * init method takes a layout and a holder and assigns the holder's type-specific fields. It then
 * fills the holder's own CommonViewHolder with the avatar, send-status and time views and returns
 * the same holder. Receive fields come from left-side ids and self fields from right-side ids.
 * findViewById returns null for an id the layout lacks, so a field whose view is absent is left
 * null.
 */
package com.lansatro.hezuba.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.R;

import pl.droidsonroids.gif.GifImageView;

public class MessageViewHolderFactory {


    /**
     * Voice rows carry a receive panel and a self panel. The new-voice marker is looked up only on
     * the receive side, and pop layouts are looked up for both sides.
     */
    public static VoiceViewHolder initVoiceViewHolder(View layout,VoiceViewHolder vh) {
        vh.leftVoicePanel = layout.findViewById(R.id.session_item_voice_left_context_panel);
        vh.rightVoicePanel = layout.findViewById(R.id.session_right_voice);
        //接收的语音文件
        vh.tvReceiveVoiceDuration = (TextView) layout.findViewById(R.id.timeline_voice_seconds_id);
        vh.ivReceivePlayIcon = (ImageView) layout.findViewById(R.id.timeline_voice_play_id);
        vh.ivReceiveVoiceAnim = (ImageView) layout.findViewById(R.id.iv_voice_anim);
        vh.pbReceiveLoading = (ProgressBar) layout.findViewById(R.id.pb_loading_voice);
        vh.ivNewVoice = (ImageView) layout.findViewById(R.id.session_item_voice_left_is_listen);
        //发送的语音文件
        vh.tvSelfVoiceDuration = (TextView) layout.findViewById(R.id.timeline_voice_right_seconds_id);
        vh.ivSelfPlayIcon = (ImageView) layout.findViewById(R.id.timeline_voice_right_play_id);
        vh.ivSelfVoiceAnim = (ImageView) layout.findViewById(R.id.iv_voice_right_anim);
        vh.pbSelfLoading = (ProgressBar) layout.findViewById(R.id.pb_loading_right_voice);

        vh.voiceRightLayout = layout.findViewById(R.id.session_item_voice_right_context_panel);
        vh.voiceLeftPopLayout = layout.findViewById(R.id.left_voice_pop_layout);
        vh.voiceRightPopLayout = layout.findViewById(R.id.right_voice_pop_layout);
        // Writes into the holder's pre-created commonViewHolder rather than creating one, so that
        // object must already exist.
        initCommonViewHolder(layout,vh.commonViewHolder);
        return vh;
    }

    /**
     * Each side has a picture view and a separate mask view, each looked up from its own id.
     */
    public static PicViewHolder initPicViewHolder(View layout,PicViewHolder vh) {
        vh.leftPicPanel = layout.findViewById(R.id.session_left_image);
        vh.rightPicPanel = layout.findViewById(R.id.session_right_image);
        vh.ivReceivePic = (ImageView) layout.findViewById(R.id.session_item_image_left_context);
        vh.ivSelfPic = (ImageView) layout.findViewById(R.id.session_item_image_right_context);
        vh.ivReceivePicMask = (ImageView) layout.findViewById(R.id.session_item_image_left_context_mask);
        vh.ivSelfPicMask = (ImageView) layout.findViewById(R.id.session_item_image_right_context_mask);
        initCommonViewHolder(layout,vh.commonViewHolder);
        return vh;
    }

    /**
     * Besides the two text panels, the self side also keeps rightBasePanel, found from the right
     * text item id.
     */
    public static TextViewHolder initTextViewHolder(View layout,TextViewHolder vh) {
        vh.tvReceiveContent = (TextView) layout.findViewById(R.id.session_item_text_left_context);
        vh.tvSelfContent = (TextView) layout.findViewById(R.id.session_item_text_right_context);
        vh.rightBasePanel = layout.findViewById(R.id.session_right_text_item);
        vh.leftTextPanel = layout.findViewById(R.id.session_item_text_left_context_panel);
        vh.rightTextPanel = layout.findViewById(R.id.session_item_text_right_context_panel);
        initCommonViewHolder(layout,vh.commonViewHolder);
        return vh;
    }

    /**
     * The map picture and the address text are looked up for each side.
     */
    public static LocationViewHolder initLocationViewHolder(View layout,LocationViewHolder vh) {
        vh.tvReceiveAddr = (TextView) layout.findViewById(R.id.tv_receive_addr);
        vh.tvSendAddr = (TextView) layout.findViewById(R.id.tv_send_addr);
        vh.ivReceiveMapPic = (ImageView) layout.findViewById(R.id.iv_receive_map_pic);
        vh.ivSendMapPic = (ImageView) layout.findViewById(R.id.iv_send_map_pic);
        vh.leftLocationPanel = layout.findViewById(R.id.session_left_location);
        vh.rightLocationPanel = layout.findViewById(R.id.session_right_location);
        initCommonViewHolder(layout,vh.commonViewHolder);
        return vh;
    }

    /**
     * Shared by all four init methods; the same ids are looked up whatever the message type.
     */
    private static void initCommonViewHolder(View layout, CommonViewHolder vh){
        vh.ivRightAvatar = (ImageView) layout.findViewById(R.id.session_self_avatar);
        vh.ivLeftAvatar = (ImageView) layout.findViewById(R.id.session_avatar_id);
        vh.avatarRightPanel = layout.findViewById(R.id.session_avatar_self_panel);
        vh.avatarLeftPanel = layout.findViewById(R.id.session_avatar_panel);

        vh.pbSelfStatus = (ProgressBar) layout.findViewById(R.id.session_item_right_message_status_progress_bar);
        vh.ivMessageStatus = (ImageView) layout.findViewById(R.id.session_item_right_message_status);
        vh.tvSendFail = (TextView) layout.findViewById(R.id.tv_send_fail_reason);
        vh.tvMsgTime = (TextView) layout.findViewById(R.id.tv_msg_time);
    }

    public static class TextViewHolder{
        /**
         * Created together with the holder, so initCommonViewHolder always has an object to fill.
         */
        public CommonViewHolder commonViewHolder = new CommonViewHolder();
        public TextView tvReceiveContent;
        public TextView tvSelfContent;
        public View leftTextPanel;
        public View rightTextPanel;
        public View rightBasePanel;
    }

    public static class PicViewHolder{
        public CommonViewHolder commonViewHolder = new CommonViewHolder();
        public ImageView ivReceivePic;
        public ImageView ivSelfPic;
        public View leftPicPanel;
        public View rightPicPanel;
        public ImageView ivReceivePicMask;
        public ImageView ivSelfPicMask;
    }

    public static class LocationViewHolder{
        public CommonViewHolder commonViewHolder = new CommonViewHolder();
        public ImageView ivSendMapPic;
        public ImageView ivReceiveMapPic;
        public TextView tvReceiveAddr;
        public TextView tvSendAddr;
        public View leftLocationPanel;
        public View rightLocationPanel;
    }

    /**
     * None of this factory's init methods set these fields.
     */
    public static class GifEmoticonViewHolder{
        public CommonViewHolder commonViewHolder = new CommonViewHolder();
        public GifImageView gifLeftEmoticon;
        public GifImageView gifRightEmoticon;
        public View leftEmoticonPanel;
        public View rightEmoticonPanel;
    }

    public static class VoiceViewHolder{
        public CommonViewHolder commonViewHolder = new CommonViewHolder();
        public TextView tvReceiveVoiceDuration;
        public ImageView ivReceivePlayIcon;
        public ImageView ivNewVoice;
        public TextView tvSelfVoiceDuration;
        public ImageView ivSelfPlayIcon;
        public ImageView ivReceiveVoiceAnim;
        public ImageView ivSelfVoiceAnim;
        public View leftVoicePanel;
        public View rightVoicePanel;
        public View voiceRightLayout;
        public View voiceLeftPopLayout;
        public View voiceRightPopLayout;
        public ProgressBar pbReceiveLoading;
        public ProgressBar pbSelfLoading;
    }

    /**
     * Holds the avatar, send-status, failure-reason and time views for every message type.
     * initCommonViewHolder fills the avatar panels through avatarLeftPanel and avatarRightPanel.
     */
    public static class CommonViewHolder{
        public ImageView ivLeftAvatar;
        public View leftAvatarPanel;
        public ImageView ivRightAvatar;
        public ImageView ivMessageStatus;
        public ProgressBar pbSelfStatus;
        public View avatarLeftPanel;
        public View avatarRightPanel;
        public TextView tvSendFail;
        public TextView tvMsgTime;
    }
}
