package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) receive callbacks, set on ECDevice.
 * At login the offline messages come as onOfflineMessageCount, onGetOfflineMessage (how many to
 * take: -1 all), onReceiveOfflineMessage and onReceiveOfflineMessageCompletion; live ones come
 * through OnReceivedMessage. All run on the main thread.
 */
public interface OnChatReceiveListener {

    void OnReceivedMessage(ECMessage msg);

    void onReceiveMessageNotify(ECMessageNotify msg);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage msg);

    void onOfflineMessageCount(int count);

    int onGetOfflineMessage();

    void onReceiveOfflineMessage(List<ECMessage> msgs);

    void onReceiveOfflineMessageCompletion();

    void onServicePersonVersion(int version);

    void onReceiveDeskMessage(ECMessage msg);

    void onSoftVersion(String version, int mode);
}
