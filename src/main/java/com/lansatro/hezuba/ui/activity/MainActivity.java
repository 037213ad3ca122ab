/*
 * Hosts the four bottom tabs of the main screen. Each tab's fragment is created on its first
 * selection and is afterwards only hidden or shown inside R.id.content. initActivity shows tab 0
 * with the tabs disabled until hideProgress turns them back on, then routes an ACTION_VIEW deep
 * link; onNewIntent routes later links the same way. The "login_page" preference ties onResume to
 * scheduleLoginRefresh: a positive value switches tab and schedules refreshes, which then write 0
 * and finally -1 so the switch happens once. IM login callbacks arrive through imListener, and a
 * kick-off opens a dialog that logs the user out.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.qupai.QupaiAuthHelper;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.im.SDKCoreHelper;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.ui.fragment.CircleBaseFragment;
import com.lansatro.hezuba.ui.fragment.MainBaseFragment;
import com.lansatro.hezuba.ui.fragment.MessageFragment;
import com.lansatro.hezuba.ui.fragment.MyFragment;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.FileUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.IntentUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @description 主页Activity
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    /**
     * Each tab fragment stays null until its tab is first selected, so hideFragments, the kick-off
     * dialog and scheduleLoginRefresh all null-check these before use.
     */
    private MainBaseFragment mainFragment;
    private CircleBaseFragment circleFragment;
    private MessageFragment messageFragment;
    private MyFragment myFragment;

    @ViewInject(R.id.tv_hezu)
    private TextView hezuTab;
    @ViewInject(R.id.tv_message)
    private TextView messageTab;
    @ViewInject(R.id.tv_my)
    private TextView myTab;
    @ViewInject(R.id.tv_quanzi)
    private TextView circleTab;
    @ViewInject(R.id.tv_unread)
    private TextView unreadText;
    @ViewInject(R.id.layout_hezu)
    private View hezuLayout;
    @ViewInject(R.id.layout_quanzi)
    private View circleLayout;
    @ViewInject(R.id.layout_message)
    private View messageLayout;
    @ViewInject(R.id.layout_myself)
    private View myLayout;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;

    // 连续按两次返回键退出app
    private long lastBackPressTime;
    /**
     * Stops the rent-mode popup on the first selectTab(0), the one made by initActivity; it is
     * cleared after any tab-0 selection.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void initActivity(final Bundle savedInstanceState) {
        // Must be assigned before the first selectTab call, which builds its transaction from it.
        fragmentManager = getSupportFragmentManager();
        selectTab(0);
        // The tab layouts stay unclickable from here until hideProgress runs.
        setTabsEnabled(false);

        HezubaApplication.getInstance().updateUserInfo();

        if (HezubaApplication.getInstance().isLogin()) {
            // The push alias is bound to the stored user id only when a user is logged in.
            HezubaApplication.getInstance().setJpushAlias(UserPrefs.getUserId());
        }
        // Registers imListener before any IM init, so kick-off and login callbacks reach this
        // activity.
        SDKCoreHelper.setListener(imListener);
        HezubaApplication.getInstance().finishTempActivities();
        // Routes the launching intent; intents delivered to an already running instance go through
        // onNewIntent instead.
        handleIntent(getIntent());
        // Authorization is started on every initActivity call, with the given key strings and
        // AppConstants.REQUEST_UUID; no result is handled in this class.
        QupaiAuthHelper.getInstance().startQupaiAuth(context, "YOUR_QUPAI_ACCESS_KEY", "YOUR_QUPAI_SECRET_KEY", AppConstants.REQUEST_UUID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logError(TAG, "onNewIntent");
        handleIntent(intent);
    }

    /**
     * Only ACTION_VIEW intents carrying a data URI are routed. The "type" query parameter picks
     * the screen and "id" is passed to it. Any value up to 4, negatives included, opens rent
     * detail: type=3 opens it with the id. type=5 opens the circle, type=7 opens nothing, and
     * type=abc is caught and only logged.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String type = uri.getQueryParameter("type");
                String id = uri.getQueryParameter("id");
                if (!StringUtil.isEmpty(type)) {
                    // "type" is expected to hold a decimal integer; any other value is ignored.
                    try {
                        int push_type = Integer.valueOf(type);
                        if (push_type <= 4) {
                            // 打开合租信息页面
                            IntentUtils.openRentDetail(context, id, type, false, null);
                        } else if (push_type == 5) {
                            // 打开圈子详情页面
                            CircleNavigator.openCircle(context, id);
                        }
                    } catch (NumberFormatException e) {
                        LogUtils.logDebug(TAG, "handleIntent", e);
                    }
                }
                // Both parameters are logged whether or not a screen was opened.
                LogUtils.logError(TAG, "type:" + type);
                LogUtils.logError(TAG, "type:" + id);
            }
        }
    }

    /**
     * A positive count shows the badge with its text, so 3 shows "3"; zero or a negative count
     * hides the badge.
     */
    public void setUnreadCount(int count) {
        if (count > 0) {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setText(count + "");
        } else {
            unreadText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示被踢下线对话框
     */
    private void showKickedOffDialog() {
        // Confirming logs out through the My tab, or through the application if that tab was never opened.
        DialogUtils.showAlertDialog(this, R.string.common_warning, R.string.common_kecked_off_warning,
                R.string.common_ok,
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (null != myFragment) {
                            myFragment.logout();
                        } else {
                            HezubaApplication.getInstance().logout();
                        }
                    }
                }, false);
    }


    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // 首页列表加载完成后，tab才能切换
        setTabsEnabled(true);
    }

    /**
     * xUtils binds this as the click handler for the four tab layouts, and the cases pass indexes
     * 0 to 3 in selectTab's order. No clicks arrive while setTabsEnabled(false) is in effect.
     */
    @Event({R.id.layout_hezu, R.id.layout_quanzi, R.id.layout_message, R.id.layout_myself})
    private void tabLayoutClick(View view) {
        switch (view.getId()) {
            case R.id.layout_hezu:
                selectTab(0);
                break;
            case R.id.layout_quanzi:
                LogUtils.logError(TAG, "点击了圈子...");
                selectTab(1);
                break;
            case R.id.layout_message:
                selectTab(2);
                break;
            case R.id.layout_myself:
                selectTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示合租，1表示圈子，2表示消息，3表示我。
     */
    private void selectTab(int index) {
        // Exceptions raised while building or committing the transaction are caught and only
        // logged.
        try {
            LogUtils.logError(TAG, "tab index:" + index);
            // 开启一个Fragment事务
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 重置所有Tab选项卡颜色
            resetTabColors();
            // 先隐藏掉所有的Fragment
            hideFragments(transaction);

            // 设置选中Tab页的颜色
            updateTabColors(index);

            switch (index) {
                case 0:
                    if (null == mainFragment) {
                        // 如果MainBaseFragment为空，则创建一个并添加到界面上
                        mainFragment = new MainBaseFragment();
                        transaction.add(R.id.content, mainFragment);
                    } else {
                        // 如果MainBaseFragment不为空，则直接将它显示出来
                        transaction.show(mainFragment);
                    }
                    // Skipped on the startup selection; after that the popup appears only while
                    // "default_rent_type" is 0.
                    if (null != mainFragment && !isFirstLoad
                            && UserPrefs.getInt("default_rent_type", 0) == 0) {
                        // 如果是进入合租列表，则提示用户选择寻租模式
                        mainFragment.showModePopupIfFirstLaunch();
                    }
                    isFirstLoad = false;
                    break;
                case 1:
                    if (null == circleFragment) {
                        // 如果CircleBaseFragment为空，则创建一个并添加到界面上
                        circleFragment = new CircleBaseFragment();
                        transaction.add(R.id.content, circleFragment);
                    } else {
                        // 如果CircleBaseFragment不为空，则直接将它显示出来
                        transaction.show(circleFragment);
                    }
                    break;
                case 2:
                    if (null == messageFragment) {
                        // 如果MessageFragment为空，则创建一个并添加到界面上
                        messageFragment = new MessageFragment();
                        transaction.add(R.id.content, messageFragment);
                    } else {
                        // 如果MessageFragment不为空，则直接将它显示出来
                        transaction.show(messageFragment);
                    }
                    break;
                case 3:
                    if (null == myFragment) {
                        // 如果MyFragment为空，则创建一个并添加到界面上
                        myFragment = new MyFragment();
                        transaction.add(R.id.content, myFragment);
                    } else {
                        // 如果MyFragment不为空，则直接将它显示出来
                        transaction.show(myFragment);
                    }
                    break;
                default:
                    break;
            }
            // Allows the switch to commit even after the activity's state has been saved, such as
            // when it is called from onResume, at the risk of the change being lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "setTabSelection", e);
        }

    }

    /**
     * 设置选中tab的文字颜色和各tab的选中状态
     */
    private void updateTabColors(int index) {
        // Only the chosen tab's text color is set here, so resetTabColors must run first to put
        // the other three back. The selected state is written on all four tabs.
        switch (index) {
            case 0:
                hezuTab.setTextColor(getResources().getColor(R.color.color_home_tab_yellow));
                hezuTab.setSelected(true);
                circleTab.setSelected(false);
                messageTab.setSelected(false);
                myTab.setSelected(false);
                break;
            case 1:
                circleTab.setTextColor(getResources().getColor(R.color.color_home_tab_yellow));
                circleTab.setSelected(true);
                hezuTab.setSelected(false);
                messageTab.setSelected(false);
                myTab.setSelected(false);
                break;
            case 2:
                messageTab.setTextColor(getResources().getColor(R.color.color_home_tab_yellow));
                hezuTab.setSelected(false);
                circleTab.setSelected(false);
                messageTab.setSelected(true);
                myTab.setSelected(false);
                break;
            case 3:
                myTab.setTextColor(getResources().getColor(R.color.color_home_tab_yellow));
                hezuTab.setSelected(false);
                circleTab.setSelected(false);
                messageTab.setSelected(false);
                myTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets all four labels to the unselected color; selectTab calls this before updateTabColors.
     */
    private void resetTabColors() {
        hezuTab.setTextColor(getResources().getColor(R.color.color_guide_background_press));
        circleTab.setTextColor(getResources().getColor(R.color.color_guide_background_press));
        messageTab.setTextColor(getResources().getColor(R.color.color_guide_background_press));
        myTab.setTextColor(getResources().getColor(R.color.color_guide_background_press));

    }

    /**
     * Queues a hide for every fragment already created, so only the one shown later in the same
     * transaction stays visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (circleFragment != null) {
            transaction.hide(circleFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    public Fragment getMainFragment() {
        return mainFragment;
    }

    /**
     * Called only from the delayed login refresh; it passes the same listener that initActivity
     * registered.
     */
    private void initImSdk() {
        SDKCoreHelper.init(imListener);
    }

    /**
     * Every callback except onKickedOff only logs; onKickedOff opens the dialog whose confirm logs
     * the user out.
     */
    private SDKCoreHelper.ImLoginListener imListener = new SDKCoreHelper.ImLoginListener() {

        @Override
        public void onParamError() {
            LogUtils.logVerbose(TAG, "im 参数错误...");
        }

        @Override
        public void onInitError() {
            LogUtils.logVerbose(TAG, "im 初始化错误...");
        }

        @Override
        public void onLoggingIn() {
            LogUtils.logVerbose(TAG, "im 登录中...");
        }

        @Override
        public void onLoginSuccess() {
            LogUtils.logVerbose(TAG, "im 登录成功");
        }

        @Override
        public void onKickedOff() {
            LogUtils.logVerbose(TAG, "im 异地登录");
            showKickedOffDialog();
        }

        @Override
        public void onLoginFailed() {
            LogUtils.logVerbose(TAG, "im 登录失败");
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // A value of 0 means nothing is pending. 20 switches to tab 1 and 6 switches to tab 3
        // before refreshing, while 21 only refreshes; any other positive value does nothing.
        int loginPage = UserPrefs.getInt("login_page", 0);
        LogUtils.logWarn(TAG, "loginPage:" + loginPage);
        if (loginPage > 0) { // -1表示已经经过一次切换和刷新了，无需再次切换到登录前的页面
            switch (loginPage) {
                case 20:
                    selectTab(1);
                    scheduleLoginRefresh();
                    break;
                case 6:
                    selectTab(3);
                    scheduleLoginRefresh();
                    break;
                case 21:
                    scheduleLoginRefresh();
                    break;
            }
        }
    }


    /**
     * Runs two delayed steps on handler. After 500 ms it writes login_page as 0, so a resume in
     * between does not switch again, and it refreshes the My and Message fragments if they exist.
     * After 1000 ms it writes -1 and initializes the IM SDK. Because the later write lands last, a
     * pending value ends at -1.
     */
    private void scheduleLoginRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserPrefs.saveInt("login_page", 0);
                // 登录后需要刷新"我的"页面的登录状态和头像
                if (myFragment != null) {
                    myFragment.onResume();
                    myFragment.refreshAvatar();
                    LogUtils.logVerbose(TAG, "刷新我的页面的状态和头像");
                }
                if (messageFragment != null) {
                    messageFragment.reloadOnLogin();
                }
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.logVerbose(TAG, "初始化登录IM SDK");
                UserPrefs.saveInt("login_page", -1);
                initImSdk();
            }
        }, 1000);
    }

    /**
     * Requests a relogin every time this runs while the IM status is anything other than
     * LOGIN_SUCCESS.
     */
    @Override
    public void checkImLogin() {
        super.checkImLogin();

        // 处理异地登录、登录失败、初始化失败的情况
        if (SDKCoreHelper.getLoginStatus() != SDKCoreHelper.LoginStatus.LOGIN_SUCCESS) {
            SDKCoreHelper.relogin();
        }
    }

    /**
     * Turns all four tab layouts on or off together; initActivity disables them and hideProgress
     * enables them.
     */
    public void setTabsEnabled(boolean enabled) {
        hezuLayout.setEnabled(enabled);
        circleLayout.setEnabled(enabled);
        messageLayout.setEnabled(enabled);
        myLayout.setEnabled(enabled);

        hezuLayout.setClickable(enabled);
        circleLayout.setClickable(enabled);
        messageLayout.setEnabled(enabled);
        myLayout.setClickable(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logWarn(TAG, "MainActivity is destory");

    }

    @Override
    public void onBackPressed() {
        // 连续按下两次返回键退出app
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showShort(R.string.common_back_again_exit);
        } else {
            LogUtils.logVerbose(TAG, "onBackPressed");
            exitApp();
        }
    }

    /**
     * System.exit(0) ends the process right after finish(), so any cleanup must come before it.
     */
    private void exitApp() {
        HezubaApplication.getInstance().finishTempActivities();

        HezubaApplication.getInstance().clearImageCache();
        // 删除缓存数据
        File file = StorageUtils2.getCacheDir();
        if (null != file && file.exists()) {
            FileUtils.deleteFile(StorageUtils2.getCacheDir().getAbsolutePath());
        }

        finish();
        System.exit(0);
    }

}
