/*
 * Stubs only onProgress; subclasses still implement reportProgress and every other callback.
 */
package com.lansatro.hezuba.im.listener;

public abstract class AbstractProgressListener implements MessageSendListener {

    @Override
    public void onProgress(String msgId, int totalByte, int progressByte) {

    }
}
