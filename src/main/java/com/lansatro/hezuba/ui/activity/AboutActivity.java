/*
 * Shows the app version and a customer-service number that can be tapped to place a call. Taps on
 * the logo are counted in clickCount, and the tenth tap opens PrivateSetActivity.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.AppHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG = AboutActivity.class
            .getSimpleName();

    @ViewInject(R.id.tv_version)
    private TextView versionText;

    @ViewInject(R.id.tv_customer_service_phone)
    private TextView servicePhoneText;

    /**
     * Counts logo taps. It is reset to 0 in initViews, after the tenth tap, and in onDestroy, so
     * the count never carries across screens.
     */
    private int clickCount = 0;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        String versionName = AppHelper.getInstance().getVersionName();
        versionText.setText(getString(R.string.about_app_version ,versionName));

        clickCount = 0;
        findViewById(R.id.iv_logo).setOnClickListener(this);
    }

    @Event(R.id.ll_service_phone)
    private void telphoneClick(View view){
        // The number dialled is whatever text the phone TextView shows, with "tel:" put in front.
        String tel = servicePhoneText.getText().toString();
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
    }

    @Override
    public void onClick(View v) {
        // The log message reads "clicked N times".
        clickCount++;
        LogUtils.logError(TAG, "点击了" + clickCount + "次");
        // Taps 4 to 9 show a toast with 10 minus the count, so tap 4 shows 6 and tap 9 shows 1.
        // Tap 10 shows 0 and then opens the settings screen.
        if(clickCount > 3){
            ToastUtils.showShortMessage("距离打开开发者模式还差"+(10- clickCount)+"次");
        }
        if(clickCount >= 10){
            LogUtils.logError(TAG,"打开开发者设置页面");
            openActivity(PrivateSetActivity.class);
            clickCount = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clickCount = 0;
    }
}
