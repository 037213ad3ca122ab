/*
 * Lets a user move the account to a new phone number in two verified steps. Each of the two
 * get-code taps checks its own number field, starts that side's countdown timer and posts to the
 * same captcha endpoint; the two requests differ only in the type value, old or new. If a request
 * fails outright, onError stops that timer again. The update tap then posts both codes and the new
 * number together. On success it refreshes the application's user info and returns the new number
 * to the caller before closing. The two timers live in fields so that onDestroy can stop whichever
 * ones were started.
 */
package com.lansatro.hezuba.ui.activity;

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
 * 更改电话号码
 */

@ContentView(R.layout.activity_update_mobile)
public class UpdateMobileActivity extends BaseActivity {

    private static final String TAG = UpdateMobileActivity.class.getSimpleName();

    /**
     * Injected only so initViews can hide it; nothing else on this screen reads it.
     */
    @ViewInject(R.id.set_password_layout)
    private View setPasswordLayout;//设置密码区域
    @ViewInject(R.id.et_phone)
    private EditText phoneEditText;//原来手机号
    @ViewInject(R.id.et_phone2)
    private EditText phoneEditText2;//新手机号
    @ViewInject(R.id.tv_get_verify_code)
    private TextView getVerifyCodeView;
    @ViewInject(R.id.tv_get_verify_code2)
    private TextView getVerifyCodeView2;
    @ViewInject(R.id.pb_verification)
    private ProgressBar progressBar;
    @ViewInject(R.id.pb_verification2)
    private ProgressBar progressBar2;
    @ViewInject(R.id.et_verify_code)
    private EditText verifyCodeEditText;//原手机验证码
    @ViewInject(R.id.et_verify_code2)
    private EditText verifyCodeEditText2;//新手机验证码

    /**
     * Holds the timer from the latest old-number get-code tap that passed validation, and is null
     * until then; onError and onDestroy act on whatever it holds at that moment.
     */
    private CaptchaCountDownTimer oldCountDown;
    /**
     * Same role as oldCountDown, for the new-number button, progress bar and requests.
     */
    private CaptchaCountDownTimer newCountDown;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout has a password region that this screen does not use. GONE hides it and also
        // frees its space.
        setPasswordLayout.setVisibility(View.GONE);
    }


    @Event(R.id.tv_get_verify_code)
    private void getCaptchaOldClick(View view) {
        String phone = phoneEditText.getText().toString();
        // The checks run in a fixed order: empty field, then no network, then length. An empty
        // field with no network therefore shows only the input-phone prompt.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(R.string.error_plz_input_phone);
        } else if(!NetworkUtils.isNetworkAvailable(context))  {
            ToastUtils.showShort(R.string.tips_cant_conn_net);
        } else {
            // Length is the only format check. A 10-character entry is rejected, while any 11
            // characters pass, digits or not.
            if (phone.length() != 11) {
                ToastUtils.showShortResource(R.string.error_mobile_illegal);
            } else {
                // The timer starts before the request is posted, so the countdown begins at the
                // tap rather than when the server replies.
                oldCountDown = new CaptchaCountDownTimer(getVerifyCodeView, progressBar, 60 * 1000, 1 * 1000);
                oldCountDown.startCountDown();

                RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.RESET_MOBILE_CAPTCHA_URL);
                // The same captcha URL serves both numbers; this value tells it the code is for
                // the current number, and the other handler sends new.
                requestParams.addBodyParameter("type", "old");//类型
                requestParams.addBodyParameter("mobile",phone);
                HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {

                    @Override
                    public void onSuccess(String result) {

                        LogUtils.logError(TAG,"onSuccess json result:"+result);
                        SimpleModel model = GsonHelper.parseModel(result, SimpleModel.class);
                        LogUtils.logError(TAG,"onSuccess model result:"+model);

                        // A null model or a nonzero errorCode leaves the timer running; only
                        // onError below stops it.
                        if(model != null){
                            int errorCode = model.getErrorCode();
                            if(errorCode == 0 ) {
                                ToastUtils.showShort(R.string.tips_verify_code_send);
                            } else {
                                // Nonzero codes are turned into text by
                                // ErrorMessages.getCaptchaMessage instead of a fixed string
                                // resource.
                                ToastUtils.showShortMessage(ErrorMessages.getCaptchaMessage(errorCode));
                            }
                        }else {
                            ToastUtils.showShort(R.string.error_get_data);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        LogUtils.logDebug(TAG, "getCaptchaOldClick", throwable);
                        // stopCountDown is followed by a direct onFinish call, so the timer's
                        // end-of-countdown handling runs now instead of after the full span.
                        oldCountDown.stopCountDown();
                        oldCountDown.onFinish();
                        ToastUtils.showShort(R.string.error_get_data);
                    }
                });
            }
        }
    }

    /**
     * Same flow as the old-number handler, but it reads the new-number field, drives the second
     * button, progress bar and timer, and sends type new.
     */
    @Event(R.id.tv_get_verify_code2)
    private void getCaptchaNewClick(View view) {
        String phone = phoneEditText2.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(R.string.error_plz_input_phone);
        } else if(!NetworkUtils.isNetworkAvailable(context))  {
            ToastUtils.showShort(R.string.tips_cant_conn_net);
        } else {
            if (phone.length() != 11) {
                ToastUtils.showShortResource(R.string.error_mobile_illegal);
            } else {
                newCountDown = new CaptchaCountDownTimer(getVerifyCodeView2, progressBar2, 60 * 1000, 1 * 1000);
                newCountDown.startCountDown();

                RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.RESET_MOBILE_CAPTCHA_URL);
                requestParams.addBodyParameter("type", "new");//类型
                requestParams.addBodyParameter("mobile",phone);
                HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {

                    @Override
                    public void onSuccess(String result) {

                        LogUtils.logError(TAG,"onSuccess json result:"+result);
                        SimpleModel model = GsonHelper.parseModel(result, SimpleModel.class);
                        LogUtils.logError(TAG,"onSuccess model result:"+model);


                        if(model != null){
                            int errorCode = model.getErrorCode();
                            if(errorCode == 0 ) {
                                ToastUtils.showShort(R.string.tips_verify_code_send);
                            } else {
                                ToastUtils.showShortMessage(ErrorMessages.getCaptchaMessage(errorCode));
                            }
                        }else {
                            ToastUtils.showShort(R.string.error_get_data);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                        LogUtils.logDebug(TAG, "getCaptchaOldClick", throwable);
                        newCountDown.stopCountDown();
                        newCountDown.onFinish();
                        ToastUtils.showShort(R.string.error_get_data);
                    }
                });
            }
        }
    }

    /**
     * Checks the old-number code, the new-number code and the new number in that order, and stops
     * at the first empty one with a toast. None of them is length-checked here, and the old number
     * itself is not part of the request.
     */
    @Event(R.id.btn_update_mobile)
    private void updateMobileClick(View v) {
        final String verifyCode = verifyCodeEditText.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort(R.string.error_verify_code_not_null);
        } else {

            final String verifyCode2 = verifyCodeEditText2.getText().toString();
            if (TextUtils.isEmpty(verifyCode2)) {
                ToastUtils.showShort(R.string.error_verify_code_not_null);
            } else {

                final String newMobile = phoneEditText2.getText().toString();
                if (TextUtils.isEmpty(newMobile)) {
                    ToastUtils.showShort(R.string.error_plz_input_phone);
                } else {

                    RequestParams resetRequestParams = HttpRequestHelper.createRequestParams(ApiUrls.RESET_MOBILE_URL);
                    resetRequestParams.addBodyParameter("captchaOld", verifyCode);//原手机验证码
                    resetRequestParams.addBodyParameter("captchaNew", verifyCode2);//新手机验证码
                    resetRequestParams.addBodyParameter("mobileNew", newMobile);//新手机号
                    // The dialog is shown only once all checks pass. Both callbacks dismiss it
                    // first, so it closes on every outcome of the request.
                    showProgressDialog(R.string.tips_confirm_update_mobile);
                    HttpUtil.post(resetRequestParams, new LoggingProgressCallback<String>() {

                        @Override
                        public void onSuccess(String result) {

                            dismissProgressDialog();
                            LogUtils.logError(TAG, "onSuccess json result:" + result);
                            SimpleModel model = GsonHelper.parseModel(result, SimpleModel.class);
                            LogUtils.logError(TAG, "onSuccess model result:" + model);

                            if (model != null) {
                                int errorCode = model.getErrorCode();
                                if (errorCode == 0) {
                                    ToastUtils.showShort(R.string.common_update_success);
                                    // On errorCode 0 the app-wide user info is refreshed before
                                    // the screen closes. The caller then gets result code 1, with
                                    // the new number under the extra key value.
                                    HezubaApplication.getInstance().updateUserInfo();
                                    Intent intent = new Intent();
                                    intent.putExtra("value", newMobile);
                                    setResult(1, intent);
                                    finish();
                                } else {
                                    // Update failures go through getCaptchaMessage as well, the
                                    // same mapping the two code requests use.
                                    ToastUtils.showShortMessage(ErrorMessages.getCaptchaMessage(errorCode));
                                }
                            } else {
                                ToastUtils.showShort(R.string.error_get_data);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            dismissProgressDialog();
                            LogUtils.logDebug(TAG, "updateMobileClick", throwable);
                            ToastUtils.showShort(R.string.error_get_data);
                        }
                    });
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each timer is null if its code was never requested on this screen, which is why both
        // checks are needed.
        if (oldCountDown != null) {
            oldCountDown.stopCountDown();
        }
        if (newCountDown != null) {
            newCountDown.stopCountDown();
        }
    }

}
