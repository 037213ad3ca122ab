/*
 * Login screen with phone/password login and third-party OAuth login through UMShareAPI. Password
 * login posts to LOGIN_URL and passes error code 0 to onLoginSuccess. OAuth chains authListener
 * (openId, token, typeId) to getPlatformInfo, then to userInfoListener (nickname, avatar), then to
 * requestThirdPartyLogin. That either logs in with code 0 or, with code 1002, opens
 * BindMobileActivity with the collected fields. onLoginSuccess saves the session on a worker
 * thread, then after one second starts CacheService, either returns to the caller or opens the
 * main screen (decided by loginPage), closes the registered temp activities and broadcasts a
 * circle refresh.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.LoginModel;
import com.lansatro.hezuba.model.LoginUserInfoModel;
import com.lansatro.hezuba.model.LoginValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.service.CacheService;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：登陆界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code for the mobile-binding screen; onActivityResult matches it to hide the loading
     * dialog.
     */
    public static final int REQUEST_BIND_MOBILE = 100;

    @ViewInject(R.id.tv_register)
    private TextView registerText;

    @ViewInject(R.id.tv_forgot_pwd)
    private TextView forgotPwdText;

    @ViewInject(R.id.et_login_mobile)
    private EditText mobileEdit;

    @ViewInject(R.id.et_login_password)
    private EditText passwordEdit;

    @ViewInject(R.id.third_login_layout)
    private LinearLayout thirdLoginLayout;


    /*****************************
     * 第三方登陆相关的数据
     ********************************/

    private UMShareAPI shareApi;
    /**
     * Filled by authListener on OAuth success and read by requestThirdPartyLogin and the binding
     * Intent.
     */
    private String openId;
    private String token;
    /**
     * Filled by userInfoListener from the platform profile. These values are only passed on to
     * BindMobileActivity.
     */
    private String nickname;
    private String avatarUrl;
    /**
     * Platform code sent to the server: 1 for SINA, 2 for WEIXIN, 3 for QQ, as set in
     * authListener.
     */
    private int typeId;


    /**
     * 登录页面来自何处
     */
    private int loginPage;

    @Override
    protected void initData(Bundle savedInstanceState) {


        Intent intent = getIntent();
        // Without an Intent or the extra, loginPage stays 0, and onLoginSuccess then opens
        // MainActivity instead of just finishing.
        if (intent != null) {
            //从哪个界面过来
            loginPage = intent.getIntExtra("login_page", 0);
            LogUtils.logWarn(TAG, "loginPage:" + loginPage);

        }

        // Must be assigned here, before any click handler or onActivityResult uses it.
        shareApi = UMShareAPI.get(context);

        //隐藏键盘
        KeyboardUtils.hideSoftInput(this);

        // Focus is requested 300 ms later, after the keyboard hide above has been issued.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mobileEdit.requestFocus();
            }
        }, 300);
    }

    @Event(R.id.iv_qq)
    private void qqLoginClick(View v) {
        LogUtils.logWarn(TAG, "点击进行qq授权登录...");
        // Unlike the WEIXIN path, QQ and SINA start authorization without checking that the client
        // app is installed.
        shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, authListener);

    }


    @Event(R.id.iv_weixin)
    private void weixinLoginClick(View v) {
        LogUtils.logWarn(TAG, "点击进行微信授权登录...");
        // Authorization only starts when the client app is installed; otherwise a toast is shown.
        if (shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            ToastUtils.showShort(getString(R.string.third_no_weixin_app));
        }

    }

    @Event(R.id.iv_weibo)
    private void weiboLoginClick(View v) {
        LogUtils.logWarn(TAG, "点击进行微博授权登录...");
        shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
    }

    @Event(R.id.tv_forgot_pwd)
    private void forgetPwdClick(View v) {
        // Registering this screen lets a later finishTempActivities call after a successful login
        // close it along with the screens opened from here.
        HezubaApplication.getInstance().addTempActivity(this);
        openActivity(CaptchaLoginActivity.class);
    }

    @Event(R.id.tv_register)
    private void registerClick(View v) {
        HezubaApplication.getInstance().addTempActivity(this);
        openActivity(RegistActivity.class);
    }

    @Event(R.id.rv_login)
    private void loginClick(View v) {
        String mobile = mobileEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Only empty fields are rejected; whitespace-only input is sent to the server unchanged.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            ToastUtils.showShort(R.string.error_account_not_full);
            return;
        }
        // Every exit path hides this again: the failure branches directly, and the success path
        // inside onLoginSuccess's delayed Runnable.
        showLoading(R.string.tips_login_ing);

        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.LOGIN_URL);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("password", password);

        HttpUtil.post(params, new LoggingProgressCallback<String>() {


            @Override
            public void onSuccess(String result) {
                LogUtils.logVerbose(TAG, "result:" + result);
                LoginModel loginModel = GsonHelper.parseModel(result, LoginModel.class);
                LogUtils.logVerbose(TAG, "loginModel:" + loginModel);
                // A null model means the response could not be parsed into LoginModel.
                if (loginModel == null) {
                    ToastUtils.showShort(R.string.error_login_fail);
                    hideLoading();
                    return;
                }

                int errorCode = loginModel.getErrorCode();

                //根据错误码获取错误信息
                switch (errorCode) {
                    // 0 is the only success code; every other code is turned into a message by
                    // ErrorMessages.getLoginMessage.
                    case 0://用户名密码正确
                        onLoginSuccess(loginModel);
                        break;
                    default:
                        hideLoading();
                        ToastUtils.showShort(ErrorMessages.getLoginMessage(errorCode));
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logDebug(TAG, "onError", ex);
                hideLoading();
                ToastUtils.showShort(R.string.error_get_data);
            }
        });
    }


    /**
     * 登陆成功
     *
     * @param loginModel 登录信息实体
     */
    private void onLoginSuccess(final LoginModel loginModel) {

        LogUtils.logWarn(TAG, "登录成功...");
        //保存相关的信息
        saveLoginInfo(loginModel);
        // The save thread started above is not waited for. This block runs 1000 ms later whether
        // or not saving has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //开启缓存服务
                Intent intent = new Intent(context, CacheService.class);
                context.startService(intent);

                LogUtils.logError(TAG, "开启缓存服务...");


                hideLoading();


                // A positive loginPage means the screen was opened from inside the app: the value
                // is stored under "login_page" and the screen just finishes. Otherwise the main
                // screen is opened first.
                if (loginPage > 0) {
                    //保存登录页面信息
                    UserPrefs.saveInt("login_page", loginPage);

                    LogUtils.logWarn(TAG, "从应用内跳入登录页面登录:" + loginPage);
                    finish();
                } else {
                    openActivity(MainActivity.class);
                    finish();
                    LogUtils.logWarn(TAG, "从开始页面登录");
                }

                //处理缓存的临时的activity的群组
                HezubaApplication.getInstance().finishTempActivities();

                //通知刷新圈子页面....
                sendCircleDataNotify();
            }
        }, 1000);


    }

    /**
     * 发送更新圈子页面,用户登录状态变化导致圈子页面改变
     */
    private void sendCircleDataNotify() {
        // Receivers must register for this exact action string on the local broadcast manager to
        // get the refresh.
        Intent circleIntent = new Intent("MY_CIRCLE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(circleIntent);
    }


    /**
     * 保存用户的基本信息
     *
     * @param loginModel 登录信息实体
     */
    private void saveLoginInfo(final LoginModel loginModel) {

        // Field text is read on the UI thread before the worker thread starts, so the thread never
        // touches the views.
        final String mobile = mobileEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //关闭数据库
                DatabaseHelper.closeDB();

                LogUtils.logVerbose(TAG, "在子线程初始化数据...");

                // Assumes getValue() and getUserInfo() are present whenever the error code was 0;
                // a null here would throw on the worker thread.
                LoginValueModel loginValue = loginModel.getValue();
                LoginUserInfoModel loginUserInfoModel = loginValue.getUserInfo();
                //设置Sid
                loginUserInfoModel.setSid(loginValue.getSid());
                UserInfoModel userInfoModel = new UserInfoModel(loginUserInfoModel);

                AppConstants.cityName = loginUserInfoModel.getAvatar();
                //记录用户登录信息到本地
                UserPrefs.saveLogin(userInfoModel, mobile, password);

                // The push alias is set to the server user id.
                HezubaApplication.getInstance().setJpushAlias(userInfoModel.getId());

                HezubaApplication.getInstance().initDatabaseHelper(userInfoModel);

                //刷新用户信息
                HezubaApplication.getInstance().updateUserInfo();
            }
        }).start();


    }


    /**
     * 请求第三方登录
     */
    private void requestThirdPartyLogin() {


        // This loading dialog is hidden as the first step of both callbacks below.
        showLoading(R.string.tips_login_ing);
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.OPEN_LOGIN_URL);
        params.addBodyParameter("openId", openId);
        params.addBodyParameter("token", token);
        // typeId is sent as its decimal string, for example "3" for QQ.
        params.addBodyParameter("typeId", typeId + "");


        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String json) {
                hideLoading();
                LogUtils.logVerbose(TAG, "json:" + json);
                LoginModel model = GsonHelper.parseModel(json, LoginModel.class);
                LogUtils.logVerbose(TAG, "model:" + model);

                if (model != null) {
                    // The message is looked up up front but only shown for codes other than 0 and
                    // 1002.
                    String errorMsg = ErrorMessages.getOpenLoginMessage(model.getErrorCode());

                    if (model.getErrorCode() == 0) {
                        LogUtils.logVerbose(TAG, "之前绑定过第三方登录，现在直接登录");
                        onLoginSuccess(model);

                    } else if (model.getErrorCode() == 1002) {//需要绑定，跳转到手机绑定界面
                        // 1002 means this account has no phone number bound yet; the login
                        // continues on BindMobileActivity.
                        LogUtils.logVerbose(TAG, "需要绑定手机号");
                        HezubaApplication.getInstance().addTempActivity(LoginActivity.this);
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, BindMobileActivity.class);
                        // Concatenating with "" turns a null field into the string "null" rather
                        // than leaving the extra out.
                        intent.putExtra("open_id", openId + "");
                        intent.putExtra("typeId", typeId + "");
                        intent.putExtra("token", token + "");
                        intent.putExtra("nickname", nickname + "");
                        intent.putExtra("avatar", avatarUrl + "");
                        // The result returns through onActivityResult with REQUEST_BIND_MOBILE.
                        startActivityForResult(intent, REQUEST_BIND_MOBILE);
                    } else {
                        ToastUtils.showShortMessage(errorMsg);
                    }
                } else {
                    ToastUtils.showShort(R.string.error_get_data);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logDebug(TAG, "qqLogin:", ex);
                hideLoading();
                ToastUtils.showShort(R.string.error_get_data);
            }
        });
    }


    /**
     * 第三方授权登录回调
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            LogUtils.logWarn(TAG, "授权成功：" + platform);
            LogUtils.logDebug(TAG, "授权成功，获取的授权信息为：");
            logUserInfoMap(data);
            // A null or empty map shows a toast and stops the flow before any loading dialog is
            // shown.
            if (data != null && data.size() > 0) {
                // Each platform uses its own key names for the id. Platforms not listed leave
                // openId, token and typeId unchanged.
                switch (platform) {
                    case SINA:
                        openId = data.get("uid");
                        token = data.get("access_token");
                        typeId = 1;
                        break;
                    case WEIXIN:
                        openId = data.get("openid");
                        token = data.get("access_token");
                        typeId = 2;
                        break;
                    case QQ:
                        openId = data.get("openid");
                        token = data.get("access_token");
                        typeId = 3;
                        break;
                }
            } else {
                ToastUtils.showShortResource(R.string.tips_openid_auth_data_null);
                return;
            }
            // This dialog is hidden by userInfoListener's error or cancel, or by
            // requestThirdPartyLogin's callbacks.
            showLoading(R.string.tips_openid_get_user_info_ing);
            shareApi.getPlatformInfo(LoginActivity.this, platform, userInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.logWarn(TAG, "授权错误：" + platform + "，异常内容为：" + t.toString());
            ToastUtils.showShortResource(R.string.tips_openid_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtils.logWarn(TAG, "授权取消：" + platform);

        }
    };

    private UMAuthListener userInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null && data.size() > 0) {
                LogUtils.logDebug(TAG, "获取到的用户信息成功，数据为：");
                logUserInfoMap(data);
                switch (platform) {
                    case SINA:
                        try {
                            // SINA returns its profile as a JSON string under "result". On a
                            // JSONException, nickname and avatarUrl keep their earlier values and
                            // the login still goes ahead.
                            JSONObject result = new JSONObject(data.get("result"));
                            nickname = result.getString("screen_name");
                            avatarUrl = result.getString("profile_image_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case WEIXIN:
                        nickname = data.get("nickname");
                        avatarUrl = data.get("headimgurl");
                        break;
                    case QQ:
                        nickname = data.get("screen_name");
                        avatarUrl = data.get("profile_image_url");
                        LogUtils.logVerbose(TAG, "nickName:" + nickname);
                        LogUtils.logVerbose(TAG, "avatarUrl:" + avatarUrl);
                        break;
                }
                // Runs for every platform once the map is non-empty; the nickname and avatar are
                // only used if binding is needed.
                requestThirdPartyLogin();
            } else {
                ToastUtils.showShortResource(R.string.tips_openid_info_data_null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.logWarn(TAG, "获取用户信息失败：" + platform);
            hideLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtils.logWarn(TAG, "取消获取用户信息：" + platform);
            hideLoading();
        }
    };

    private UMAuthListener deleteAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtils.logWarn(TAG, "删除授权成功：" + platform + ",data:" + data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.logWarn(TAG, "删除授权错误：" + platform + ",exception:" + t);

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtils.logWarn(TAG, "删除授权取消：" + platform);

        }
    };

    /**
     * A null map is ignored; otherwise only the keys are logged, never the values.
     */
    private void logUserInfoMap(Map<String, String> data) {
        if (data == null) {
            return;
        }
        // 只记录键名，避免把授权令牌写入日志
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            LogUtils.logVerbose(TAG, key);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logVerbose(TAG, "on activity result 2");

        // The SDK needs this forwarded to receive the results of the authorization screens it
        // launched.
        shareApi.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BIND_MOBILE:
                // Returning from binding, in any result, hides a loading dialog that may still be
                // showing.
                hideLoading();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any dialog still open, for example when the screen finishes during the delayed
        // success step.
        hideLoading();
    }
}
