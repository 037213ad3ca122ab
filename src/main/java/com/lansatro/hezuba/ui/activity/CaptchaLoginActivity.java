/*
 * Logs a user in with a phone number and an SMS code. Requesting a code starts a 60-second
 * countdown on the code button at once, then posts the number. The regToken returned by that
 * request is kept and attached to the later login request. A successful login saves the user, sets
 * the push alias and opens the database. One second later it starts CacheService, opens
 * MainActivity, finishes this screen and the recorded temporary activities, and broadcasts a
 * circle-data refresh. The register and password-login links record this screen as temporary
 * before leaving.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.model.LoginModel;
import com.lansatro.hezuba.model.LoginUserInfoModel;
import com.lansatro.hezuba.model.LoginValueModel;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.service.CacheService;
import com.lansatro.hezuba.utils.CaptchaCountDownTimer;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.NetworkUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_captcha_login)
public class CaptchaLoginActivity  extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.tv_get_verify_code)
    private TextView tvGetVerifyCode;
    @ViewInject(R.id.et_verify_code)
    private EditText etVerifyCode;

    @ViewInject(R.id.set_password_layout)
    private View setPasswordLayout;


    @ViewInject(R.id.pb_verification)
    private ProgressBar pbVerification;

    /**
     * A new timer is created on each code request. It stays null until the first request, which is
     * why onDestroy checks for null.
     */
    private CaptchaCountDownTimer verifyCodeTimer;
    /**
     * Filled from the value of a successful captcha response and passed to createRequestParams for
     * the login call. It is still null if login is tapped before any code request in this screen
     * succeeds.
     */
    private String regToken;

    private static final String TAG = CaptchaLoginActivity.class.getSimpleName();


    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleText(R.string.common_regist);
    }

    @Event(R.id.tv_regist)
    private void registerClick(View view){
        // Records this activity as temporary so a later finishTempActivities call can close it, as
        // happens after a successful login here.
        HezubaApplication.getInstance().addTempActivity(this);
        openActivity(RegistActivity.class);
    }

    @Event(R.id.tv_login_with_pwd)
    private void pwdLoginClick(View view) {
        HezubaApplication.getInstance().addTempActivity(this);
        openActivity(LoginActivity.class);
    }


    @Event(R.id.tv_get_verify_code)
    private void getRegVerifyCode(View view) {
        // The number is not trimmed; only an empty field is rejected.
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(R.string.error_plz_input_phone);
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(R.string.tips_cant_conn_net);
        } else {
            //获取验证码，并开始倒计时
            RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.LOGIN_CAPTCHA_URL);
            params.addBodyParameter("mobile", phone);

            // The countdown (60000 ms in 1000 ms ticks) starts before the request is sent. It
            // keeps running when the server answers with a non-zero error code.
            verifyCodeTimer = new CaptchaCountDownTimer(
                    tvGetVerifyCode, pbVerification, 60000L, 1000L);
            verifyCodeTimer.startCountDown();

            HttpUtil.post(params, new LoggingProgressCallback<String>() {

                @Override
                public void onSuccess(String json) {

                    LogUtils.logError(TAG, "onSuccess json result:" + json);
                    SimpleModel model = GsonHelper.parseModel(json, SimpleModel.class);
                    if (model != null) {
                        int errorCode = model.getErrorCode();
                        if (errorCode == 0) {
                            ToastUtils.showShort(R.string.tips_verify_code_send);
                            //获取发送短信后返回的regToken
                            regToken = model.getValue();
                        } else {
                            // A non-zero code is turned into a message by
                            // ErrorMessages.getRegisterCaptchaMessage, and regToken keeps its
                            // previous value.
                            ToastUtils.showShort(ErrorMessages.getRegisterCaptchaMessage(errorCode));
                        }

                    } else {
                        ToastUtils.showShort(R.string.error_get_data);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logError(TAG, "onFailure statusCode:" + ex.toString());
                    // On a network failure the countdown is stopped and its onFinish step is run
                    // at once rather than after 60 seconds.
                    verifyCodeTimer.stopCountDown();
                    verifyCodeTimer.onFinish();
                    ToastUtils.showShort(R.string.error_net_get_verify_code);
                }

            });
        }
    }


    @Event(R.id.btn_login)
    private void loginClick(View view) {
        final String phone = etPhone.getText().toString();
        final String code = etVerifyCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(R.string.error_plz_input_phone);
        }
        else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(R.string.error_verify_code_not_null);
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(R.string.tips_cant_conn_net);
        } else {

            // The regToken from the code request travels with the login, together with the phone
            // number and code.
            RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.LOGIN_URL,regToken);
            params.addBodyParameter("mobile", phone);
            params.addBodyParameter("captcha", code);
            LogUtils.logInfo(TAG,"手机号："+phone);
            // Every outcome dismisses this progress dialog: network error, null model, non-zero
            // error code, or the delayed runnable on success.
            showProgress(R.string.tips_login_ing);

            HttpUtil.post(params, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logVerbose(TAG, "result:" + result);
                    LoginModel model = GsonHelper.parseLoginModel(result);
                    LogUtils.logVerbose(TAG, "loginModel:" + model);
                    LogUtils.logVerbose(TAG, "long model:" + model);
                    if (model != null) {
                        int errorCode = model.getErrorCode();
                        if (errorCode == 0) {

                            // On errorCode 0, getValue and getUserInfo are used without null
                            // checks, so a success reply must carry both.
                            LoginValueModel valueModel = model.getValue();

                            LoginUserInfoModel loginUserinfo = valueModel.getUserInfo();
                            // The session id sits beside the user info in the reply. It is copied
                            // onto the user info first so that the UserInfoModel built from it
                            // carries the sid.
                            loginUserinfo.setSid(valueModel.getSid());
                            UserInfoModel userInfo = new UserInfoModel(loginUserinfo);
                            //保存用户信息
                            UserPrefs.saveLogin(userInfo, phone, null);
                            HezubaApplication.getInstance().setJpushAlias(userInfo.getId());
                            HezubaApplication.getInstance().initDatabaseHelper(userInfo);
                            // After a 1000 ms delay the runnable starts CacheService, refreshes
                            // user info, opens MainActivity, dismisses progress and finishes this
                            // screen. It then closes the temporary activities and sends the
                            // refresh broadcast, all in that order.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent cacheService = new Intent(context, CacheService.class);
                                    context.startService(cacheService);

                                    HezubaApplication.getInstance().updateUserInfo();

                                    openActivity(MainActivity.class);
                                    dismissProgress();
                                    finish();
                                    HezubaApplication.getInstance().finishTempActivities();
                                    sendCircleDataNotify();

                                }
                            }, 1000);

                        } else {
                            ToastUtils.showShort(ErrorMessages.getLoginMessage(errorCode));
                            dismissProgress();
                        }
                    } else {
                        ToastUtils.showShort(R.string.error_login_fail);
                        dismissProgress();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(R.string.error_get_data);
                    LogUtils.logDebug(TAG, "onError", ex);
                    dismissProgress();
                }
            });
        }
    }


    /**
     * 发送刷新广播
     */
    private void sendCircleDataNotify() {
        // The action "MY_CIRCLE_DATA_NOTIFY" goes through LocalBroadcastManager, so only receivers
        // registered in this process for that action get it.
        Intent intent = new Intent("MY_CIRCLE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer exists only after a code was requested, and stopping it here ends the
        // countdown when the screen is destroyed.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.stopCountDown();
        }
        // Also covers the case where the screen is destroyed while a login request is still
        // pending.
        dismissProgress();
    }


}
