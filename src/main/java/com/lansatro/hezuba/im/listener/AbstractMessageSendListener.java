/*
 * Gives reportProgress and onProgress empty bodies, so subclasses write only the remaining
 * listener callbacks, such as onSendError and onMessageSent.
 */
package com.lansatro.hezuba.im.listener;

/**
 * 消息发送监听器默认适配器
 */
public abstract class AbstractMessageSendListener implements MessageSendListener{
    @Override
    public void reportProgress(double percentage) {

    }

    @Override
    public void onProgress(String msgId, int total, int progress) {

    }
}
