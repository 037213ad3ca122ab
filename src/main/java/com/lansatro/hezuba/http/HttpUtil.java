/*
 * Forwards both request and send to net.HttpUtil.post, so every call here is a POST whatever its
 * name, and the callback receives the response as a String.
 */
package com.lansatro.hezuba.http;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Other names of com.lansatro.hezuba.net.HttpUtil.post.
 */
public class HttpUtil {

    public static void request(RequestParams params, Callback.CommonCallback<String> callback) {
        com.lansatro.hezuba.net.HttpUtil.post(params, callback);
    }

    public static void send(RequestParams params, Callback.CommonCallback<String> callback) {
        com.lansatro.hezuba.net.HttpUtil.post(params, callback);
    }
}
