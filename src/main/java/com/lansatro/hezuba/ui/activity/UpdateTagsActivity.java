/*
 * Lets the user pick tags for their own profile or for an ideal roommate from a tag cloud, then
 * posts the choice to the server. initData reads TAG_TYPE from the launching intent and sets up
 * the layout for that mode. It then fills allTags from the local database, or from the server when
 * nothing is stored, and overlays the saved selection from FilterCache through loadUserTags. Taps
 * on cloud tags and on the three habit toggles all edit the shared selectedTags list. The commit
 * button turns that list into id parameters, posts them, writes the result into the cached user
 * info and closes the screen.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.model.AppTagModel;
import com.lansatro.hezuba.model.BaseJsonModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ViewIconHelper;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.ViewUtils;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.view.TagCloudView;
import com.lansatro.hezuba.config.ErrorMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：更新我的标签或我理想的室友标签界面 <br/>
 */
@ContentView(R.layout.activity_update_tags)
public class UpdateTagsActivity extends BaseActivity implements TagCloudView.TagClickListener {

    /**
     * Values for the TAG_TYPE intent extra; initData rejects zero or below, and any positive value
     * other than MY_TAG_TYPE gets the roommate layout.
     */
    public static final int MY_TAG_TYPE = 1;
    public static final int ROOMMATE_TAG_TYPE = 2;

    private static final String LOG_TAG = UpdateTagsActivity.class.getSimpleName();

    /**
     * 标签云控件
     */
    @ViewInject(R.id.tag_cloud_view_default)
    private TagCloudView tagCloudView;

    /**
     * Hidden once local or server tags are available; stays visible when the server fetch fails,
     * showing the failure text instead.
     */
    @ViewInject(R.id.loading_layout)
    private View loadingLayout;

    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;

    @ViewInject(R.id.tv_wait_info)
    private TextView waitInfoText;

    @ViewInject(R.id.tv_custom_title)
    private TextView customTitleText;

    /**
     * Holds the three habit toggles; shown only in roommate mode.
     */
    @ViewInject(R.id.cv_roomate_living_habit)
    private View roommateHabitLayout;

    @ViewInject(R.id.tv_roommate_title)
    private TextView roommateTitleText;

    /**
     * The top drawable of each toggle view shows its state, normal when cleared and pressed when
     * selected.
     */
    @ViewInject(R.id.tv_no_smoking)
    private TextView noSmokingView;

    @ViewInject(R.id.tv_no_pet)
    private TextView noPetView;

    @ViewInject(R.id.tv_no_sleep_late)
    private TextView noSleepLateView;

    /**
     * Full tag dictionary in cloud order; onTagClick uses the cloud position directly as an index
     * into this list, so the two must stay aligned.
     */
    private List<TagValueModel> allTags;

    /**
     * The current selection. loadUserTags replaces it with the list the cached user model returns,
     * so later edits go into that list.
     */
    private List<TagValueModel> selectedTags;

    /**
     * Rebuilt from selectedTags on every commit and written to the cached user info when the
     * commit succeeds.
     */
    private List<Integer> selectedTagIds;

    /**
     * Set to "1" when the matching toggle is selected and "0" when cleared; null until the toggle
     * is first clicked.
     */
    private String smokingValue;
    private String petValue;
    private String sleepLateValue;

    /**
     * 标签类型
     * 1：我的标签
     * 2：我理想的室友标签
     */
    private int tagType = -1;

    /**
     * Seeded in loadUserTags from the cached special-tag list and flipped on each toggle click, so
     * the first click after loading undoes the cached state.
     */
    private boolean smokingSelected = false;
    private boolean petSelected = false;
    private boolean sleepLateSelected = false;

    /**
     * A missing intent or a TAG_TYPE that is absent or not positive throws a RuntimeException.
     * loadLocalTags must run before loadUserTags, because the selection is matched against
     * allTags.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        allTags = new ArrayList<TagValueModel>();
        selectedTags = new ArrayList<TagValueModel>();

        selectedTagIds = new ArrayList<Integer>();

        tagCloudView.setTagClickListener(this);

        Intent mIntent = getIntent();
        if (null != mIntent) {
            tagType = mIntent.getIntExtra("TAG_TYPE", -1);
            // A missing extra yields the default -1 and fails here as well.
            if (tagType <= 0) {
                throw new RuntimeException(getString(R.string.my_tag_transfer_data_error));
            }
            if (tagType == MY_TAG_TYPE) {
                customTitleText.setText(R.string.my_tag);
                roommateHabitLayout.setVisibility(View.GONE);
                roommateTitleText.setVisibility(View.GONE);
                // 修改云朵的上边距
                LinearLayout.LayoutParams cloudLayoutParData = (LinearLayout.LayoutParams) tagCloudView.getLayoutParams();
                // Own-tag mode hides the habit section and gives the cloud a 20dp top margin;
                // roommate mode sets the margin to zero.
                cloudLayoutParData.setMargins(0, DensityUtil.dip2px(context, 20.0F), 0, 0);
            } else {
                customTitleText.setText(R.string.my_roommate);
                roommateHabitLayout.setVisibility(View.VISIBLE);
                roommateTitleText.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams cloudLayoutParData = (LinearLayout.LayoutParams) tagCloudView.getLayoutParams();
                cloudLayoutParData.setMargins(0, 0, 0, 0);
            }
        } else {
            throw new RuntimeException(getString(R.string.my_tag_transfer_data_error));
        }

        // The lists were just created, so these clears leave them empty before loading starts.
        allTags.clear();
        selectedTags.clear();
        selectedTagIds.clear();

        // 加载本地的标签
        loadLocalTags();

        // 加载用户的标签
        loadUserTags();
    }

    /**
     * Description: 是否抽烟状态
     * 点击事件
     *
     * @param view
     */
    @Event(R.id.tv_no_smoking)
    private void noSmokingClick(View view) {
        // Selecting adds two id-only models with ids 15 and 40, and clearing removes every entry
        // carrying either id. These entries have no name, so refreshTagCloud never swaps them into
        // the cloud.
        if (smokingSelected) {
            ViewUtils.setTopDrawable(noSmokingView, R.drawable.icon_no_smoking_normal);
            // 取消选择
            smokingSelected = false;
            // Cleared state, mirrored by the normal drawable set above.
            smokingValue = "0";
            // 从选择的标签中移除
            Iterator<TagValueModel> mIterator = selectedTags.iterator();
            while (mIterator.hasNext()) {
                TagValueModel mTag = mIterator.next();
                if (mTag.getId() == 15 || mTag.getId() == 40) {
                    mIterator.remove();
                }
            }
            logSelectedTags();
        } else {
            // 选中
            ViewUtils.setTopDrawable(noSmokingView, R.drawable.icon_no_smoking_pressed);
            smokingSelected = true;
            smokingValue = "1";
            // 添加到选择的标签中
            TagValueModel mTag15 = new TagValueModel();
            mTag15.setId(15);
            selectedTags.add(mTag15);
            TagValueModel mTag40 = new TagValueModel();
            mTag40.setId(40);
            selectedTags.add(mTag40);
            logSelectedTags();
        }
    }

    /**
     * Description: 是否可以养宠
     * 点击事件
     *
     * @param view
     */
    @Event(R.id.tv_no_pet)
    private void noPetClick(View view) {
        // Same toggle pattern as the smoking view, using the id pair 45 and 47.
        if (petSelected) {
            ViewUtils.setTopDrawable(noPetView, R.drawable.icon_no_pet_normal);
            // 取消选择
            petSelected = false;
            petValue = "0";
            // 从选择的标签中移除
            Iterator<TagValueModel> mIterator = selectedTags.iterator();
            while (mIterator.hasNext()) {
                TagValueModel mTag = mIterator.next();
                if (mTag.getId() == 45 || mTag.getId() == 47) {
                    mIterator.remove();
                }
            }
            logSelectedTags();
        } else {
            // 选中
            ViewUtils.setTopDrawable(noPetView, R.drawable.icon_no_pet_pressed);
            petSelected = true;
            petValue = "1";
            // 添加到选择的标签中
            TagValueModel mTag45 = new TagValueModel();
            mTag45.setId(45);
            selectedTags.add(mTag45);
            TagValueModel mTag47 = new TagValueModel();
            mTag47.setId(47);
            selectedTags.add(mTag47);
            logSelectedTags();
        }
    }

    /**
     * Description: 是否可以晚睡
     * 点击事件
     *
     * @param view
     */
    @Event(R.id.tv_no_sleep_late)
    private void noSleepLate(View view) {
        // Same toggle pattern as the smoking view, using the id pair 46 and 48.
        if (sleepLateSelected) {
            ViewUtils.setTopDrawable(noSleepLateView, R.drawable.icon_no_sleep_late_normal);
            // 取消选择
            sleepLateSelected = false;
            sleepLateValue = "0";
            // 从选择的标签中移除
            Iterator<TagValueModel> mIterator = selectedTags.iterator();
            while (mIterator.hasNext()) {
                TagValueModel mTag = mIterator.next();
                if (mTag.getId() == 46 || mTag.getId() == 48) {
                    mIterator.remove();
                }
            }
            logSelectedTags();
        } else {
            // 选中
            ViewUtils.setTopDrawable(noSleepLateView, R.drawable.icon_no_sleep_late_pressed);
            sleepLateSelected = true;
            sleepLateValue = "1";
            // 添加到选择的标签中
            TagValueModel mTag46 = new TagValueModel();
            mTag46.setId(46);
            selectedTags.add(mTag46);
            TagValueModel mTag48 = new TagValueModel();
            mTag48.setId(48);
            selectedTags.add(mTag48);

            logSelectedTags();
        }
    }

    /**
     * 从本地缓存的用户信息中加载已选的标签
     */
    private void loadUserTags() {
        // Does nothing without a cached user. The selection list is taken from getTagRoomie in
        // roommate mode and from getTagMine in own-tag mode.
        UserInfoModel userInfo = FilterCache.getUserInfo();
        if (null != userInfo) {
            if (tagType == ROOMMATE_TAG_TYPE) {
                //我理想的室友
                List<TagValueModel> hisTag = userInfo.getTagRoomie();
                // From here on, selectedTags is whatever list getTagRoomie returns, or a new empty
                // list when that is null.
                selectedTags = null != hisTag ? hisTag : new ArrayList<TagValueModel>();
            } else if (tagType == MY_TAG_TYPE) {
                // 我的标签
                List<TagValueModel> myTag = userInfo.getTagMine();
                selectedTags = null != myTag ? myTag : new ArrayList<TagValueModel>();
            }
            // Flags each loaded tag as selected so the cloud highlights it once refreshTagCloud
            // puts it into allTags.
            if (null != selectedTags && selectedTags.size() > 0) {
                for (TagValueModel mTag : selectedTags) {
                    mTag.setIsSelected(true);
                }
            }

            // Read in both modes, so the toggle icons and flags are updated even when the habit
            // section is hidden.
            List<String> tagRoomieSpecial = userInfo.getTagRoomieSpecial();
            ViewIconHelper.updateStatusIcons(tagRoomieSpecial, noSmokingView, noPetView, noSleepLateView);
            smokingSelected = ViewIconHelper.hasSmoking(tagRoomieSpecial);
            petSelected = ViewIconHelper.hasPet(tagRoomieSpecial);
            sleepLateSelected = ViewIconHelper.hasLateSleep(tagRoomieSpecial);

            // Only roommate mode turns each special id string into an id-only model;
            // Integer.valueOf throws NumberFormatException on a non-numeric string.
            if (tagType == ROOMMATE_TAG_TYPE && null != tagRoomieSpecial && tagRoomieSpecial.size() > 0) {
                for (String mTagId : tagRoomieSpecial) {
                    TagValueModel mTagModel = new TagValueModel();
                    mTagModel.setId(Integer.valueOf(mTagId));
                    selectedTags.add(mTagModel);
                }
            }

            /**
             *  更新到标签云
             */
            refreshTagCloud();

            LogUtils.logVerbose(LOG_TAG, "userInfo:" + userInfo);
        }
    }

    /**
     * For each selected tag, scans allTags for the first entry with the same id where both names
     * are non-empty, and puts the selected object in that slot. For example, a named selected tag
     * with id 7 replaces the id-7 entry at index 3, so the cloud reads its selected flag. Id-only
     * toggle entries never match. Nothing happens if either list is null.
     */
    private void refreshTagCloud() {
        if (null != allTags && null != selectedTags) {
            for (TagValueModel mSelectedTag : selectedTags) {
                for (int i = 0; i < allTags.size(); i++) {
                    TagValueModel mTagModel = allTags.get(i);
                    if (mSelectedTag.getId() == mTagModel.getId() && !TextUtils.isEmpty(mSelectedTag.getName()) && !TextUtils.isEmpty(mTagModel.getName())) {
                        allTags.set(i, mSelectedTag);
                        break;
                    }
                }
            }
            tagCloudView.replaceTags(allTags);
        }
    }

    /**
     * Falls back to fetchTagsFromServer when the database helper or its dao is missing, or when
     * there is no cached user or no stored tags. Otherwise it hides the loading layout and filters
     * the stored tags into allTags.
     */
    private void loadLocalTags() {
        if (null == DatabaseHelper.getInstance() || null == DatabaseHelper.getInstance().userInfoDao) {
            fetchTagsFromServer();
            return;
        }
        List<TagValueModel> tags = DatabaseHelper.getInstance().userInfoDao.findAll();
        UserInfoModel user = FilterCache.getUserInfo();
        if (null != user && null != tags && tags.size() > 0) {
            // Unboxed below, so a null sex id throws a NullPointerException.
            Integer sexId = user.getSexId();
            LogUtils.logVerbose(LOG_TAG, "本地所有标签1：" + tags);
            loadingLayout.setVisibility(View.GONE);
            if (tagType == MY_TAG_TYPE) {
                // In own-tag mode a user with sex 1 sees only tags whose sex_id is 1, sex 2 sees
                // only sex_id 2, and any other value sees all tags. In every branch, tags whose
                // name is already in allTags are skipped.
                if (sexId.intValue() == 1) {
                    allTags.clear();
                    for (TagValueModel mTag : tags) {
                        boolean hasExisted = containsTag(mTag);
                        if (mTag.getSex_id() == 1 && !hasExisted) {
                            allTags.add(mTag);
                        }
                    }
                } else if (sexId.intValue() == 2) {
                    allTags.clear();
                    for (TagValueModel mTag : tags) {
                        boolean hasExisted = containsTag(mTag);
                        if (mTag.getSex_id() == 2 && !hasExisted) {
                            allTags.add(mTag);
                        }
                    }
                } else {
                    // 没填性别的用户统一标签
                    for (TagValueModel mTag : tags) {
                        boolean hasExisted = containsTag(mTag);
                        if (!hasExisted) {
                            allTags.add(mTag);
                        }
                    }
                }
            } else {
                // 室友标签，不接受性别，进行过滤
                if (null != allTags && null != tags && tags.size() > 0) {
                    for (TagValueModel mTag : tags) {
                        boolean existed = containsTag(mTag);
                        boolean isExclusiveTag = isRoommateExclusiveTag(mTag);
                        if (!existed && !isExclusiveTag) {
                            allTags.add(mTag);
                            LogUtils.logVerbose(LOG_TAG, mTag.getName() + " 没有插入过这个标签了，现在插入");
                        } else {
                            LogUtils.logVerbose(LOG_TAG, mTag.getName() + " 已经插入过或者这是是有标签，不在插入");
                        }
                    }
                }

            }
            LogUtils.logError(LOG_TAG, "tags：" + allTags);
        } else {
            LogUtils.logVerbose(LOG_TAG, "本地没有获取到标签，从服务器获取");
            fetchTagsFromServer();
        }
    }

    /**
     * True for the six ids that the three toggle handlers add and remove in pairs; false for null.
     */
    private boolean isRoommateExclusiveTag(TagValueModel mTagModel) {
        boolean result = false;
        if (null != mTagModel) {
            int tagId = mTagModel.getId();
            if (tagId == 15 || tagId == 40 ||
                    tagId == 45 || tagId == 47 ||
                    tagId == 46 || tagId == 48) {
                result = true;
                LogUtils.logInfo(LOG_TAG, "室友专有标签：" + mTagModel.toString());
            }
        }
        return result;
    }

    /**
     * Matches by name, ignoring case, against the current allTags; returns false while allTags is
     * empty. Two tags with different ids but the same name count as the same tag.
     */
    private boolean containsTag(TagValueModel tag) {

        if (null != allTags && allTags.size() > 0) {
            for (TagValueModel mTag : allTags) {
                if (mTag.getName().equalsIgnoreCase(tag.getName())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Position -1 is the trailing text of the cloud and only logs. Any other position toggles the
     * allTags entry at that index. Because refreshTagCloud placed the selected object itself into
     * allTags, removing it takes out the tapped entry.
     */
    @Override
    public void onTagClick(TagCloudView tagCloudView, TextView textView, int position) {

        if (position == -1) {
            LogUtils.logVerbose(LOG_TAG, "点击末尾文字");
        } else {
            LogUtils.logVerbose(LOG_TAG, "点击 position : " + position);
            TagValueModel mTag = allTags.get(position);

            if (mTag.isSelected()) {
                // 取消选择
                selectedTags.remove(mTag);
                mTag.setIsSelected(false);
            } else {
                // 添加到选择的标签中
                selectedTags.add(mTag);
                mTag.setIsSelected(true);
            }

            // 更新标签选择的颜色
            tagCloudView.setTags(allTags);

            // Logs the selection after each change.
            logSelectedTags();
        }
    }

    /**
     * Logs each selected tag, or a single line when the selection is empty or null.
     */
    private void logSelectedTags() {
        if (null != selectedTags && selectedTags.size() > 0) {
            for (TagValueModel mSelectedTag : selectedTags) {
                LogUtils.logInfo(LOG_TAG, "选中的标签有：" + mSelectedTag.toString());
            }
        } else {
            LogUtils.logInfo(LOG_TAG, "一个都没选中");
        }
    }

    /**
     * 从服务器加载标签数据
     */
    private void fetchTagsFromServer() {

        // Shows the loading layout and posts to the tag dictionary URL. The result is used
        // unfiltered: the sex, duplicate and habit-id filters of loadLocalTags are not applied.
        loadingLayout.setVisibility(View.VISIBLE);
        String usrTagUrl = ApiUrls.TAG_DICT_URL;

        RequestParams tagParams = HttpRequestHelper.createRequestParams(usrTagUrl);

        // Captured so onSuccess can log the round-trip time in milliseconds.
        final long startTime = System.currentTimeMillis();

        HttpUtil.post(tagParams, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {

                long endTime = System.currentTimeMillis();
                LogUtils.logVerbose(LOG_TAG, "time:" + (endTime - startTime));

                loadingLayout.setVisibility(View.GONE);

                LogUtils.logVerbose(LOG_TAG, "result:" + result);
                AppTagModel appTagModel = GsonHelper.parseModel(result, AppTagModel.class);

                LogUtils.logVerbose(LOG_TAG, "model:" + appTagModel);

                // An unparseable body shows the sync error toast. A non-zero error code shows its
                // mapped message. An empty value list leaves allTags untouched, with the loading
                // layout already hidden.
                if (null != appTagModel) {
                    int errorCode = appTagModel.getErrorCode();

                    if (errorCode == 0) {
                        //更新标签数据，存入数据库
                        List<TagValueModel> mTempTags = appTagModel.getValue();

                        if (null != mTempTags && mTempTags.size() > 0) {
                            // The server list replaces the dictionary, and each tag is saved to
                            // the database as it is added.
                            allTags.clear();
                            for (TagValueModel value : mTempTags) {
                                allTags.add(value);

                                try {
                                    DatabaseHelper.getInstance().userInfoDao.save(value);
                                } catch (Exception e) {
                                    // If the save throws, the database helper is re-initialised
                                    // for the current user id and the save is retried once; a
                                    // second failure propagates out of the callback.
                                    DatabaseHelper.init(UpdateTagsActivity.this.context, UserPrefs.getUserId());
                                    DatabaseHelper.getInstance().userInfoDao.save(value);
                                }
                            }

                            // Refreshes the cloud first, then reloads the selection so it is
                            // matched against the new dictionary.
                            tagCloudView.replaceTags(allTags);

                            // 获取完标签, 获取用户标签信息
                            loadUserTags();
                        }
                    } else {
                        ToastUtils.showShort(ErrorMessages.getErrorMessage(errorCode));
                    }
                } else {
                    ToastUtils.showShort(R.string.my_basic_info_sync_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logWarn(LOG_TAG, "onError:" + ex);
                // Leaves the loading layout visible with the progress bar hidden and a failure
                // message in its place.
                progressBar.setVisibility(View.GONE);
                waitInfoText.setText(R.string.my_basic_sync_fail);
            }
        });
    }


    /**
     * Description:修改标签
     *
     * @param view
     */
    @Event(R.id.btn_commit_tag_info_update)
    private void commitTagUpdateClick(View view) {

        // 检测用户是否填写性别，没填不允许提交
        Integer sexId = FilterCache.getUserInfo().getSexId();
        // Submission is refused unless the cached user's sex id is 1 or 2; the cached user must
        // exist or this line throws.
        if (sexId.intValue() != 1 && sexId.intValue() != 2) {
            ToastUtils.showShort(getString(R.string.tips_no_sex));
            return;
        }
        // Rebuilt from scratch each commit so ids from an earlier attempt do not carry over.
        selectedTagIds.clear();
        String setTagUrl = ApiUrls.USER_INFO_UPDATE_URL;
        RequestParams requestParams = HttpRequestHelper.createRequestParams(setTagUrl);

        // Own-tag mode sends each id under "tag[2][]" and roommate mode under "tag[1][]", one
        // repeated parameter per id. For example, roommate ids 15 and 40 give tag[1][]=15 and
        // tag[1][]=40. With nothing selected, a single empty value is sent under the key.
        if (selectedTags.size() > 0) {
            for (int i = 0; i < selectedTags.size(); i++) {
                TagValueModel mTagValueModel = selectedTags.get(i);
                Integer mTagId = mTagValueModel.getId();
                selectedTagIds.add(mTagId);
                LogUtils.logInfo(LOG_TAG, "更新的标签id为：" + mTagId);
                if (tagType == 1) {
                    requestParams.addBodyParameter("tag[2][]", mTagId + "");
                } else if (tagType == 2) {
                    requestParams.addBodyParameter("tag[1][]", mTagId + "");
                }
            }
        } else {
            if (tagType == 1) {
                requestParams.addBodyParameter("tag[2][]", "");
            } else if (tagType == 2) {
                requestParams.addBodyParameter("tag[1][]", "");
            }
        }

        // The stored nickname goes with every tag update.
        requestParams.addBodyParameter("nickname", UserPrefs.getNickname());

        String requestParamsStr = requestParams.toString();
        LogUtils.logVerbose(LOG_TAG, requestParamsStr);

        HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.logError(LOG_TAG, "onSuccess:" + result);
                BaseJsonModel responseModel = GsonHelper
                        .parseModel(result, BaseJsonModel.class);
                LogUtils.logVerbose(LOG_TAG, "model：" + responseModel);

                if (null != responseModel) {
                    int errorCode = responseModel.getErrorCode();
                    // On error code 0 the selection is copied into the user model from UserPrefs.
                    // Own-tag mode stores id-only models under map key 2 and calls setMyTag;
                    // roommate mode uses key 1 and calls setHisTag, matching the request keys
                    // above.
                    if (errorCode == 0) {
                        // 提交标签成功
                        // 把结果写入缓存（UserPrefs）
                        UserInfoModel mUserInfoModel = UserPrefs.getUserInfo();

                        Map<Integer, List<TagValueModel>> tagMapModel = mUserInfoModel.getTag();
                        if (tagType == 1) {
                            LogUtils.logVerbose(LOG_TAG, "修改我的标签成功");
                            if (tagMapModel == null) {
                                tagMapModel = new HashMap<Integer, List<TagValueModel>>();
                            }
                            List<TagValueModel> hisTagList = new ArrayList<TagValueModel>();
                            // The selection, even an empty one, is written back to the cached map
                            // and id list.
                            if (null != selectedTagIds && selectedTagIds.size() > 0) {
                                for (Integer mTagId : selectedTagIds) {
                                    TagValueModel mHisTag = new TagValueModel();
                                    mHisTag.setId(mTagId);
                                    hisTagList.add(mHisTag);
                                }
                            }
                            tagMapModel.put(2, hisTagList);
                            mUserInfoModel.setMyTag(selectedTagIds);
                        } else if (tagType == 2) {
                            LogUtils.logVerbose(LOG_TAG, "修改我理想的室友标签成功");
                            if (tagMapModel == null) {
                                tagMapModel = new HashMap<Integer, List<TagValueModel>>();
                            }
                            List<TagValueModel> hisTagList = new ArrayList<TagValueModel>();
                            if (null != selectedTagIds && selectedTagIds.size() > 0) {
                                for (Integer mTagId : selectedTagIds) {
                                    TagValueModel mHisTag = new TagValueModel();
                                    mHisTag.setId(mTagId);
                                    hisTagList.add(mHisTag);
                                }
                            }
                            tagMapModel.put(1, hisTagList);
                            mUserInfoModel.setHisTag(selectedTagIds);
                        }

                        LogUtils.logInfo(LOG_TAG, "保存到本地选择的id：" + mUserInfoModel.toString());
                        // Refreshes the application's user info, persists the updated model,
                        // confirms with a toast and closes the screen.
                        HezubaApplication.getInstance().updateUserInfo();
                        UserPrefs.saveUserInfo(mUserInfoModel);
                        ToastUtils.showShort(R.string.common_update_success);
                        finish();
                    } else {
                        // A non-zero code shows its mapped message and keeps the screen open for
                        // another attempt.
                        ToastUtils.showShort(ErrorMessages.getReplyTypeIdMessage(errorCode));
                    }
                } else {
                    ToastUtils.showShort(R.string.common_update_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures only show a toast; the selection stays in place so the user can
                // submit again.
                LogUtils.logError(LOG_TAG, "onError:" + ex);
                ToastUtils.showShort(R.string.error_get_data);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Refreshes the application's user info every time the screen is destroyed, whether or not
        // a commit succeeded.
        super.onDestroy();
        HezubaApplication.getInstance().updateUserInfo();
    }
}
