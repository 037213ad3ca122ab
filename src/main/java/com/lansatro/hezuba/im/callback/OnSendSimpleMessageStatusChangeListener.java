/*
 * Gives the volume and progress hooks empty bodies, leaving onStart, onError and send completion
 * for concrete subclasses to implement.
 */
package com.lansatro.hezuba.im.callback;

public abstract class OnSendSimpleMessageStatusChangeListener implements OnSendMessageStatusChangeListener {

    /**
     * 录音振幅
     *
     * @param volumePercent 当前振幅百分比
     */
    public void onVolumeChanged(double volumePercent) {
    }

    public void onProgress(String msgId, int totalByte, int progressByte) {
    }
}
