/*
 * Builds the chat screen's bottom bar from three child fragments: an input row in its own
 * container, plus an attachment grid and an emoticon panel that share one collapsible panel view.
 * Events from the children arrive through inputListener, emoticonListener and itemClickListener.
 * These update the shared mode, attachmentShowing and textMode fields, swap the two panel
 * children, show or hide the panel and relay to the outer Callback2. Some shows are deferred
 * through runnables posted on two Handlers, and clearViews cancels both before dropping its
 * references. initData must run before the public methods, most of which use the children without
 * null checks.
 */
package com.lansatro.hezuba.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.AttachmentGridAdapter;
import com.lansatro.hezuba.utils.LogUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The lint check is suppressed because of the extra constructor; when the system recreates the
 * fragment it calls the no-arg one, so callback stays null.
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_chat_bottom)
public class ChatBottomFragment extends BaseFragment {

    /** 文本消息聊天模式 */
    public static final int MODE_TEXT = 0;

    /** 表情输入聊天模式 */
    public static final int MODE_EMOTICON = 1;

    /** 附件面板聊天模式 */
    public static final int MODE_ATTACHMENT = 2;

    /** 附件面板 */
    @ViewInject(R.id.chat_bottom_attachment_panle)
    private View attachmentPanel;
    private static final String TAG = "ChatBottomFragment";

    private ChatBottomInputFragment inputFragment;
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

    /**
     * Use this constructor: the listener relays and toggleEmoticonMode call callback without a
     * null check.
     */
    public ChatBottomFragment(Callback2 callback) {
        this.callback = callback;
    }

    public ChatBottomFragment() {
    }

    /**
     * Each child is first looked up by tag, so a fragment restored with the activity is reused
     * instead of a second copy being added. The listeners are set again because they are fields of
     * this new instance. The grid and the emoticon panel go into the same container, so hiding the
     * emoticon panel leaves the grid as its default content, and the whole panel starts GONE.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // 加载输入框面板
        Fragment fragment;
        fragment = getChildFragmentByTag("input");
        if (fragment == null) {
            inputFragment = new ChatBottomInputFragment(inputListener);
            addChildFragment(inputFragment, R.id.chat_bottom_input_panle, "input");
        } else {
            inputFragment = (ChatBottomInputFragment) fragment;
            inputFragment.setListener(inputListener);
        }

        fragment = getChildFragmentByTag("attachment");
        if (fragment == null) {
            // On a recreated instance built with the no-arg constructor, this passes a null
            // callback to the grid.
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
    }

    // ######################################public函数###############################

    /** 获取当前模式 */
    public int getMode() {
        return mode;
    }

    /**
     * removeCallbacks only finds runnables posted on the same Handler, so each runnable is removed
     * from the one it was posted on. Afterwards the null-checked methods such as
     * disabledSendLongClick become no-ops, and the rest must not be called.
     */
    public void clearViews() {
        panelHandler.removeCallbacks(showAttachmentRunnable);
        handler.removeCallbacks(showEmoticonRunnable);
        attachmentFragment = null;
        inputFragment = null;
        emoticonFragment = null;
        attachmentPanel = null;
    }

    public void setInputEnabled(boolean enabled) {
        inputFragment.setClearOnSend(enabled);
    }

    public boolean isInputVisible() {
        return inputFragment.isClearOnSend();
    }

    public void resetInput() {
        inputFragment.resetSendButton();
    }

    public void clearInput() {
        inputFragment.showCancelButton();
    }

    public void setInputText(String text) {
        inputFragment.setTextAndMoveCursor(text);
    }

    public void setInputHint(String hint) {
        inputFragment.insertTextAtCursor(hint);
    }

    public String getInputText() {
        return inputFragment.getTrimmedText();
    }

    public EditText getEditText() {
        return inputFragment.getEditText();
    }

    private void resetPanels() {
        inputFragment.enableModeButtons();
        attachmentFragment.initViews();
    }

    /**
     *  关闭发送长按事件
     */
    public void disabledSendLongClick() {
        if (inputFragment != null) {
            inputFragment.disabledLongClick(true);
        }
    }

    /**
     *  允许发送长按事件
     */
    public void enabledSendLongClick() {
        if (inputFragment != null) {
            inputFragment.disabledLongClick(false);
        }
    }

    /***
     * 禁用 ModeButtons
     */
    public void showInputKeyboard() {
        if (inputFragment != null) {
            inputFragment.disableModeButtons();
        }
    }

    /** ModeButtons 变回可点状态*/
    public void hideInput() {
        if (inputFragment != null) {
            inputFragment.enableModeButtons();
        }
    }

    // 隐藏附件面板
    public void hideAttachmentPanel() {
        // The emoticon panel lives in the same container, so it disappears too; textMode is not
        // reset here, which is why toggleEmoticonMode resyncs it from mode.
        attachmentPanel.setVisibility(View.GONE);
        attachmentShowing = false;
        mode = MODE_TEXT;
    }

    public void showEmoticonPanel() {
        hideChildFragment(emoticonFragment);
    }


    /**
     * Relays input-row events to Callback2, several under other names: onVoiceStart to
     * onInputFocus, onVoiceRelease to onVoiceEnd, onVoiceEnd to onVoiceCancel and onSendCancel to
     * onInputClick.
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
            callback.onVoiceStart();
            // 当显示语音按钮 附件面板变隐藏
            if (inputFragment.isVoiceMode()) {
                hideAttachmentPanel();
            }
        }

        @Override
        public void onAttachmentClick() {
            //展示/隐藏attachment
            if (attachmentFragment.isVisible()) {
                // The grid is already in the panel, so the button toggles. From showing, a pending
                // delayed show is cancelled and the panel hides at once; from hidden, the show is
                // posted 100 ms later and mode is set before it runs.
                if (attachmentShowing) {
                    panelHandler.removeCallbacks(showAttachmentRunnable);
                    attachmentPanel.setVisibility(View.GONE);
                    mode = MODE_TEXT;
                } else {
                    callback.onVoiceStart();
                    panelHandler.postDelayed(showAttachmentRunnable, 100);
                    LogUtils.logVerbose(TAG, "延迟显示附件面板");
                    mode = MODE_ATTACHMENT;
                    }
                attachmentShowing = !attachmentShowing;

            } else {
                // Here the grid child is hidden, for example after the emoticon panel was opened.
                // The grid replaces it, the panel appears immediately, and voice mode is left
                // right away rather than in the runnable.
                callback.onVoiceStart();
                attachmentShowing = true;
                hideChildFragment(emoticonFragment);
                LogUtils.logVerbose(TAG, "显示附件面板");
                mode = MODE_ATTACHMENT;
                showFragment(attachmentFragment);
                // 显示附件面板
                showPanel();
                //若目前是语音模式，切换到输入框模式
                if (inputFragment.isVoiceMode()) {
                    inputFragment.setMode(0);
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
            // Inserts the code at the cursor, replacing any selection. min and max cover a
            // selection made backwards, e.g. start 7 and end 3 replace characters 3 to 7; a
            // negative start means there is no cursor, so the code is appended.
            EditText editText = inputFragment.getEditText();
            if (editText == null || code == null)
                return;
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
            // A single ACTION_DOWN of DEL, flagged as soft-keyboard input, makes the EditText
            // delete as backspace would.
            inputFragment.getEditText().dispatchKeyEvent(new KeyEvent(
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
            // Row views carry their AttachmentViewHolder as tag; only typeId 0 is handled here, by
            // toggling the emoticon panel, and a null tag is ignored.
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
     * textMode true means this call opens the emoticon panel, false that it closes it. It is
     * forced to true whenever mode is not MODE_EMOTICON, because hideAttachmentPanel and
     * onAttachmentClick change mode without touching textMode. For example, after an open
     * (textMode false, mode MODE_EMOTICON) and a hideAttachmentPanel (mode MODE_TEXT), the next
     * call opens again instead of closing. callback receives the value before the flip.
     */
    private void toggleEmoticonMode() {
        if (mode != MODE_EMOTICON) {
            textMode = true;
        }
        callback.onEmoticonBtnClick(textMode);
        if (textMode) {
            textMode = false;
            LogUtils.logVerbose(TAG, "切换到表情模式");
            mode = MODE_EMOTICON;
            // 若emoji面板没有显示，则延迟显示
            if (!emoticonFragment.isVisible()) {
                // Posted on the inherited handler, the one clearViews cancels it on; skipped if
                // the emoticon child is already visible.
                handler.postDelayed(showEmoticonRunnable, 200);
            }
            // 显示附件面板
            attachmentShowing = true;
            showPanel();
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

    private void showPanel() {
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
     * new Handler() binds to the Looper of the thread that creates the fragment, so the runnable
     * runs there, and it must be removed through this same instance.
     */
    private Handler panelHandler = new Handler();
    private Runnable showAttachmentRunnable = new Runnable() {
        @Override
        public void run() {
            attachmentPanel.setVisibility(View.VISIBLE);
            // 若当前为语音输入模式，切换到输入模式
            if (inputFragment.isVoiceMode()) {
                inputFragment.setMode(0);
            }
        }
    };

    /**
     * Hosts subclass this. The five attachment-listener methods have empty bodies, so only those
     * of interest need overriding, while every abstract method must be implemented.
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
         * Receives textMode as it was before toggleEmoticonMode flips it, so true means the
         * emoticon panel is about to open.
         */
        public abstract void onEmoticonBtnClick(boolean startRecord);

        public abstract void onSendLongClick(View sendBtn);
    }

}
