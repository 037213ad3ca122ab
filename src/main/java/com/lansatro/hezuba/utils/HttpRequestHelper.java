package com.lansatro.hezuba.utils;

import android.text.TextUtils;

import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.db.UserInfoDao;
import com.lansatro.hezuba.model.AppInfo;
import com.lansatro.hezuba.model.UserInfoModel;

import java.util.List;

import org.xutils.http.RequestParams;

public class HttpRequestHelper {

    private static final String TAG = HttpRequestHelper.class.getSimpleName();

    /**
     * Resolves the sid from prefs or the stored user and sends it in the body as sid (none when
     * not found); the log shows only whether it was found.
     */
    public static RequestParams createRequestParams(String url) {
        String sid = getSid();
        RequestParams params = new RequestParams(url);
        final AppInfo pinfo = AppHelper.getAppInfo();
        LogUtils.logInfo(TAG, "appVersion: " + pinfo.getVersionName());
        LogUtils.logInfo(TAG, "sid present: " + !TextUtils.isEmpty(sid));
        LogUtils.logInfo(TAG, "url: " + url);
        // appVersion goes in the request body, not the query string.
        params.addBodyParameter("appVersion", pinfo.getVersionName());
        params.addBodyParameter("sid", sid);

        return params;
    }

    /**
     * The sid passed in (the captcha token on register and captcha login) is sent in the body as
     * sid; the log shows only whether it is present.
     */
    public static RequestParams createRequestParams(String url, String sid) {
        RequestParams params = new RequestParams(url);
        final AppInfo pinfo = AppHelper.getAppInfo();
        LogUtils.logInfo(TAG, "appVersion: " + pinfo.getVersionName());
        LogUtils.logInfo(TAG, "sid present: " + !TextUtils.isEmpty(sid));
        LogUtils.logInfo(TAG, "url: " + url);
        params.addBodyParameter("appVersion", pinfo.getVersionName());
        params.addBodyParameter("sid", sid);

        return params;
    }

    /**
     * Prefs take priority; otherwise the first stored user's sid is used; null when neither gives
     * one.
     */
    private static String getSid() {
        String sid = null;
        if (!TextUtils.isEmpty(UserPrefs.getSid())) {
            sid = UserPrefs.getSid();
        } else {
            try {
                if (DatabaseHelper.getInstance() != null) {
                    if (DatabaseHelper.getInstance().rawSqlDao != null) {
                        UserInfoDao mDao = DatabaseHelper.getInstance().rawSqlDao;
                        if (mDao != null) {
                            List<UserInfoModel> userList = mDao.queryAll();
                            if (userList != null) {
                                if (userList.size() > 0) {
                                    // With several stored users, whichever queryAll returns
                                    // first wins.
                                    UserInfoModel userInfoModel = userList.get(0);
                                    if (userInfoModel != null) {
                                        // May still be null or empty if that user row has no sid.
                                        return userInfoModel.getSid();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any database failure falls through and the result is null.
                LogUtils.logDebug(TAG, "getSid", e);
            }

        }
        return sid;
    }
}
