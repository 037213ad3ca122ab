/*
 * A settings screen that shows the current server base URL and toast state, lets the user pick the
 * online or test server, and toggles toasts. The server choice is saved as "server_env" (0 online,
 * 1 test), the user is logged out at once, and the new server only applies after a restart. The
 * toast switch takes effect immediately through ToastUtils.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ServerConfig;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.kyleduo.switchbutton.SwitchButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 私有设置
 *
 */
@ContentView(R.layout.activity_private_set)
public class PrivateSetActivity extends BaseActivity {

    private static final String TAG = PrivateSetActivity.class.getSimpleName();

    @ViewInject(R.id.rg_server_env)
    private RadioGroup serverEnvGroup;
    @ViewInject(R.id.rb_online)
    private RadioButton onlineRadio;
    @ViewInject(R.id.rb_test)
    private RadioButton testRadio;
    @ViewInject(R.id.sb_toast)
    private SwitchButton toastSwitch;
    @ViewInject(R.id.tv_current_status)
    private TextView statusText;

    /**
     * Applies the toast switch at once, with no restart or save step in this class.
     */
    private CompoundButton.OnCheckedChangeListener toastCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToastUtils.setEnabled(isChecked);
        }
    };

    private RadioGroup.OnCheckedChangeListener serverEnvCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String toastStr = null;
            // Any checked id other than the online radio counts as the test environment.
            if (onlineRadio.getId() == checkedId) {
                //勾选了线上环境
                UserPrefs.saveInt("server_env", 0);
                toastStr = "已设置为线上环境，重启后生效";
            } else {
                //勾选了测试环境
                UserPrefs.saveInt("server_env", 1);
                toastStr = "已设置为测试环境，重启后生效";
            }

            // Every environment switch logs the user out, so no session carries over to the other
            // server.
            HezubaApplication.getInstance().logout();

            ToastUtils.showShortMessage(toastStr);
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        String currentEnv = "当前服务器环境地址：" + ServerConfig.getBaseUrl() + "\n";
        String currentToast = "当前Toast是否已打开：" + ToastUtils.isEnabled() + "\n\n";
        statusText.setText("当前App环境状态信息：\n" + currentEnv + currentToast + "注意：切换服务器环境，需要重启App");
        int serverEnv = ServerConfig.getServerEnv();
        // Any stored value other than 0 shows the test radio as checked.
        if (serverEnv == 0) {
            onlineRadio.setChecked(true);
            testRadio.setChecked(false);
        } else {
            testRadio.setChecked(true);
            onlineRadio.setChecked(false);
        }
        // Registered after the initial radio state is set, so opening this page neither saves
        // server_env nor logs the user out.
        serverEnvGroup.setOnCheckedChangeListener(serverEnvCheckListener);

        boolean toastEnabled = ToastUtils.isEnabled();
        // The switch gets its state both immediately and through setChecked before its listener is
        // attached, so loading the page never calls ToastUtils.setEnabled.
        toastSwitch.setCheckedImmediately(toastEnabled);
        toastSwitch.setChecked(toastEnabled);
        toastSwitch.setOnCheckedChangeListener(toastCheckListener);
    }

}
