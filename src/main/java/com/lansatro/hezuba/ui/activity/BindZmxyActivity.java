/*
 * Binds the user's Zhima Credit account in three steps. The entered name and ID card are posted to
 * the signing endpoint, and the returned appid, param and sign are handed to
 * CreditAuthHelper.creditAuth along with creditListener. When the SDK reports completion, the
 * listener posts the returned params and sign to the score endpoint. On success the new score is
 * stored in the cached user info, the result is set to 101 and the screen closes. Activity results
 * are also forwarded to CreditApp.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.model.ZmAuthJsonModel;
import com.lansatro.hezuba.model.ZmAuthorizationModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.zmxy.CreditAuthHelper;
import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;

import java.util.HashMap;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zmxy_bind_pre)
public class BindZmxyActivity extends BaseActivity {

    public static final String TAG = BindZmxyActivity.class.getSimpleName();

    @ViewInject(R.id.et_bind_name)
    private EditText etName;
    @ViewInject(R.id.et_bind_idently)
    private EditText etIdCard;

    /**
     * Receives the outcome of the authorization started in requestZmxyAuth. Only onComplete with a
     * non-null bundle goes on to the upload step; error and cancel just show a toast and leave the
     * screen open.
     */
    private ICreditListener creditListener = new ICreditListener() {
        @Override
        public void onComplete(Bundle resultData) {
            if (resultData != null) {
                LogUtils.logVerbose(TAG, resultData.toString());
                // Logs every key in the result bundle. Because getString is used, any value that
                // is not a String logs as null.
                Set<String> sets = resultData.keySet();
                for (String key : sets) {
                    LogUtils.logVerbose(TAG, key + " = " + resultData.getString(key));
                }

                // The SDK's "params" value is sent on unchanged, but submitZmxyResult posts it
                // under the body key "param", not "params".
                String params = resultData.getString("params");
                String sign = resultData.getString("sign");
                submitZmxyResult(params, sign);

            }
        }

        @Override
        public void onError(Bundle extInfo) {
            ToastUtils.showShort("授权错误");
        }

        @Override
        public void onCancel() {
            ToastUtils.showShort("授权失败");
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Event(R.id.bt_bind)
    private void onBindClik(View view) {
        // Trimming makes whitespace-only input count as empty, so it is rejected with the hint
        // toast instead of being sent.
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            ToastUtils.showShort(getString(R.string.tips_bind_zmxy));
        } else {
            requestZmxyAuth(name, idCard);
        }
    }

    /**
     * 请求芝麻信用认证
     */
    private void requestZmxyAuth(String name, String idCard) {
        // The server signs the name and ID card. Its reply supplies the appid, param and sign that
        // the credit SDK needs to start authorization.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.ZMOP_SIGN_URL);
        params.addBodyParameter("name", name);
        params.addBodyParameter("idcard", idCard);

        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.println(result);
                ZmAuthJsonModel model = GsonHelper.parseModel(result, ZmAuthJsonModel.class);
                if (model != null) {
                    // An errorCode of 0 marks success. In that case getValue is used directly, so
                    // the server must include a value object.
                    if (model.getErrorCode() == 0) {
                        ZmAuthorizationModel value = model.getValue();
                        String appId = value.getAppid();
                        String params = value.getParam();
                        String sign = value.getSign();
                        // No extra fields are sent to the SDK; the map is passed empty.
                        HashMap<String, String> extraInfo = new HashMap<String, String>();

                        CreditAuthHelper.creditAuth(BindZmxyActivity.this, appId, params, sign, extraInfo, creditListener);
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, ex.toString());
                ToastUtils.showShort("网络错误，请重试");
            }
        });
    }

    /**
     * 上传芝麻信用
     */
    private void submitZmxyResult(String params, String sign) {

        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.ZMOP_SCORE_URL);
        requestParams.addBodyParameter("param", params);
        requestParams.addBodyParameter("sign", sign);
        HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.println(result);
                SimpleModel model = GsonHelper.parseModel(result, SimpleModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {

                        // On success the value field holds the score as a string. It is written
                        // into FilterCache's user info so readers of that cache see it straight
                        // away, in addition to the updateUserInfo refresh.
                        String zmScore = model.getValue();
                        HezubaApplication.getInstance().updateUserInfo();
                        FilterCache.getUserInfo().setZmScore(zmScore);
                        // A result code of 101 tells the launching screen that binding succeeded.
                        // The activity finishes only on this path.
                        setResult(101);
                        finish();


                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, ex.toString());
                ToastUtils.showShort("网络错误，请重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to CreditApp.onActivityResult as well as to the base
        // class.
        CreditApp.onActivityResult(requestCode, resultCode, data);
    }


}
