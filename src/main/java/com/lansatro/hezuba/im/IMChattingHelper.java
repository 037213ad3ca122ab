/*
 * Wraps the IM SDK's chat manager in a lazily created singleton that both sends and receives
 * private messages. Each static send method builds an ECMessage through createMessage, attaches a
 * body for its type, tells the listener, and only then hands the message to the SDK. Voice sending
 * spans several calls that share the static recordingMessage: startVoiceRecording creates it, and
 * a manual stop, the recorder's timeout callback or cancelVoiceRecording ends it. Live and offline
 * incoming messages become MessageModel rows, which are saved through MessageRepository and
 * announced to the app with a local broadcast.
 */
package com.lansatro.hezuba.im;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.db.MessageRepository;
import com.lansatro.hezuba.im.listener.MessageSendListener;
import com.lansatro.hezuba.model.BaseInfo;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.view.VoiceRecordPopup;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECChatManager.OnDownloadMessageListener;
import com.yuntongxun.ecsdk.ECChatManager.OnRecordTimeoutListener;
import com.yuntongxun.ecsdk.ECChatManager.OnStopVoiceRecordingListener;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessage.Direction;
import com.yuntongxun.ecsdk.ECMessage.Type;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.util.List;

/**
 * Registered with the SDK as the receiver for chat and download callbacks; several of these
 * callbacks below have empty bodies.
 */
public class IMChattingHelper implements OnDownloadMessageListener,
		OnChatReceiveListener {

	/**
	 * 单例实例
	 */
	private static IMChattingHelper instance;
	/**
	 * 日志信息
	 */
	private static final String TAG = IMChattingHelper.class.getSimpleName();

	/**
	 * Static, so it is shared through the single instance. The constructor fills it and release
	 * clears it, and every send path checks it for null before use.
	 */
	private static ECChatManager chatManager ;

	/**
	 * The voice message in progress between startVoiceRecording and the end of that recording. Its
	 * body names the file the SDK records into, and only one such message is held at a time.
	 */
	private static ECMessage recordingMessage;

	/**
	 * Builds the helper on the first call, which also fetches the chat manager. After release, the
	 * next call builds a new helper and fetches the manager again.
	 */
	public static IMChattingHelper getInstance() {
		if (instance == null) {
			instance = new IMChattingHelper();
			LogUtils.logError(TAG, "IMChattingHelper:" + instance);
		}

		return instance;
	}

	private IMChattingHelper() {
		// The manager can be null here. In that case the send methods report a
		// NullPointerException to their listener instead of sending.
		chatManager = SDKCoreHelper.getECChatManager();
	}

	/**
	 * SDK资源回收操作
	 */
	public void release() {
		// 释放IMChattingHelper
		chatManager = null;
		// Clearing both lets a later getInstance rebuild the helper and fetch a fresh manager.
		instance = null;
	}

	/**
	 * An empty image path only logs and returns, while an empty receiver id throws
	 * RuntimeException. The body always declares the extension jpg, whatever the path ends with,
	 * and gives the SDK the local file to upload.
	 */
	public static void sendImageMessage(String receiveId, String userAvatar,
			String userNickName, String imagePath, MessageSendListener listener) {
		LogUtils.logVerbose(TAG, "接收者id:" + receiveId);

		if (TextUtils.isEmpty(imagePath)) {
			LogUtils.logError(TAG, "图片地址不能为null");
			return;
		} else {
			// 判断接收者是否为空
			if (TextUtils.isEmpty(receiveId)) {
				throw new RuntimeException(
						"receiveId can not be null or empty");
			}
			// 创建消息
			ECMessage msg = createMessage(receiveId, userAvatar, userNickName,
					Type.IMAGE);
			ECImageMessageBody msgBody = new ECImageMessageBody();
			msgBody.setFileName(FileUtils.getFileName(imagePath));
			msgBody.setFileExt("jpg");
			msgBody.setLocalUrl(imagePath);
			msg.setBody(msgBody);

			// The listener gets the message before the SDK is asked to send it, so a chat screen
			// can show it right away. If the manager is missing, the same listener then receives
			// onSendError.
			if (listener != null) {
				listener.onMessageSent(msg);
			}

			// Going through getInstance creates the helper, and so fetches the manager, if nothing
			// has done so yet.
			if (getInstance().chatManager != null) {
				// 调用sdk发送消息
				getInstance().chatManager.sendMessage(msg, listener);
			} else {
				if (listener != null) {
					listener.onSendError(new NullPointerException(
							"ECChatManager is null"));
				}
				LogUtils.logError(TAG, "getECChatManager is null");
			}
		}
	}

	/**
	 * Follows the same steps as the image send. Empty content is dropped with a log, an empty
	 * receiver throws, and the text body carries the content exactly as passed.
	 */
	public static void sendTextMessage(String receiveId, String userAvatar,
			String userNickName, String content, MessageSendListener listener) {
		LogUtils.logVerbose(TAG, "接收者id:" + receiveId);

		if (TextUtils.isEmpty(content)) {
			LogUtils.logError(TAG, "不能发送空消息");
		} else {
			// 判断接收者是否为空
			if (TextUtils.isEmpty(receiveId)) {
				throw new RuntimeException(
						"receiveId can not be null or empty");
			}
			// 创建消息
			ECMessage msg = createMessage(receiveId, userAvatar, userNickName,
					Type.TXT);

			ECTextMessageBody msgBody = new ECTextMessageBody(content);
			msg.setBody(msgBody);

			if (listener != null) {
				listener.onMessageSent(msg);
			}

			if (getInstance().chatManager != null) {
				// 调用sdk发送消息
				getInstance().chatManager.sendMessage(msg, listener);
			} else {
				if (listener != null) {
					listener.onSendError(new NullPointerException(
							"ECChatManager is null"));
				}
				LogUtils.logError(TAG, "getECChatManager is null");
			}
		}
	}

	public static void sendLocationMessage(String receiveId,
			String userAvatar, String userNickName, String title, double latitude, double longitude,
			MessageSendListener listener) {

		LogUtils.logVerbose(TAG, "接收者id:" + receiveId);

		// Any coordinate below zero stops the send, so for example latitude 30.5 with longitude
		// -10.2 logs and returns without building a message.
		if (latitude < 0 || longitude < 0) {
			LogUtils.logError(TAG, "不能发送空位置消息");
			return;
		} else {
			// 判断接收者是否为空
			if (TextUtils.isEmpty(receiveId)) {
				throw new RuntimeException("receiveId can not be null or empty");
			}
			LogUtils.logVerbose(TAG, "发送位置消息");
			// 创建消息
			ECMessage message = createMessage(receiveId, userAvatar,
					userNickName, Type.LOCATION);
			ECLocationMessageBody message_body = new ECLocationMessageBody(
					longitude, latitude);
			message_body.setTitle(title);
			message.setBody(message_body);

			if (listener != null) {
				listener.onMessageSent(message);
			}

			if (getInstance().chatManager != null) {
				// 调用sdk发送消息
				getInstance().chatManager.sendMessage(message, listener);
			} else {
				if (listener != null) {
					listener.onSendError(new NullPointerException(
							"ECChatManager is null"));
				}
				LogUtils.logError(TAG, "getECChatManager is null");
			}
		}

	}

	/**
	 * Shared by every send path. The sender is the logged-in user from SDKCoreHelper, and both the
	 * receiver and the session id are set to receiveId, so all messages to one user fall in one
	 * session. The user data is the avatar-and-nickname JSON that receivers parse back as
	 * BaseInfo.
	 */
	private static ECMessage createMessage(String receiveId, String userAvatar,
			String userNickName, Type type) {
		ECMessage msg = ECMessage.createECMessage(type);
		msg.setForm(SDKCoreHelper.getUserId());
		msg.setTo(receiveId);
		msg.setSessionId(receiveId);
		msg.setMsgTime(System.currentTimeMillis());

		String userData = GsonHelper.toBaseInfoJson(userAvatar, userNickName);
		LogUtils.logInfo(TAG, "发送者头像和昵称：" + userData);
		msg.setUserData(GsonHelper.toBaseInfoJson(userAvatar, userNickName));
		msg.setDirection(Direction.SEND);
		return msg;
	}

	/**
	 * Stops the SDK recorder without sending. Once the SDK reports the recording complete,
	 * recordingMessage is dropped, so a later stop has nothing to send.
	 */
	public static void cancelVoiceRecording() {
		if (getInstance().chatManager != null) {
			getInstance().chatManager
					.stopVoiceRecording(new OnStopVoiceRecordingListener() {

						@Override
						public void onRecordingComplete() {
							recordingMessage = null;
							LogUtils.logVerbose(TAG, "录音完成，但是取消发送");
						}
					});
		} else {
			LogUtils.logError(TAG, "getECChatManager is null");
		}
	}

	/**
	 * What gets sent is recordingMessage as it stands when the SDK reports completion, not a
	 * message passed in. If the manager is missing, the listener hears about it through
	 * onSendError.
	 */
	public static void stopAndSendVoiceRecording(final ECMessage message,
			VoiceRecordPopup voiceRecordPopup,
			final MessageSendListener listener) {
		// These lines only log the recorded body's fields. The cast holds because
		// createVoiceMessage always gives recordingMessage a voice body.
		if (recordingMessage != null) {
			ECVoiceMessageBody body = (ECVoiceMessageBody) recordingMessage
                    .getBody();
			LogUtils.logWarn(TAG, "body:" + body);
			LogUtils.logWarn(TAG, "getRemoteUrl:" + body.getRemoteUrl());
			LogUtils.logWarn(TAG, "getLocalUrl:" + body.getLocalUrl());
			LogUtils.logWarn(TAG, "getDuration:" + body.getDuration());
			LogUtils.logWarn(TAG, "getLength:" + body.getLength());
			LogUtils.logWarn(TAG, "getFileExt:" + body.getFileExt());
		}

		if (getInstance().chatManager != null) {
			// Both the listener call and the send run inside the completion callback, after the
			// recorder has stopped writing the file.
			getInstance().chatManager.stopVoiceRecording(new OnStopVoiceRecordingListener() {

                @Override
                public void onRecordingComplete() {
                    LogUtils.logVerbose(TAG, "录音完成，准备发送");
                    // 需要在onRecordingComplete回调中发送该文件
					if (listener != null) {
						if (message != null) {
						}
						listener.onMessageSent(recordingMessage);
					}
                    getInstance().chatManager.sendMessage(recordingMessage, listener);
                }
            });
        } else {
			if (listener != null) {
				listener.onSendError(new NullPointerException(
						"ECChatManager is null"));
			}
			LogUtils.logError(TAG, "getECChatManager is null");
		}
	}

	/**
	 * Drops any earlier recording, builds a new voice message, and asks the SDK to record into the
	 * file named in its body. If createVoiceMessage returns null because no voice directory
	 * exists, the popup is stopped and nothing is recorded. Any exception thrown along the way
	 * reaches the listener as onSendError.
	 */
	public static void startVoiceRecording(String receiveId,
			String userAvatar, String userNickName,
			final VoiceRecordPopup voiceRecordPopup,
			final MessageSendListener listener) {
		try {
			recordingMessage = null;
			recordingMessage = createVoiceMessage(receiveId, userAvatar, userNickName);
			if (recordingMessage == null) {
				voiceRecordPopup.stopRecording();
			} else {

				ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) recordingMessage
						.getBody();

				if (getInstance().chatManager != null) {
					getInstance().chatManager
							.startVoiceRecording(voiceBody,
									new OnRecordTimeoutListener() {

										// Runs when the SDK ends a recording that has gone on too
										// long. The message then goes through the same
										// listener-then-send steps as a manual stop.
										@Override
										public void onRecordingTimeOut(long time) {
											LogUtils.logVerbose(TAG, "录音超时... time:"
                                                    + time);

											// 如果录音时间超时，会自动取消录音，在此作发送录音文件操作
											if (listener != null) {
												listener.onMessageSent(recordingMessage);
											}
											getInstance().chatManager
													.sendMessage(
															recordingMessage,
															listener);
										}

										// Called repeatedly while recording with the current sound
										// level, which is passed to the popup so it can redraw its
										// volume display.
										@Override
										public void onRecordingAmplitude(
												double amplitude) {
											// 这里可以处理时声音幅度动态
											LogUtils.logVerbose(TAG, "录音时声音变化幅度："
                                                    + amplitude);
											voiceRecordPopup
													.updateVolume(amplitude);
										}
									});
				} else {
					if (listener != null) {
						listener.onSendError(new NullPointerException(
								"ECChatManager is null"));
					}
					LogUtils.logError(TAG, "getECChatManager is null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onSendError(e);
			}
		}
	}

	/**
	 * Returns null, after a toast, when no voice directory is available; startVoiceRecording
	 * relies on that null. Otherwise the file name is the MD5 of the current time in milliseconds
	 * with .amr appended.
	 */
	private static ECMessage createVoiceMessage(String receiveId,
			String userAvatar, String userNickName) {

		// 创建消息
		ECMessage message = null;
		String filename = StringUtil.md5(String
				.valueOf(System.currentTimeMillis())) + ".amr";

		if (StorageUtils2.getVoiceDir() == null) {
			ToastUtils.showShortResource(R.string.voice_cannot_created);
		} else {
			message = createMessage(receiveId, userAvatar, userNickName, Type.VOICE);

			// ECVoiceMessageBody不需要设置本地路径
			// 在调用
			// ECChatManager发送语音消息接口时默认会将录音文件保存于本地指定的路径
			File file = new File(StorageUtils2.getVoiceDir(), filename);
			// 默认调用RecordTool录音机制录音产生的文件播放时长
			ECVoiceMessageBody body = new ECVoiceMessageBody(file, 0);
			// The body starts with a duration of 0 and points at the file the recorder will write.
			message.setBody(body);
		}

		return message;
	}

	/**
	 * Only text, voice, image and location messages are saved. For any other type the model stays
	 * null, and broadcastMessage then returns without broadcasting.
	 */
	@Override
	public void OnReceivedMessage(ECMessage msg) {

		// 获取ECMessage的发送者的账号
		String sender = msg.getForm();

		/**
		 * 判断接收到消息的类型，并做相应的保存
		 */
		MessageModel messageList = null;

		if (msg.getType() == ECMessage.Type.TXT) { // 文本消息处理
			messageList = buildMessageModel(msg);
			// 获取消息内容，根据消息type解析ECMessageBody
			ECTextMessageBody msgBody = (ECTextMessageBody) msg.getBody();

			LogUtils.logVerbose(TAG,
					"接收到 " + sender + " 的消息内容：" + msgBody.getMessage());
		} else if (msg.getType() == ECMessage.Type.VOICE) { // 语音消息
			messageList = buildMessageModel(msg);
		} else if (msg.getType() == ECMessage.Type.IMAGE) { // 图片消息
			messageList = buildMessageModel(msg);
		} else if (msg.getType() == ECMessage.Type.LOCATION) { // 地图消息
			messageList = buildMessageModel(msg);
		}

		// 广播有新的消息进来
		broadcastMessage(msg, messageList);

	}

	/**
	 * Marks the message unread and sets send type 2 before saving it. It then reads the row back
	 * by message id, but only to log the stored text, and the sender's user data is likewise
	 * parsed only for logging. The model built here is returned, not the copy read back from the
	 * database.
	 */
	private MessageModel buildMessageModel(ECMessage msg) {
		MessageModel messageList;
		// 初始化消息
		messageList = new MessageModel(msg);

		messageList.setIsRead(false);
		messageList.setSendType(2);
		// 获取消息发送者的userData
		BaseInfo userData = GsonHelper.parseModel(msg.getUserData(), BaseInfo.class);
		LogUtils.logVerbose(TAG, "接收到的用户数据：" + userData);
		LogUtils.logVerbose(TAG, "接收到的私信消息：" + messageList);
		// 保存该私信消息到数据库
		MessageRepository.getInstance().saveMessage(messageList);

		MessageModel latestMessage = MessageRepository.getInstance().getMessage(messageList.getMessageId());

		if (latestMessage != null) {
			LogUtils.logVerbose(TAG, "从数据库中取出的接收到的消息为："
					+ latestMessage.getMessage());
		}
		return messageList;
	}

	/**
	 * A null message or model ends the call without a broadcast. Otherwise, local receivers of the
	 * action get the SDK message under value, the message id under message_id and the saved model
	 * under value2.
	 */
	private void broadcastMessage(ECMessage msg, MessageModel messageList) {
		if (msg == null || messageList == null) {
			return;
		}
		LocalBroadcastManager localBroadcastManager;
		Intent intent;
		// 广播消息
		localBroadcastManager = LocalBroadcastManager
				.getInstance(HezubaApplication.getInstance()
						.getApplicationContext());
		intent = new Intent("com.lansatro.hezuba.receive.msg.action");
		intent.putExtra("value", msg);
		intent.putExtra("message_id", messageList.getMessageId());
		intent.putExtra("value2", messageList);
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify msg) {

	}

	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg) {
	}

	/**
	 * Holds the most recent offline message count reported by the SDK.
	 */
	private int offlineMessageCount = 0;

	@Override
	public void onOfflineMessageCount(int count) {
		offlineMessageCount = count;
		LogUtils.logError(TAG, "离线消息数：" + count);
	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	/**
	 * Unlike live receipt, every non-null offline message is saved and broadcast whatever its
	 * type; the type branches here only log the body. A batch of n messages therefore produces n
	 * separate broadcasts.
	 */
	@Override
	public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		LogUtils.logError(TAG, "离线消息：" + (msgs == null ? "" : msgs.toString()));
		if (msgs != null && !msgs.isEmpty()) {
			for (ECMessage msg : msgs) {
				if (msg != null) {
					if (msg.getType() == ECMessage.Type.TXT) { // 文本消息处理
						ECTextMessageBody body = (ECTextMessageBody) msg
								.getBody();
						LogUtils.logVerbose(TAG, "离线文本消息:" + body.toString());
					} else if (msg.getType() == ECMessage.Type.IMAGE) {
						ECImageMessageBody body = (ECImageMessageBody) msg
								.getBody();
						LogUtils.logVerbose(TAG, "离线图片消息:" + body.toString());
					} else if (msg.getType() == ECMessage.Type.VOICE) {
						ECVoiceMessageBody body = (ECVoiceMessageBody) msg
								.getBody();
						LogUtils.logVerbose(TAG, "离线语音消息:" + body.toString());
					} else if (msg.getType() == ECMessage.Type.LOCATION) {
						ECLocationMessageBody body = (ECLocationMessageBody) msg
								.getBody();
						LogUtils.logVerbose(TAG, "离线位置消息:" + body.toString());
					}
					/**
					 * 判断接收到消息的类型，并做相应的保存
					 */
					MessageModel messageList = buildMessageModel(msg);
					if (messageList != null) {
						/**
						 * 广播有新的消息进来,使用广播，会使历史页面信息刷新
						 */
						broadcastMessage(msg, messageList);
					}
				}
			}
		}
	}

	/**
	 * This callback and onServicePersonVersion only log, and the callbacks after them do nothing.
	 */
	@Override
	public void onReceiveOfflineMessageCompletion() {
		LogUtils.logError(TAG, "SDK通知应用离线消息拉取完成");
	}

	@Override
	public void onServicePersonVersion(int version) {
		LogUtils.logError(TAG, "SDK通知应用当前账号的个人信息版本号" + version);
	}

	@Override
	public void onReceiveDeskMessage(ECMessage msg) {

	}

	@Override
	public void onSoftVersion(String version, int mode) {

	}

	@Override
	public void onDownloadMessageComplete(ECError msg, ECMessage message) {

	}

	@Override
	public void onProgress(String msg, int total, int progress) {

	}
}
