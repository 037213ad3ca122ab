/*
 * Registers a new account by phone number in a chain of network calls, each started only from the
 * previous one's success callback. A captcha request stores the session id the server returns, and
 * registration posts mobile, password and captcha with that id. A successful registration logs in
 * with the same phone and password, saves the login locally and, one second later, uploads a
 * random nickname. The nickname upload then opens the basic-info screen and closes this one. The
 * progress indicator shown for registration stays up through login and upload, and each failure
 * branch hides it.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.LoginModel;
import com.lansatro.hezuba.model.LoginUserInfoModel;
import com.lansatro.hezuba.model.LoginValueModel;
import com.lansatro.hezuba.model.RegisterModel;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.model.UpdateInfoModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.NetworkUtils;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.CaptchaCountDownTimer;
import com.umeng.analytics.MobclickAgent;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册页面
 */
@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity {
    private static final String TAG = RegistActivity.class.getSimpleName();

    @ViewInject(R.id.btn_open_app)
    private Button openAppButton;
    @ViewInject(R.id.tv_get_verify_code)
    private TextView verifyCodeText;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_verify_code)
    private EditText verifyCodeEdit;
    @ViewInject(R.id.et_password)
    private TextView passwordText;
    @ViewInject(R.id.pb_verification)
    private ProgressBar verificationProgress;
    @ViewInject(R.id.third_login_layout)
    private FrameLayout thirdLoginLayout;

    /**
     * Created anew for each captcha request, so it stays null until the user first asks for a
     * code; onDestroy checks for that.
     */
    private CaptchaCountDownTimer verifyCodeTimer;

    /**
     * Session id from a successful captcha response, passed to the registration request; it stays
     * null if no captcha request has succeeded, and registration still sends whatever it holds.
     */
    private String sid;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.common_regist);
        thirdLoginLayout.setVisibility(View.GONE);
    }

    /**
     * Before opening the login screen, this screen is added to the application's
     * temporary-activity list; finishTempActivities is called on that list after the nickname
     * upload.
     */
    @Event(R.id.tv_to_login)
    private void loginClick(View view) {
        // 存临时
        HezubaApplication.getInstance().addTempActivity(this);
        openActivity(LoginActivity.class);
    }

    /**
     * 获取注册验证码
     */
    @Event(R.id.tv_get_verify_code)
    private void getRegVerifyCode(View view) {
        // Checks run in order: empty field, then network, then length. Only the length is tested,
        // so a 10-character entry such as "1380013800" gets the illegal-mobile toast, while 11
        // non-digit characters pass.
        final String phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShort(R.string.error_plz_input_phone);
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(R.string.tips_cant_conn_net);
        } else if (phoneNumber.length() != 11) {
            ToastUtils.showShortResource(R.string.error_mobile_illegal);
        } else {
            RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.REGISTER_CAPTCHA_URL);
            requestParams.addBodyParameter("mobile", phoneNumber);
            // A 60-second countdown ticking each second starts before the request is sent, so it
            // is already running while the request is in flight.
            verifyCodeTimer = new CaptchaCountDownTimer(verifyCodeText, verificationProgress, 60 * 1000, 1000);
            verifyCodeTimer.startCountDown();
            HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    LogUtils.logError(TAG, "onSuccess json result:" + json);
                    // A null model means the response could not be parsed and gets the generic
                    // data error; a non-zero code keeps the countdown running and shows the code's
                    // own message.
                    SimpleModel simpleModel = GsonHelper.parseModel(json, SimpleModel.class);
                    LogUtils.logError(TAG, "onSuccess model result:" + simpleModel);
                    if (simpleModel != null) {
                        int code = simpleModel.getErrorCode();
                        if (code == 0) {
                            // The toast and focus change happen only when the error code is 0.
                            ToastUtils.showShort(R.string.tips_verify_code_send);
                            verifyCodeEdit.requestFocus();
                            verifyCodeEdit.setFocusable(true);
                            // Kept for registerClick, which hands it to createRequestParams with
                            // the registration URL.
                            sid = simpleModel.getValue();
                            LogUtils.logError(TAG, "onSuccess sid result:" + sid);
                        } else {
                            ToastUtils.showShort(ErrorMessages.getRegisterCaptchaMessage(code));
                        }
                    } else {
                        ToastUtils.showShort(R.string.error_get_data);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logError(TAG, "onFailure statusCode:" + ex.toString());
                    // Stops the countdown and runs its finish step at once, instead of after the
                    // remaining seconds.
                    verifyCodeTimer.stopCountDown();
                    verifyCodeTimer.onFinish();
                    ToastUtils.showShort(R.string.error_net_get_verify_code);
                }
            });
        }
    }

    /**
     * 注册按钮点击事件
     */
    @Event(R.id.btn_register)
    private void registerClick(View view) {
        // 获取手机号码
        final String verifyPhone = phoneEdit.getText().toString();
        // 验证码
        final String verifyCode = verifyCodeEdit.getText().toString();
        final String password = passwordText.getText().toString();
        // The checks reread the fields instead of using the locals above, in the order phone,
        // captcha, password, then network. Unlike the captcha request, the phone length is not
        // checked here.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showShort(R.string.error_plz_input_phone);

        } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastUtils.showShort(R.string.error_verify_code_not_null);

        } else if (TextUtils.isEmpty(passwordText.getText().toString())) {
            ToastUtils.showShort(R.string.error_password_not_null);

        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(R.string.tips_cant_conn_net);

        } else {
            // The sid from the captcha step is attached here; a captcha requested for a different
            // number still leaves that sid in place.
            RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.REGISTER_URL, sid);
            requestParams.addBodyParameter("mobile", verifyPhone);
            requestParams.addBodyParameter("password", password);
            requestParams.addBodyParameter("captcha", verifyCode);

            LogUtils.logVerbose(TAG, "注册的手机号：" + verifyPhone);
            // The password is masked in the log, while the phone and captcha are logged as
            // entered.
            LogUtils.logVerbose(TAG, "注册的密码：******");
            LogUtils.logVerbose(TAG, "注册的验证码：" + verifyCode);

            // On success this indicator is not hidden here: autoLogin shows its own message, and
            // the upload callbacks hide it later.
            showProgress(R.string.tips_register_ing);
            HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    LogUtils.logError(TAG, "onSuccess json result:" + json);
                    RegisterModel model = GsonHelper.parseModel(json, RegisterModel.class);
                    if (model != null) {
                        int code = model.getErrorCode();
                        if (code == 0) {
                            MobclickAgent.onEvent(RegistActivity.this, "reregister");
                            ToastUtils.showShort(R.string.tips_register_success);
                            LogUtils.logVerbose(TAG, "注册成功：" + model.toString());
                            // Analytics event and toast come first, then login with the same phone
                            // and password so the user needs no separate sign-in.
                            autoLogin();

                        } else {
                            ToastUtils.showShort(ErrorMessages.getRegisterMessage(code));
                            hideProgress();
                        }
                    } else {
                        hideProgress();
                        ToastUtils.showShort(R.string.error_get_data);

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logError(TAG, "onFailure statusCode:" + ex.toString());
                    ToastUtils.showShort(R.string.error_get_data);
                    hideProgress();
                }
            });
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Reads the fields again when the registration callback fires, so these are the values on
        // screen at that moment rather than those captured by registerClick.
        showProgress(R.string.tips_login_ing);
        final String account = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        final String password = passwordText.getText().toString();
        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.LOGIN_URL);
        // Only the empty check is repeated here; an empty field gives the incomplete-account toast
        // and hides the progress.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            requestParams.addBodyParameter("mobile", account);
            requestParams.addBodyParameter("password", password);
            HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logVerbose(TAG, "result:" + result);

                    LoginModel loginModel = GsonHelper.parseLoginModel(result);
                    LogUtils.logVerbose(TAG, "loginModel:" + loginModel);

                    LogUtils.logVerbose(TAG, "long model:" + loginModel);
                    if (loginModel != null) {
                        int erroCode = loginModel.getErrorCode();
                        if (erroCode == 0) { // 登录成功
                            LoginValueModel value = loginModel.getValue();
                            LoginUserInfoModel loginUserInfoModel = value.getUserInfo();
                            // The sid sits beside the user info in the login value, so it is
                            // copied in before the UserInfoModel is built and saved.
                            loginUserInfoModel.setSid(value.getSid());

                            final UserInfoModel userInfoModel = new UserInfoModel(loginUserInfoModel);
                            // 上传默认的用户名
                            final String nickname = StringUtil.generateRandomNickname();
                            LogUtils.logVerbose(TAG, "注册页面默认昵称：" + nickname);
                            userInfoModel.setNickname(nickname);

                            AppConstants.cityName = loginUserInfoModel.getAvatar();
                            // Saves login and credentials, then sets the push alias to the user
                            // id, the filter cache and the per-user database helper, all before
                            // the delayed upload.
                            UserPrefs.saveLogin(userInfoModel, account, password);
                            HezubaApplication.getInstance().setJpushAlias(userInfoModel.getId());
                            FilterCache.setUserInfo(userInfoModel);

                            HezubaApplication.getInstance().initDatabaseHelper(userInfoModel);

                            // 注册成功后，更新默认的用户名
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadDefaultNickname(nickname);
                                }
                            }, 1000);

                        } else { // 登录失败
                            ToastUtils.showShort(ErrorMessages.getLoginMessage(erroCode));
                            hideProgress();
                        }
                    } else { // 登录失败
                        ToastUtils.showShort(R.string.error_login_fail);
                        hideProgress();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(R.string.error_get_data);
                    LogUtils.logDebug(TAG, "onError", ex);
                    hideProgress();
                }
            });
        } else {
            ToastUtils.showShort(R.string.error_account_not_full);
            hideProgress();
        }
    }

    /**
     * 上传默认的昵称
     *
     * @param nickname 昵称
     */
    private void uploadDefaultNickname(String nickname) {
        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.USER_INFO_UPDATE_URL);
        requestParams.addBodyParameter("nickname", nickname);
        HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String json) {
                UpdateInfoModel model = GsonHelper.parseModel(json, UpdateInfoModel.class);
                LogUtils.logVerbose(TAG, "json：" + json);
                LogUtils.logVerbose(TAG, "model：" + model);
                // Progress is hidden before the check. With a null model or a non-zero code
                // nothing else happens, and the user stays on this screen already logged in.
                hideProgress();
                if (model != null && model.getErrorCode() == 0) {
                    // 更新全局的用户信息
                    HezubaApplication.getInstance().updateUserInfo();
                    hideProgress();
                    // Opens the basic-info screen with the "login_page" argument 6, then closes
                    // the temporary activities, notifies the circle page and finishes this screen,
                    // in that order.
                    openActivity(BasicInfoActivity.class, "login_page", 6);
                    HezubaApplication.getInstance().finishTempActivities();// 返回到之前的页面
                    notifyCircleDataChanged();
                    RegistActivity.this.finish();
                    LogUtils.logInfo(TAG, "注册成功后，更新默认用户名成功");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logDebug(TAG, "uploadDefaultNickname", ex);
                hideProgress();
                // Registered and logged in already: the profile screen shows the nickname kept
                // locally, and saving it there sends it again.
                openActivity(BasicInfoActivity.class, "login_page", 6);
                HezubaApplication.getInstance().finishTempActivities();
                notifyCircleDataChanged();
                RegistActivity.this.finish();
            }
        });
    }

    /**
     * 发送广播到"我的租房圈页面" 提示有数据更新
     */
    private void notifyCircleDataChanged() {
        // Local broadcast with no extras; only receivers registered for this exact action string
        // see it.
        Intent intent = new Intent("MY_CIRCLE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyCodeTimer != null) {
            verifyCodeTimer.stopCountDown();
        }
        // Hides the progress here too, because a pending request may leave it showing when the
        // screen closes.
        hideProgress();
    }
}
