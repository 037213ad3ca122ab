/*
 * Builds xUtils request parameters for a URL by adding a session id as the `_sid` query parameter
 * and the app's version name as a body parameter. getRequestParams calls getSid, which prefers the
 * session id in UserPrefs and otherwise falls back to the first row stored through
 * DatabaseHelper's rawSqlDao. HezubaApplication must already be initialised, because the version
 * lookup reads its application context.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.db.UserInfoDao;
import com.lansatro.hezuba.model.AppInfo;
import com.lansatro.hezuba.model.UserInfoModel;

import java.util.List;

import org.xutils.http.RequestParams;

public class RequestUtil {

    private static final String TAG = RequestUtil.class.getSimpleName();
    
    public static RequestParams getRequestParams(String urlString){
        
        // 获取Sid
        String mSid = getSid();
        String url = urlString+"?_sid="+mSid;
        
        RequestParams params = new RequestParams(url);
        
        Context context = HezubaApplication.getInstance().getApplicationContext();
        // 获取APP版本号
        AppInfo appVersion = AppHelper.getAppVersion(context);
        Logger.v(TAG, "appVersion: "+appVersion.getVersionName());
        
        // 不打印会话 sid
        Logger.v(TAG, "url: " + urlString);
        
        params.addBodyParameter("appVersion", appVersion.getVersionName());
        
        return params;
    }
    
    /**
     * Returns null when UserPrefs holds an empty sid and the helper, its dao or any stored row is
     * missing. When several rows exist, only the first one's sid is used.
     */
    private static String getSid() {
        String mSid = null;
        if(!TextUtils.isEmpty(UserPrefs.getSid())){
            mSid = UserPrefs.getSid();
        }else if(DatabaseHelper.getInstance() != null
                && DatabaseHelper.getInstance().rawSqlDao != null) {
            UserInfoDao mDao = DatabaseHelper.getInstance().rawSqlDao;
            if (mDao != null) {
                List<UserInfoModel> infoList = mDao.queryAll();
                if (infoList != null && infoList.size() > 0) {
                    UserInfoModel info = infoList.get(0);
                    if (info != null) {
                        mSid = info.getSid();
                    }
                }
            }
        }
        return mSid;
    }
}
