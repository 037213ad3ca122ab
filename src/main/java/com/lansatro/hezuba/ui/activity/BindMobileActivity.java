/*
 * Links a third-party login to a phone number. initData takes the third-party open id, type,
 * token, nickname and avatar from the intent. The user requests a captcha for an 11-character
 * phone, then submits the phone, captcha and password together with those third-party values. On
 * success the returned user is saved and set up across the application, the user is sent to
 * BasicInfoActivity or MainActivity, and the registered temp activities and this screen are
 * finished. countDownTimer and progressDialog are shared between the click handlers and onDestroy.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.BindMobile;
import com.lansatro.hezuba.model.LoginModel;
import com.lansatro.hezuba.model.LoginUserInfoModel;
import com.lansatro.hezuba.model.LoginValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.NetworkUtils;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.CaptchaCountDownTimer;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 第三方登录绑定手机号
 */
@ContentView(R.layout.activity_bind_mobile)
public class BindMobileActivity extends BaseActivity {
    private static final String TAG = BindMobileActivity.class.getSimpleName();

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_verify_code)
    private EditText verifyCodeEdit;
    @ViewInject(R.id.et_password)
    private TextView passwordView;
    @ViewInject(R.id.pb_verification)
    private ProgressBar progressBar;
    @ViewInject(R.id.tv_get_verify_code)
    private TextView getCodeButton;

    private String openId;//第三方登录参数
    private String token;//第三方登录参数
    private String typeId;//第三方登录参数
    private String nickname;
    private String avatar;

    /**
     * Created anew on each captcha request and null until the first one, which is why
     * confirmBindClick and onDestroy check it.
     */
    private CaptchaCountDownTimer countDownTimer;
    /**
     * Created for each bind attempt in confirmBindClick and closed on every callback path and in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The five extras come from the third-party login. A missing extra stays null and is still
        // passed to addBodyParameter in confirmBindClick.
        Intent intent = getIntent();
        if (intent != null) {
            openId = intent.getStringExtra("open_id");
            typeId = intent.getStringExtra("typeId");
            token = intent.getStringExtra("token");
            nickname = intent.getStringExtra("nickname");
            avatar = intent.getStringExtra("avatar");
            LogUtils.logVerbose(TAG, "openId:" + openId);
            LogUtils.logVerbose(TAG, "typeId:" + typeId);
            LogUtils.logVerbose(TAG, "nickName:" + nickname);
            LogUtils.logVerbose(TAG, "avatarUrl:" + avatar);
        }
    }

    /**
     * 点击获取验证码
     *
     * @param v
     */
    @Event(R.id.tv_get_verify_code)
    private void getCaptchaClick(View v) {
        String phone = phoneEdit.getText().toString();
        // Network availability is checked first, then the phone field.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(R.string.tips_cant_conn_net);
        } else {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShortResource(R.string.error_plz_input_phone);
            } else if (phone.length() != 11) {
                ToastUtils.showShortResource(R.string.error_mobile_illegal);
            } else {
                RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.BIND_MOBILE_CAPTCHA_URL);
                params.addBodyParameter("mobile", phone);

                // The 60 s countdown with 1 s ticks starts before the request is sent, using the
                // button and progress bar passed to it.
                countDownTimer = new CaptchaCountDownTimer(getCodeButton, progressBar, 60 * 1000, 1000);
                countDownTimer.startCountDown();
                HttpUtil.post(params, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.logVerbose(TAG, "获取验证码的json:" + result);
                        LogUtils.println(result);
                        LogUtils.println(result);
                        verifyCodeEdit.requestFocus();
                        verifyCodeEdit.setFocusable(true);
                        BindMobile bindMobile = GsonHelper.parseModel(result, BindMobile.class);
                        if (bindMobile != null && bindMobile.getErrorCode() == 0) {
                            ToastUtils.showShort(R.string.tips_verify_code_send);
                        }
                        // Each binding flag set on the returned value adds its own toast naming
                        // the platform that is already bound.
                        BindMobile.BindMobileValueModel valueModel = bindMobile != null ? bindMobile.getValue() : null;
                        if (valueModel != null) {
                            if (valueModel.isBindQQ()) {
                                ToastUtils.showShortMessage(getString(R.string.third_is_binding, getString(R.string.common_qq)));
                            }
                            if (valueModel.isBindWechat()) {
                                ToastUtils.showShortMessage(getString(R.string.third_is_binding, getString(R.string.common_weixin)));
                            }
                            if (valueModel.isBindWeibo()) {
                                ToastUtils.showShortMessage(getString(R.string.third_is_binding, getString(R.string.common_sina_weibo)));
                            }
                        }
                        // Nonzero codes are turned into text by
                        // ErrorMessages.getRegisterCaptchaMessage. A null parse result shows the
                        // generic data error.
                        if (bindMobile != null) {
                            int errorCode = bindMobile.getErrorCode();
                            if (errorCode == 0) {
                                LogUtils.logError(TAG, "onSuccess 不需要 registerSid");
                            } else {
                                ToastUtils.showShort(ErrorMessages.getRegisterCaptchaMessage(errorCode));
                            }
                        } else {
                            ToastUtils.showShort(R.string.error_get_data);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.logError(TAG, "onFailure statusCode:" + ex.toString());
                        // Stops the countdown and runs its finish step straight away, so after a
                        // failed request the user does not wait out the 60 s.
                        countDownTimer.stopCountDown();
                        countDownTimer.onFinish();
                        ToastUtils.showShort(R.string.error_get_data);
                    }
                });
            }
        }
    }

    /**
     * 点击确定绑定
     *
     * @param v
     */
    @Event(R.id.btnSure)
    private void confirmBindClick(View v) {

        // Checks run in this order: phone, code, password, then network. The first failing check
        // shows its toast and nothing is sent. The phone length is not checked again here.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showShort(R.string.error_plz_input_phone);
        } else {
            final String verificationCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.showShort(R.string.error_verify_code_not_null);
            } else {
                if (TextUtils.isEmpty(passwordView.getText().toString())) {
                    ToastUtils.showShort(R.string.error_password_not_null);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.showShort(R.string.tips_cant_conn_net);
                    } else {
                        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.BIND_MOBILE_URL);
                        final String phone = phoneEdit.getText().toString();
                        final String password = passwordView.getText().toString();
                        progressDialog = DialogUtils.showProgressDialog(dialogContext, getString(R.string.tips_binding), false);
                        progressDialog.show();
                        // The captcha, the third-party identity and the new credentials all go in
                        // a single request.
                        params.addBodyParameter("captcha", verificationCode);
                        params.addBodyParameter("openId", openId);
                        params.addBodyParameter("typeId", typeId);//来自第三方登录的typeId
                        params.addBodyParameter("token", token);
                        params.addBodyParameter("mobile", phone);
                        params.addBodyParameter("password", password);
                        params.addBodyParameter("nickname", nickname);
                        params.addBodyParameter("avatarUrl", avatar);
                        LogUtils.logVerbose(TAG, "nickname:" + nickname);
                        LogUtils.logVerbose(TAG, "avatarUrl:" + avatar);
                        HttpUtil.post(params, new LoggingProgressCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                progressDialog.dismiss();
                                progressDialog.cancel();
                                LogUtils.logVerbose(TAG, "result:" + result);
                                LogUtils.logWtf(TAG, result);
                                final LoginModel loginModel = GsonHelper.parseModel(result, LoginModel.class);
                                LogUtils.logVerbose(TAG, "loginModel:" + loginModel);
                                if (loginModel != null) {
                                    int iErrorCode = loginModel.getErrorCode();
                                    if (iErrorCode == 0) {
                                        // On code 0 the sid sits on the value object, so it is
                                        // copied onto the user info before that is wrapped in
                                        // UserInfoModel.
                                        LoginValueModel valueModel = loginModel.getValue();
                                        final LoginUserInfoModel loginUserInfoModel = valueModel.getUserInfo();
                                        loginUserInfoModel.setSid(valueModel.getSid());
                                        UserInfoModel userInfoModel = new UserInfoModel(loginUserInfoModel);
                                        AppConstants.cityName = loginUserInfoModel.getAvatar();
                                        // The login is saved with the phone and password. Then the
                                        // database helper, push alias and user info are set up for
                                        // the new user.
                                        UserPrefs.saveLogin(userInfoModel, phone, password);
                                        HezubaApplication.getInstance().initDatabaseHelper(userInfoModel);
                                        HezubaApplication.getInstance().setJpushAlias(userInfoModel.getId());
                                        HezubaApplication.getInstance().updateUserInfo();
                                        // login_page 6 is both stored and passed as an extra to
                                        // the next screen.
                                        UserPrefs.saveInt("login_page", 6);

                                        // New users go to BasicInfoActivity first, and existing
                                        // users go straight to MainActivity.
                                        if (loginUserInfoModel.isNew()) {
                                            openActivity(BasicInfoActivity.class, "login_page", 6);
                                        } else {
                                            openActivity(MainActivity.class, "login_page", 6);
                                        }
                                        // Finishes the activities registered as temp, such as
                                        // AppBrowserActivity before its login call, then stops the
                                        // countdown and closes this screen.
                                        HezubaApplication.getInstance().finishTempActivities();
                                        if (countDownTimer != null) {
                                            countDownTimer.stopCountDown();
                                        }
                                        finish();
                                    } else {
                                        // Nonzero codes are mapped to text through
                                        // getOpenIdMessage. A body that does not parse shows the
                                        // login failure text.
                                        ToastUtils.showShort(ErrorMessages.getOpenIdMessage(iErrorCode));
                                    }
                                } else {
                                    ToastUtils.showShort(R.string.error_login_fail);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtils.logError(TAG, "confirmBindClick:" + ex.toString());
                                progressDialog.dismiss();
                                progressDialog.cancel();
                                ToastUtils.showShort(R.string.error_net_get_verify_code);
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                progressDialog.dismiss();
                                progressDialog.cancel();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Result code 100 with an empty intent is set before super, so the caller receives it when
        // this screen closes.
        setResult(100, new Intent());
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null timer means no captcha was ever requested, so there is nothing to stop.
        if (countDownTimer != null) {
            countDownTimer.stopCountDown();
        } else {
            LogUtils.logVerbose(TAG, "倒计时类是null");
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }
}
