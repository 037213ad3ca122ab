package com.lansatro.hezuba.net.callback;

/**
 * The first screens' name for LoggingProgressCallback.
 */
public abstract class SimpleHttpRequestCallBack<T> extends LoggingProgressCallback<T> {

}
