/*
 * Gives empty bodies for onWaiting, onCancelled and onFinished, so a subclass implements only the
 * remaining progress-callback methods.
 */
package com.lansatro.hezuba.net.callback;

import org.xutils.common.Callback;

public abstract class SimpleProgressCallback<T> implements Callback.ProgressCallback<T> {

    public SimpleProgressCallback() {
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {
        //空实现，子类可选择实现
    }

}
