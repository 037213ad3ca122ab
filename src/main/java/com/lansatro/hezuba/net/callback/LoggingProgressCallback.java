/*
 * Logs each xUtils progress lifecycle event at info level through LogUtils. Any other interface
 * methods are left for subclasses to implement.
 */
package com.lansatro.hezuba.net.callback;

import com.lansatro.hezuba.utils.LogUtils;

import org.xutils.common.Callback;

/**
 * 在各回调方法中打印log日志,方便开发调试
 */
public abstract class LoggingProgressCallback<T> implements Callback.ProgressCallback<T> {
    /**
     * This is fixed to this class's name, so every subclass logs under the same tag.
     */
    private final static String TAG = LoggingProgressCallback.class.getSimpleName();

    public LoggingProgressCallback() {
    }

    @Override
    public void onWaiting() {
        LogUtils.logInfo(TAG, "onWaiting");
    }

    @Override
    public void onStarted() {
        LogUtils.logInfo(TAG, "onStarted");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        LogUtils.logInfo(TAG, "onLoading,total:" + total + ",current:" + current + ",isDownloading:" + isDownloading);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogUtils.logInfo(TAG, "onCancelled,exception:" + cex);
    }

    @Override
    public void onFinished() {

        LogUtils.logInfo(TAG, "onFinished");
    }
}
