package com.lansatro.hezuba.im.listener;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 点对点聊天消息发送监听器
 */
public interface MessageSendListener extends ECChatManager.OnSendMessageListener{

    /**
     * 上报附件发送进度
     * @param percentage 发送百分比
     */
    void reportProgress(final double percentage);

    /**
     * 消息发送失败
     * @param e 出错信息对象
     */

    void onSendError(final Exception e);

    /**
     * 消息发送成功
     * @param msg 消息体实例
     */
    void onMessageSent(final ECMessage msg);

}
