/*
 * Converts between JSON text and model objects using one shared Gson instance, which getGson also
 * hands out. The parsing methods return null for empty or malformed input instead of throwing.
 * parseLoginModel also splits the user's tag map into separate my-tag and his-tag lists after
 * parsing.
 */
package com.lansatro.hezuba.utils;

import android.text.TextUtils;

import com.lansatro.hezuba.model.BaseInfo;
import com.lansatro.hezuba.model.LoginModel;
import com.lansatro.hezuba.model.LoginUserInfoModel;
import com.lansatro.hezuba.model.LoginValueModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

/**
 * Json解析类<br>
 * <p>
 * 使用该类实现JSON对象的转换以实现 Model 的Json解析和序列化<br>
 */
public class GsonHelper {

    private static final String TAG = GsonHelper.class.getSimpleName();

    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * 解析 Json 返回 Model
     */
    public static <T> T parseModel(String json, Class<T> clazz) {
        T t = null;
        try {
            LogUtils.logError(TAG, "parseModel:" + json);
            // Null or empty input skips Gson and returns null, and a caught JsonSyntaxException
            // also leaves the result null.
            if (!TextUtils.isEmpty(json))
                t = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtils.logDebug(TAG, "parseModel", e);
        }
        return t;
    }

    public static LoginModel parseLoginModel(String json) {
        LoginModel model = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                model = gson.fromJson(json, LoginModel.class);
                if (model != null) {
                    LoginValueModel value = model.getValue();
                    if (value != null) {
                        LoginUserInfoModel user = value.getUserInfo();
                        // Example: tag {1:[3,5], 2:[7]} gives myTag [3,5] and hisTag [7]; with
                        // only {2:[7]}, myTag is set to null because map.get(1) finds nothing.
                        Map<Integer, List<Integer>> map = user != null ? user.getTag() : null;
                        if (map != null && map.size() > 0) {
                            List<Integer> myTag = map.get(1);
                            user.setMyTag(myTag);
                            // hisTag is read only when the map holds key 2.
                            if (map.containsKey(2)) {
                                user.setHisTag(map.get(2));
                            }
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON yields null, the same result as empty input.
            model = null;
        }
        return model;
    }

    /**
     * 生成包含昵称和头像的基础信息 json
     */
    public static String toBaseInfoJson(String nickname, String avatarUrl) {
        // Gson's default serializer leaves out null fields, so a null nickname or avatar does not
        // appear in the output.
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setAvatar(avatarUrl);
        baseInfo.setNickname(nickname);

        return gson.toJson(baseInfo);
    }
}
