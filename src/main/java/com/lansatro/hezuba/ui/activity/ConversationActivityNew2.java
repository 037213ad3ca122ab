/*
 * Drives the chat input bar of a conversation screen: a text field, a hold-to-talk voice button,
 * and one bottom panel (panelRoot) that holds either the emoticon fragment or the attachment
 * fragment, swapped against the soft keyboard through KPSwitchConflictUtil. Four flags record the
 * current mode. Each click handler sets the views and resets the other flags, so at most one of
 * emoticon panel, attachment panel or voice mode is flagged at a time. The keyboard listener keeps
 * keyboardShowing in step. Concrete subclasses supply sending, voice recording and attachment
 * actions through the abstract hooks.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.fragment.ChatBottomAttachmentFragment;
import com.lansatro.hezuba.ui.fragment.ChatBottomEmoticonFragment;
import com.lansatro.hezuba.utils.LogUtil;
import com.lansatro.hezuba.utils.MessageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The type Single conversation activity.
 */
@ContentView(R.layout.activity_single_conversation2)
public abstract class ConversationActivityNew2 extends BaseActivity {

    private static final String TAG = ConversationActivityNew2.class.getSimpleName();

    /**
     * Both fragments live in one container inside this panel, and each handler that shows one of
     * them also hides the other.
     */
    @ViewInject(R.id.panel_root)
    private KPSwitchPanelLinearLayout panelRoot;     // 底部扩展框
    @ViewInject(R.id.iv_emoticon)
    private ImageButton emoticonButton;   // 底部笑脸按钮
    @ViewInject(R.id.ib_attachment)
    private ImageButton attachmentButton; // 底部发送更多按钮
    @ViewInject(R.id.voice_text_switch_iv)
    private ImageButton voiceSwitchButton;
    @ViewInject(R.id.btn_record_voice)
    private Button recordVoiceButton;
    @ViewInject(R.id.btn_send)
    private Button sendButton;         // 发送文本按钮
    @ViewInject(R.id.send_edt)
    private EditText sendEdit;         // 文本编辑

    private ChatBottomEmoticonFragment emoticonFragment;    // 底部表情布局
    private ChatBottomAttachmentFragment attachmentFragment;  // 底部扩展布局

    private boolean voiceMode = false;             // 是否展示语音界面
    private boolean emoticonPanelShown = false;    // 是否展示表情面板
    private boolean attachmentPanelShown = false;  // 是否展示扩展面板

    /**
     * Written only by the keyboard listener; emoticonClick reads it to choose between swapping the
     * keyboard for the panel and toggling the panel.
     */
    private boolean keyboardShowing = false;


    @Override
    protected void setupViews(Bundle savedInstanceState) {

        // The fragments get their listeners at construction, so taps inside them reach the
        // listener fields below.
        attachmentFragment = new ChatBottomAttachmentFragment(attachmentListener);
        addFragment(R.id.panel_id, attachmentFragment);
        emoticonFragment = new ChatBottomEmoticonFragment(emoticonListener);
        addFragment(R.id.panel_id, emoticonFragment);

        setupKeyboardListener();
        sendEdit.addTextChangedListener(inputTextWatcher);
        sendEdit.setOnTouchListener(panelTouchListener);
        recordVoiceButton.setOnTouchListener(voiceTouchListener);

        // Subclass setup runs last, once both fragments and all listeners are in place.
        initData(savedInstanceState);

        LogUtil.e(TAG, TAG + " onCreate");
    }

    @Event(R.id.btn_send)
    private void sendClick(View v) {
        // The text is passed untrimmed and the field is not cleared here, so clearing it is left
        // to sendMessage.
        sendMessage(sendEdit.getText().toString());
        sendEdit.requestFocus();
        sendEdit.setCursorVisible(true);
        // showKeyboard brings the keyboard up in place of the panel, keeping the bar ready for the
        // next message.
        KPSwitchConflictUtil.showKeyboard(panelRoot, sendEdit);
    }

    @Event(R.id.ib_attachment)
    private void attachmentClick(View v) {
        // Cancels a hide still pending from an earlier close, so a quick close-then-open does not
        // hide the attachment fragment 500 ms after it was shown again.
        handler.removeCallbacks(hideAttachmentRunnable);
        if (attachmentPanelShown) {
            attachmentPanelShown = false;
            hideFragment(emoticonFragment);
            // On close the attachment fragment is hidden only after 500 ms, so its content stays
            // in the panel while the keyboard takes its place.
            handler.postDelayed(hideAttachmentRunnable, 500L);
            KPSwitchConflictUtil.showKeyboard(panelRoot, sendEdit);
            sendEdit.requestFocus();
            sendEdit.setCursorVisible(true);
        } else {
            attachmentPanelShown = true;
            hideFragment(emoticonFragment);
            showFragment(attachmentFragment);
            KPSwitchConflictUtil.showPanel(panelRoot);
            sendEdit.clearFocus();
            sendEdit.setCursorVisible(false);
        }
        // In both branches the bar returns to text mode and the emoticon icon and flag are reset,
        // since the two panels share one space.
        emoticonButton.setImageResource(R.drawable.chat_emoticon_normal);
        sendEdit.setVisibility(View.VISIBLE);
        recordVoiceButton.setVisibility(View.GONE);
        voiceMode = false;
        voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_voice);
        emoticonPanelShown = false;
    }

    @Event(R.id.iv_emoticon)
    private void emoticonClick(View v) {
        // Same cancel as in attachmentClick, for a pending emoticon hide.
        handler.removeCallbacks(hideEmoticonRunnable);
        // With the keyboard up, a tap always switches to the emoticon panel. With it down, the tap
        // toggles: an open panel gives way to the keyboard and its fragment is hidden 500 ms
        // later.
        if (keyboardShowing) {
            emoticonPanelShown = true;
            hideFragment(attachmentFragment);
            showFragment(emoticonFragment);
            KPSwitchConflictUtil.showPanel(panelRoot);
            emoticonButton.setImageResource(R.drawable.chat_emoticon_pressed);
        } else {
            if (emoticonPanelShown) {
                emoticonPanelShown = false;
                hideFragment(attachmentFragment);
                handler.postDelayed(hideEmoticonRunnable, 500L);
                KPSwitchConflictUtil.showKeyboard(panelRoot, sendEdit);
                emoticonButton.setImageResource(R.drawable.chat_emoticon_normal);
            } else {
                emoticonPanelShown = true;
                hideFragment(attachmentFragment);
                showFragment(emoticonFragment);
                KPSwitchConflictUtil.showPanel(panelRoot);
                emoticonButton.setImageResource(R.drawable.chat_emoticon_pressed);
            }
        }
        attachmentPanelShown = false;
        voiceMode = false;
        voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_voice);
        sendEdit.setVisibility(View.VISIBLE);
        recordVoiceButton.setVisibility(View.GONE);
        // Focus stays on the field in every branch, unlike when the attachment panel opens, so
        // emoticons are inserted at the cursor.
        sendEdit.requestFocus();
        sendEdit.setCursorVisible(true);
    }

    @Event(R.id.voice_text_switch_iv)
    private void voiceSwitchClick(View v) {
        // Leaving voice mode brings the keyboard back. Entering it hides both panel and keyboard
        // and clears both panel flags, because the record button replaces the text field.
        if (voiceMode) {
            voiceMode = false;
            sendEdit.setVisibility(View.VISIBLE);
            recordVoiceButton.setVisibility(View.GONE);
            voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_voice);
            KPSwitchConflictUtil.showKeyboard(panelRoot, sendEdit);
            sendEdit.requestFocus();
            sendEdit.setCursorVisible(true);
        } else {
            sendEdit.clearFocus();
            sendEdit.setCursorVisible(false);
            voiceMode = true;
            emoticonPanelShown = false;
            attachmentPanelShown = false;
            sendEdit.setVisibility(View.GONE);
            recordVoiceButton.setVisibility(View.VISIBLE);
            voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_text);
            KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
        }
        emoticonButton.setImageResource(R.drawable.chat_emoticon_normal);
    }

    private void setupKeyboardListener() {
        KeyboardUtil.attach(this, panelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean visible) {
                LogUtil.e(TAG, String.format("Keyboard is %s", visible ? "showing" : "hiding"));
                if (visible) {
                    sendEdit.requestFocus();
                    sendEdit.setCursorVisible(true);
                }
                // The icon shows pressed only while the keyboard is down and the emoticon panel is
                // flagged shown, e.g. right after emoticonClick swapped the keyboard for the
                // panel.
                emoticonButton.setImageResource(!visible && emoticonPanelShown
                        ? R.drawable.chat_emoticon_pressed : R.drawable.chat_emoticon_normal);
                keyboardShowing = visible;
            }
        });
    }

    private View.OnTouchListener panelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the field brings the keyboard back over any open panel; returning false
            // lets the EditText still handle the touch, e.g. to place the cursor.
            KPSwitchConflictUtil.showKeyboard(panelRoot, sendEdit);
            return false;
        }
    };


    private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Recording starts only if the finger stays down 300 ms. On a shorter press the
            // pending start is removed, but onVoiceUpEvent is still called, so subclasses can get
            // an up without a matching down.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.postDelayed(voiceDownRunnable, 300L);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onVoiceFingerMoveEvent(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(voiceDownRunnable);
                    onVoiceUpEvent();
                    break;
            }
            return false;
        }
    };

    private Runnable voiceDownRunnable = new Runnable() {
        @Override
        public void run() {
            // When canRecordVoice refuses, nothing starts, though later move and up events still
            // reach the hooks.
            if (MessageUtils.canRecordVoice(context)) {
                onVoiceDownEvent();
            }
        }
    };

    /**
     * Posted with a 500 ms delay by attachmentClick and cancelled by it on the next tap;
     * hideEmoticonRunnable plays the same role for emoticonClick.
     */
    private Runnable hideAttachmentRunnable = new Runnable() {
        @Override
        public void run() {
            hideFragment(attachmentFragment);
        }
    };

    private Runnable hideEmoticonRunnable = new Runnable() {
        @Override
        public void run() {
            hideFragment(emoticonFragment);
        }
    };


    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Send and attachment buttons share a slot: any non-empty text shows send, an empty
            // field shows the attachment button.
            if (s.length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
                attachmentButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.GONE);
                attachmentButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private ChatBottomAttachmentFragment.AttachmentListener attachmentListener = new ChatBottomAttachmentFragment.AttachmentListener() {
        @Override
        public void onSmileyClick() {
        }

        @Override
        public void onPhotoClick() {
            // Attachment taps are forwarded to the abstract hooks that subclasses implement.
            ConversationActivityNew2.this.onPhotoClickEvent();
        }

        @Override
        public void onPictureClick() {
            ConversationActivityNew2.this.onPictureClickEvent();
        }

        @Override
        public void onPositionClick() {
            ConversationActivityNew2.this.onPositionClickEvent();
        }

        @Override
        public void onVisitingCardClick() {
        }
    };

    private ChatBottomEmoticonFragment.EmoticonListener emoticonListener = new ChatBottomEmoticonFragment.EmoticonListener() {
        @Override
        public void onGifEmoticonClick(String gifEmoticon) {

        }

        @Override
        public void onSmileyEmoticonClick(int emoticonResId, CharSequence smileyStr) {
            if (sendEdit == null || smileyStr == null) {
                return;
            }

            // Both ends are -1 when the field has no selection, and start can exceed end for a
            // backward selection, so min and max order them: start 5 and end 2 replace characters
            // 2 to 5 with the smiley text.
            int start = sendEdit.getSelectionStart();
            int end = sendEdit.getSelectionEnd();

            if (start < 0) {
                sendEdit.append(smileyStr);
            } else {
                sendEdit.getText().replace(Math.min(start, end),
                        Math.max(start, end), smileyStr, 0, smileyStr.length());
            }
        }

        @Override
        public void onDeleteClick() {
            // Builds a soft-keyboard DEL key-down and dispatches it, so deletion follows the
            // field's own backspace handling at the cursor or selection; only the down event is
            // sent.
            KeyEvent delKeyEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            sendEdit.dispatchKeyEvent(delKeyEvent);
        }
    };


    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void sendMessage(String content);

    /**
     * onVoiceDownEvent runs after a 300 ms hold that passes canRecordVoice, onVoiceUpEvent on
     * every up or cancel, and onVoiceFingerMoveEvent on every move with screen coordinates.
     */
    protected abstract void onVoiceDownEvent();

    protected abstract void onVoiceUpEvent();

    protected abstract void onVoiceFingerMoveEvent(float rawX, float rawY);

    protected abstract void onPhotoClickEvent();    // 照片

    protected abstract void onPictureClickEvent(); // 图片

    protected abstract void onPositionClickEvent(); //定位
}
