/*
 * Runs the bottom input bar of a chat screen and leaves data loading, sending, voice recording and
 * attachment actions to subclasses through abstract hooks. Four flags track voice mode, which
 * panel is open (emoticon or attachment) and whether the soft keyboard is showing. The click
 * handlers switch between keyboard and panel through KPSwitchConflictUtil and keep the button
 * icons and visibility in step with those flags. init adds both panel fragments to one container
 * and wires every listener before calling loadData. The send button takes the attachment button's
 * place whenever the input field holds text, and pull-to-refresh works only while the list's top
 * item is visible.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.fragment.ChatBottomAttachmentFragment;
import com.lansatro.hezuba.ui.fragment.ChatBottomEmoticonFragment;
import com.lansatro.hezuba.utils.ActivityUtils;
import com.lansatro.hezuba.utils.LogUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_single_conversation_new)
public abstract class ConversationUiActivity extends BaseActivity {
	private static final String logTag = ConversationUiActivity.class.getSimpleName();
	
	@ViewInject(R.id.panel_root)
    private KPSwitchPanelLinearLayout panelRoot; // 整个Panner框架布局

	@ViewInject(R.id.iv_emoticon)
    private ImageButton emoticonButton; // 显示表情Fragment的Button

	@ViewInject(R.id.ib_attachment)
    private ImageButton attachmentButton; // 附加属性Button

    @ViewInject(R.id.voice_text_switch_iv)
    private ImageButton voiceSwitchButton; // 声音模式

    @ViewInject(R.id.btn_record_voice)
    private Button recordVoiceButton; // 语音记录按钮
    
	@ViewInject(R.id.btn_send)
    private Button sendButton; // 发送消息按钮

    @ViewInject(R.id.send_edt)
    private EditText sendEditText; // 消息输入框


	private ChatBottomEmoticonFragment emoticonFragment;
    private ChatBottomAttachmentFragment attachmentFragment;

    @ViewInject(R.id.toolbar)
	protected Toolbar toolbar;
	
	@ViewInject(R.id.warning_layout)
	protected View loginProgress;
	
	@ViewInject(R.id.tv_login_tips)
	protected TextView errorText;

	@ViewInject(R.id.progressbar)
	protected ProgressBar progressBar;

	@ViewInject(R.id.list_view)
	protected ListView messageList;

	@ViewInject(R.id.swipe_layout)
	protected SwipeRefreshLayout refreshLayout;

	/**
	 * Set by scrollListener only when scrolling settles to idle; protected so subclasses can read
	 * the last settled list position.
	 */
	protected int scrolledX;
	
	protected int scrolledY;
	
	protected int firstVisiblePosition;

	/**
	 * Only the click handlers and the input field's touch listener change these three flags. keyboardVisible is written only by the
	 * keyboard listener and stays false until its first callback.
	 */
	private boolean voiceMode = false; // 是否显示语音录入按钮

    private boolean emoticonPanelOpen = false; // 表情面板是否打开

    private boolean attachmentPanelOpen = false; // 附加属性面板是否打开

    private boolean keyboardVisible = false;	// 软键盘是否打开
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 当不滚动时
				// 获取当前位置
				scrolledX = messageList.getScrollX();
				scrolledY = messageList.getScrollY();
				firstVisiblePosition = messageList.getFirstVisiblePosition();
			}
			// Logged on every state change, so during a fling these print the values saved at the
			// previous idle state, not the current ones.
			LogUtils.e(logTag, "scrolledX:" + scrolledX + ",scrolledY:" + scrolledY);
			LogUtils.e(logTag, "first visible position:" + firstVisiblePosition);
		}
		/*
		* firstVisibleItem:当前第一个可见的item的位置
		* visibleItemCount:当前可见的item个数
		* totalItemCount:item的总数
		*/
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// A downward swipe in mid-list should scroll the list rather than refresh, so refresh
			// stays enabled only with item 0 at the top; with item 5 at the top it is disabled.
			if (firstVisibleItem == 0) {
				refreshLayout.setEnabled(true);
			} else {
				refreshLayout.setEnabled(false);
			}
		}
	};
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// Both fragments go into the same container R.id.panel_id, so the click handlers choose
		// the visible one by hiding one and showing the other.
		attachmentFragment = new ChatBottomAttachmentFragment(attachmentListener);
        addFragment(R.id.panel_id, attachmentFragment);
        
        emoticonFragment = new ChatBottomEmoticonFragment(emoticonListener);
        addFragment(R.id.panel_id, emoticonFragment);

        setupKeyboardListener();

        sendEditText.addTextChangedListener(inputWatcher);
        sendEditText.setOnTouchListener(editTouchListener);
        
        recordVoiceButton.setOnTouchListener(voiceTouchListener);
        messageList.setOnScrollListener(scrollListener);
        
        // Runs after all listeners are attached; the login tip is hidden right after it, so a tip
        // that loadData shows synchronously is hidden again.
        loadData(savedInstanceState);
        
		// 假如数据加载回来没有登录，这显示一条提示信息，需要自行处理
		setLoginTipsVisible(false);

		LogUtils.e(logTag, logTag + " onCreate");
	}


	/**
	 * 加载数据，否则界面一片空白
	 */
	protected abstract void loadData(Bundle savedInstanceState);

	/**
	 * 显示或隐藏聊天服务器的登录提示
	 */
	protected void setLoginTipsVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the tip takes no layout space while hidden.
		loginProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	/**
	 * send a text message, needs to handle
	 * @param content text message to be sent
	 */
	protected abstract void sendMessage(String content);


	/**
	 * send text message
	 */
	@Event(R.id.btn_send)
	private void sendClick(View view) {
		// The text goes out as typed, spaces included. Clearing it afterwards fires
		// afterTextChanged with length 0, which puts the attachment button back in place of the
		// send button.
		sendMessage(sendEditText.getText().toString());
		sendEditText.requestFocus();
		sendEditText.setCursorVisible(true);
		sendEditText.setText(null);
	}
	
	// 显示或隐藏图标按钮页
	@Event(R.id.ib_attachment)
	private void attachmentClick(View view) {
		// Closing: the emoticon fragment is hidden at once, but the attachment fragment only 500
		// ms later, so the panel keeps its content while the keyboard takes its place.
		if (attachmentPanelOpen == true) {  // 隐藏
			attachmentPanelOpen = false;
			
			hideFragment(emoticonFragment);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Re-checked because a click within the 500 ms may have reopened the panel;
					// hiding it then would leave the open panel empty.
					if (attachmentPanelOpen == false) {
						hideFragment(attachmentFragment);
					}
				}
			}, 500);
			KPSwitchConflictUtil.showKeyboard(panelRoot, sendEditText);
			
			sendEditText.requestFocus();
	        sendEditText.setCursorVisible(true);
		} else { // 显示
			attachmentPanelOpen = true;	
			
			hideFragment(emoticonFragment);
			showFragment(attachmentFragment);
			KPSwitchConflictUtil.showPanel(panelRoot);
			
			// Focus and cursor are dropped so the field does not look active while the panel
			// covers the keyboard area.
			sendEditText.clearFocus();
	        sendEditText.setCursorVisible(false);
		}
		
		// Both branches leave the bar in text mode with the emoticon icon in its normal state and
		// emoticonPanelOpen cleared, because the attachment panel either replaced or hid the
		// emoticon one.
		emoticonButton.setImageResource(R.drawable.chat_emoticon_normal);
		sendEditText.setVisibility(View.VISIBLE);
		recordVoiceButton.setVisibility(View.GONE);
		emoticonButton.setVisibility(View.VISIBLE);
		voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_voice);
		voiceMode = false;
        
		emoticonPanelOpen = false;
	}


	// 只显示表情
	@Event(R.id.iv_emoticon)
	private void emoticonClick(View view) {
        // Three cases. With the keyboard up, the panel always replaces it, even if
        // emoticonPanelOpen is already true (for example after the field was tapped). With the
        // keyboard down and the panel open, the panel closes and the keyboard returns. With both
        // down, the panel opens.
        if (keyboardVisible == true) {  // 软键盘显示状态
        	emoticonPanelOpen = true;

        	hideFragment(attachmentFragment);
			showFragment(emoticonFragment);
			KPSwitchConflictUtil.showPanel(panelRoot);
		
			emoticonButton.setImageResource(R.drawable.chat_emoticon_pressed);
            
            LogUtils.log(logTag, "从键盘打开状态，切换到键盘关闭状态且表情面板打开");
        } else { // 软键盘隐藏状态
	        if (emoticonPanelOpen == true) {  // 隐藏
	        	emoticonPanelOpen = false;
	        	
		        hideFragment(attachmentFragment);
			    // Same delayed hide as in attachmentClick: the emoticon fragment stays visible for
			    // 500 ms and is hidden only if no later click reopened it.
			    handler.postDelayed(new Runnable() {
				    @Override
				    public void run() {
					    if (emoticonPanelOpen == false) {
						    hideFragment(emoticonFragment);
					    }
				    }
			    }, 500);
	
			    KPSwitchConflictUtil.showKeyboard(panelRoot, sendEditText);
			    
			    
			    emoticonButton.setImageResource(R.drawable.selector_chat_emoticon);
		        
			    LogUtils.log(logTag, "表情面板已经打开，此时点击表情按钮关闭表情面板");
	        } else { // 显示
	        	emoticonPanelOpen = true;

	        	hideFragment(attachmentFragment);
				showFragment(emoticonFragment);
		        KPSwitchConflictUtil.showPanel(panelRoot);
			    
		        emoticonButton.setImageResource(R.drawable.chat_emoticon_pressed);

			    LogUtils.log(logTag, "表情面板没有打开，此时点击表情按钮打开表情面板");
		           
	        }
        }
        
        // Cleared in every branch because the attachment fragment is always hidden above, and both
        // fragments share one container.
        attachmentPanelOpen = false;
        sendEditText.setVisibility(View.VISIBLE);
        recordVoiceButton.setVisibility(View.GONE);
		
		// The field keeps focus and a visible cursor even while the panel is open, so emoticons
		// inserted by emoticonListener land at the current selection.
		sendEditText.requestFocus();
        sendEditText.setCursorVisible(true);
	}
	
	
	@Event(R.id.voice_text_switch_iv)
	private void voiceSwitchClick(View view) {
		// Back to text mode: the input field and emoticon button return and the keyboard is
		// brought up on the field.
		if (voiceMode == true) { // 显示文本输入
			voiceMode = false;

			sendEditText.setVisibility(View.VISIBLE);
			emoticonButton.setVisibility(View.VISIBLE);
			recordVoiceButton.setVisibility(View.GONE);
			voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_voice);

			KPSwitchConflictUtil.showKeyboard(panelRoot, sendEditText);

			sendEditText.requestFocus();
	        sendEditText.setCursorVisible(true);
		} else { // 显示语音
			// Focus is dropped before the field is hidden; hidePanelAndKeyboard then closes
			// whichever of panel and keyboard was showing.
			sendEditText.clearFocus();
	        sendEditText.setCursorVisible(false);
	        
	        voiceMode = true;

			sendEditText.setVisibility(View.GONE);
			emoticonButton.setVisibility(View.GONE);
			recordVoiceButton.setVisibility(View.VISIBLE);
			voiceSwitchButton.setBackgroundResource(R.drawable.selector_chat_mode_text);

			KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
		}		
		
		 // Both modes end with the emoticon icon in its normal state and the attachment panel
		 // flagged closed.
		 emoticonButton.setImageResource(R.drawable.selector_chat_emoticon);
		 attachmentPanelOpen = false;
	}

	private void setupKeyboardListener() {
		// KeyboardUtil reports keyboard show and hide relative to panelRoot. keyboardVisible is
		// written after the branch on every callback, and emoticonClick reads it to choose its
		// case.
		KeyboardUtil.attach(this, panelRoot, new KeyboardUtil.OnKeyboardShowingListener() {

            @Override
            public void onKeyboardShowing(boolean visible) {
                if (visible) {
                    LogUtils.log(logTag, "软键盘已经打开，表情面板打开状态：" + emoticonPanelOpen);
                    
                    sendEditText.requestFocus();
                    sendEditText.setCursorVisible(true);
                    
                    // Posted to the button's queue, so the icon reset runs on a later pass of the
                    // UI thread, not inside this callback.
                    emoticonButton.post(new Runnable() {
                        @Override
                        public void run() {
                            emoticonButton.setImageResource(R.drawable.selector_chat_emoticon);
                        }
                    });
                } else { // 软键盘完全关闭时收到回调
                	LogUtils.log(logTag, "软键盘已经关闭，表情面板打开状态：" + emoticonPanelOpen);
                }
                
                keyboardVisible = visible;
            }
        });
	}
	
	/**
	 * Returns false so the EditText still handles the touch itself (cursor placement, selection).
	 * Every touch event, not only the first, asks for the keyboard and marks the attachment panel
	 * closed; emoticonPanelOpen is left unchanged.
	 */
	private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			KeyboardUtil.showKeyboard(sendEditText);
			attachmentPanelOpen = false;
            LogUtils.log(logTag, "点击输入框，显示输入法");
			return false;
		}

	};

	protected abstract void onVoiceDownEvent();
	
	protected abstract void onVoiceFingerMoveEvent(float rawX, float rawY);

	protected abstract void onVoiceUpEvent();
	
	/**
	 * Down schedules voiceDownRunnable for 300 ms later, and up or cancel removes it. A touch
	 * shorter than 300 ms therefore calls onVoiceUpEvent without onVoiceDownEvent ever running, so
	 * subclasses must accept an up with no down. Moves are forwarded in raw screen coordinates
	 * from the start, even before the down hook fires.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // delay 300 ms
					   handler.postDelayed(voiceDownRunnable, 300);
					break;
            	case MotionEvent.ACTION_MOVE:
					onVoiceFingerMoveEvent(event.getRawX(), event.getRawY());
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 手指抬起时取消尚未执行的按下回调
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
			// The callback fires 300 ms after the touch, so it first checks that the activity is
			// still alive before calling the hook.
			if (ActivityUtils.isActivityAlive(activity) == true) {
				onVoiceDownEvent();
			}
		}
	};
	
	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// nothing to do
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// nothing to do
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Send and attachment buttons share one slot: any text at all, even a single space,
			// shows send; an empty field shows attachment.
			if (s.length() > 0) {
				sendButton.setVisibility(View.VISIBLE);
				attachmentButton.setVisibility(View.GONE);
			} else {
				sendButton.setVisibility(View.GONE);
				attachmentButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
    protected abstract void onTakePhotoClickEvent();
    
    protected abstract void onChoosePictureClickEvent();
    
    protected abstract void onPositionClickEvent();
    
    /**
     * Forwards position, photo and picture clicks to the abstract hooks; smiley and visiting-card
     * clicks do nothing.
     */
    private ChatBottomAttachmentFragment.AttachmentListener attachmentListener = new ChatBottomAttachmentFragment.AttachmentListener() {
    	@Override
    	public void onSmileyClick() {
    		// nothing to do
    		
    	}

        @Override
        public void onVisitingCardClick() {
        	// nothing to do
        	
        }

        @Override
        public void onPositionClick() {
        	onPositionClickEvent();
        }

        @Override
        public void onPhotoClick() {
        	onTakePhotoClickEvent();
        }

        @Override
        public void onPictureClick() {
        	onChoosePictureClickEvent();
        }
    };

    private ChatBottomEmoticonFragment.EmoticonListener emoticonListener = new ChatBottomEmoticonFragment.EmoticonListener() {
        @Override
        public void onSmileyEmoticonClick(int id, CharSequence charSequence) {
            if (sendEditText != null && charSequence != null) {
                int start = sendEditText.getSelectionStart();
                int end = sendEditText.getSelectionEnd();
                // A selection start of -1 means the field has no cursor, so the emoticon is
                // appended at the end. Otherwise it replaces the selection; min and max handle a
                // backward selection (start 7, end 3 replaces chars 3 to 7), and start equal to
                // end simply inserts.
                if (start < 0) {
                	sendEditText.append(charSequence);
                } else {
                	sendEditText.getText().replace(Math.min(start, end),  
                           Math.max(start, end), charSequence, 0, charSequence.length());
                }
            }

        }

        @Override
        public void onGifEmoticonClick(String path) {
        	// TODO 暂时未启用
            
        }

        @Override
        public void onDeleteClick() {
            // Builds one ACTION_DOWN (action argument 0) with KEYCODE_DEL and dispatches it to the
            // field, so it deletes as a backspace press would; no matching up event is sent.
            KeyEvent delKeyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            sendEditText.dispatchKeyEvent(delKeyEvent);
        }

    };

}
