/*
 * Adds recording-volume, error and send-start hooks to the SDK send callback; the send-start hook
 * receives the created ECMessage.
 */
package com.lansatro.hezuba.im.callback;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;

public interface OnSendMessageStatusChangeListener extends ECChatManager.OnSendMessageListener {

    void onVolumeChanged(double volumePercent);

    void onError(Exception e);

    void onStart(ECMessage message);
}
