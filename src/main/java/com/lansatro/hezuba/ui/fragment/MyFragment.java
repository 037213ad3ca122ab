/*
 * Builds the "My" tab: a profile header (avatar, nickname, sex icon, profession and constellation)
 * and a fixed set of menu rows, plus logout and a one-time lottery promotion dialog. On creation,
 * initData fills in the menu rows, draws the header from the cached user (FilterCache), builds the
 * lottery dialog and may ask the server whether the lottery is running. onResume redraws the
 * header: after 800 ms when logged in, at once when logged out. Most rows send a logged-out user
 * to LoginActivity, and the settings row opens regardless. The field avatarUrl is shared by
 * refreshUserInfo and logout and decides when the avatar image is loaded again.
 */
package com.lansatro.hezuba.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.BaseJsonModel;
import com.lansatro.hezuba.model.LotteryStatusModel;
import com.lansatro.hezuba.model.PublishedValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.BasicInfoActivity;
import com.lansatro.hezuba.ui.activity.CircleTopicActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MyCollectionActivityNew;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.activity.RegistActivity;
import com.lansatro.hezuba.ui.activity.SettingsActivity;
import com.lansatro.hezuba.ui.activity.UpdateTagsActivity;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.zmxy.view.ZmxyLauncher;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_my)
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = MyFragment.class.getSimpleName();

    @ViewInject(R.id.iv_house_pic)
    private ImageView avatarView;
    @ViewInject(R.id.tv_name)
    private TextView nicknameText;
    @ViewInject(R.id.iv_sex)
    private ImageView sexView;
    @ViewInject(R.id.tv_des)
    private TextView professionText;

    @ViewInject(R.id.btn_my_login)
    private Button loginButton;
    @ViewInject(R.id.btn_register)
    private Button registerButton;

    @ViewInject(R.id.my_layout_personal_home_page)
    private View personalHomeLayout;
    @ViewInject(R.id.my_layout_zmxy_page)
    private View zmxyLayout;
    @ViewInject(R.id.my_layout_biaoqian)
    private View tagLayout;
    @ViewInject(R.id.my_layout_roommate)
    private View roommateLayout;
    @ViewInject(R.id.my_layout_fabu1)
    private View publishLayout;
    @ViewInject(R.id.my_layout_shoucang)
    private View collectionLayout;
    @ViewInject(R.id.my_layout_circle)
    private View circleLayout;
    @ViewInject(R.id.setting_layout)
    private View settingLayout;
    @ViewInject(R.id.nickname_layout)
    private LinearLayout nicknameLayout;
    @ViewInject(R.id.login_layout)
    private RelativeLayout loginLayout;

    /**
     * Not injected like the other views; initMenuItems looks it up inside the zmxy row, so it
     * stays null until that method has run.
     */
    private TextView zmScoreText;

    @ViewInject(R.id.rv_base_info)
    private View baseInfoLayout;

    /**
     * Created only when logout runs; lotteryDialog is created in initData. Either may be null,
     * which is why dismissDialogs checks both.
     */
    private ProgressDialog logoutDialog;
    private Dialog lotteryDialog;

    /**
     * Remembers the avatar source from the last header refresh, so the image is not reloaded each
     * time. It is "" before the first refresh and null after logout, and TextUtils.isEmpty treats
     * both as empty, so the next refresh loads the avatar again.
     */
    private String avatarUrl = "";


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before refreshUserInfo, because refreshUserInfo writes to zmScoreText and that
        // view is only found here.
        initMenuItems();

        refreshUserInfo();
        createLotteryDialog();
        checkLotteryStatus();
    }

    /**
     * Every row layout reuses the same child ids (my_icon, my_item), so each row is set up by
     * looking inside its own layout. The fragment is the click listener for all rows, and onClick
     * tells them apart by the row's view id.
     */
    private void initMenuItems() {
        ((ImageView)personalHomeLayout.findViewById(R.id.my_icon)).setBackgroundResource(R.drawable.icon_my_ziliao);
        ((TextView)personalHomeLayout.findViewById(R.id.my_item)).setText(R.string.my_personal_home_page);
        personalHomeLayout.setOnClickListener(this);

        ((ImageView)zmxyLayout.findViewById(R.id.my_icon)).setBackgroundResource(R.drawable.icon_my_zmxy);
        ((TextView)zmxyLayout.findViewById(R.id.my_item)).setText(R.string.my_zmxy);
        // The zmxy row is the only row whose right-hand text is shown; it holds the user's score
        // or a bind prompt.
        zmScoreText = (TextView)zmxyLayout.findViewById(R.id.tv_right_text);
        zmScoreText.setVisibility(View.VISIBLE);
        zmxyLayout.setOnClickListener(this);

        ((ImageView)tagLayout.findViewById(R.id.my_icon)).setBackgroundResource(R.drawable.icon_my_biaoqian);
        ((TextView)tagLayout.findViewById(R.id.my_item)).setText(R.string.my_tag);
        tagLayout.setOnClickListener(this);

        ((ImageView)roommateLayout.findViewById(R.id.my_icon)).setBackgroundResource(R.drawable.icon_my_shiyou);
        ((TextView)roommateLayout.findViewById(R.id.my_item)).setText(R.string.my_roommate);
        roommateLayout.setOnClickListener(this);

        ((ImageView)publishLayout.findViewById(R.id.my_icon)).setBackgroundResource(R.drawable.icon_my_fabu);
        ((TextView)publishLayout.findViewById(R.id.my_item)).setText(R.string.my_published_requirement);
        publishLayout.setOnClickListener(this);

        ((ImageView)collectionLayout.findViewById(R.id.my_icon)).setBackgroundResource(R.drawable.icon_my_shoucang);
        ((TextView)collectionLayout.findViewById(R.id.my_item)).setText(R.string.my_collections);
        collectionLayout.setOnClickListener(this);

        ((ImageView)circleLayout.findViewById(R.id.my_icon)).setBackgroundResource(R.drawable.icon_my_circle_theme);
        ((TextView)circleLayout.findViewById(R.id.my_item)).setText(R.string.roommate_my_circle_topic);
        circleLayout.setOnClickListener(this);

        ((ImageView)settingLayout.findViewById(R.id.my_icon)).setImageResource(R.drawable.icon_setting);
        ((TextView)settingLayout.findViewById(R.id.my_item)).setText(R.string.common_seting);
        settingLayout.setOnClickListener(this);
    }


    /**
     * Switches the header between the logged-in and logged-out layouts using the application's
     * login flag, then fills the fields from FilterCache.getUserInfo(). When that cache returns
     * null, only the visibility changes are applied and the fields keep their previous values.
     */
    public void refreshUserInfo() {

        if (HezubaApplication.getInstance().isLogin()) {
            // The header opens the basic info screen only while logged in; the logged-out branch
            // removes this listener.
            baseInfoLayout.setOnClickListener(headClickListener);
            nicknameLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);

            if (HezubaApplication.getInstance().isLogin()) {
                UserInfoModel user = FilterCache.getUserInfo();
                if (user != null) {
                    LogUtils.logVerbose(TAG, "avatar1:" + user.getAvatar());
                    final String zmScore = user.getZmScore();
                    // A non-empty score such as "720" is shown as "720分"; an empty or null score
                    // shows the bind prompt instead.
                    if (!TextUtils.isEmpty(zmScore)) {
                        zmScoreText.setText(zmScore +"分");
                    } else {
                        zmScoreText.setText(getString(R.string.common_immediately_bind));
                    }

                    // After the first load, the avatar is reloaded only when AppConstants.cityName
                    // is set and differs from the stored avatarUrl, ignoring case. Example:
                    // avatarUrl "a.jpg" and cityName "b.jpg" reload the image and store "b.jpg"; a
                    // later refresh with cityName still "b.jpg" skips the reload.
                    if (!TextUtils.isEmpty(avatarUrl) && !TextUtils.isEmpty(AppConstants.cityName)
                            && !avatarUrl.equalsIgnoreCase(AppConstants.cityName)) {
                        avatarUrl = AppConstants.cityName;
                        ImageUtil.display(avatarView, user.getAvatar());
                    }

                    // First refresh, or first refresh after logout: store the user's avatar and
                    // display it. If the user has no avatar, avatarUrl stays empty and this branch
                    // runs again on every refresh.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarUrl = user.getAvatar();
                        ImageUtil.display(avatarView, user.getAvatar());
                    }

                    String nickname = user.getNickname();
                    LogUtils.logVerbose(TAG, "MyFragment页面默认昵称：" + nickname);
                    nicknameText.setText(nickname);
                    // A sex id of 1 shows the man icon and 2 shows the woman icon; null or any
                    // other value hides the icon.
                    Integer sex = user.getSexId();
                    if (sex != null) {
                        if (sex == 1) {
                            sexView.setVisibility(View.VISIBLE);
                            sexView.setImageResource(R.drawable.icon_my_man);
                        } else if (sex == 2) {
                            sexView.setVisibility(View.VISIBLE);
                            sexView.setImageResource(R.drawable.icon_my_woman);
                        } else {
                            sexView.setVisibility(View.GONE);
                        }
                    } else {
                        sexView.setVisibility(View.GONE);
                    }
                    String professionName = user.getProfessionName();
                    String constellationName = user.getConstellationName();

                    // Fallback texts for when the cached user has no constellation or no
                    // profession.
                    String constellationTxt = context.getString(R.string.common_unknow) +
                            getString(R.string.common_constellation);
                    String professionTxt = getString(R.string.common_no_profession);
                    String constellation = !TextUtils.isEmpty(constellationName) ?
                            constellationName : constellationTxt;
                    String profession = TextUtils.isEmpty(professionName) ?
                            professionTxt : professionName;

                    // Shown as "profession | constellation". For example, with no profession but a
                    // constellation set, the text is the no-profession string, then " | ", then
                    // the constellation name.
                    professionText.setText(profession + " | " + constellation);
                }
            }
        } else {
            // Logged-out layout: show the login and register buttons, remove the header listener
            // and reset the avatar and the score text.
            sexView.setVisibility(View.GONE);
            nicknameLayout.setVisibility(View.GONE);
            baseInfoLayout.setOnClickListener(null);
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            sexView.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.unlogin_avatar);
            zmScoreText.setText(getString(R.string.common_immediately_bind));
        }

    }

    /**
     * 初始化抽奖活动对话框
     */
    private void createLotteryDialog() {
        // Built once in initData and only shown by checkLotteryStatus when the server reports that
        // the lottery is running.
        lotteryDialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        lotteryDialog.setContentView(R.layout.layout_lottery_dialog);
        // The back key does not close it; only the close icon or the lottery icon dismisses it.
        lotteryDialog.setCancelable(false);
        lotteryDialog.findViewById(R.id.iv_closed).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                lotteryDialog.dismiss();
            }
        });
        // Closes the dialog and opens the lottery page in the in-app browser, passing the URL
        // under "url" and type 1.
        lotteryDialog.findViewById(R.id.iv_to_lottery).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lotteryDialog.dismiss();
                        String lotteryUrl = ApiUrls.getLotteryPage1Url();

                        Intent intent = new Intent(getActivity(), AppBrowserActivity.class);
                        intent.putExtra("url", lotteryUrl);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Checks UserPrefs.isLoggedIn again at click time, so a stale listener still sends a
     * logged-out user to login.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserPrefs.isLoggedIn()) {
                openActivity(BasicInfoActivity.class);
            } else {
                openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                LogUtils.logVerbose(TAG, "点击的头部layout进行登录");
            }
        }
    };

    @Event(R.id.btn_my_login)
    private void loginClick(View view){
        openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
        LogUtils.logVerbose(TAG, "点击的登录button进行登录");
    }

    @Event(R.id.btn_register)
    private void registerClick(View view){
        openActivityWithIntExtra(RegistActivity.class, "login_page", 6);
        LogUtils.logVerbose(TAG, "点击的注册button进行登录");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // Each case matches a row id registered in initMenuItems; ids that do not match any case
        // are ignored.
        switch (v.getId()) {
            case R.id.my_layout_personal_home_page:
                if (UserPrefs.isLoggedIn()) {
                    openActivity(PersonalCenterActivity.class);
                } else {
                    openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                }
                break;
            case R.id.my_layout_zmxy_page:
                if (UserPrefs.isLoggedIn()) {
                    ZmxyLauncher.start(getActivity(), FilterCache.getUserInfo());
                } else {
                    openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                }
                break;
            case R.id.my_layout_biaoqian:
                if (UserPrefs.isLoggedIn()) {
                    openActivityWithIntExtra(UpdateTagsActivity.class, "TAG_TYPE", 1);
                } else {
                    openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                }
                break;
            case R.id.my_layout_roommate:
                if (UserPrefs.isLoggedIn()) {
                    openActivityWithIntExtra(UpdateTagsActivity.class, "TAG_TYPE", 2);
                } else {
                    openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                }
                break;
            case R.id.my_layout_fabu1:
                // Read before the login check only so it can be logged; it is used only when the
                // user is logged in.
                UserInfoModel userInfo = FilterCache.getUserInfo();
                LogUtils.logVerbose(TAG, "要传递过去的user对象：" + userInfo);
                if (UserPrefs.isLoggedIn()) {
                    // When there is no cached user or no published item, the tap does nothing and
                    // shows no message.
                    if (userInfo != null && userInfo.getMyPublished() != null) {
                        PublishedValueModel published = userInfo.getMyPublished();
                        String typeId = published.getTypeId();
                        String typeValueId = published.getTypeValueId();
                        IntentUtils.openRentDetail(getActivity(), typeValueId, typeId, false, userInfo);
                    }
                } else {
                    openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                }
                break;
            case R.id.my_layout_shoucang:
                if (UserPrefs.isLoggedIn()) {
                    openActivity(MyCollectionActivityNew.class);
                } else {
                    openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                }
                break;
            // This row checks the application's login flag, while the other rows check UserPrefs.
            case R.id.my_layout_circle:
                if (HezubaApplication.getInstance().isLogin()) {
                    openActivity(CircleTopicActivity.class);
                } else {
                    openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
                }
                break;
            case R.id.setting_layout:
                // Settings is the only row that opens without a login check.
                openActivity(SettingsActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Shows a progress dialog and posts to the logout endpoint; the local session is cleared in
     * onSuccess. After any successful response, parsed or not, the callback ends by calling the
     * application's logout, so local data is cleared even when the server reports an error code.
     */
    public void logout() {
        logoutDialog = DialogUtils.createProgressDialog(getActivity(), getString(R.string.tips_logout_ing), false);
        logoutDialog.show();

        HttpUtil.post(HttpRequestHelper.createRequestParams(ApiUrls.LOGOUT_URL), new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.logVerbose(TAG, "result:" + result);
                // Dismisses the lottery dialog as well as the progress dialog, because
                // dismissDialogs closes both.
                dismissDialogs();

                BaseJsonModel model = GsonHelper.parseModel(result, BaseJsonModel.class);
                if (model != null) {
                    int errorCode = model.getErrorCode();
                    // Error code 0 means the logout succeeded and 4 means the login was already
                    // invalid; both reset avatarUrl and redraw the header. Any other code shows a
                    // toast from ErrorMessages.
                    if (errorCode == 0) {
                        HezubaApplication.getInstance().logoutUser();
                        // With avatarUrl set to null, the first refresh after the next login takes
                        // the first-load branch and reloads the avatar.
                        avatarUrl = null;
                        refreshUserInfo();
                        LogUtils.logError(TAG, "退出成功...");
                    } else if (errorCode == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showShortResource(R.string.error_login_status_fail);
                        //登录失效或者用户已经被删除了

                        avatarUrl = null;
                        refreshUserInfo();
                        LogUtils.logVerbose(TAG, "登录失效或者用户已经被删除");
                    } else {
                        ToastUtils.showShort(ErrorMessages.getErrorMessage(errorCode));
                    }
                } else {
                    ToastUtils.showShort(R.string.common_exit_fail);
                }
                // 无论如何都要清除数据
                HezubaApplication.getInstance().logout();
            }

            @Override
            public void onError(Throwable ex, boolean isServer) {
                // On a network failure, only the dialogs are closed and a toast is shown; the
                // local session is not cleared.
                dismissDialogs();
                ToastUtils.showShortResource(R.string.error_get_data);
                LogUtils.logDebug(TAG, "execLogout", ex);
            }
        });
    }

    /**
     * Safe to call at any point in the lifecycle, because each dialog is checked for null first.
     */
    private void dismissDialogs() {
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
        if (lotteryDialog != null) {
            lotteryDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes any open dialog when the fragment is destroyed.
        dismissDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the fragment returns to the foreground, not just the first time.
        refreshOnResume();

    }

    /**
     * One-shot check, gated by the "show_lottery_dialog" preference (true until the first check).
     * The flag is cleared as soon as the request is queued, not when it answers, so a failed
     * request does not retry.
     */
    private void checkLotteryStatus() {
        //判断是否需要显示抽奖活动对话框
        boolean showLotteryDialog = UserPrefs.getBoolean2("show_lottery_dialog", true);

        LogUtils.logError(TAG, "检查抽奖活动是否结束1");
        if (showLotteryDialog) {
            //检查抽奖活动是否结束
            HttpUtil.post(HttpRequestHelper.createRequestParams(ApiUrls.LOTTERY_TERMINATED_URL), new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    // The lottery dialog is shown only when the response parses, has error code 0
                    // and has value false. Value true, a non-zero code or an unparsable body only
                    // logs.
                    LotteryStatusModel model = GsonHelper.parseModel(result, LotteryStatusModel.class);
                    LogUtils.logError(TAG, "抽奖活动是否结束2:" + model);
                    if (model != null) {
                        if (model.getErrorCode() == 0) {
                            boolean value = model.isValue();
                            if (value) {
                                LogUtils.logError(TAG, "抽奖活动无效:" + value);
                            } else {
                                LogUtils.logError(TAG, "抽奖活动有效:" + value);
                                // The show call is skipped when the dialog has not been created or
                                // is already on screen.
                                if (lotteryDialog != null && !lotteryDialog.isShowing()) {
                                    lotteryDialog.show();
                                }
                            }
                        } else {
                            String errorMessage = ErrorMessages.getErrorMessage(model.getErrorCode());
                            LogUtils.logError(TAG, "抽奖是否结束返回结果出错：" + errorMessage);
                        }

                    } else {
                        LogUtils.logError(TAG, "抽奖活动无效");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isServer) {
                    // The error is only logged. The preference flag was already cleared when the
                    // request was sent, so the check is not repeated.
                    LogUtils.logDebug(TAG, "showLotteryDialog", ex);
                }

            });

            UserPrefs.saveBoolean("show_lottery_dialog", false);
        }
    }

    /**
     * Loads the avatar from the local database row for the current user id, falling back to
     * AppConstants.cityName when no row is found. It returns without changes if the database
     * helper, its DAO or the user id is unavailable.
     */
    public void refreshAvatar() {
        if (HezubaApplication.getInstance().isLogin()) {
            if (DatabaseHelper.getInstance() == null || DatabaseHelper.getInstance().rawSqlDao == null
                    || TextUtils.isEmpty(UserPrefs.getUserId())) {
                return;
            }
            // The stored user id must be a decimal integer string; Integer.valueOf throws
            // NumberFormatException for anything else.
            UserInfoModel userInfo = DatabaseHelper.getInstance().rawSqlDao.queryById(Integer.valueOf(UserPrefs.getUserId()));
            if (userInfo != null) {
                ImageUtil.display(avatarView, userInfo.getAvatar());
            } else {
                LogUtils.logVerbose(TAG, "Constants.AVATAR_PATH1:" + AppConstants.cityName);
                if (!TextUtils.isEmpty(AppConstants.cityName)) {
                    // A value starting with "http", in any case, is loaded as a URL; any other
                    // value is loaded as a file path.
                    if (AppConstants.cityName.toLowerCase().startsWith("http")) {
                        ImageUtil.display(avatarView, AppConstants.cityName);
                    } else {
                        ImageUtil.displayFile(avatarView, AppConstants.cityName);
                    }
                } else {
                    // An empty value still goes to displayFile, so the result depends on how
                    // ImageUtil handles an empty path.
                    ImageUtil.displayFile(avatarView, AppConstants.cityName);
                }
            }
        } else {
            avatarView.setImageResource(R.drawable.unlogin_avatar);
        }
    }


    /**
     * When logged in, the header refresh is delayed by 800 ms and skipped if the database helper
     * or its DAO is not ready yet. When logged out, the header is refreshed at once.
     */
    private void refreshOnResume() {
        if (HezubaApplication.getInstance().isLogin()) {
            LogUtils.logWarn(TAG, "onResume,已登录...");

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (DatabaseHelper.getInstance() == null || DatabaseHelper.getInstance().rawSqlDao == null) {
                        return;
                    }
                    refreshUserInfo();
                }
            }, 800);
            // The login and register buttons are hidden immediately rather than after the delay,
            // so they are not visible during the 800 ms wait.
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        } else {
            // refreshUserInfo also removes this listener in its logged-out branch.
            baseInfoLayout.setOnClickListener(null);
            refreshUserInfo();
            LogUtils.logWarn(TAG, "onResume,未登录...");
        }
    }

}
