/*
 * Resets the account password with an SMS code. The get-code tap checks the phone field, starts
 * the countdown and posts the number. A successful reply stores the returned value in resetSid and
 * moves focus to the code field. The update tap checks that the code and new password are
 * non-empty and posts them along with resetSid, which comes from the latest successful captcha
 * request. On success the countdown is stopped and the screen closes.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.utils.CaptchaCountDownTimer;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.NetworkUtils;
import com.lansatro.hezuba.utils.ToastUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity {

    private static final String TAG = UpdatePwdActivity.class.getSimpleName();

    @ViewInject(R.id.tv_get_verify_code)
    private TextView getVerifyCodeView;
    @ViewInject(R.id.et_phone)
    private EditText phoneEditText;
    @ViewInject(R.id.et_verify_code)
    private EditText verifyCodeEditText;
    @ViewInject(R.id.et_password)
    private TextView passwordEditText;
    @ViewInject(R.id.pb_verification)
    private ProgressBar progressBar;

    /**
     * Holds the timer from the latest valid get-code tap. onError, a successful reset and
     * onDestroy all act on it.
     */
    private CaptchaCountDownTimer countDown;
    /**
     * Set from the value returned by a successful captcha request and replaced on each later
     * success. The reset request sends it as sid, which ties the code to the number.
     */
    private String resetSid;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // passwordEditText is declared as a TextView. setHint and getText are all this screen
        // needs from it.
        passwordEditText.setHint(R.string.tips_input_new_pwd);
    }

    @Event(R.id.tv_get_verify_code)
    private void getRegVerifyCodeClick(View view) {
        String phone = phoneEditText.getText().toString();
        // As on the mobile screen, the checks run in order: empty, then network, then length.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(R.string.error_plz_input_phone);
        } else if(!NetworkUtils.isNetworkAvailable(context))  {
            ToastUtils.showShort(R.string.tips_cant_conn_net);
        } else {
            // Length is the only format check, so any 11 characters pass.
            if (phone.length() != 11) {
                ToastUtils.showShortResource(R.string.error_mobile_illegal);
            } else {
                // The body carries only the mobile number and no type value, and the params are
                // built before the timer starts.
                RequestParams resetCaptchaParams = HttpRequestHelper.createRequestParams(ApiUrls.RESET_PASSWORD_CAPTCHA_URL);
                resetCaptchaParams.addBodyParameter("mobile",phone);
                countDown = new CaptchaCountDownTimer(getVerifyCodeView, progressBar, 60 * 1000, 1 * 1000);
                countDown.startCountDown();

                HttpUtil.post(resetCaptchaParams, new LoggingProgressCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.logError(TAG,"onSuccess json result:"+result);
                        SimpleModel model = GsonHelper.parseModel(result, SimpleModel.class);
                        LogUtils.logError(TAG,"onSuccess registerModel result:"+model);


                        if(model != null){
                            int errorCode = model.getErrorCode();
                            if(errorCode == 0 ) {
                                // The "sent" toast and the focus move to the code field happen only
                                // when errorCode is 0.
                                ToastUtils.showShort(R.string.tips_verify_code_send);
                                verifyCodeEditText.requestFocus();
                                verifyCodeEditText.setFocusable(true);
                                // A later successful request overwrites this value, so the reset
                                // uses the sid of the most recent successful code request. A
                                // failed request leaves the older sid in place.
                                resetSid =  model.getValue();
                                LogUtils.logError(TAG,"onSuccess resetSid result:"+resetSid);
                            } else {
                                // Errors at this step are mapped by getRegisterCaptchaMessage and
                                // shown with showShort, not the getCaptchaMessage used on the
                                // mobile screen.
                                ToastUtils.showShort(ErrorMessages.getRegisterCaptchaMessage(errorCode));
                            }
                        }else {
                            ToastUtils.showShort(R.string.error_get_data);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                        LogUtils.logDebug(TAG, "getRegVerifyCodeClick", throwable);
                        if (countDown != null) {
                            countDown.stopCountDown();
                            countDown.onFinish();
                        }
                        ToastUtils.showShort(R.string.error_get_data);
                    }
                });
            }
        }
    }

    /**
     * Only checks that the code and password are non-empty. The phone number is not part of this
     * request; resetSid from the captcha request stands for it.
     */
    @Event(R.id.btn_update)
    private void updateClick(View v) {
        final String verifyCode = verifyCodeEditText.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort(R.string.error_verify_code_not_null);
        } else {
            final String password = passwordEditText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showShort(R.string.error_password_not_null);
            } else {
                // This two-argument createRequestParams carries resetSid. The value is still null
                // if no captcha request has succeeded since this screen opened.
                RequestParams resetRequestParams = HttpRequestHelper.createRequestParams(ApiUrls.RESET_PASSWORD_URL, resetSid);
                resetRequestParams.addBodyParameter("captcha", verifyCode);//验证码
                resetRequestParams.addBodyParameter("password", password);//新密码
                showProgressDialog(R.string.tips_confirm_update_pwd);
                HttpUtil.post(resetRequestParams, new LoggingProgressCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();

                        SimpleModel model = GsonHelper.parseModel(result, SimpleModel.class);
                        if(model != null){
                            int errorCode = model.getErrorCode();
                            if(errorCode == 0 ) {
                                ToastUtils.showShortResource(R.string.tips_reset_pwd_success);
                                // Stopping the timer before finish ends the countdown at once.
                                // onDestroy will later call stopCountDown again on the same
                                // object.
                                if (countDown != null) {
                                    countDown.stopCountDown();
                                }
                                finish();
                            } else {
                                // Reset failures use getRegisterFormatMessage, a different mapping
                                // from the one at the captcha step.
                                ToastUtils.showShortMessage(ErrorMessages.getRegisterFormatMessage(errorCode));
                            }
                        }else {
                            ToastUtils.showShort(R.string.error_get_data);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        dismissProgressDialog();
                        ToastUtils.showShort(R.string.error_get_data);
                        LogUtils.logDebug(TAG, "resetPwd", throwable);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDown is null only when no get-code tap passed validation; in that case the else
        // branch just logs the fact.
        if (countDown != null) {
            countDown.stopCountDown();
        } else {
            LogUtils.logVerbose(TAG,"倒计时类是null");
        }
    }

}
