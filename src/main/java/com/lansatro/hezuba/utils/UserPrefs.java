/*
 * Keeps the signed-in user's data in one SharedPreferences file, opened from an application
 * context captured in a static initializer. saveLogin writes the account, the encoded password,
 * userId and the session token, then persistUserInfo stores the whole UserInfoModel as JSON plus
 * copies of a few fields for quick reads. getUserInfo parses that JSON back and rebuilds the tag
 * id lists. isLoggedIn needs userId, sid, token and a parsable record, and clearUserInfo removes
 * the login keys. Each save commits synchronously.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.crypto.PasswordCodec;
import com.lansatro.hezuba.model.HouseTypeModel;
import com.lansatro.hezuba.model.RoomTypeModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户相关信息的SharedPreferences存储
 */
public class UserPrefs {
    private static final String TAG = UserPrefs.class.getSimpleName();
    private static String prefsName = "hezuba";
    /**
     * Set once when the class first loads, so HezubaApplication.getInstance() must already return
     * the running application by then.
     */
    private static Context appContext;

    private UserPrefs() {

    }

    static {
        appContext = HezubaApplication.getInstance().getApplicationContext();
    }

    private static SharedPreferences getPrefs() {
        // MODE_PRIVATE is 0 and MODE_MULTI_PROCESS is 4, so their sum equals or-ing the two flags.
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    }

    public static boolean saveBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        // commit writes the change before it returns and reports whether the write succeeded. Each
        // save opens its own editor, so a sequence of saves is not one atomic update.
        return editor.commit();
    }

    public static boolean saveInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean saveFloat(String key, float value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean saveLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean saveString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(String key, String defString) {
        return getPrefs().getString(key, defString);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    /**
     * defValue is unboxed for the platform call, so passing null throws NullPointerException; the
     * same holds for the Boolean parameters of saveBoolean and getBoolean.
     */
    public static float getFloat(String key, Float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, Boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    /**
     * Delegates to getString with the same arguments; getInt2 and getBoolean2 below delegate in
     * the same way.
     */
    public static String getString3(String key, String defString) {
        return getString(key, defString);
    }

    public static int getInt2(String key, int defValue) {
        return getInt(key, defValue);
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    /**
     * 登录成功，保存用户的登陆状态及用户的信息
     */
    public static void saveLogin(UserInfoModel userInfoModel, String phoneNum, String password) {
        // Credentials are written before the user record. If persistUserInfo then throws, the
        // credential keys stay saved and the exception is only logged.
        try {
            saveCredentials(phoneNum, password, userInfoModel.getId(), userInfoModel.getSid());
            persistUserInfo(userInfoModel);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "saveUserInfo", e);
        }
    }

    /**
     * 保存用户的个人信息
     *
     * @param userInfoModel 保存用户个人信息
     */
    public static void saveUserInfo(UserInfoModel userInfoModel) {
        try {
            persistUserInfo(userInfoModel);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "saveUserInfo", e);
        }
    }

    public static UserInfoModel getUserInfo() {
        String userInfoJson = UserPrefs.getString("user_info", "");
        try {
            if (!TextUtils.isEmpty(userInfoJson)) {
                UserInfoModel userInfo = GsonHelper.getGson().fromJson(userInfoJson, UserInfoModel.class);

                // Tag lists are keyed by 1 for hisTag and 2 for myTag. For {1: [tags with ids 5
                // and 9]}, hisTag becomes [5, 9] and myTag becomes empty, because a missing key
                // yields an empty list here.
                Map<Integer, List<TagValueModel>> map = userInfo.getTag();
                if (map != null) {
                    List<Integer> hisTagIds = new ArrayList<>();
                    List<Integer> myTagIds = new ArrayList<>();

                    List<TagValueModel> hisTags = map.get(1);
                    List<TagValueModel> myTags = map.get(2);
                    if (hisTags != null && hisTags.size() > 0) {
                        for (TagValueModel valueModel : hisTags) {
                            hisTagIds.add(valueModel.getId());
                        }
                    }
                    if (myTags != null && myTags.size() > 0) {
                        for (TagValueModel valueModel : myTags) {
                            myTagIds.add(valueModel.getId());
                        }
                    }

                    userInfo.setHisTag(hisTagIds);
                    userInfo.setMyTag(myTagIds);
                }

                return userInfo;
            }

        } catch (JsonSyntaxException e) {
            LogUtils.logDebug(TAG, "getUserInfo", e);
        }
        // Reached when "user_info" is empty or absent and when its JSON is malformed; isLoggedIn
        // treats this null as no user.
        return null;
    }

    /**
     * 保存用户的个人信息,并且讲一些常用的信息单独保存，避免每次都要解析json串
     *
     * @param userInfo 保存用户个人信息
     */
    private static void persistUserInfo(UserInfoModel userInfo) {
        // Unlike getUserInfo, a missing tag list here leaves the model's existing hisTag or myTag
        // as it is instead of setting it empty.
        Map<Integer, List<TagValueModel>> map = userInfo.getTag();
        if (map != null) {
            List<TagValueModel> hisTags = map.get(1);
            List<TagValueModel> myTags = map.get(2);
            if (hisTags != null) {
                ArrayList<Integer> hisIdTags = new ArrayList<>();
                for (TagValueModel tagValue : hisTags) {
                    hisIdTags.add(tagValue.getId());
                }
                userInfo.setHisTag(hisIdTags);
            }

            if (myTags != null) {
                ArrayList<Integer> myIdTags = new ArrayList<>();
                for (TagValueModel tagValue : myTags) {
                    myIdTags.add(tagValue.getId());
                }
                userInfo.setMyTag(myIdTags);
            }
        }

        LogUtils.logVerbose(TAG, "保存到xml中的userInfo：" + userInfo.toString());

        String userInfoStr = GsonHelper.getGson().toJson(userInfo);
        // The four keys below hold single fields, so getAvatar, getNickname, getUserId and
        // getProfession read a string without parsing JSON. Note that "profession" takes its value
        // from getCompany.
        saveString("user_info", userInfoStr);
        saveString("avatar", userInfo.getAvatar());
        saveString("nickname", userInfo.getNickname());
        saveString("userId", userInfo.getId());
        saveString("profession", userInfo.getCompany());

    }

    /**
     * 记住用户账号／密码，便于更好的体验
     */
    private static void saveCredentials(String phoneNum, String password, String userId, String token) {
        // Only the form produced by PasswordCodec.encode is stored, and getPassword reverses it
        // with PasswordCodec.decode.
        String pwdNew = PasswordCodec.encode(password);

        //保存账号密码
        saveString("account", phoneNum);
        saveString("password", pwdNew);

        //保存id,token为sid,便于请求的时候使用
        saveString("userId", userId);
        // The same token goes under both keys, and isLoggedIn requires both to be non-empty.
        saveString("token", token);
        saveString("sid", token);

    }

    public static String getAvatar() {
        return UserPrefs.getString("avatar", "");
    }

    public static String getNickname() {
        // With no saved nickname, the default comes from the common_nickname_empty string
        // resource, not an empty string.
        return UserPrefs.getString("nickname", appContext.getString(R.string.common_nickname_empty));
    }

    public static String getUserId() {
        return UserPrefs.getString("userId", "");
    }

    public static String getAccount() {
        return UserPrefs.getString("account", "");
    }

    public static String getSid() {
        return UserPrefs.getString("sid", "");
    }

    public static String getToken() {
        return UserPrefs.getString("token", "");
    }

    public static String getProfession() {
        return UserPrefs.getString("profession", "");
    }

    public static String getPassword() {
        String passwordStr = UserPrefs.getString("password", "");
        return PasswordCodec.decode(passwordStr);
    }

    /**
     * 保存类型
     */
    public static void saveHouseType(String houseTypeModle) {
        saveString("house_type", houseTypeModle);
    }

    public static HouseTypeModel getHouseType() {
        String houseTypeJson = UserPrefs.getString("house_type", "");
        if (!TextUtils.isEmpty(houseTypeJson)) {
            // The stored value is the raw JSON string given to saveHouseType, so it is parsed
            // again on every read.
            return GsonHelper.parseModel(houseTypeJson, HouseTypeModel.class);
        }
        return null;
    }

    /**
     * 保存房屋类型
     */
    public static void saveRoomType(String roomTypeModel) {
        saveString("room_type", roomTypeModel);
    }

    public static RoomTypeModel getRoomType() {
        String roomTypeJson = UserPrefs.getString("room_type", "");
        if (!TextUtils.isEmpty(roomTypeJson)) {
            return GsonHelper.parseModel(roomTypeJson, RoomTypeModel.class);
        }
        return null;
    }

    /**
     * 用户是否已经登陆
     */
    public static boolean isLoggedIn() {
        // The && chain stops at the first failure, so getUserInfo, the only step that parses JSON,
        // runs only when all three strings are present.
        return !TextUtils.isEmpty(UserPrefs.getUserId())
                && !TextUtils.isEmpty(UserPrefs.getSid())
                && !TextUtils.isEmpty(UserPrefs.getToken())
                && UserPrefs.getUserInfo() != null;
    }


    /**
     * 用户注销的时候，记得清除
     */
    public static void clearUserInfo() {
        // The removals collect in one editor and take effect together at commit. avatar, nickname,
        // profession, house_type and room_type stay, but isLoggedIn turns false because userId and
        // the user record are gone.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove("account");
        editor.remove("password");
        editor.remove("userId");
        editor.remove("sid");
        editor.remove("token");
        editor.remove("user_info");

        UserPrefs.getSid();
        editor.commit();
    }
}
