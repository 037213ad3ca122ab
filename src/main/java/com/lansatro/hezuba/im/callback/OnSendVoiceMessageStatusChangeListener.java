/*
 * Stubs only onProgress; the volume, error, start and completion callbacks remain for subclasses.
 */
package com.lansatro.hezuba.im.callback;

public abstract class OnSendVoiceMessageStatusChangeListener implements OnSendMessageStatusChangeListener {


    public void onProgress(String msgId, int totalByte, int progressByte) {
    }
}
