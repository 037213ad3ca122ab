/*
 * The screen shown after a successful publish. It first finishes the temporary activities, then
 * shows either the lottery entry or a back button. A "state" extra of 0 shows the lottery
 * directly. Any other value, including a missing extra, shows the back button and asks the server
 * whether the lottery is available for the "发布" type, switching to the lottery on error code 0.
 * Both the back handler and the lottery click save "login_page" as 6 before this screen finishes.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish_success)
public class PublishSuccessActivity extends BaseActivity {

    private static final String TAG = PublishSuccessActivity.class.getSimpleName();

    @ViewInject(R.id.lottery_layout)
    private LinearLayout lotteryLayout;
    @ViewInject(R.id.btn_back)
    private Button backButton;
    @ViewInject(R.id.btn_back2)
    private Button backButton2;

    @Override
    protected void initData(Bundle savedInstanceState) {
        HezubaApplication.getInstance().finishTempActivities();
        Intent intent = getIntent();

        if (intent != null) {
            // A missing extra reads as -1, which takes the server-check branch like any non-zero
            // value.
            int type = intent.getIntExtra("state", -1);

            LogUtils.logVerbose(TAG, "type:" + type);
            if (type == 0) {
                lotteryLayout.setVisibility(View.VISIBLE);
                //界面显示出抽奖，所有不需要显示backButton
                backButton.setVisibility(View.GONE);
            } else {
                lotteryLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                loadPrizeStatus();
            }
        }
    }

    private void loadPrizeStatus() {

        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.LOTTERY_CHECK_PRIVILEGE_URL);
        params.addBodyParameter("type", "发布");
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {

                CommonModel model = GsonHelper.parseModel(result, CommonModel.class);
                // An unparsable response changes nothing, and onError only logs, so in both cases
                // the back-button state set in initData stays.
                if (model != null) {

                    if (model.getErrorCode() == 0) {
                        lotteryLayout.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.GONE);
                    } else {
                        // The mapped lottery message is only logged, never shown to the user.
                        String msg = ErrorMessages.getLotteryMessage(model.getErrorCode());
                        LogUtils.logVerbose(TAG, "抽奖错误提示：" + msg);

                        lotteryLayout.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                LogUtils.logVerbose(TAG, "result:" + result);
                LogUtils.logVerbose(TAG, "model:" + model);

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, "ex:" + ex);
            }
        });
    }

    /**
     * Both back buttons share this handler and save the same "login_page" value before finishing.
     */
    @Event({R.id.btn_back, R.id.btn_back2})
    private void backClick(View v) {
        UserPrefs.saveInt("login_page", 6);
        finish();
    }

    @Event(R.id.lottery_layout)
    private void lotteryClick(View v) {
        UserPrefs.saveInt("login_page", 6);
        // Opens the lottery page in AppBrowserActivity with type 2, then finishes so that going
        // back does not return to this success screen.
        String url = ApiUrls.getLotteryPage2Url();
        Intent intent = new Intent(this, AppBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", 2);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
