/*
 * Shows the logged-in user's mobile number and whether QQ, Weibo and WeChat are bound, all read
 * from the local database row for the stored user id. From here the user can open the password
 * screen or the mobile screen. The mobile screen is started for a result so the number shown can
 * change when it returns.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account)
public class AccountSecurityActivity extends BaseActivity {
    private final static String TAG = AccountSecurityActivity.class.getSimpleName();

    @ViewInject(R.id.tv_mobile_number)
    private TextView mobileText;

    public static final int REQUEST_MOBILE = 1;

    @ViewInject(R.id.tv_qq_is_bind)
    private TextView qqBindText;

    @ViewInject(R.id.tv_weibo_is_bind)
    private TextView weiboBindText;

    @ViewInject(R.id.tv_weixin_is_bind)
    private TextView weixinBindText;

    @ViewInject(R.id.weixin_layout)
    private View weixinLayout;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        // If the user is not logged in or the database or its DAO is not ready, no field is filled
        // in and the views keep their layout defaults.
        if (isLogin() && databaseHelper != null && databaseHelper.rawSqlDao != null) {
            String userId = UserPrefs.getUserId();
            // The user id is kept as a string in prefs and is parsed to an int because queryById
            // takes an int.
            int id = Integer.valueOf(userId).intValue();
            UserInfoModel userInfomodel = databaseHelper.rawSqlDao.queryById(id);
            // A null or empty mobile shows "无" ("none") instead.
            if (!TextUtils.isEmpty(userInfomodel.getMobile())) {
                mobileText.setText(userInfomodel.getMobile());
            }else {
                mobileText.setText("无");
            }

            LogUtils.logInfo(TAG, "isBindQQ:" + userInfomodel.isBindQQ());
            LogUtils.logInfo(TAG, "isBindWeibo:" + userInfomodel.isBindWeibo());
            LogUtils.logInfo(TAG, "isBindWeixin:" + userInfomodel.isBindWechat());
            boolean isBindQQ = userInfomodel.isBindQQ();
            // Each bound flag picks one of two string resources: bound or not bound.
            qqBindText.setText(isBindQQ ? R.string.common_bind_done : R.string.common_bind_no);
            boolean isBindWeibo = userInfomodel.isBindWeibo();
            weiboBindText.setText(isBindWeibo ? R.string.common_bind_done : R.string.common_bind_no);
            boolean isBindWechat = userInfomodel.isBindWechat();
            weixinBindText.setText(isBindWechat ? R.string.common_bind_done : R.string.common_bind_no);
        }
    }
    @Event(R.id.layout_update_pwd)
    private void updatePwdClick(View view) {
        openActivity(UpdatePwdActivity.class);
    }

    @Event(R.id.ll_mobile_layout)
    private void mobileClick(View view) {
        // REQUEST_MOBILE is the code onActivityResult checks to know the mobile screen has
        // returned.
        openActivityForResult(UpdateMobileActivity.class, REQUEST_MOBILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any returned intent whose "value" extra is not empty replaces
        // the shown number, and an empty or missing value leaves it as it was.
        if(requestCode == REQUEST_MOBILE && data != null){
            String inputMobile = data.getStringExtra("value");
            if(!TextUtils.isEmpty(inputMobile)) mobileText.setText(inputMobile);
        }
    }

}
