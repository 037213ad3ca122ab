package com.lansatro.hezuba.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * The first screens' names for HttpUtil.post and HttpUtil.postMultipart.
 */
public class HttpHelper {

    public static void post(RequestParams params, Callback.CommonCallback<String> callback) {
        HttpUtil.post(params, callback);
    }

    public static void upload(RequestParams params, Callback.CommonCallback<String> callback) {
        HttpUtil.postMultipart(params, callback);
    }
}
