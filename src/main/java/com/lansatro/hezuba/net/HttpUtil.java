package com.lansatro.hezuba.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求: sends the RequestParams built by HttpRequestHelper through xUtils and hands the reply
 * body to the callback as a String.
 */
public class HttpUtil {

    public static void get(RequestParams params, Callback.CommonCallback<String> callback) {
        x.http().get(params, callback);
    }

    /**
     * POST, form-encoded (multipart when a file parameter is present).
     */
    public static void post(RequestParams params, Callback.CommonCallback<String> callback) {
        x.http().post(params, callback);
    }

    /**
     * POST as multipart/form-data, for uploading files.
     */
    public static void postMultipart(RequestParams params, Callback.CommonCallback<String> callback) {
        params.setMultipart(true);
        x.http().post(params, callback);
    }

    /**
     * POST whose reply the callback parses; it is sent like post.
     */
    public static void postAndParse(RequestParams params, Callback.CommonCallback<String> callback) {
        post(params, callback);
    }
}
