/*
 * Shows the detail screen for one listing, either a house or a roommate post, chosen by the
 * "typeId" and "id" intent extras. loadDetail reads those extras into typeId and id, then fetches
 * the detail, which showDetail spreads over the poster card, image banner with dots, tag lists,
 * facility grid and apartment strip. The comment, favorite and reply requests all reuse the same
 * typeId and id, so loadDetail must run before loadComments. token holds the stored user id and
 * acts as the login check: without it, favorite, reply and message taps open LoginActivity. A sent
 * reply is added to the front of the shared localComments list, so it shows up without refetching
 * the comments.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.DetailViewpagerAdapter;
import com.lansatro.hezuba.adapter.TagAdapter;
import com.lansatro.hezuba.adapter.ApartmentAdapter2;
import com.lansatro.hezuba.adapter.HouseConfigAdapter;
import com.lansatro.hezuba.adapter.CommentReplyAdapter;
import com.lansatro.hezuba.config.ApiConstants;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.data.DataManager;
import com.lansatro.hezuba.http.callback.RequestCallback;
import com.lansatro.hezuba.http.HttpUtil;
import com.lansatro.hezuba.model.ApartmentModel;
import com.lansatro.hezuba.model.CommonDetailModel;
import com.lansatro.hezuba.model.CommonJsonModel;
import com.lansatro.hezuba.model.HezuCommentModel;
import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.model.HzUserModel;
import com.lansatro.hezuba.model.InfoDetailsModel;
import com.lansatro.hezuba.model.LocalCommentModel;
import com.lansatro.hezuba.model.LocationModel;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.utils.AnimUtils;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.ActivityHelper;
import com.lansatro.hezuba.utils.ListViewUtils;
import com.lansatro.hezuba.utils.LogUtil;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.view.HorizontalListView;
import com.lansatro.hezuba.view.NestedListView;
import com.lansatro.hezuba.view.TagCloudView;
import com.andexert.library.RippleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通用详情页（旧版）
 *
 */
@Deprecated
@ContentView(R.layout.activity_rent_detail_origin)
public class RentDetailActivityOrigin extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag for every LogUtil call in this activity.
     */
    private static final String TAG = RentDetailActivityOrigin.class.getSimpleName();

    private Bundle savedState;
    /**
     * Parsed from the string extra in loadDetail. 1 selects the house endpoint and the apartment
     * section, 2 hides the facility section, and the value is sent as "typeId" by the comment,
     * favorite and reply requests.
     */
    private int typeId;
    private String detailUrl;
    /**
     * Listing id from the "id" extra, sent as "id" to the detail endpoint and as "typeValueId" to
     * the others.
     */
    private String id;
    /**
     * Set once in loadDetail from UserPrefs.getUserId(); a non-empty value is read as "logged in"
     * by the favorite, reply and message handlers.
     */
    private String token;
    /**
     * Stays null until the detail request succeeds, so click handlers that read it check for null
     * first.
     */
    private InfoDetailsModel detail;

    /**
     * Resolved tag values from the poster's tag group "1", shown in tagCloudView.
     */
    private List<TagValueModel> tagList1 = new ArrayList<>();
    /**
     * Resolved tag values from tag group "2", shown in rentListView.
     */
    private List<TagValueModel> tagList2 = new ArrayList<>();

    @ViewInject(R.id.scrollview)
    private ScrollView scrollView;


    @ViewInject(R.id.iv_banner)
    private ViewPager bannerPager;

    /**
     * Sized to the number of banner images; its length sets how many indicator dots
     * createIndicator builds.
     */
    private String imageUrls[];
    /**
     * All house configs from houseConfigDao, first loaded in initViews and reloaded in
     * showHouseConfig before selected flags are applied.
     */
    private List<HouseConfigValueModel> configList;
    private ImageView dotView;
    /**
     * One dot per banner page; the index matches the ViewPager page position.
     */
    private ImageView[] dots;
    private LayoutInflater inflater;
    private View itemView;
    private HzUserModel user;

    private ImageView avatarView;
    private TextView nicknameText;
    private TextView sexText;

    private TextView professionText;
    private TextView constellationText;

    @ViewInject(R.id.layout_user_des)
    private View userDesLayout;

    @ViewInject(R.id.layout_info_des)
    private View infoDesLayout;

    @ViewInject(R.id.layout_rm_des)
    private View rmDesLayout;

    @ViewInject(R.id.layout_config_des)
    private View configDesLayout;

    @ViewInject(R.id.layout_supply_des)
    private View supplyDesLayout;

    @ViewInject(R.id.layout_message_des)
    private View messageDesLayout;

    @ViewInject(R.id.layout_apartment_des)
    private View apartmentDesLayout;

    private TextView locationText;

    private TextView dateText;
    private TextView costText;
    private TextView noMsgText;

    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;

    private NestedListView commentList;
    private CommentReplyAdapter commentAdapter;

    @ViewInject(R.id.layout_my_btn)
    private View myBtnLayout;

    @ViewInject(R.id.layout_my_edit)
    private View myEditLayout;

    @ViewInject(R.id.view_line)
    private View viewLine;

    private TextView supplyText;

    @ViewInject(R.id.layout_input)
    private LinearLayout inputLayout;

    private RelativeLayout msgLayout;
    private RelativeLayout replyLayout;
    private EditText replyEdit;
    private TextView sendButton;
    @ViewInject(R.id.tv_custom_title)
    private TextView titleText;
    @ViewInject(R.id.iv_fav)
    private ImageView favIcon;
    @ViewInject(R.id.rv_toobar_fav)
    private RippleView favButton;


    /**
     * bindViews must run before loadDetail, because loadDetail wires commentList and configGrid.
     * loadDetail must run before loadComments, which sends the typeId and id it sets.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleText.setText(R.string.common_find_roommate);
        if (DataManager.getInstance() != null) {
            // Without a DataManager instance configList stays null, and showHouseConfig then skips
            // building the grid adapter.
            configList = DataManager.getInstance().houseConfigDao.findAll();
        }

        LogUtil.info(TAG, "找室友");

        bindViews();
        loadDetail();
        loadComments();
    }

    private TagCloudView tagCloudView;
    private GridView configGrid;

    private Map<String, String> tagMap;
    private TagValueModel tagValue;

    /*
    绑定view
     */
    private void bindViews() {
        // These child views live inside included section layouts, so they are looked up from each
        // section root instead of being injected.
        avatarView = (ImageView) userDesLayout.findViewById(R.id.user_avatar);
        nicknameText = (TextView) userDesLayout.findViewById(R.id.tv_nickname);
        sexText = (TextView) userDesLayout.findViewById(R.id.tv_sex);
        professionText = (TextView) userDesLayout.findViewById(R.id.tv_profession);
        constellationText = (TextView) userDesLayout.findViewById(R.id.tv_constellation);

        tagCloudView = (TagCloudView) rmDesLayout.findViewById(R.id.tag_cloud_view);//找室友标签

        dateText = (TextView) infoDesLayout.findViewById(R.id.tv_date);
        locationText = (TextView) infoDesLayout.findViewById(R.id.tv_location);
        costText = (TextView) infoDesLayout.findViewById(R.id.tv_cost);

        commentList = (NestedListView) messageDesLayout.findViewById(R.id.hezu_lv_msg);
        noMsgText = (TextView) messageDesLayout.findViewById(R.id.tv_no_msg_data);
        supplyText = (TextView) supplyDesLayout.findViewById(R.id.tv_supply_info);

        msgLayout = (RelativeLayout) myBtnLayout.findViewById(R.id.rl_msg);
        replyLayout = (RelativeLayout) myBtnLayout.findViewById(R.id.rl_reply);

        replyEdit = (EditText) myEditLayout.findViewById(R.id.et_comment);
        sendButton = (TextView) myEditLayout.findViewById(R.id.btn_send_comment);

        configGrid = (GridView) configDesLayout.findViewById(R.id.gv_house_config);

        apartmentList = (HorizontalListView) apartmentDesLayout.findViewById(R.id.apartment);


        // These four clicks go to onClick(View), which dispatches on the view id.
        msgLayout.setOnClickListener(this);

        locationText.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
    }


    private List<LocalCommentModel> localComments = new ArrayList<>();

    /**
     * 获取评论
     */
    private void loadComments() {
        // Asks for the first page of up to ten comments; only the "local" list of the response is
        // used.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiConstants.URL_COMMENT_LIST);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pageSize", "10");
        // typeId and id were set by loadDetail, which initViews calls first.
        params.addBodyParameter("typeId", "" + typeId);
        params.addBodyParameter("typeValueId", id);
        HttpUtil.send(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HezuCommentModel hezuCommentModel = GsonHelper.parseModel(result, HezuCommentModel.class);
                if (hezuCommentModel != null) {
                    if (hezuCommentModel.getErrorCode() == 0) {
                        MobclickAgent.onEvent(context, "reply");
                        // Replaces the shared list reference; addLocalComment later inserts into
                        // this same list, and setComments hands it to the adapter.
                        localComments = hezuCommentModel.getValue().getLocal();
                        if (localComments == null) {
                            localComments = new ArrayList<>();
                        }
                        // The empty-state label is only shown here, never hidden; addLocalComment
                        // hides it after a successful reply.
                        if (localComments == null || localComments.size() == 0) {
                            noMsgText.setVisibility(View.VISIBLE);
                        }
                        commentAdapter.setComments(localComments);
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        // A non-zero error code is turned into a readable message by
                        // ErrorMessages.
                        ToastUtil.showError(ErrorMessages.getCommentError(hezuCommentModel.getErrorCode()));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The detail request also hides this bar, so whichever request finishes first
                // hides it.
                progressBar.setVisibility(View.GONE);
                ToastUtil.showError(R.string.error_get_data);
                LogUtil.debug(TAG, "onError:" + ex);
            }
        });
    }

    /*
     加载详情
     */
    private void loadDetail() {
        // getStringExtra returns null for a missing extra and Integer.valueOf then throws, so
        // callers must pass "typeId" as a numeric string.
        typeId = Integer.valueOf(getIntent().getStringExtra("typeId"));
        id = getIntent().getStringExtra("id");
        // A typeId of 1 uses the house detail endpoint; any other value uses the roommate
        // endpoint.
        detailUrl = (1 == typeId) ? ApiConstants.URL_HOUSE_DETAIL : ApiConstants.URL_ROOMMATE_DETAIL;
        // The adapter starts on the current empty list; loadComments later swaps in the fetched
        // one.
        commentAdapter = new CommentReplyAdapter(this, localComments);
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(this);
        // The list is kept unfocusable and the scroll is reset after layout, so the outer
        // ScrollView opens at its top instead of jumping to the list.
        commentList.setFocusable(false);
        commentList.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        // Read only here, so the login state seen by the click handlers is the one at screen
        // start.
        token = UserPrefs.getUserId();
        // Same unfocusable setting and scroll reset as for the comment list, applied to the
        // facility grid.
        configGrid.setFocusable(false);
        configGrid.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });



        RequestParams params = HttpRequestHelper.createRequestParams(detailUrl);
        params.addBodyParameter("id", id);
        HttpUtil.send(params, new RequestCallback<String>() {
            /*
          请求成功
           */
            @Override
            public void onSuccess(String result) {
                LogUtil.info(TAG, "res" + result);
                // The spinner is hidden as soon as any response arrives, before it is parsed.
                progressBar.setVisibility(View.GONE);
                CommonDetailModel commonDetailModel = GsonHelper.parseModel(result, CommonDetailModel.class);
                if (commonDetailModel != null) {
                    if (commonDetailModel.getErrorCode() == 0) {
                        MobclickAgent.onEvent(context, "detail_pv");
                        // Fields are filled only when the payload holds a value; a missing value
                        // leaves the screen as it was.
                        detail = commonDetailModel.getValue();
                        if (detail != null) {
                            showDetail(detail);
                        }
                    } else {
                        ToastUtil.showError(ErrorMessages.getDetailError(commonDetailModel.getErrorCode()));
                    }
                }
            }

            /*
            请求失败
             */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed detail request only hides the spinner; no message is shown.
                progressBar.setVisibility(View.GONE);
            }

        });

    }

    /*
    展现详情信息
     */
    private void showDetail(InfoDetailsModel detail) {
        // Every later line reads user, so the payload must include the poster.
        user = detail.getUser();

        ImageUtil.displayImage(avatarView, user.getAvatar());
        nicknameText.setText(TextUtils.isEmpty(user.getNickname()) ? "暂无" : user.getNickname());

        // Sex id "1" shows 男 and "2" shows 女; null or any other value shows 暂无.
        String sex = user.getSexId();
        if ("1".equals(sex)) {
            sexText.setText("男");
        } else if ("2".equals(sex)) {
            sexText.setText("女");
        } else {
            sexText.setText("暂无");
        }
        // The server's favorite flag is copied into isFavorite, so the first toolbar tap picks add
        // or cancel correctly.
        if (detail.isFavorite()) {
            favIcon.setBackgroundResource(R.drawable.icon_toolbar_fav_pressed);
            isFavorite = true;
        } else {
            favIcon.setBackgroundResource(R.drawable.icon_toolbar_fav);
            isFavorite = false;
        }

        professionText.setText(TextUtils.isEmpty(user.getProfession()) ? "暂无" : user.getProfession());
        constellationText.setText(TextUtils.isEmpty(user.getConstellation()) ? "暂无" : user.getConstellation());
        dateText.setText(TextUtils.isEmpty(detail.getCheckinDate()) ? "暂无" : detail.getCheckinDate());
        // Only the first location's name is shown; an empty list shows 暂无.
        locationText.setText(detail.getLocation().size() == 0 ? "暂无" : ((LocationModel) detail.getLocation().get(0)).getName());
        costText.setText(TextUtils.isEmpty(detail.getMoney()) ? "暂无" : detail.getMoney());

        // With no supplementary text the whole section is hidden, not left blank.
        if (!TextUtils.isEmpty(detail.getExtMessage())) {
            supplyText.setText(detail.getExtMessage());
        } else {
            supplyDesLayout.setVisibility(View.GONE);
        }

        //处理图片类
        List<String> urls_big = new ArrayList<>();
        // Pictures are grouped under keys 1 and 2; key 1 URLs come first in imgs, then key 2. With
        // two key-1 pictures and one key-2 picture, imgs is [b0, b1, s0].
        Map<Integer, List<PicModel>> pic = detail.getPic();
        List<PicModel> picModels_b = pic.get(1);
        if (picModels_b != null && picModels_b.size() > 0) {
            for (int i = 0; i < picModels_b.size(); i++) {
                urls_big.add(picModels_b.get(i).getUrl());
            }
        }
        List<String> urls_small = new ArrayList<>();
        List<PicModel> picModels_small = pic.get(2);
        if (picModels_small != null && picModels_small.size() > 0) {
            for (int i = 0; i < picModels_small.size(); i++) {
                urls_small.add(picModels_small.get(i).getUrl());
            }
        }

        final ArrayList<String> imgs = new ArrayList<>();
        imgs.addAll(urls_big);
        imgs.addAll(urls_small);

        // Both arrays get one slot per image, so the banner pages and the dots stay equal in
        // number.
        imageUrls = new String[imgs.size()];
        dots = new ImageView[imageUrls.length];

        viewList = new ArrayList<>();
        inflater = LayoutInflater.from(this);

        // Each page captures its own final index. Tapping page 2 in the example above opens
        // ImageBrowserActivity at position 2 with the full imgs list.
        for (int i = 0; i < imageUrls.length; i++) {
            itemView = inflater.inflate(R.layout.layout_vp_item_detail, null);
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    intent.putStringArrayListExtra("image_list", imgs);
                    intent.putExtras(bundle);
                    intent.setClass(context, ImageBrowserActivity.class);
                    startActivity(intent);
                }
            });
            viewList.add(itemView);
        }

        DetailViewpagerAdapter adapter = new DetailViewpagerAdapter(viewList, imgs);
        bannerPager.setAdapter(adapter);
        // The listener moves the highlighted dot, so it needs dots filled by createIndicator.
        bannerPager.setOnPageChangeListener(new PageChangeListener());

        // Runs after dots is sized, since it fills that array.
        createIndicator();

        //用户标签
        tagMap = (Map) user.getTag().get("1");
        // Keys of tag group "1" are tag value ids stored as strings; each one is looked up in
        // tagValueDao, and the map values are ignored.
        if (tagMap != null) {
            Iterator iterator = tagMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                tagValue = DataManager.getInstance().tagValueDao.findById(Integer.valueOf((String) entry.getKey()));
                tagList1.add(tagValue);
            }
            tagCloudView.setTags(tagList1);
        }

        // Tag group "2" is resolved the same way but shown through a TagAdapter in rentListView.
        tagMap = (Map) user.getTag().get("2");
        if (tagMap != null) {
            Iterator iterator = tagMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                tagValue = DataManager.getInstance().tagValueDao.findById(Integer.valueOf((String) entry.getKey()));
                tagList2.add(tagValue);
            }
            TagAdapter rentTagAdapter = new TagAdapter(this, tagList2);
            rentListView.setAdapter(rentTagAdapter);
        }

        // The facility grid is only built when a user id is stored in UserPrefs.
        if (UserPrefs.getUserId() != null) {
            showHouseConfig();
        }


        //显示公寓
        if (1 == typeId) {
            // The apartment strip appears only for house listings (typeId 1) that carry at least
            // one apartment; in every other case it is hidden.
            if (detail.getAparment() == null || detail.getAparment().size() <= 0) {
                apartmentDesLayout.setVisibility(View.GONE);
            } else {
                showApartments();
            }
        } else {
            apartmentDesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示公寓
     */
    private HorizontalListView apartmentList;
    @ViewInject(R.id.rent_lv)
    private NestedListView rentListView;

    /**
     * Binds the detail's apartments to the horizontal list; a tap opens ApartmentDetailActivity
     * with that apartment's id.
     */
    private void showApartments() {
        final List<ApartmentModel> apartments = detail.getAparment();
        if (apartments != null) {
            ApartmentAdapter2 apartAdapter = new ApartmentAdapter2(this, apartments);
            apartmentList.bindAdapter(apartAdapter);
            apartmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The position indexes the same list handed to the adapter, so it maps
                    // straight to the tapped apartment.
                    bundle.putString("id", apartments.get(position).getId());
                    intent.putExtras(bundle);
                    intent.setClass(RentDetailActivityOrigin.this, ApartmentDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 房源设施(房源配置)展现
     */
    private HouseConfigAdapter configAdapter;
    /**
     * Builds the grid adapter from configList, then hides the section for typeId 2. For other
     * types it reloads all configs and marks each one whose id equals a facility string; with
     * facility ["3","7"], only the configs with ids "3" and "7" are marked.
     */
    private void showHouseConfig() {
        if (configList != null) {
            configAdapter = new HouseConfigAdapter(this);
            configAdapter.setConfigs(configList);
            // A transparent selector stops the grid from drawing a press highlight on its items.
            configGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            configGrid.setAdapter(configAdapter);
        }
        // Roommate posts (typeId 2) have no facilities, so the section and the line above it are
        // hidden.
        if (2 == typeId) {
            configDesLayout.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            List<String> facility = detail.getFacility();
            if (facility != null && facility.size() > 0) {
                // A fresh list is loaded before flags are set, and the adapter is given that list.
                configList = DataManager.getInstance().houseConfigDao.findAll();
                if (configList != null && configList.size() > 0) {
                    for (HouseConfigValueModel configValue : configList) {
                        for (String item : facility) {
                            if (!TextUtils.isEmpty(item) && item.equals(configValue.getId())) {
                                configValue.setIsSelected(true);
                            }
                        }
                    }
                }
                configAdapter.setConfigs(configList);
            } else if (facility == null || facility.size() == 0) {
                configList = DataManager.getInstance().houseConfigDao.findAll();
                configAdapter.setConfigs(configList);

            }
        }
    }

    /**
     * 创建指示器
     */
    private void createIndicator() {
        // Dots are added to the "indicator" container; the first one starts selected to match page
        // 0.
        View indicatorLayout = findViewById(R.id.indicator);
        for (int i = 0; i < imageUrls.length; i++) {
            dotView = new ImageView(this);
            // LinearLayout.LayoutParams takes raw pixels, so each dot is 22 by 22 px with 7 px
            // side and 10 px vertical margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(22, 22);
            params.setMargins(7, 10, 7, 10);
            dotView.setLayoutParams(params);
            dots[i] = dotView;

            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.vp_point_selected);
            } else {
                dots[i].setBackgroundResource(R.drawable.vp_point_normal);
            }

            ((ViewGroup) indicatorLayout).addView(dots[i]);
        }
    }

    /*
    指示点监听事件
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Every dot is reset first, then only the dot at the new page index is highlighted.
         */
        public void onPageSelected(int index) {
            for (int i = 0; i < dots.length; i++) {
                dots[i].setBackgroundResource(R.drawable.vp_point_normal);
            }
            dots[index].setBackgroundResource(R.drawable.vp_point_selected);
        }
    }

    private ArrayList<View> viewList;

    /* 友盟页面统计 */
    @Override
    public void onResume() {
        // Page analytics start here and end in onPause under the same page name, so the two calls
        // must stay paired.
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("detailpage002");
    }

    /*友盟*/
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("detailpage002");
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityHelper's tracked activities when it is destroyed.
        ActivityHelper.removeActivity(this);
    }
    /**
     * Mirrors the server favorite state; showDetail sets it and the favorite callbacks update it.
     */
    private boolean isFavorite = false;
    /**
     * 收藏
     */
    @Event(R.id.rv_toobar_fav)
    private void rvFavClick(View view) {
        if (TextUtils.isEmpty(token)) {
            openActivity(LoginActivity.class);
        } else {
            if (isFavorite) {
                cancelFavorite();
            } else {
                addFavorite();
            }
        }
    }

    /**
     * 取消收藏
     */
    private void cancelFavorite() {
        // Sends the same typeId/typeValueId pair as addFavorite. On success the body is not
        // parsed: any success callback clears the flag and resets the icon.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiConstants.URL_CANCEL_FAVORITE);
        params.addBodyParameter("typeId", "" + typeId);
        params.addBodyParameter("typeValueId", id);
        HttpUtil.send(params, new RequestCallback<String>() {

          /*
          请求成功
           */
            @Override
            public void onSuccess(String result) {
                isFavorite = false;
                ToastUtil.showTip(R.string.tips_unfaved_success);
                favIcon.setBackgroundResource(R.drawable.icon_toolbar_fav);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(R.string.error_get_data);
            }
        });
    }



    /**
     * 添加收藏
     */
    private void addFavorite() {
        // On success the body is not parsed: any success callback sets the flag and shows the
        // pressed icon.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiConstants.URL_ADD_FAVORITE);
        params.addBodyParameter("typeId", "" + typeId);
        params.addBodyParameter("typeValueId", id);
        HttpUtil.send(params, new RequestCallback<String>() {
            /*
          请求成功
           */
            @Override
            public void onSuccess(String result) {
                isFavorite = true;
                favIcon.setBackgroundResource(R.drawable.icon_toolbar_fav_pressed);
                ToastUtil.showTip(R.string.tips_faved_success);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(R.string.error_get_data);
            }
        });
    }

    /**
     * 控件点击事件监听
     */
    @Override
    public void onClick(View view) {
        // Handles the four views registered in bindViews.
        switch (view.getId()) {
            case R.id.rl_reply://回复留言
                if (!TextUtils.isEmpty(token)) {//用户已登录
                    showReplyInput();

                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_msg://发私信
                LogUtil.debug(TAG, "hezu");
                if (!TextUtils.isEmpty(token)) {//用户已登录
                    Intent intent = new Intent();
                    if (detail != null) {
                        // When the poster is the current user, the message button is disabled
                        // instead of opening a conversation with oneself.
                        if (detail.getUser().getId().equals(UserPrefs.getUserId())) {
                            msgLayout.setEnabled(false);
                            msgLayout.setClickable(false);
                        } else {
                            msgLayout.setEnabled(true);
                            msgLayout.setClickable(true);

                            if (detail != null && detail.getUser() != null) {
                                // The conversation target is built from the poster and passed as
                                // the "user" extra with send type 1.
                                MessageModel conversation = new MessageModel(detail.getUser());
                                conversation.setSendType(1);
                                LogUtil.debug(TAG, "messageModel:" + conversation);
                                intent.putExtra("user", (MessageModel) conversation);
                                intent.setClass(context, SingleConversationActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                } else {
                    openActivity(LoginActivity.class);
                }

                break;
            case R.id.layout_input://点击空隙,隐藏输入框
                // A tap on the input overlay outside the edit box closes the reply input.
                hideReplyInput();
                break;
            case R.id.tv_location:
                //显示地图
                if (detail != null && detail.getLal() != null && detail.getLal().size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("longitude", Double.parseDouble((String) detail.getLal().get(0)));
                    bundle.putDouble("latitude", Double.parseDouble((String) detail.getLal().get(1)));
                    bundle.putString("addr", detail.getAddress());
                    intent.putExtras(bundle);
                    intent.setClass(this, ChooseLocationActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showTip("暂无地址信息");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tap on any comment opens the general reply input; the tapped comment is not passed on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //回复留言
        if (!TextUtils.isEmpty(token)) {//用户已登录
            showReplyInput();

        } else {
            openActivity(LoginActivity.class);
        }
    }

    private UserInfoModel userInfo;
    private LinearLayoutManager layoutManager;
    /**
     * True while the reply input is hidden; showReplyInput and hideReplyInput flip it, so a
     * repeated reply tap toggles the input.
     */
    private boolean canReply = true;

    /**
     * 显示回复输入框键盘
     */
    private void showReplyInput() {
        // On the first call it swaps the button bar for the edit bar and toggles the keyboard;
        // while open, a second call hides everything instead.
        if (canReply) {
            myBtnLayout.setVisibility(View.GONE);
            myEditLayout.setVisibility(View.VISIBLE);
            replyEdit.setFocusable(true);
            replyEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            // The send listener is set again on each opening. Empty text only shakes the field;
            // otherwise a modal progress dialog is shown and the reply is sent.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyContent = replyEdit.getText().toString();
                    if (!TextUtils.isEmpty(replyContent)) {
                        progressDialog = DialogUtils.createProgressDialog(activity, getString(R.string.tips_reply_ing), false);
                        progressDialog.show();
                        sendReply();
                    } else {
                        AnimUtils.shakeAnimal(replyEdit);
                    }

                }
            });
            canReply = false;
        } else {
            hideReplyInput();
        }

    }

    /**
     * Text captured at send time; sendReply posts it and addLocalComment shows it.
     */
    private String replyContent;
    private ProgressDialog progressDialog;

    /*
    发送留言
     */
    private void sendReply() {
        // The progress dialog opened by the send button is cancelled in both callbacks, so it
        // always closes.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiConstants.URL_REPLY);
        params.addBodyParameter("typeId", "" + typeId);
        params.addBodyParameter("typeValueId", id);
        params.addBodyParameter("content", replyContent);
        HttpUtil.send(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.info(TAG, "回复留言" + result);
                MobclickAgent.onEvent(context, "reply");
                progressDialog.cancel();
                CommonJsonModel model = GsonHelper.parseModel(result, CommonJsonModel.class);
                if (model == null) {
                    ToastUtil.showError(R.string.error_get_data);
                } else if (model.getErrorCode() != 0) {
                    ToastUtil.showError(ErrorMessages.getTopicReplyMessage(model.getErrorCode()));
                } else {
                    // The stored user's profile is read from userInfoDao to build the local
                    // comment with the right avatar and nickname.
                    userInfo = DataManager.getInstance().userInfoDao.queryById(Integer.valueOf(UserPrefs.getUserInfo().getId()));
                    addLocalComment();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.cancel();
                ToastUtil.showError(R.string.error_get_data);
                LogUtil.debug(TAG, "onError:" + ex);

            }

        });
    }

    /**
     * Inserts the new comment at index 0 so it shows as newest. The list height is then
     * recomputed, because the nested list is measured inside a ScrollView. Finally the input is
     * cleared and closed, and the empty-state label is hidden.
     */
    private void addLocalComment() {
        LocalCommentModel localComment = new LocalCommentModel();
        localComment.setAvatar(userInfo.getAvatar());
        localComment.setContent(replyContent);
        localComment.setNickname(userInfo.getNickname());
        // Reply time is stored in whole seconds; for example, 12,345 ms becomes 12.
        localComment.setReplyTime(System.currentTimeMillis() / 1000);
        localComment.setUserId(userInfo.getId());
        localComments.add(0, localComment);
        commentAdapter.notifyDataSetChanged();
        ListViewUtils.setListViewHeightByChildren(commentList);
        replyEdit.setText("");
        hideReplyInput();
        noMsgText.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, restores the button bar and sets canReply back to true, so the next
     * reply tap opens the input again.
     */
    private void hideReplyInput() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
        myEditLayout.setVisibility(View.GONE);
        myBtnLayout.setVisibility(View.VISIBLE);
        canReply = true;

    }

    /**
     * 用户头像点击触发事件
     */
    @Event(R.id.user_avatar)
    private void userAvatarClick(View view) {
        if (!TextUtils.isEmpty(UserPrefs.getUserId())) {//用户已登录
            openPersonalDetail();
        } else {
            openActivity(LoginActivity.class);
        }
    }

    /**
     * 打开个人主页
     */
    private void openPersonalDetail() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // This local id shadows the listing id field and holds the poster's user id. When it is
        // null, the profile opens without a userId extra.
        String id = detail.getUser().getId();
        if (id != null) {
            bundle.putString("userId", id);
            intent.putExtras(bundle);
        }
        // The personal center opens even when the poster id is null, just without a "userId"
        // extra.
        intent.setClass(this, PersonalCenterActivity.class);
        startActivity(intent);
    }
}
