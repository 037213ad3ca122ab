/*
 * Bottom chat input bar that switches between a text panel and a voice panel and forwards user
 * actions to a ChatInputListener supplied through a constructor or setListener. initData must run
 * after view injection: it binds the touch, click and text listeners, enables the mode buttons,
 * caches the text size for emoticon spans and sizes the right-hand button. The text watcher sets
 * sendAction from whether the box has text, and onClick reads it to choose between sending and
 * attachments; sendMode, set by resetSendButton and showCancelButton, turns a send click into
 * onSendCancel. Text insertion methods store pendingText and post a runnable to the EditText,
 * which applies it and switches to text mode.
 */
package com.lansatro.hezuba.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.SingleConversationActivity;
import com.lansatro.hezuba.utils.ActivityUtils;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.EmoticonUtil;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 类功能:底部的聊天输入框
 */
@ContentView(R.layout.fragment_chat_bottom_input2)
@SuppressLint("ValidFragment")
public class ChatBottomInputFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created with the looper of the thread that builds the fragment; voiceTouchListener posts
     * recordRunnable on it and removes it, so a release before the delay cancels the start of
     * recording.
     */
    private Handler handler = new Handler();
    /** 输入框文字大小，单位为 px */
    private int textSize = 0;

    /**
     * setMode clamps any requested mode into the range MODE_TEXT to MODE_VOICE.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_VOICE = 1;
    /**
     * The two-argument constructor stores its value unclamped and without switching panels; only
     * setMode changes the visible panel.
     */
    private int mode = MODE_TEXT;
    /**
     * 0 makes a send click send the text and 1 makes it call onSendCancel; resetSendButton and
     * showCancelButton set it, and any other value makes a send click do nothing.
     */
    private int sendMode = 0;
    private boolean longClickAllowed = true;
    /** 是否在点击“发送”按钮发送之后清除输入框内容 */
    private boolean clearOnSend = true;

    /**
     * The two values of sendAction; afterTextChanged picks ACTION_SEND when the box has text and
     * ACTION_ADD when it is empty.
     */
    private static final int ACTION_SEND = 0x01;
    private static final int ACTION_ADD = 0x02;

    /**
     * May be null; each callback call in this class checks for null first, so events are dropped
     * when no listener is set.
     */
    private ChatInputListener listener;
    private EmoticonUtil keyboardHelper;

    /** “发送”按钮及附件按钮的状态，默认为附件按钮，因为当没有输入文字时，显示的是附件按钮 */
    private int sendAction = ACTION_ADD;


    /** "发送"或者"附件"按钮的底部边距，单位dp */
    private float bottomMargin = 5f;

    @ViewInject(R.id.chat_bottom_input_edittext)
    private EditText editText;
    @ViewInject(R.id.chat_bottom_input_text_mode_panel)
    private LinearLayout textModePanel;
    @ViewInject(R.id.chat_bottom_input_voice_mode_panel)
    private RelativeLayout voiceModePanel;
    @ViewInject(R.id.iv_chat_emoticon)
    private ImageView emoticonButton;
    @ViewInject(R.id.chat_bottom_input_text_mode)
    private ImageButton textModeButton;
    @ViewInject(R.id.chat_bottom_input_voice_mode)
    private ImageButton voiceModeButton;
    @ViewInject(R.id.chat_bottom_input_voice_attachment)
    private ImageButton voiceAttachmentButton;
    @ViewInject(R.id.chat_bottom_input_voice_controller)
    private Button voiceControllerButton;
    @ViewInject(R.id.chat_bottom_input_send)
    private Button sendButton;

    private static final int STATE_IDLE = 0x000;
    private static final int STATE_ACTIVE = 0x001;

    /**
     * Hand-off between insertTextAtCursor or setTextAndMoveCursor and the runnable they post; a
     * second call before the first runnable runs overwrites it, so the runnable uses the latest
     * text.
     */
    private String pendingText;

    /**
     * Callbacks to the host: send, cancel and long press come from the send button, voice start,
     * end and move from the record button, and release from touches on the edit text.
     */
    public interface ChatInputListener {
        void onSendClick(String text);
        void onAttachmentClick();
        void onVoiceStart();
        void onVoiceEnd();
        void onSendCancel();
        void onSendLongClick(View view);
        void onTouchMove(float rawX, float rawY);
        void onVoiceModeShown();
        void onVoiceRelease();
        void onEmoticonClick();
    }

    private static final String TAG = "ChatBottomInputFragment";

    /**
     * Leaves listener null until setListener is called, and mode stays MODE_TEXT.
     */
    public ChatBottomInputFragment(){}

    public ChatBottomInputFragment(int initialMode , ChatInputListener inputListener){
        this.mode = initialMode;
        this.listener = inputListener;
    }

    public ChatBottomInputFragment(ChatInputListener inputListener){

        this.listener = inputListener;
    }

    /**
     * 类功能:设置事件监听器
     */
    public void setListener(ChatInputListener listener){
        this.listener = listener;
    }

    /**
     * 类功能:是否在点击“发送”按钮后，清空输入框的文字
     */
    public void setClearOnSend(boolean clear){
        clearOnSend = clear;
    }

    public boolean isClearOnSend(){
        return clearOnSend;
    }



    /**
     * The order matters: bindListeners hides the voice panel and attaches listeners before the
     * button states and sizes are set.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        bindListeners();
        enableModeButtons();

        // These two converted values are only written to the log.
        int voicePanelWidth = DensityUtil.px2dp(getActivity(), 113);
        int voicePanelHeight = DensityUtil.px2dp(getActivity(), 94);
        keyboardHelper = EmoticonUtil.getInstance(getActivity());
        LogUtils.logVerbose(TAG, "width:" + voicePanelWidth + ",height:" + voicePanelHeight);
        // Cached in px for createEmoticonSpan, so emoticons inserted after this call are sized to
        // the text.
        textSize = (int) editText.getTextSize();
        //重置send button到初始状态
        int size = DensityUtil.dp2px(context, 28);
        int height = DensityUtil.dp2px(context, 28);
        // Starts the button at 28 by 28 dp, bottom-aligned with bottomMargin dp below it, the same
        // layout afterTextChanged uses for the initial ACTION_ADD state.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, height);
        params.setMargins(0, 0, 0, DensityUtil.dp2px(context, bottomMargin));
        params.gravity = Gravity.BOTTOM;
        sendButton.setLayoutParams(params);
    }

    /**
     * 类功能:设置输入框模式
     */
    public void setMode(int newMode) {
        //修正溢出
        if(newMode > MODE_VOICE) newMode = MODE_VOICE;
        if(newMode < MODE_TEXT) newMode = MODE_TEXT;
        // After clamping, setMode(5) stores MODE_VOICE and setMode(-2) stores MODE_TEXT.
        mode = newMode;
        if (mode == MODE_TEXT){
            textModePanel.setVisibility(View.VISIBLE);
            voiceModePanel.setVisibility(View.GONE);
        } else if (mode == MODE_VOICE) {
            textModePanel.setVisibility(View.GONE);
            voiceModePanel.setVisibility(View.VISIBLE);
            // Fires every time voice mode is set, even when the bar is already in voice mode.
            if (listener != null) listener.onVoiceModeShown();
        }
    }

    /**
     * 类功能:判断当前是否为语音模式
     */
    public boolean isVoiceMode(){
        return mode == MODE_VOICE;
    }


    private void initActivity() {
        // Casts the host to SingleConversationActivity, so a different host activity makes this
        // throw ClassCastException.
        SingleConversationActivity activity = (SingleConversationActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Text to voice: the soft keyboard is hidden before the text panel is replaced.
            case R.id.chat_bottom_input_text_mode: {
                //文字->语音
                KeyboardUtils.hideSoftInput(getActivity());
                setMode(MODE_VOICE);
            }
            break;
            case R.id.iv_chat_emoticon: {
                if (null != listener) {
                    listener.onEmoticonClick();
                    initActivity();
                }
            }
            break;
            // Voice to text: after the panel switch, focus and a visible cursor return to the edit
            // text.
            case R.id.chat_bottom_input_voice_mode: {
                //语音->文字
                setMode(MODE_TEXT);
                hideSoftInput();
                editText.requestFocus();
                editText.setCursorVisible(true);
            }
            break;
            case R.id.chat_bottom_input_voice_attachment: {     //"附件"按钮
                LogUtils.logVerbose(TAG,"语音模式点击加号");
                if (listener != null){
                    listener.onAttachmentClick();
                    initActivity();
                }
            }
            break;
            case R.id.chat_bottom_input_send: {
                //判断"发送"或"附件"
                if (sendAction == ACTION_SEND) {                //发送
                    if (listener != null) {
                        if (sendMode == 0) {
                            // Text that is only whitespace shows a toast and sends nothing;
                            // otherwise the untrimmed text is passed, so "  hi " is sent as "  hi
                            // ".
                            if (editText.getText().toString().trim().length() > 0) {
                                listener.onSendClick(editText.getText().toString());
                                if (clearOnSend) {
                                    // Clearing fires afterTextChanged with empty text, which turns
                                    // the button back into the attachment button.
                                    editText.setText("");
                                }
                            } else {
                                ToastUtils.showShort(R.string.chat_enter_the_content_please);
                            }
                        } else if (sendMode == 1) {
                            listener.onSendCancel();
                        }
                    }
                } else {        //发送附件
                    if (listener != null){
                        listener.onAttachmentClick();
                        initActivity();
                    }
                }

            }
            break;
        }
    }

    /**
     * 类功能:在文本输入框中插入 emoticon , resId 为 drawable 的 id ， label 为该字符串在文本框中的表示方法
     */
    public void insertEmoticon(int resId, String label) {
        // The span covers the whole label, so the box's text still holds the label while the image
        // is drawn. It goes at the selection end, so a selected range is kept and the emoticon
        // follows it. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image.
        ImageSpan span = createEmoticonSpan(resId);
        SpannableStringBuilder emoticonText = new SpannableStringBuilder(label);
        emoticonText.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.getText().insert(editText.getSelectionEnd(), emoticonText);
    }

    /**
     * 类功能:取得输入框对象
     */
    public EditText getEditText(){
        return editText;
    }

    public void onTextEntered(String output) {}

    /**
     * 类功能:重置发送按钮
     */
    public void resetSendButton() {
        // Only sendMode and the background change; sendAction still follows the text, so an empty
        // box still routes clicks to attachments.
        sendMode = 0;
        sendButton.setBackgroundResource(R.drawable.selector_chat_send);
    }

    /**
     * 类功能:显示“取消”按钮
     */
    public void showCancelButton() {
        // While sendMode is 1, a send click with text calls onSendCancel. Typing later resets the
        // background to the send selector but leaves sendMode at 1 until resetSendButton runs.
        sendMode = 1;
        sendButton.setBackgroundResource(R.drawable.selector_cancel_clicked);
    }

    /**
     * 类功能:禁用或启用长按事件
     */
    public void disabledLongClick(boolean disable) {
        // Every disable call clears longClickAllowed and detaches the listener. Passing false
        // always attaches sendLongClickListener.
        if (disable) {
            longClickAllowed = false;
            sendButton.setOnLongClickListener(null);
        } else {
            sendButton.setOnLongClickListener(sendLongClickListener);
        }
    }


    /**
     * 类功能:禁用模式切换按钮
     */
    public void disableModeButtons() {
        // The emoticon and send buttons are left enabled.
        textModeButton.setEnabled(false);
        voiceModeButton.setEnabled(false);
        voiceAttachmentButton.setEnabled(false);
    }

    /**
     * 类功能:启用模式切换按钮
     */
    public void enableModeButtons(){
        // Also called from initData, so the buttons start enabled.
        textModeButton.setEnabled(true);
        voiceModeButton.setEnabled(true);
        voiceAttachmentButton.setEnabled(true);
    }

    /**
     * 类功能:在输入框中删除用户所输入的字符，可以指定删除多少个字符，默认为1
     */
    public void deleteText(int len) {
        // A selection is deleted whole whatever len is, so selection 2..5 removes 3 characters.
        // With a caret at 4, len 2 deletes 2..4, and len 0 or below deletes one character. A caret
        // at 0 deletes nothing.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (end != start) {                             //如果有选中的文字，删除之
            editText.getText().delete(start, end);
        } else {
            if (start > 0){
                if(len>0){                              //删除指定数目的字符
                    editText.getText().delete(start - len, start);
                }else{                                  //删除1个字符
                    editText.getText().delete(start - 1, start);
                }
            }
        }
    }

    /**
     * 类功能:取得当前光标前的所有文字
     */
    public CharSequence getTextBeforeCursor() {
        CharSequence text = editText.getText();
        // Uses the selection end, so a selected range is included: "hello" with the caret at 3
        // gives "hel".
        return text.subSequence(0, editText.getSelectionEnd());
    }

    /**
     * 类功能:把光标从当前位置后移所给字符串的长度，并切换到文字模式
     */
    public void insertTextAtCursor(String text) {
        // Replaces the selection, or inserts at the caret, on a later pass of the EditText's
        // message queue via insertRunnable, so reading the text right after this call still gives
        // the old contents.
        pendingText = text;
        editText.post(insertRunnable);
    }

    /**
     * 类功能:把光标移到所给字符串长度的位置，并切换到文字模式
     */
    public void setTextAndMoveCursor(String text) {
        // Replaces the whole content on a later pass of the EditText's message queue via
        // selectEndRunnable.
        pendingText = text;
        editText.post(selectEndRunnable);
    }

    /**
     * 类功能:取得文本输入框中的文字，前后空白去除后
     */
    public String getTrimmedText() {
        // Returns "" while editText is still unset.
        return editText == null ? "" : editText.getText().toString().trim();
    }


    /**
     * 类功能:绑定各按钮及输入框的监听器
     */
    private void bindListeners() {
        // Starts in the text layout whatever mode holds, since only setMode shows the voice panel.
        voiceModePanel.setVisibility(View.GONE);
        textModeButton.setOnClickListener(this);
        voiceModeButton.setOnClickListener(this);
        voiceAttachmentButton.setOnClickListener(this);                 //语音模式中附件按钮
        sendButton.setOnClickListener(this);                            //发送或附加按钮，文字模式中
        emoticonButton.setOnClickListener(this);                        //表情按钮，文字模式中
        voiceControllerButton.setOnTouchListener(voiceTouchListener);   //录音
        editText.setOnTouchListener(editTouchListener);                 //文字输入触摸监听
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Returns false, so the button's own touch handling still runs.
     */
    private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event){
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:
                    //通知父Activity有触摸事件
                    if (listener != null) listener.onTouchMove(event.getRawX(),event.getRawY());
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Recording starts only after a 300 ms hold; a release or cancel sooner
                    // removes the runnable, but onVoiceEnd is still reported.
                    handler.postDelayed(recordRunnable,300);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    handler.removeCallbacks(recordRunnable);
                    if (listener != null) listener.onVoiceEnd();
                }
                break;
            }
            return false;
        }
    };


    /**
     * 类功能:录音线程
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // The alive check keeps the delayed callback from starting recording after the host
            // activity is gone.
            if (listener != null && ActivityUtils.isActivityAlive(getActivity()))
                listener.onVoiceStart();
        }
    };


    /**
     * On release or cancel, reports onVoiceRelease and shows the cursor; returning false lets the
     * EditText still place the caret and open the keyboard.
     */
    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (listener != null) listener.onVoiceRelease();
                    editText.setCursorVisible(true);
                    break;
            }
            return false;
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.logVerbose(TAG,"afterTextChanged:" + s);
            if (s.toString().equals("666")) {
            }
            //按钮变
            if (s.length() > 0) {
                //此时为输入或发送
                sendButton.setVisibility(View.VISIBLE);
                // The box has text, so the button becomes a labelled send button with white text.
                sendAction = ACTION_SEND;
                sendButton.setBackgroundResource(R.drawable.selector_chat_send);
                sendButton.setText(R.string.chat_send);
                sendButton.setTextColor(getResources().getColor(R.color.color_white));

                //发送按钮时，高度变窄
                int size = DensityUtil.dp2px(context, 35.33f);
                int height = DensityUtil.dp2px(context, 24F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, height);
                params.setMargins(0, 0, 0, DensityUtil.dp2px(context, bottomMargin));   //设置按钮的底部边距
                params.gravity = Gravity.BOTTOM;
                sendButton.setLayoutParams(params);
            } else {
                //此时为附件
                sendAction = ACTION_ADD;

                // The label is removed and its color made transparent, so only the attachment
                // drawable shows.
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setBackgroundResource(R.drawable.selector_chat_add_attachment);
                sendButton.setText(null);
                sendButton.setTextColor(Color.TRANSPARENT);

                //附件按钮的高度较宽，全一数值好了
                int size = DensityUtil.dp2px(context, 28);
                int height = DensityUtil.dp2px(context, 28);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, height);
                params.setMargins(0, 0, 0, DensityUtil.dp2px(context, bottomMargin));   //设置按钮的底部边距
                params.gravity = Gravity.BOTTOM;
                sendButton.setLayoutParams(params);
            }

        }
    };

    private View.OnLongClickListener sendLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onSendLongClick(v);

            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * 类功能:把光标移到 pendingText 长度的位置，并切换到文字模式
     */
    private Runnable selectEndRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets pendingText as the content and places the cursor at an offset equal to its
            // length. For example, "hello" puts it at 5.
            editText.setText(pendingText);
            editText.setSelection(pendingText.length());
            // Switching to text mode comes after the text is set, so the panel shown already holds
            // it.
            setMode(MODE_TEXT);
        }
    };

    /**
     * 类功能:把光标后移 pendingText 的长度，并切换到文字模式
     */
    private Runnable insertRunnable = new Runnable(){
        @Override
        public void run() {
            // A caret keeps all text on both sides of it; a selection drops the text between start
            // and end. For example, "hello" with selection 1..3 and pendingText "XY" becomes
            // "hXYlo" with the cursor at 3.
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            String content = editText.getText().toString();
            String before, after;
            if (start == end) {
                before = content.substring(0, start);
                after = content.substring(start);
            } else {
                before = content.substring(0, start);
                after = content.substring(end);
            }

            // pendingText replaces the selection and the cursor goes after it. For example,
            // cursor 3 with pendingText "abc" gives 6.
            editText.setText(before + pendingText + after);
            int next = start + pendingText.length();
            editText.setSelection(next);
            setMode(MODE_TEXT);
        }
    };

    //根据表情 id 创建 ImageSpan 对象
    private ImageSpan createEmoticonSpan(int id) {
        Drawable drawable = getActivity().getResources().getDrawable(id);
        // textSize is in px and is used directly. For example, a 42 px text size yields 41 px.
        int size = textSize - 1;
        drawable.setBounds(0, 0, size, size);
        // ALIGN_BOTTOM lines the image up with the bottom of the line rather than the text
        // baseline.
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * 类功能:关闭输入法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard through the edit text's window token, so a keyboard opened for
        // this box is closed when the fragment is destroyed.
        if (editText != null) {
            LogUtils.logVerbose(TAG,"关闭输入法");
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


}
