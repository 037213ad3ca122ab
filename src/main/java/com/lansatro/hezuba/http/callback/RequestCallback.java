package com.lansatro.hezuba.http.callback;

import com.lansatro.hezuba.net.callback.LoggingProgressCallback;

/**
 * Other name of LoggingProgressCallback.
 */
public abstract class RequestCallback<T> extends LoggingProgressCallback<T> {

}
