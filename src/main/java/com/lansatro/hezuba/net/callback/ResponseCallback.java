/*
 * Declares a callback that parses JSON into type T and reports through a ResultListener, plus its
 * own onSuccess and onError.
 */
package com.lansatro.hezuba.net.callback;

/**
 * 处理网络请求返回数据的回调类
 * <p/>
 * 泛型T 表示json在解析后具体数据类型
 */
public abstract class ResponseCallback<T> {

    public abstract void parseJson(String json, ResultListener<T> resultListener);

    public abstract void onSuccess(T result);

    public abstract void onError(Throwable e);

    public interface ResultListener<T> {
        void onSuccess(T result);

        void onError(Throwable e);
    }
}
