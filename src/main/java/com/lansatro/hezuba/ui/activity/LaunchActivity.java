/*
 * Splash screen that runs startup setup and then opens either the guide screen or the main screen,
 * after at least two seconds. initData opens a per-user or default database depending on login
 * state, loads cached user, house and filter data through FilterCache, and starts the
 * SDKCoreHelper connection. It then measures how long that took and posts the navigation on the
 * shared handler for whatever remains of the two seconds. The first-install flag read from
 * UserPrefs picks the destination and is cleared just before leaving. The back key is swallowed so
 * the splash cannot be closed during setup.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.im.SDKCoreHelper;
import com.lansatro.hezuba.utils.AppHelper;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：启动页面
 */
@ContentView(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity {

    private static final String TAG = LaunchActivity.class.getSimpleName();

    @ViewInject(R.id.channel_logo)
    private ImageView channelLogo;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Start timestamp; the setup time measured from here is subtracted from the 2000 ms
        // minimum display time below.
        long nowTime = System.currentTimeMillis();
        setSwipeBackEnable(false);


        String channel = AppHelper.getChannelCode();
        // With an empty channel code or no logo view, the logo keeps whatever visibility the
        // layout gives it.
        if (!TextUtils.isEmpty(channel) && channelLogo != null) {
            // The comparison ignores case; any other non-empty channel code hides the logo.
            if (channel.equalsIgnoreCase("baidu")) {
                //显示渠道
                channelLogo.setVisibility(View.VISIBLE);
            } else {
                channelLogo.setVisibility(View.GONE);
            }
        }

        // 获取渠道
        String channelCode = AppHelper.getChannelCode();
        LogUtils.logWarn(TAG, "channelCode:" + channelCode);


        final String firstInstallKey = AppConstants.ParamKeys.getFirstInstallKey();
        //判断是否是第一次安装
        final boolean isFirstLaunch = UserPrefs.getBoolean2(firstInstallKey, true);
        LogUtils.logDebug(TAG, "第一次安装的key：" + firstInstallKey);
        LogUtils.logDebug(TAG, "当前版本是否是第一进入：" + isFirstLaunch);

        UserPrefs.getSid();
        String userId = UserPrefs.getUserId();

        //初始化数据库
        if (isLogin() && !TextUtils.isEmpty(userId)) {
            // A logged-in user with a non-empty id gets a database bound to that id; every other
            // case, including logged in with an empty id, uses the default database.
            DatabaseHelper.init(context, userId);
        } else {
            DatabaseHelper.init(context);
        }

        //初始化本地的一些信息
        initLocalData();

        //初始化连接
        SDKCoreHelper.init();
        // Runs after initLocalData and SDKCoreHelper.init, on the UI thread, so its cost is
        // counted in polishTime.
        initFilterCache();

        long polishTime = System.currentTimeMillis() - nowTime;
        // Pads the splash to 2000 ms: setup taking 350 ms gives needTime 1650, while setup taking
        // 2500 ms gives 0 and the Runnable runs on the next handler pass.
        long needTime = (polishTime < 2000) ? (2000 - polishTime) : 0;
        LogUtils.logVerbose(TAG, "还需要延迟" + needTime + "毫秒才进入");
        // isFirstLaunch and firstInstallKey are final so this delayed Runnable can capture them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isFirstLaunch) {//第一次安装
                    if (isFirstLaunch) {//第一次安装
                        // Writing false here means a later launch that reads the same key goes
                        // straight to the main screen.
                        UserPrefs.saveBoolean(firstInstallKey, false);
                    }
                    //跳到引导界面
                    startActivity(new Intent(LaunchActivity.this, GuideActivity.class));
                    // finish() after startActivity removes the splash from the back stack, so Back
                    // on the next screen does not return here.
                    finish();
                } else { //不是第一次安装
                    if (isFirstLaunch) {//第一次安装
                        UserPrefs.saveBoolean(firstInstallKey, false);
                    }
                    //跳到主界面
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    finish();
                }


            }
        }, needTime);
    }

    /**
     * 从数据库读取当前用户和房屋配置，本地没有配置时由CacheService下载
     */
    private void initLocalData() {
        // Runs only after initData has called DatabaseHelper.init, so these reads go to the
        // database selected for the current user.
        FilterCache.getUserInfo();
        FilterCache.loadHouseConfigs();
    }

    /**
     * Filter loading is kept separate from initLocalData and runs after the SDK connection has
     * started.
     */
    private void initFilterCache() {
        //初始化筛选
        FilterCache.getAllFilter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics SDK hooks here are paired with the matching calls in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true consumes Back. Every other key returns false without calling
        // super.onKeyDown, so the base class's key handling never runs for them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.logVerbose(TAG, "屏蔽按下的返回键...");
            //屏蔽 返回按钮
            result = true;
        }
        return result;
    }

}
