/*
 * Builds the chat bottom bar from layout views plus two child fragments, an attachment grid and an
 * emoticon panel that share one collapsible container inside a KPSwitch panel layout. Click and
 * touch listeners set in initData move between text, voice, emoticon and attachment states through
 * the voiceMode flag and the KPSwitch helpers, and keep the send and plus buttons from showing
 * together. The grid, the emoticon panel and the record button report through inputListener,
 * emoticonListener and itemClickListener. These share mode, attachmentShowing and textMode and
 * relay to the outer Callback2. The views get their listeners only in initData, so nothing
 * responds before it runs.
 */
package com.lansatro.hezuba.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import cn.dreamtobe.kpswitch.widget.KPSwitchRootLinearLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.AttachmentGridAdapter;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Variant that drives its own input row (edit text plus voice, emoticon, attachment and send
 * buttons) straight from the layout, instead of through ChatBottomInputFragment: send and record
 * reach inputListener. The same rule holds: build it with the Callback2 constructor, because
 * callback is used without a null check outside the emoticon toggle.
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_chat_bottom_new)
public class ChatBottomFragmentNew extends BaseFragment {

    /** 文本消息聊天模式 */
    public static final int MODE_TEXT = 0;

    /** 表情输入聊天模式 */
    public static final int MODE_EMOTICON = 1;

    /** 附件面板聊天模式 */
    public static final int MODE_ATTACHMENT = 2;

    /** 附件面板 */
    @ViewInject(R.id.chat_bottom_attachment_panle)
    private View attachmentPanel;
    /** 根布局 */
    @ViewInject(R.id.rootView)
    private KPSwitchRootLinearLayout rootLayout;
    /** 底部布局 包括表情和附件 */
    @ViewInject(R.id.panel_root)
    private KPSwitchPanelLinearLayout panelLayout;
    /** 笑脸 */
    @ViewInject(R.id.iv_emoticon)
    private ImageButton emoticonButton;
    /** 加号 */
    @ViewInject(R.id.ib_attachment)
    private ImageButton attachmentButton;
    /** 语音 切换文字输入 */
    @ViewInject(R.id.voice_text_switch_iv)
    private ImageButton voiceSwitchButton;
    /** 录音 */
    @ViewInject(R.id.btn_record_voice)
    private Button recordVoiceButton;
    /** 发送 */
    @ViewInject(R.id.btn_send)
    private Button sendButton;
    @ViewInject(R.id.send_edt)
    private EditText  sendEditText;

    private static final String TAG = "ChatBottomFragment";

    /** 表情面板的fragment */
    private ChatBottomEmoticonFragment emoticonFragment;
    /** 附件面板的fragment */
    private ChatBottomAttachmentFragment attachmentFragment;

    /** attachmentPanel 是否显示  true: 显示 */
    private boolean attachmentShowing = false;
    /** 当前聊天模式 */
    private int mode = MODE_TEXT;
    /** 回调  由外面传过来的 */
    private Callback2 callback = null;
    /** 是否为语音输入模式  false:文本模式。 true: 语音模式*/
    private boolean voiceMode = false;

    /**
     * Use this constructor: apart from toggleEmoticonMode, the relays call callback without a null
     * check, and it is also handed to the attachment grid.
     */
    public ChatBottomFragmentNew(Callback2 callback) {
        this.callback = callback;
    }

    public ChatBottomFragmentNew() {
    }

    /**
     * Reuses child fragments restored under the tags "attachment" and "emoticon" instead of adding
     * duplicates, and sets this instance's listeners on them again. Both go into the attachment
     * container: hiding the emoticon child leaves the grid as default content, and the container
     * starts GONE. The layout's buttons get their listeners after that.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Fragment fragment;
        fragment = getChildFragmentByTag("input");

        fragment = getChildFragmentByTag("attachment");
        if (fragment == null) {
            attachmentFragment = new ChatBottomAttachmentFragment(callback);
            attachmentFragment.setOnItemClickListener(itemClickListener);
            // 将新创建的碎片 给它添加到指定控件中去。其中第三个参数  是给它起个名字，然后通过getChildFragmentByTag("attachment")  能获取到它
            addChildFragment(attachmentFragment, R.id.chat_bottom_attachment_panle, "attachment");
        } else {
            attachmentFragment = (ChatBottomAttachmentFragment) fragment;
            attachmentFragment.setAttachmentListener(callback);
            attachmentFragment.setOnItemClickListener(itemClickListener);
        }

        // 加载emoticon
        fragment = getChildFragmentByTag("emoticon");
        if (fragment == null) {
            emoticonFragment = new ChatBottomEmoticonFragment(emoticonListener);
            addChildFragment(emoticonFragment, R.id.chat_bottom_attachment_panle, "emoticon");
        } else {
            emoticonFragment = (ChatBottomEmoticonFragment) fragment;
            emoticonFragment.setListener(emoticonListener);
        }
        //先隐藏表情面板
        hideChildFragment(emoticonFragment);
        // 隐藏 附件面板
        attachmentPanel.setVisibility(View.GONE);

        // Registers panelLayout with KPSwitch's keyboard tracking; each time the keyboard appears,
        // the smiley icon goes back to its normal drawable, since the emoticon panel is no longer
        // on show.
        KeyboardUtil.attach(getActivity(), panelLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                LogUtils.logVerbose(TAG, String.format("Keyboard is %s", showing ? "showing" : "hiding"));
                if (showing) {
                    emoticonButton.setBackgroundResource(R.drawable.chat_emoticon_normal);
                }
            }
        });

        emoticonButton.setOnClickListener(new View.OnClickListener() {
            // Opens the emoticon panel directly rather than through toggleEmoticonMode, so mode,
            // textMode and attachmentShowing stay as they were. KPSwitch's showPanel puts
            // panelLayout in place of the keyboard, the container is made visible, and the
            // emoticon child replaces the grid; the record button is hidden and focus leaves the
            // edit text.
            @Override
            public void onClick(View v) {
                cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showPanel(panelLayout);
                showAttachmentPanel();
                hideChildFragment(attachmentFragment);
                showFragment(emoticonFragment);
                recordVoiceButton.setVisibility(View.GONE);
                emoticonButton.setBackgroundResource(R.drawable.chat_emoticon_pressed);
                sendEditText.clearFocus();
            }
        });
        // 点击语音按钮
        voiceSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // voiceMode true returns to text input and shows the keyboard for the edit text.
                // false hides keyboard and panel and puts the hold-to-record button where the edit
                // text was. The smiley icon is reset in both cases and voiceMode flips.
                if (voiceMode) {
                    sendEditText.setVisibility(View.VISIBLE);
                    recordVoiceButton.setVisibility(View.GONE);
                    emoticonButton.setVisibility(View.VISIBLE);
                    emoticonButton.setBackgroundResource(R.drawable.chat_emoticon_normal);
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showKeyboard(panelLayout, sendEditText);
                    voiceMode = false;
                    voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_voice);

                } else {
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
                    sendEditText.setVisibility(View.GONE);
                    recordVoiceButton.setVisibility(View.VISIBLE);
                    emoticonButton.setVisibility(View.GONE);
                    emoticonButton.setBackgroundResource(R.drawable.chat_emoticon_normal);
                    voiceMode = true;
                    voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_text);
                }

                // Send shows only in text mode with text typed; otherwise plus is shown.
                boolean hasText = !voiceMode && sendEditText.length() > 0;
                // For example, with "hi" typed, switching to voice shows plus and hides send;
                // switching back shows send again, because the text is kept in the hidden edit
                // text.
                sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                attachmentButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
        });

        // 点击加号按钮
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            // Always ends in text mode with the grid in the container; it does not toggle like
            // onAttachmentClick and leaves mode and attachmentShowing unchanged. Coming from voice
            // mode, the edit text and smiley reappear and the edit text takes focus; otherwise
            // focus is cleared.
            @Override
            public void onClick(View v) {
                Log.d(TAG, "点击了加号按钮");
                // 显示附件面板
                cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showPanel(panelLayout);
                showAttachmentPanel();
                showFragment(attachmentFragment);
                hideChildFragment(emoticonFragment);

                if (voiceMode) {
                    sendEditText.setVisibility(View.VISIBLE);
                    recordVoiceButton.setVisibility(View.GONE);
                    emoticonButton.setVisibility(View.VISIBLE);
                    emoticonButton.setBackgroundResource(R.drawable.chat_emoticon_normal);
                    sendEditText.requestFocus();
                } else {

                    sendEditText.setVisibility(View.VISIBLE);
                    emoticonButton.setVisibility(View.VISIBLE);
                    emoticonButton.setBackgroundResource(R.drawable.chat_emoticon_normal);
                    sendEditText.clearFocus();
                }

                voiceMode = false;

            }
        });


        // 点击发送按钮
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes to callback.onSendText untrimmed, and the edit text is not cleared
                // here.
                inputListener.onSendClick(sendEditText.getText().toString());
            }
        });

        // 按住录音按钮：按下开始，移动，抬起结束
        recordVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Through inputListener, DOWN reaches callback.onInputFocus, MOVE passes raw
                // screen coordinates to callback.onVoiceMove, and UP or CANCEL hides the container
                // and calls callback.onVoiceCancel.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        inputListener.onVoiceStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        inputListener.onTouchMove(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        inputListener.onVoiceEnd();
                        break;
                }
                // false lets the Button handle the touch too; being clickable it takes the DOWN,
                // so the MOVE and UP of that gesture still reach this listener.
                return false;
            }
        });

        // 点击输入框
        sendEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendEditText.requestFocus();
                return false;
            }
        });

        // 综合处理发送按钮与加号按钮的隐藏及显示
        sendEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly one of send and plus is visible after any edit: send for non-empty text,
                // plus for empty; deleting the last character, for example, brings plus back.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    attachmentButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    attachmentButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }



    // ######################################public函数###############################

    /** 获取当前模式 */
    public int getMode() {
        return mode;
    }

    /**
     * Drops the two child fragments and the container view while the buttons and edit text stay
     * set; methods using the dropped fields, such as hideAttachmentPanel and toggleEmoticonMode,
     * must not run afterwards.
     */
    public void clearViews() {
        attachmentFragment = null;
        emoticonFragment = null;
        attachmentPanel = null;
    }



    // 隐藏附件面板
    public void hideAttachmentPanel() {
        // The emoticon child shares the container, so it disappears too. textMode is left alone,
        // and toggleEmoticonMode here does not resync it from mode. After that method opened the
        // emoticons (textMode false), this call followed by another toggle takes the closing
        // branch.
        attachmentPanel.setVisibility(View.GONE);
        attachmentShowing = false;
        mode = MODE_TEXT;
    }

    public void showEmoticonPanel() {
        showFragment(emoticonFragment);
    }


    /**
     * Relays to Callback2, several events under other names: onVoiceStart to onInputFocus,
     * onVoiceRelease to onVoiceEnd, onVoiceEnd to onVoiceCancel and onSendCancel to onInputClick.
     * The send button and the record button call into it from initData.
     */
    private ChatBottomInputFragment.ChatInputListener inputListener = new ChatBottomInputFragment.ChatInputListener() {
        @Override
        public void  onSendClick(String text) {
            callback.onSendText(text);
        }

        @Override
        public void onSendCancel() {
            callback.onInputClick();
        }

        @Override
        public void onSendLongClick(View v) {
            callback.onSendLongClick(v);
        }

        @Override
        public void onVoiceModeShown() {
            // Reports callback.onVoiceStart first. The container is then closed only while this
            // fragment's own voiceMode flag, set by the voice switch and cleared by the plus
            // button, is on.
            callback.onVoiceStart();
            // 当前是语音模式 附件面板变隐藏
            if (voiceMode) {
                hideAttachmentPanel();
            }
        }

        @Override
        public void onAttachmentClick() {
            //展示/隐藏attachment
            if (attachmentFragment.isVisible()) {
                // The grid is already in the container, so this toggles. From showing, the
                // container hides at once and mode is left as it is; from hidden, the show is
                // posted on panelHandler 100 ms later and mode is set before it runs.
                if (attachmentShowing) {
                    attachmentPanel.setVisibility(View.GONE);
                } else {
                    callback.onVoiceStart();
                    panelHandler.postDelayed(showAttachmentRunnable, 100);
                    LogUtils.logVerbose(TAG, "延迟显示附件面板");
                    mode = MODE_ATTACHMENT;
                }
                attachmentShowing = !attachmentShowing;

            } else {
                // Here the grid child is hidden, for example after the emoticon panel opened: the
                // grid replaces it and the container appears immediately. Voice mode is not left;
                // it is only announced with a toast.
                callback.onVoiceStart();
                attachmentShowing = true;
                hideChildFragment(emoticonFragment);
                LogUtils.logVerbose(TAG, "显示附件面板");
                mode = MODE_ATTACHMENT;
                showFragment(attachmentFragment);
                // 显示附件面板
                showAttachmentPanel();
                // 若目前是语音模式，给出提示
                if (voiceMode) {
                    LogUtils.logVerbose(TAG, "当前是语音输入模式 ... ");
                    ToastUtils.showShortMessage("语音输入模式");
                }
            }
        }

        @Override
        public void onVoiceStart() {
            callback.onInputFocus();
        }

        @Override
        public void onVoiceRelease() {
            // 语音按钮被点击抬起
            callback.onVoiceEnd();
        }

        @Override
        public void onVoiceEnd() {
            // 点击语音按钮切换到输入法模式
            hideAttachmentPanel();
            callback.onVoiceCancel();
        }

        @Override
        public void onTouchMove(float x, float y) {
            callback.onVoiceMove(x, y);
        }

        @Override
        public void onEmoticonClick() {
            // 点击 笑脸
            toggleEmoticonMode();
        }
    };

    private ChatBottomEmoticonFragment.EmoticonListener emoticonListener = new ChatBottomEmoticonFragment.EmoticonListener() {
        @Override
        public void onGifEmoticonClick(String category) {
            callback.onGifEmoticonClick(category);
        }

        @Override
        public void onSmileyEmoticonClick(int resId, CharSequence code) {
            EditText editText = sendEditText;
            if (editText == null || code == null)
                return;
            // A negative selection start means no cursor, so the code is appended. Otherwise it
            // replaces the span between the lower and higher selection ends; e.g. a selection from
            // 6 back to 2 replaces characters 2 to 6.
            int start = editText.getSelectionStart();
            int selEnd = editText.getSelectionEnd();
            if (start < 0) {
                editText.append(code);
            } else {
                editText.getText().replace(Math.min(start, selEnd),
                        Math.max(start, selEnd), code, 0, code.length());
            }
        }

        @Override
        public void onDeleteClick() {
            sendEditText.dispatchKeyEvent(new KeyEvent(
                    0, 0,
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL,
                    0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        }
    };

    /** 附件面板中 grid 的监听器 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row views carry their AttachmentViewHolder as tag; items with typeId 0 toggle the
            // emoticon panel, while other items and null tags are ignored here.
            AttachmentGridAdapter.AttachmentViewHolder viewHolder = (AttachmentGridAdapter.AttachmentViewHolder) view.getTag();
            if (viewHolder != null && viewHolder.typeId == 0) {
                //点击笑脸
                toggleEmoticonMode();
            }
        }
    };

    //当前是否为文本模式（初始化为是）
    boolean textMode = true;
    /**
     * Alternates on textMode alone. true opens the emoticon panel (mode MODE_EMOTICON, grid
     * hidden, keyboard dismissed) and sets it false; false closes the container, both children and
     * the soft input and sets it back to true. callback, when present, receives the value before
     * the flip. The smiley and plus buttons leave textMode untouched, so only earlier calls decide
     * the next direction.
     */
    private void toggleEmoticonMode() {
        // callback is null when the system recreated the fragment through the no-arg constructor.
        if (callback != null) {
            callback.onEmoticonBtnClick(textMode);
        }
        if (textMode) {
            textMode = false;
            LogUtils.logVerbose(TAG, "切换到表情模式");
            mode = MODE_EMOTICON;
            // 若emoji面板没有显示，则延迟显示
            if (!emoticonFragment.isVisible()) {
                handler.postDelayed(showEmoticonRunnable, 200);
            }
            // 显示附件面板
            attachmentShowing = true;
            showAttachmentPanel();
            // 切换到表情输入模式，则隐藏附件的fragment
            hideChildFragment(attachmentFragment);

            // 若输入法在显示则隐藏
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(attachmentPanel.getWindowToken(), 0);
            }

        } else {
            LogUtils.logVerbose(TAG, "切换到文字语音模式");
            mode = MODE_TEXT;
            textMode = true;
            if (emoticonFragment.isVisible()) {
                hideChildFragment(emoticonFragment);
            }
            attachmentShowing = false;
            // 切换到输入文字语音模式，隐藏附件(表情)面板
            hideAttachmentPanel();
            hideChildFragment(attachmentFragment);

            hideSoftInput();
        }
    }

    private void showAttachmentPanel() {
        if (attachmentPanel.getVisibility() == View.GONE) {
            attachmentPanel.setVisibility(View.VISIBLE);
        }
    }

    private Runnable showEmoticonRunnable = new Runnable() {
        @Override
        public void run() {
            showFragment(emoticonFragment);
        }
    };

    /**
     * new Handler() binds to the Looper of the thread creating the fragment, so the posted show
     * runs on that thread; cancelling it needs this instance.
     */
    private Handler panelHandler = new Handler();
    private Runnable showAttachmentRunnable = new Runnable() {
        @Override
        public void run() {
            attachmentPanel.setVisibility(View.VISIBLE);
            // 若当前为语音输入模式，给出提示
            if (voiceMode) {
               ToastUtils.showShortMessage("语音输入模式 mShowAttachmentViewRunnable");

            }
        }
    };

    /**
     * Declared separately from ChatBottomFragment's Callback2, so a host must subclass this one.
     * The five attachment-listener methods are empty defaults, and every abstract method must be
     * implemented.
     */
    public abstract static class Callback2 implements ChatBottomAttachmentFragment.AttachmentListener {

        /**
         * 发送文本
         */
        public abstract void onSendText(String text);

        public abstract void onVoiceStart();

        public abstract void onVoiceCancel();


        public abstract void onVoiceEnd();

        @Override
        public void onPhotoClick() {
        }

        @Override
        public void onPictureClick() {
        }

        @Override
        public void onVisitingCardClick() {
        }

        @Override
        public void onPositionClick() {
        }

        @Override
        public void onSmileyClick() {
        }

        /**
         * 触摸移动
         */
        public abstract void onVoiceMove(float curX, float curY);

        public abstract void onInputClick();

        public abstract void onInputFocus();

        public abstract void onGifEmoticonClick(String category);

        /**
         * Gets textMode from before toggleEmoticonMode flips it, so true means the emoticon panel
         * is about to open; the call is skipped while callback is null.
         */
        public abstract void onEmoticonBtnClick(boolean startRecord);

        public abstract void onSendLongClick(View sendBtn);
    }

}
