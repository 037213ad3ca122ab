/*
 * Runs the settings screen: shows the image cache size, app version and push toggle, and opens
 * security, feedback, store rating, about, cache clearing, update checking and logout.
 * CacheSizeTask measures the image cache in the background and stores the result in cacheSize,
 * which the clear-cache toast reports. The push toggle is saved under "jpush_status" and applied
 * through JPushInterface. Logout posts to the server and, on success, clears the user, closes the
 * database and reopens it a second later, finishes, and sends a local "MY_CIRCLE_DATA_NOTIFY"
 * broadcast. The update check compares the server's version code with the installed one.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.AppVersionModel;
import com.lansatro.hezuba.model.BaseJsonModel;
import com.lansatro.hezuba.model.VersionModel;
import com.lansatro.hezuba.utils.AppHelper;
import com.lansatro.hezuba.utils.AppUpdater;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.FileSizeUtil;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description :设置
 */
@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    @ViewInject(R.id.logout_layout)
    private View logoutLayout;
    @ViewInject(R.id.security_layout)
    private View securityLayout;
    @ViewInject(R.id.tv_cache_size)
    private TextView cacheSizeText;
    @ViewInject(R.id.tv_version_num)
    private TextView versionText;
    @ViewInject(R.id.sb_message_push)
    private SwitchButton pushSwitch;
    /**
     * Set only when CacheSizeTask finishes; null until then.
     */
    private String cacheSize;
    /**
     * These three hold the latest values from a successful update check.
     */
    private String newVersionName;
    private String newVersionCode;
    private String downloadUrl;
    /**
     * 消息推送监听
     */
    private CompoundButton.OnCheckedChangeListener pushListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saved before acting, so the next init restores the same switch state.
            UserPrefs.saveBoolean("jpush_status", isChecked);
            if (isChecked) {
                JPushInterface.resumePush(HezubaApplication.getInstance());
            } else {
                JPushInterface.stopPush(HezubaApplication.getInstance());
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        // Guests get no logout row; confirmLogout still sends them to login if reached.
        if (!isLoggedIn()) {
            logoutLayout.setVisibility(View.GONE);
        }
        // The task finishes later and writes the label itself through onCacheSizeComputed.
        new CacheSizeTask().execute();
        // Shows whatever cacheSize holds when init runs.
        cacheSizeText.setText(cacheSize);
        versionText.setText(AppHelper.getInstance().getVersionName());
        // Defaults to true, so push stays on until the user turns it off.
        boolean jPushStatus = UserPrefs.getBoolean("jpush_status", true);
        // The switch state is set before the listener is attached, so restoring it neither calls
        // JPushInterface nor rewrites the preference.
        pushSwitch.setCheckedImmediately(jPushStatus);
        pushSwitch.setChecked(jPushStatus);
        pushSwitch.setOnCheckedChangeListener(pushListener);
    }

    /**
     * 版本更新
     */
    @Event(R.id.update_layout)
    private void examVersionUpdate(View view) {
        checkUpdate();
    }

    /**
     * 账号安全
     */
    @Event(R.id.security_layout)
    private void accountSecurityClick(View view) {
        if (isLoggedIn()) {
            openActivity(AccountSecurityActivity.class);
        } else {
            // The screen is recorded as a temporary activity before the login page opens with
            // "login_page" set to 6.
            HezubaApplication.getInstance().addTempActivity(this);
            openActivity(LoginActivity.class, "login_page", 6);
        }
    }

    /**
     * 意见反馈
     */
    @Event(R.id.suggestion_layout)
    private void feedbackClick(View view) {
        openActivity(FeedbackActivity.class);
    }

    /**
     * 给我们好评
     */
    @Event(R.id.scores_layout)
    private void scoresClick(View view) {
        // Opens this package's store listing through a market: URI built from the running package
        // name.
        final String packageUrl = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(packageUrl));
        startActivity(intent);
    }

    /**
     * 清除缓存
     */
    @Event(R.id.clear_cache_layout)
    private void clearCacheClick(View view) {
        // Clearing runs only on OK; Cancel has no listener.
        DialogUtils.showConfirmDialog(this, R.string.common_prompt,
                R.string.common_confirm_clear_cashe,
                R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                }, R.string.common_cancel, null, true);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        /* 清除图片缓存 */
        final File cacheDir = StorageUtils2.getImageCacheDir();
        // Deletion runs synchronously between showLoading and hideLoading, and the time it took is
        // logged.
        showLoading(R.string.tips_clear_cache_ing);
        final long s = System.currentTimeMillis();
        FileUtils.deleteDirectory(cacheDir.getAbsolutePath());
        final long e = System.currentTimeMillis();
        hideLoading();
        // The label is set to "0MB" directly instead of measuring again; the toast reports the
        // last computed cacheSize as the amount cleared.
        cacheSizeText.setText("0MB");
        ToastUtils.showShortMessage(getString(R.string.tips_clear_cache_done, cacheSize));

        LogUtils.logVerbose(TAG, "删除图片缓存耗时:" + (e - s));
    }

    /**
     * 关于应用
     */
    @Event(R.id.about_layout)
    private void aboutClick(View view) {
        openActivity(AboutActivity.class);
    }

    /**
     * 退出当前账号
     */
    @Event(R.id.btn_logout)
    private void logoutClick(View view) {
        confirmLogout();
    }

    /**
     * 确认退出
     */
    private void confirmLogout() {
        // A user who is not logged in is sent to login instead of getting the confirm dialog.
        if (!HezubaApplication.getInstance().isLogin()) {
            openActivity(LoginActivity.class, "login_page", 6);
        } else {
            DialogUtils.showConfirmDialog(SettingsActivity.this, R.string.common_prompt, R.string.common_confirm_exit,
                    R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }, R.string.common_cancel, null, true);
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        showLoading(R.string.tips_logout_ing);
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.LOGOUT_URL);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logVerbose(TAG, "result:" + result);
                hideLoading();
                BaseJsonModel baseJsonModel;
                if ((baseJsonModel = GsonHelper.parseModel(result, BaseJsonModel.class)) != null) {
                    int errorCode = baseJsonModel.getErrorCode();
                    // 0 means logged out; 4 ends the session app-wide and finishes without
                    // broadcasting; other codes show their mapped message.
                    if (errorCode == 0) {
                        HezubaApplication.getInstance().logoutUser();
                        // The database closes now and is initialised again 1000 ms later on the
                        // shared BaseActivity handler, using appContext so the work does not
                        // depend on this activity, which finishes right after.
                        DatabaseHelper.closeDB();
                        BaseActivity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DatabaseHelper.init(SettingsActivity.this.appContext);
                            }
                        }, 1000);
                        finish();
                        notifyCircleDataChanged();
                        LogUtils.logError(TAG, "退出成功...");
                    } else if (errorCode == 4) {
                        HezubaApplication.getInstance().logout();
                        finish();
                        LogUtils.logVerbose(TAG, "登录失效或者用户已经被删除");
                    } else {
                        ToastUtils.showShort(ErrorMessages.getErrorMessage(errorCode));
                    }
                } else {
                    ToastUtils.showShort(R.string.common_exit_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ToastUtils.showShortResource(R.string.error_get_data);
                LogUtils.logDebug(TAG, "execLogout", ex);
            }
        });
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CHECK_NEW_URL);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logWtf(TAG, "onSuccess版本" + result);
                AppVersionModel model = GsonHelper.parseModel(result, AppVersionModel.class);
                // A successful response without a version name is reported as a data error.
                if (model == null || (model.getErrorCode() == 0
                        && (model.getValue() == null || model.getValue().getVersionName() == null))) {
                    ToastUtils.showShort(R.string.error_get_data);
                } else if (model.getErrorCode() == 0) {
                    VersionModel version = model.getValue();
                    if (version != null) {
                        newVersionName = version.getVersionName();
                        newVersionCode = version.getVersionCode();
                        downloadUrl = version.getDownloadUrl();
                        // The server sends the version code as a string and it is parsed here;
                        // e.g. "42" becomes 42.
                        showUpdateIfNeeded(newVersionName, Integer.valueOf(newVersionCode), downloadUrl);
                    }
                } else {
                    ToastUtils.showShort(ErrorMessages.getErrorMessage(model.getErrorCode()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logDebug(TAG, "onError", ex);
                // A network failure shows the data error message.
                ToastUtils.showShort(R.string.error_get_data);
            }
        });
    }

    /**
     * 检查版本号，看是否需要更新
     */
    private void showUpdateIfNeeded(String versionName, int versionCode, String downloadUrl) {
        int appVersionCode = AppHelper.getInstance().getVersionCode();
        LogUtils.logInfo(TAG, "versionCode:" + newVersionCode);
        // Only a strictly higher code offers an update; e.g. server 42 and installed 42 shows the
        // up-to-date message.
        if (versionCode > appVersionCode) {
            AppUpdater appUpdater = new AppUpdater(this);
            appUpdater.checkUpdate(versionName, versionCode, downloadUrl);
        } else {
            ToastUtils.showLong(R.string.my_update_newest);
        }
    }

    /**
     * 通知我的圈子数据变化
     */
    private void notifyCircleDataChanged() {
        // The local broadcast stays inside the app process; only receivers registered for this
        // exact action get it.
        Intent intent = new Intent("MY_CIRCLE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Description :计算图片缓存大小
     */
    private class CacheSizeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            final long s = System.currentTimeMillis();
            // Walks the image cache directory off the main thread and returns an already formatted
            // size string.
            final String stringSize = FileSizeUtil.getFormattedSize(StorageUtils2.getImageCacheDir().getAbsolutePath());
            final long e = System.currentTimeMillis();
            LogUtils.logError(TAG, "获取缓存文件大小耗时：" + (e - s));
            return stringSize;
        }

        @Override
        protected void onPostExecute(String cacheSize) {
            onCacheSizeComputed(cacheSize);
        }

        /**
         * Runs on the main thread; storing the value lets clearCache report how much was cleared.
         */
        protected void onCacheSizeComputed(String cacheSize) {
            super.onPostExecute(cacheSize);
            SettingsActivity.this.cacheSize = cacheSize;
            cacheSizeText.setText(SettingsActivity.this.cacheSize);
        }
    }

}
