/*
 * Shows a user's profile page in one of two modes, chosen by the "userId" intent extra. When the
 * extra is present, the profile is fetched from the server and can be pulled to refresh. Otherwise
 * the cached own profile is shown at once and refresh is disabled. Both paths end in fillUserInfo,
 * which fills the picture pager, the basic info header, hometown and college, the roommate tags
 * and the published-request card. The userInfo field holds the profile currently shown, and both
 * the app bar collapse listener and the published-card click read it.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.DetailsImageAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.PublishedValueModel;
import com.lansatro.hezuba.model.StringModel;
import com.lansatro.hezuba.model.UserInfoJsonModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.SpanUtils;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ViewIconHelper;
import com.lansatro.hezuba.view.AppBarStateChangeListener;
import com.lansatro.hezuba.view.TagCloudView;
import com.lansatro.hezuba.zmxy.view.ZmxyLauncher;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心
 *
 */

@ContentView(R.layout.activity_personl_center)
public class PersonalCenterActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = PersonalCenterActivity.class.getSimpleName();
    @ViewInject(R.id.tv_title_nickname)
    private TextView titleNickname;
    @ViewInject(R.id.tv_zm_score)
    private TextView zmScoreText;
    @ViewInject(R.id.iv_house_pic)
    private ImageView housePic;
    @ViewInject(R.id.tag_details)
    private TagCloudView tagDetails;
    @ViewInject(R.id.tcv_roommate_tag_details)
    private TagCloudView roommateTagDetails;
    @ViewInject(R.id.tag_view_line)
    private View tagViewLine;
    @ViewInject(R.id.my_published_layout)
    private View myPublishedLayout;

    private String userId;
    private UserInfoModel userInfo;

    @ViewInject(R.id.tv_error_tips)
    protected TextView errorTips;
    @ViewInject(R.id.tv_gender)
    protected TextView genderText;
    @ViewInject(R.id.tv_hometown)
    protected TextView hometownText;
    @ViewInject(R.id.tv_graduate_school)
    protected TextView graduateSchoolText;
    @ViewInject(R.id.tv_profession)
    protected TextView professionText;

    @ViewInject(R.id.tv_no_smoking)
    protected TextView noSmokingText;
    @ViewInject(R.id.tv_no_pet)
    protected TextView noPetText;
    @ViewInject(R.id.tv_no_sleep_late)
    protected TextView noSleepLateText;

    @ViewInject(R.id.tv_nickname)
    protected TextView nicknameText;
    @ViewInject(R.id.tv_budget)
    protected TextView budgetText;
    @ViewInject(R.id.tv_house_addr)
    protected TextView houseAddrText;
    @ViewInject(R.id.tv_publish_date)
    protected TextView publishDateText;
    @ViewInject(R.id.tv_house_gender)
    protected TextView houseGenderText;
    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.progress_layout)
    private RelativeLayout progressLayout;


    @ViewInject(R.id.vp_ad)
    private ViewPager adPager;
    @ViewInject(R.id.appbar)
    private AppBarLayout appBar;
    @ViewInject(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;
    @ViewInject(R.id.tv_custom_title)
    private TextView customTitleText;


    @ViewInject(R.id.tv_indicator)
    private TextView indicatorText;


    @ViewInject(R.id.iv_avatar)
    private CircleImageView avatarImage;


    /**
     * Backs both the picture pager adapter and the "n/total" indicator. Every fill clears and
     * refills it, and after a fill it holds at least one entry.
     */
    private ArrayList<String> pictureUrls = new ArrayList<String>();

    /**
     * Sets the custom title text only while the app bar is fully collapsed. The expanded state and
     * every in-between state clear it, so the nickname never shows while the header area is
     * visible.
     */
    private AppBarStateChangeListener appBarListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            LogUtils.logVerbose("STATE", state.name());
            if (state == State.EXPANDED) {
                //展开状态
                LogUtils.logError(TAG, "appbar 展开了");
                customTitleText.setText("");

            } else if (state == State.COLLAPSED) {
                //折叠状态
                LogUtils.logError(TAG, "appbar 折叠了");
                // In server mode userInfo stays null until the response arrives, so collapsing the
                // bar before then leaves the title as it was.
                if (userInfo != null) {
                    setTitleText(userInfo.getNickname());
                    customTitleText.setText(userInfo.getNickname());
                }

            } else {
                customTitleText.setText("");
                LogUtils.logError(TAG, "既不是展开也不是折叠状态，浪的不要不要的");
                //中间状态
            }
        }
    };


    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extra must be non-empty to pick server mode; a missing or empty id falls through to
        // the cached own profile.
        if (intent != null && !StringUtil.isEmpty(intent.getStringExtra("userId"))) {

            userId = intent.getStringExtra("userId");

            // Pull-to-refresh is wired only here because onRefresh reloads by userId, which stays
            // null in own-profile mode.
            swipeLayout.setEnabled(true);
            swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
            swipeLayout.setOnRefreshListener(this);

            showProgress();
            //有userId，从网络获取用户信息
            loadUserInfo(intent.getStringExtra("userId"));
        } else {
            hideProgress();
            swipeLayout.setEnabled(false);

            //没有userId，说明是点击app底部 “我的” 进来的，获取自己的用户信息
            UserInfoModel userInfoModel = FilterCache.getUserInfo();
            // Filled synchronously from the cache with no request. A null cache entry makes
            // fillUserInfo show the error tips.
            fillUserInfo(userInfoModel);
            userInfo = userInfoModel;

        }

        // Registered in both modes, so the collapsed title works for remote and own profiles
        // alike.
        appBar.addOnOffsetChangedListener(appBarListener);

    }

    /**
     * Posts the user id and parses the JSON into UserInfoJsonModel. Both callbacks first stop
     * refreshing and hide the progress layout, so the swipe gesture is re-enabled whatever the
     * outcome. An unparsable body or a non-zero error code only sets the error text and returns,
     * leaving the previous userInfo and views in place.
     */
    private void loadUserInfo(String userId) {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.USER_INFO_URL);
        params.addBodyParameter("userId", userId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {

                stopRefreshing();
                hideProgress();

                LogUtils.logWtf("个人信息json:", result);

                UserInfoJsonModel model = GsonHelper.parseModel(result, UserInfoJsonModel.class);
                if (model == null) {
                    errorTips.setText(R.string.error_load_error_plz_try_again);
                    return;
                }

                // Only error code 0 replaces userInfo; the value inside can still be null, which
                // is handled below.
                if (model.getErrorCode() == 0) {
                    userInfo = model.getValue();
                } else {
                    errorTips.setText(R.string.error_load_error_plz_try_again);
                    return;
                }

                if (userInfo != null) {
                    fillUserInfo(userInfo);
                } else {
                    errorTips.setVisibility(View.VISIBLE);
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopRefreshing();
                hideProgress();
                errorTips.setText(R.string.error_load_error_plz_try_again);
                LogUtils.logDebug(TAG, "initData", ex);
            }
        });
    }

    /**
     * 填充界面
     *
     * @param userInfo
     */
    private void fillUserInfo(UserInfoModel userInfo) {

        // Every fill method below dereferences userInfo without its own null check, so this check
        // guards them all. Pictures are filled first, so the pager exists before any text is set.
        if (userInfo != null) {
            fillPictures(userInfo);

            fillBasicInfo(userInfo);

            fillLocationAndCollege(userInfo);

            fillRoommateTags(userInfo);

            fillPublishedInfo(userInfo);

        } else {
            errorTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the published-request card only when a published model exists and its check-in date is
     * non-empty; in every other case the whole card is hidden.
     */
    private void fillPublishedInfo(UserInfoModel userInfo) {
        PublishedValueModel publishedModel = userInfo.getMyPublished();

        LogUtils.logVerbose(TAG, "我发布的需求：" + publishedModel);

        if (publishedModel != null && !TextUtils.isEmpty(publishedModel.getCheckinDate())) {
            ImageUtil.display(housePic, publishedModel.getPic());

            nicknameText.setText(userInfo.getNickname());

            String gender = userInfo.getSexName();
            String constellation = userInfo.getConstellationName();
            String profession = userInfo.getProfessionName();

            String unknow = getString(R.string.common_unknow);

            String unknownGender = unknow + "性别";
            String unknowConstellation = unknow + "星座";

            // Each empty part gets its own fallback. For example, gender "男" with empty
            // constellation and profession gives "男 | " + unknown + "星座 | 暂无职业".
            String housegenderStr = ((!TextUtils.isEmpty(gender)) ? gender : unknownGender) + " | " + ((!TextUtils.isEmpty(constellation)) ? constellation : unknowConstellation) + " | " + ((!TextUtils.isEmpty(profession)) ? profession : "暂无职业");
            //填充性别、星座、职业信息
            houseGenderText.setText(housegenderStr);


            String originMoney = context.getString(R.string.common_budget_prefix, publishedModel.getMoney());
            // The red span uses the start and end that StringUtil.findMatchRange reports for the
            // formatted budget text. These are applied as offsets into that same text.
            StringModel mb = StringUtil.findMatchRange(new StringModel(originMoney));

            // Colours the characters between the reported start and end indices in red; the rest
            // of the budget text keeps the default colour.
            SpannableString spannableString = SpanUtils.createColorSpan(originMoney,
                    mb.getStartIndex(), mb.getEndIndex(),
                    context.getResources().getColor(R.color.color_red));

            budgetText.setText(spannableString);

            List<String> houseAddr = publishedModel.getLocation();
            StringBuilder addrBuilder = new StringBuilder();
            // Each location part is followed by a space, so ["A", "B"] becomes "A B " (with a
            // trailing space) before it is put into the address prefix format.
            if (houseAddr != null && houseAddr.size() > 0) {
                for (String addr : houseAddr) {
                    addrBuilder.append(addr + " ");
                }
                String originAddr = context.getString(R.string.common_addr_prefix, addrBuilder.toString());
                houseAddrText.setText(originAddr);
            } else {
                houseAddrText.setText(unknow);
            }

            String publishDate = publishedModel.getCheckinDate();
            if (!StringUtil.isEmpty(publishDate)) {
                publishDateText.setText(publishDate);
            } else {
                publishDateText.setText(R.string.common_unknow);
            }

            myPublishedLayout.setVisibility(View.VISIBLE);

        } else {
            myPublishedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示我室友的标签
     */
    public void fillRoommateTags(UserInfoModel userInfo) {
        //禁烟、宠物、晚睡的状态图标处理
        ViewIconHelper.updateStatusIcons(userInfo.getTagRoomieSpecial(), noSmokingText, noPetText, noSleepLateText);
        //显示我室友的标签
        List<TagValueModel> tagRoomies = userInfo.getTagRoomie();
        LogUtils.logVerbose(TAG, "我室友的标签：" + tagRoomies);
        // The roommate tag cloud and its divider line are shown or hidden together, so an empty
        // tag list leaves no stray divider.
        if (tagRoomies != null && tagRoomies.size() > 0) {
            roommateTagDetails.setTagsWithSelection(tagRoomies, true);
            roommateTagDetails.setVisibility(View.VISIBLE);
            tagViewLine.setVisibility(View.VISIBLE);
        } else {
            roommateTagDetails.setVisibility(View.GONE);
            tagViewLine.setVisibility(View.GONE);
        }
    }

    /**
     * 填充位置和毕业学校
     */
    public void fillLocationAndCollege(UserInfoModel userInfo) {
        String itemValue;

        String unknow = context.getString(R.string.common_unknow);
        //填充位置
        String province = userInfo.getPositionProvinceName();
        String city = userInfo.getPositionCityName();

        // Hometown rules: both parts empty gives unknown, one empty gives the other alone, and
        // both present are joined by a slash. For example, "广东" and "深圳" give "广东/深圳".
        if (StringUtil.isEmpty(province) && StringUtil.isEmpty(city)) {
            itemValue = unknow;
        } else {
            StringBuilder builder = new StringBuilder();
            if (StringUtil.isEmpty(province) && !StringUtil.isEmpty(city)) {
                itemValue = city;
            } else if (!StringUtil.isEmpty(province) && StringUtil.isEmpty(city)) {
                itemValue = province;
            } else {
                builder.append(province);
                builder.append("/");
                builder.append(city);
                itemValue = builder.toString();
            }
        }

        hometownText.setText(itemValue);

        //填充大学
        String collegeStr = userInfo.getCollegeName();
        // An empty college name falls back to the same unknown text used for hometown.
        collegeStr = StringUtil.isEmpty(collegeStr) ? unknow : collegeStr;
        graduateSchoolText.setText(collegeStr);

        //填充职业
        String professionStr = userInfo.getProfessionName();
        professionStr = (!StringUtil.isEmpty(professionStr)) ? professionStr : unknow;
        professionText.setText(professionStr);
    }

    /**
     * 填充头像，昵称，芝麻分，性别，星座等信息
     *
     * @param userInfo
     */
    @UiThread
    private void fillBasicInfo(final UserInfoModel userInfo) {
        // The collapsing toolbar title and the plain nickname view both take the nickname.
        collapsingToolbar.setTitle(userInfo.getNickname());

        ImageUtil.display(avatarImage, userInfo.getAvatar());

        titleNickname.setText(userInfo.getNickname());
        // The sesame score view is shown and clickable only when the score string is non-empty.
        // Its click passes the same profile object to ZmxyLauncher, captured through the final
        // parameter.
        if (!TextUtils.isEmpty(userInfo.getZmScore())) {
            zmScoreText.setVisibility(View.VISIBLE);
            zmScoreText.setText(userInfo.getZmScore());
            //设置点击事件
            zmScoreText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ZmxyLauncher.start(v.getContext(), userInfo);
                }
            });
        } else {
            zmScoreText.setVisibility(View.GONE);
        }

        //填充性别、星座、职业
        String gender = userInfo.getSexName();
        String constellation = userInfo.getConstellationName();
        String profession = userInfo.getProfessionName();

        String unknow = context.getString(R.string.common_unknow);

        // Unlike the published card, every empty part here falls back to the same unknown text.
        // For example, all three empty gives "unknown | unknown | unknown".
        String tagStr = ((TextUtils.isEmpty(gender)) ? unknow : gender) + " | " + ((TextUtils.isEmpty(constellation)) ? unknow : constellation)
                + " | " + ((!TextUtils.isEmpty(profession)) ? profession : unknow);
        genderText.setText(tagStr);


        //显示我的标签
        List<TagValueModel> tagMines = userInfo.getTagMine();
        // With a null or empty tag list, tagDetails is not updated at all.
        if (tagMines != null && tagMines.size() > 0) {
            tagDetails.setTagsWithSelection(tagMines, true);
        }

        LogUtils.logVerbose(TAG, "我的标签：" + tagMines);
    }

    private void fillPictures(UserInfoModel userInfo) {
        pictureUrls.clear();
        List<PicModel> picModels = userInfo.getPicture();
        if (picModels != null && picModels.size() > 0) {
            for (int i = 0; i < picModels.size(); i++) {
                pictureUrls.add(picModels.get(i).getUrl());
            }
        } else {
            // With no pictures, the avatar URL becomes the single page, so the indicator reads
            // "1/1".
            pictureUrls.add(userInfo.getAvatar());
        }
        adPager.setAdapter(new DetailsImageAdapter(context, pictureUrls));
        adPager.addOnPageChangeListener(this);
        adPager.setCurrentItem(0);
        // The indicator is 1-based over pictureUrls. For example, with 3 pictures it starts at
        // "1/3", and onPageSelected(2) makes it "3/3".
        String indicatorStr = "1/" + pictureUrls.size();
        indicatorText.setText(indicatorStr);
    }

    @Event(R.id.my_published_layout)
    private void myPublishClick(View v) {
        // Prefers the profile shown on screen and falls back to the cached own profile while
        // userInfo is still null. Nothing opens unless that profile has a published model.
        UserInfoModel myInfo = userInfo;
        if (userInfo == null) {
            myInfo = FilterCache.getUserInfo();
        }
        if (myInfo != null && myInfo.getMyPublished() != null) {
            PublishedValueModel published = myInfo.getMyPublished();
            String itemId = published.getTypeId();
            //跳转到详情页面
            IntentUtils.openRentDetail(
                    this, published.getTypeValueId(),
                    itemId,
                    false, myInfo);
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.logError(TAG, "滑到了第" + position + "个广告");
        // Converts the 0-based page position to the same 1-based "n/total" form set in
        // fillPictures.
        indicatorText.setText((position + 1) + "/" + pictureUrls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh() {
        // Reachable only in server mode, because the swipe layout stays disabled when no userId
        // was given.
        startRefreshing();
        loadUserInfo(userId);
    }

    /**
     * Disabling the layout while refreshing blocks a second pull from starting another request.
     * stopRefreshing, called from both request callbacks, turns it back on.
     */
    private void startRefreshing() {
        swipeLayout.setRefreshing(true);
        swipeLayout.setEnabled(false);
    }

    private void stopRefreshing() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
    }
}
