/*
 * Shows a paged list of shared-rental listings under a rotating banner and narrows it by city,
 * area or subway line, gender, rent and listing type through popups. Each filter choice writes
 * search fields, resets pageNumber to 1 and calls searchHezuList, which posts every current field
 * and replaces or extends hezuList from the reply. Scrolling to the end appends the next page;
 * pull-to-refresh reloads page one and the banner. initData starts the requests and wiring; the
 * area filter works only once the dictionary reply is cached and parsed. messageHandler turns
 * banner ticks and publish-button animation starts into view changes.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.DetailViewpagerAdapter;
import com.lansatro.hezuba.adapter.FilterAdapter;
import com.lansatro.hezuba.adapter.HezuInfoAdapter;
import com.lansatro.hezuba.adapter.OnFavoriteClickListener;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.animation.AnimationPlayer;
import com.lansatro.hezuba.animation.Techniques;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.model.ApartListModel;
import com.lansatro.hezuba.model.ApartTypeModel;
import com.lansatro.hezuba.model.ApartValidCityModel;
import com.lansatro.hezuba.model.BaseJsonModel;
import com.lansatro.hezuba.model.CityAllModel;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.model.HezuListInfoModel;
import com.lansatro.hezuba.model.HezuListModel;
import com.lansatro.hezuba.model.LotteryStatusModel;
import com.lansatro.hezuba.model.filter.AllFilterModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.ui.activity.ApartmentListActivity;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.PublishHouseActivity;
import com.lansatro.hezuba.ui.activity.PublishRoommateActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivityOrigin;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.NetworkUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.andexert.library.RippleView;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Acts as its own refresh, click and list item listener: onRefresh serves the swipe layout,
 * onClick serves the four city icons in the city popup, and onItemClick opens the detail page for
 * a tapped row. Fields marked with ViewInject are bound from the fragment_hezu layout named in
 * ContentView.
 */
@Deprecated
@ContentView(R.layout.fragment_hezu)
public class HezuFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClickListener {

    private static final String TAG10 = HezuFragment.class.getSimpleName();
    /**
     * 筛选popwindow中的列表
     */
    private ListView lvRank, lvRent, lvRoommate;
    /**
     * Option rows for the three simple filter popups. Each map holds only a "key" entry whose
     * Chinese label is both the shown text and the value the select methods switch on, so a label
     * change must be made in both places.
     */
    private List<Map<String, String>> genderItems, rentItems, roommateItems;
    private View popupView;
    private ImageView ivPopupTv, ivPopupWz, ivPopupYz, ivCityBj, ivCitySz, ivCitySh, ivCityGz;
    private RelativeLayout areaSortLayout, genderSortLayout, rentSortLayout, moreSortLayout;
    /**
     * True while the filter bar layoutSort is shown; rvSortClick flips it together with the bar's
     * visibility.
     */
    private boolean sortExpanded;
    @ViewInject(R.id.tv_rent_money_range)
    private TextView tvRentRange;
    @ViewInject(R.id.tv_gender_house_source)
    private TextView tvGenderSource;
    /**
     * filterJson is the cached area and subway dictionary and stays null until initFilterPopup
     * reads it, which onAreaClick uses as its ready check. genderId, minMoney and maxMoney are
     * sent only when non-null, so they are left out of the search until the user picks a gender or
     * a rent range.
     */
    private String filterJson, genderId, minMoney, maxMoney, regionId;
    private View bannerView;
    private TextView tvPublishTips;// 发布的引导提示
    private Timer bannerTimer;// banner轮播
    /**
     * Search state read by searchHezuList. searchType chooses between the markId and regionId pair
     * ("sphere") and the subwayId and subwayStationId pair ("subway"); cityId and searchType fall
     * back to "1" and "sphere" on the first search. typeId comes from the listing type filter.
     */
    private String markId, subwayId, subwayStationId, cityId, searchType, typeId;
    /**
     * Parsed area and subway dictionary; value is indexed by cityTabIndex, and each entry holds
     * region lists with marks and subway lines with stations.
     */
    private AllFilterModel filterModel;
    private String[] filterNames;
    private Gson gson;
    private TextView tvLifeCircle, tvSubway;
    private ListView lvFirstLevel, lvSecondLevel;
    private LinearLayoutManager layoutManager;
    private HezuInfoAdapter listAdapter;
    private ArrayList<View> bannerViews;
    private LayoutInflater inflater;
    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.root_view)
    private RelativeLayout rootView;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.rv_publish)
    private RippleView publishButton;//发布房源
    @ViewInject(R.id.rv_citys)
    private RippleView cityButton;//城市选择
    @ViewInject(R.id.tv_citys)
    private TextView tvCityName;//城市名称
    @ViewInject(R.id.rv_sort)
    private RippleView sortButton;//热门排行
    @ViewInject(R.id.toolbar)
    private RelativeLayout toolbar;
    @ViewInject(R.id.iv_sort)
    private ImageView ivSort;//热门排行图标
    @ViewInject(R.id.layout_sort)
    private View layoutSort;
    @ViewInject(R.id.tv_error_tips)
    private TextView tvErrorTips;//错误提示信息
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;// banner view pager
    @ViewInject(R.id.header)
    private RecyclerViewHeader header;// recycler view 的头部，包含banner

    /**
     * Each popup is created once during set-up, except popFilter, which is only built after the
     * dictionary reply arrives.
     */
    private PopupWindow popPublish, popCity, popGender, popRent, popFilter, popRoommate;
    /**
     * cityTabIndex picks the city entry in filterModel.value, regionIndex the selected row of the
     * first-level list, and filterTab the active tab, 0 for the life circle (sphere) lists and 1
     * for subway lines.
     */
    private int cityTabIndex = 0, regionIndex = 0, filterTab = 0;// 筛选器所在的城市，默认是北京
    /**
     * One-based page of the current search. Filters and refresh set it back to 1, the scroll
     * listener raises it, and a failed request lowers it again.
     */
    private int pageNumber = 1;

    /**
     * resetFilter copies this straight into cityTabIndex, so it doubles as the index into
     * filterModel.value.
     */
    private int cityIndex = 0;// 0:beijing 1:shenzhen 2:shanghai 3:guangzhou
    /**
     * hezuList is the list the adapter shows and grows across pages; pageList only holds the last
     * page appended to it. Positions reported by the adapter index into hezuList, so the two must
     * stay in step.
     */
    private List<HezuListInfoModel> hezuList = new ArrayList<HezuListInfoModel>(), pageList = new ArrayList<HezuListInfoModel>();
    /**
     * 公寓信息集合
     */
    private ArrayList<ApartTypeModel> apartTypes = new ArrayList<ApartTypeModel>();
    /**
     * banner图片集合
     */
    private ArrayList<String> bannerUrls = new ArrayList<String>();
    /**
     * banner索引
     */
    private int bannerIndex = 0;
    /**
     * 抽奖状态，是否有效的，即是否可以参与抽奖
     */
    private boolean lotteryValid = true;

    /**
     * Runs on the Timer's background thread every 7 seconds after a 3 second wait. It computes the
     * next page with wrap-around, for example current item 2 with 3 banners gives (2 + 1) % 3 = 0,
     * and leaves the actual page change to messageHandler through message 1, since view changes
     * belong on the UI thread. With no banners the index stays at the current item.
     */
    private TimerTask bannerTask = new TimerTask() {
        @Override
        public void run() {
            bannerIndex = viewPager.getCurrentItem();
            int count = bannerUrls.size();
            if (count > 0) {
                bannerIndex = (bannerIndex + 1) % count;
            }
            messageHandler.sendEmptyMessage(1);
        }
    };
    /**
     * banner轮播任务是否已经启动，同一个TimerTask只能启动一次
     */
    private boolean bannerScheduled = false;

    /**
     * Order matters here: the timer must exist before loadBanner's reply schedules the banner
     * task, and the lottery and first search requests are sent before initRecyclerView creates
     * listAdapter and the popup views, so their callbacks rely on those objects being ready when a
     * reply is handled.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        bannerTimer = new Timer();//定时操作
        NetworkUtils.isNetworkAvailable(getActivity(), true);
        checkLotteryStatus();// 抽奖活动是否结束
        searchHezuList();// 请求数据显示
        initRecyclerView();// 初始化List，ListView和添加头部baner图
    }

    /**
     * 合租条件搜索
     */
    private void searchHezuList() {
        // Builds the search from the current fields. searchType, cityId, page and a page size of
        // 10 are always sent; sexId, the money range and typeId only when set. Example: city "1",
        // sphere search, page 2 and rent 1000-2000 posts searchType=sphere, cityId=1, page=2,
        // pageSize=10, sexId if chosen, minMoney=1000, maxMoney=2000, plus markId and regionId.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.TOPIC_SEARCH_URL);
        if (searchType == null) {
            searchType = "sphere";
        }
        params.addBodyParameter("searchType", searchType);

        if (cityId == null) {
            cityId = "1";
        }
        params.addBodyParameter("cityId", cityId);
        params.addBodyParameter("page", "" + pageNumber);
        params.addBodyParameter("pageSize", "10");

        if (this.genderId != null) {
            params.addBodyParameter("sexId", genderId);
        }
        // Both bounds must be non-null. The "不限" and "4000元以上" choices store empty strings rather
        // than null, so after them the bounds are still sent, as empty values.
        if (this.minMoney != null && this.maxMoney != null) {
            params.addBodyParameter("minMoney", minMoney);
            params.addBodyParameter("maxMoney", maxMoney);
        }
        // Only the pair matching the active tab is sent, even though a second-level tap writes
        // both markId and subwayStationId.
        if ("sphere".equals(searchType)) {
            params.addBodyParameter("markId", markId);
            params.addBodyParameter("regionId", regionId);
        }
        if ("subway".equals(searchType)) {
            params.addBodyParameter("subwayId", subwayId);
            params.addBodyParameter("subwayStationId", subwayStationId);
        }
        if (typeId != null) {
            params.addBodyParameter("typeId", typeId);
        }
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                HezuListModel model = GsonHelper.parseModel(result, HezuListModel.class);
                LogUtils.logError(TAG10, "res" + result);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        // Page 1 replaces the shown list with the reply's list itself; later pages
                        // are appended to it. If hezuList is null when a later page arrives, that
                        // page is dropped.
                        if (pageNumber == 1) {
                            hezuList = model.getValue();
                        } else if (pageNumber > 1) {
                            pageList = model.getValue();
                            if (hezuList != null && pageList != null) {
                                hezuList.addAll(pageList);
                            }
                        }
                        // An empty or missing result clears the adapter and shows tvErrorTips in
                        // place of the list.
                        if (hezuList != null && hezuList.size() > 0) {
                            tvErrorTips.setVisibility(View.GONE);
                            listAdapter.setItems(hezuList);
                        } else {
                            listAdapter.setItems(new ArrayList<HezuListInfoModel>());
                            tvErrorTips.setVisibility(View.VISIBLE);
                        }
                    } else if (model.getErrorCode() == 4) {// 表示登录信息已经过期,退出app
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    } else {
                        // Other error codes are turned into text by ErrorMessages and shown as a
                        // short toast; a reply that does not parse is ignored.
                        ToastUtils.showShort(ErrorMessages.getFindHouseMessage(model.getErrorCode()));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logError(TAG10, "onFailure statusCode:" + ex.toString());
                // Steps back from a page that failed so the next bottom scroll asks for the same
                // page again: a failed page 3 returns pageNumber to 2, and the next scroll
                // requests 3 once more. Page 1 is never lowered.
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }
        });
    }

    /**
     * 初始化RecyclerView ，设置adapter，并为recyclerView上拉下拉加载
     */
    private void initRecyclerView() {
        // Everything below needs the injected RecyclerView; if it is missing, neither the list nor
        // any popup or background load is set up.
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // Attaches the banner header so it scrolls together with the list.
            header.attachTo(recyclerView);

            listAdapter = new HezuInfoAdapter<>();
            recyclerView.setAdapter(listAdapter);
            listAdapter.setOnItemClickListener(this);
            // Heart button handler. A user without a stored id is sent to login; otherwise the
            // item's current favorite flag decides between the remove and add requests, both keyed
            // by the item's typeId and id. The icon and the flag in hezuList change only after the
            // server answers with code 0, so a failed request leaves both as they were.
            listAdapter.setOnFavoriteClickListener(new OnFavoriteClickListener() {

                @Override
                public void onFavoriteClick(final View view, final int position) {
                    if (TextUtils.isEmpty(UserPrefs.getUserId())) {
                        openActivity(LoginActivity.class);
                    } else {
                        if (hezuList.get(position).isFavorite()) {
                            RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.USER_DEFAVORITE_URL);
                            params.addBodyParameter("typeId", hezuList.get(position).getTypeId());
                            params.addBodyParameter("typeValueId", hezuList.get(position).getId());
                            HttpUtil.post(params, new LoggingProgressCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    BaseJsonModel model = GsonHelper.parseModel(result, BaseJsonModel.class);
                                    // Success is code 0 only; code 4 logs the session out, and any
                                    // other code leaves the heart unchanged without a message.
                                    if (model.getErrorCode() == 0) {
                                        view.setBackgroundResource(R.drawable.icon_main_heart_nor);
                                        ToastUtils.showLong(R.string.tips_unfaved_success);
                                        hezuList.get(position).setIsFavorite(false);
                                    } else if (model.getErrorCode() == 4) {// 表示登录信息已经过期,退出app
                                        HezubaApplication.getInstance().logout();
                                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    ToastUtils.showShort(R.string.error_get_data);
                                }

                            });
                        } else {
                            RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.USER_FAVORITE_URL);
                            params.addBodyParameter("typeId", hezuList.get(position).getTypeId());
                            params.addBodyParameter("typeValueId", hezuList.get(position).getId());
                            HttpUtil.post(params, new LoggingProgressCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    BaseJsonModel model = GsonHelper.parseModel(result, BaseJsonModel.class);
                                    if (model.getErrorCode() == 0) {
                                        view.setBackgroundResource(R.drawable.icon_main_heart_pre);
                                        // Grows the heart from 80% to 130% of its size around its
                                        // centre over 500 ms as feedback for a new favorite.
                                        ScaleAnimation animation = new ScaleAnimation(0.8f, 1.3f, 0.8f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        animation.setDuration(500);
                                        view.startAnimation(animation);
                                        ToastUtils.showLong(R.string.tips_faved_success);
                                        hezuList.get(position).setIsFavorite(true);
                                    } else if (model.getErrorCode() == 4) {// 表示登录信息已经过期,退出app
                                        HezubaApplication.getInstance().logout();
                                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    ToastUtils.showShort(R.string.error_get_data);
                                }

                            });
                        }

                    }
                }
            });
            swipeLayout.setOnRefreshListener(this);

            swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);

            // setup OnScrollListener
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Records whether the latest scroll step moved toward the end of the list
                // (positive dy), so that coming to rest at the end after scrolling back up does
                // not load a page.
                boolean isScrollingDown = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Loads the next page when scrolling stops with the last item visible and the
                    // last movement toward the end. Example: with 10 rows loaded, stopping with
                    // position 9 visible raises pageNumber to 2 and requests that page.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 &&
                            isScrollingDown) {
                        pageNumber += 1;
                        searchHezuList();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        isScrollingDown = true;
                    } else {
                        isScrollingDown = false;
                    }
                }
            });

            // Background loads start here; the banner request waits 800 ms. initPopups must run
            // before any filter tap, because it creates the city, gender, rent and type popups
            // that the click handlers use directly.
            loadApartValidCities();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            }, 800);
            loadFilterDict();// 获取区域筛选器json
            initPopups();// 初始化查询界面，下面设置点击事件
            loadCities();// 获取城市信息列表，保存各城市的id
        }
    }

    /**
     * 主线程消息处理
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 1 moves the banner to bannerIndex. The other codes equal the start delays
            // passed to animateView, which sends its delay as the message code: 200 reveals the
            // roommate button and the tips text, 100 the house button, 300 the top image.
            switch (msg.what) {

                case 1:
                    viewPager.setCurrentItem(bannerIndex);
                    break;
                case 200:
                    ivPopupWz.setVisibility(View.VISIBLE);
                    tvPublishTips.setVisibility(View.VISIBLE);
                    break;
                case 100:
                    ivPopupYz.setVisibility(View.VISIBLE);
                    break;
                case 300:
                    ivPopupTv.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }
        }
    };

    private void doNothing() {

    }

    private void loadApartValidCities() {
        // When the reply carries no cities and error code 4, the login has expired, so the app
        // logs out and shows a toast; network failures are only logged.
        HttpUtil.post(HttpRequestHelper.createRequestParams(ApiUrls.APARTMENT_VALID_CITY_URL), new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ApartValidCityModel cityModel = GsonHelper.parseModel(result, ApartValidCityModel.class);
                if (cityModel != null && cityModel.getValue() != null && cityModel.getValue().size() > 0) {
                    cityModel.getValue();
                } else if (cityModel != null && cityModel.getErrorCode() == 4) {// 表示登录信息已经过期,退出app
                    HezubaApplication.getInstance().logout();
                    ToastUtils.showLong(getString(R.string.error_login_status_fail));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logError(TAG10, "onFailure statusCode:" + ex.toString());
            }
        });
    }

    /**
     * 获取服务器的banner，调整城市和banner的内容
     */
    private void loadBanner() {
        // Fetches banners for the current city, defaulting cityId to "1" as searchHezuList does,
        // and rebuilds the ViewPager from scratch on each success, which onRefresh relies on.
        // Image URLs and their models are kept in parallel lists, so bannerUrls and apartTypes
        // share indexes.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.APARTMENT_BANNER_URL);
        if (cityId == null) {
            cityId = "1";
        }
        params.addBodyParameter("cityId", cityId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                final ApartListModel apartList = GsonHelper.parseModel(result, ApartListModel.class);
                LogUtils.logError(TAG10, "res" + result);
                if (apartList != null && apartList.getValue() != null) {
                    bannerUrls.clear();
                    apartTypes.clear();
                    for (int i = 0; i < apartList.getValue().size(); i++) {
                        String imgUrl = apartList.getValue().get(i).getPic();
                        bannerUrls.add(imgUrl);
                        ApartTypeModel valueModel = apartList.getValue().get(i);
                        apartTypes.add(valueModel);
                    }
                }
                // One page view is inflated per URL; each click listener captures its own position
                // and the reply it was built from.
                inflater = LayoutInflater.from(getActivity());
                bannerViews = new ArrayList<View>();
                for (int i = 0; i < bannerUrls.size(); i++) {
                    bannerView = inflater.inflate(R.layout.layout_banner_detail, null);
                    final int position = i;
                    bannerView.setOnClickListener(new View.OnClickListener() {//banner的点击事件

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // bannerUrls keeps the earlier entries when this response has no
                            // list, so position can lie beyond it. The size check skips such pages.
                            if (apartList != null && apartList.getValue() != null && apartList.getValue().size() > position) {
                                String type = apartList.getValue().get(position).getType();
                                // Banner taps only navigate for city "1": an "apartment" entry
                                // opens the apartment list and a "lottery" entry opens the in-app
                                // browser on the lottery page with type 2. Any other type leaves
                                // the intent without a component, so nothing starts.
                                if ("1".equals(cityId)) {
                                    if ("apartment".equals(type)) {
                                        intent.setClass(getActivity(), ApartmentListActivity.class);
                                    } else if ("lottery".equals(type)) {
                                        intent.setClass(getActivity(), AppBrowserActivity.class);
                                        String url = ApiUrls.getLotteryPage1Url();
                                        intent.putExtra("type", 2);
                                        intent.putExtra("url", url);
                                    }
                                    if (intent.getComponent() != null) {
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                    bannerViews.add(bannerView);
                }
                // A new adapter replaces the old pages, and a fresh PageChangeListener is set each
                // time.
                DetailViewpagerAdapter adapter = new DetailViewpagerAdapter(bannerViews, bannerUrls);
                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(new PageChangeListener());
                // java.util.Timer throws IllegalStateException when the same TimerTask is
                // scheduled twice, and loadBanner runs again on every refresh, so the flag lets
                // only the first successful load start rotation: first move after 3 s, then every
                // 7 s.
                if (!bannerScheduled) {
                    bannerTimer.schedule(bannerTask, 3000, 7000);
                    bannerScheduled = true;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logError(TAG10, "onFailure statusCode:" + ex.toString());
            }
        });

    }

    /**
     * Keeps the swipe-refresh layout from taking a horizontal banner drag as a pull: state 1
     * (dragging) disables it and state 0 (idle) enables it again. State 2, settling, leaves it as
     * it is, so refresh stays off until the pager comes to rest.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == 1) {// ViewPager is dragging

                swipeLayout.setEnabled(false);

            } else if (arg0 == 0) {// ViewPager is idle

                swipeLayout.setEnabled(true);

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }

    /**
     * 性别筛选
     */
    private void initGenderPopup() {
        // Builds the gender drop-down on the shared sort-list layout. A tap closes it, stores the
        // tapped label in genderId, has convertGenderId swap the label for its code and searches
        // page 1 again.
        initGenderItems();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_hezu_list_sort_rank, null);

        lvRank = (ListView) v.findViewById(R.id.sort_lv_rank);
        popGender = new PopupWindow(v);
        popGender.setFocusable(true);


        lvRank.setAdapter(new SimpleAdapter(getActivity(), genderItems, R.layout.layout_list_sort_content, new String[]
                {"key"}, new int[]{R.id.tv_pop_text}));
        lvRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                popGender.dismiss();
                genderId = genderItems.get(arg2).get("key");
                convertGenderId();// 设置性别筛选器内容
                pageNumber = 1;
                searchHezuList();
            }

        });
        lvRank.measure(0, 0);
        popGender.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popGender.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // PopupWindow only dismisses on outside touches on older Android releases when a
        // background is set, hence the transparent drawable together with setOutsideTouchable.
        popGender.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popGender.setOutsideTouchable(true);
        popGender.update();
    }

    /**
     * 设置性别筛选
     */
    private void convertGenderId() {
        // Turns the label into the code sent as sexId: "不限" to "3", "男生" to "1", "女生" to "2"; a
        // label with no case stays as it is. genderId must not be null here, since a switch on a
        // null String throws NullPointerException; the one caller sets it from the tapped row
        // first.
        switch (genderId) {
            case "不限":
                genderId = "3";
                break;
            case "男生":
                genderId = "1";
                break;
            case "女生":
                genderId = "2";
                break;
        }
    }

    /**
     * 房源类型筛选
     */
    private void initRoommatePopup() {
        // Same popup set-up as the gender filter, but a tap maps the row through selectHouseSource
        // to typeId before searching page 1 again.
        initRoommateItems();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_hezu_list_sort_rank, null);

        lvRoommate = (ListView) v.findViewById(R.id.sort_lv_rank);
        popRoommate = new PopupWindow(v);
        popRoommate.setFocusable(true);


        lvRoommate.setAdapter(new SimpleAdapter(getActivity(), roommateItems, R.layout.layout_list_sort_content, new String[]
                {"key"}, new int[]{R.id.tv_pop_text}));
        lvRoommate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                popRoommate.dismiss();

                selectHouseSource(arg2);// 选择房源筛选器
                pageNumber = 1;
                searchHezuList();

            }

        });
        lvRoommate.measure(0, 0);
        popRoommate.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popRoommate.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popRoommate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popRoommate.setOutsideTouchable(true);

        popRoommate.update();
    }

    /**
     * 合租租金筛选
     */
    private void initRentPopup() {
        // Same set-up again for the rent ranges; selectRentRange turns the tapped row into
        // minMoney and maxMoney.
        initRentItems();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_hezu_list_sort_rank, null);
        lvRent = (ListView) v.findViewById(R.id.sort_lv_rank);
        popRent = new PopupWindow(v);
        popRent.setFocusable(true);
        lvRent.setAdapter(new SimpleAdapter(getActivity(), rentItems, R.layout.layout_list_sort_content, new String[]{"key"}, new int[]{R.id.tv_pop_text}));
        lvRent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                popRent.dismiss();

                selectRentRange(arg2);
                pageNumber = 1;
                searchHezuList();

            }

        });
        lvRent.measure(0, 0);
        popRent.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popRent.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popRent.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popRent.setOutsideTouchable(true);


        popRent.update();
    }

    private void selectRentRange(int position) {
        // Maps the tapped rent label to the bounds sent as minMoney and maxMoney. Example:
        // "2000-3000元" gives 2000 and 3000, "1000元以下" gives 0 and 1000, "4000元以上" gives 4000 with
        // an empty upper bound, and "不限" empties both.
        switch (rentItems.get(position).get("key")) {
            case "不限":
                minMoney = "";
                maxMoney = "";
                break;
            case "1000元以下":
                minMoney = "0";
                maxMoney = "1000";
                break;
            case "1000-2000元":
                minMoney = "1000";
                maxMoney = "2000";
                break;
            case "2000-3000元":
                minMoney = "2000";
                maxMoney = "3000";
                break;
            case "3000-4000元":
                minMoney = "3000";
                maxMoney = "4000";
                break;
            case "4000元以上":
                minMoney = "4000";
                maxMoney = "";
                break;
        }
    }

    private void selectHouseSource(int position) {
        // Maps the listing type label to typeId: "有房源的室友" is "1", "无房源的室友" is "2", and "不限" an
        // empty string, which is still sent because typeId is then non-null.
        switch (roommateItems.get(position).get("key")) {
            case "不限":
                typeId = "";
                break;
            case "有房源的室友":
                typeId = "1";
                break;
            case "无房源的室友":
                typeId = "2";
                break;
        }
    }

    /**
     * 初始化发布、城市选择和筛选器的弹出界面
     */
    private void initPopups() {

        // Builds the full-screen publish popup and its buttons, then the sort bar handlers and
        // every filter popup except the area one, which waits for the dictionary. The tips view
        // and button fields set here are used later by checkLotteryStatus, togglePublishPopup and
        // messageHandler.
        popupView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_my_pop_fabu, null);
        //找到popupwindow显示的各个控件
        popPublish = new PopupWindow(popupView);
        popPublish.setFocusable(true);
        //popupWindow弹出(FULL_PARENT)全屏
        popPublish.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popPublish.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popPublish.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.my_out));
        //设置popwindow点击正常区域是否消失
        popPublish.setOutsideTouchable(true);

        popPublish.update();
        ivPopupTv = (ImageView) popupView.findViewById(R.id.pop_tv);
        ivPopupWz = (ImageView) popupView.findViewById(R.id.pop_iv_wz);
        ivPopupYz = (ImageView) popupView.findViewById(R.id.pop_iv_yz);
        tvPublishTips = (TextView) popupView.findViewById(R.id.tv_publish_tips);

        //取消popupWindow事件监听
        popupView.findViewById(R.id.popwindow_layout).setOnClickListener(onClosePopup);
        // Tapping the popup's background layout closes it, while the two image buttons start the
        // publish flows.
        ivPopupWz.setOnClickListener(onRoommatePublish);
        ivPopupYz.setOnClickListener(onHousePublish);
        // initCityPopup reuses the popupView field for its own layout, so after this point
        // popupView no longer refers to the publish popup.
        initSortLayouts();
        initCityPopup();
        initGenderPopup();
        initRentPopup();
        initRoommatePopup();
    }

    /**
     * 用于判断用户是否显示抽奖信息
     */
    private void checkLotteryStatus() {
        // Asks whether the lottery has ended. A true value sets lotteryValid false and clears the
        // publish tips; false keeps lotteryValid true and shows the text stored under
        // "publish_text". Any error code or unparsable reply clears the tips, and a network
        // failure is only logged, leaving the text as it was.
        final RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.LOTTERY_TERMINATED_URL);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LotteryStatusModel lsModel = GsonHelper.parseModel(result, LotteryStatusModel.class);
                LogUtils.logError(TAG10, "抽奖活动是否结束2:" + lsModel);
                if (lsModel != null) {
                    if (lsModel.getErrorCode() == 0) {
                        boolean isTerminate = lsModel.isValue();
                        if (isTerminate) {
                            LogUtils.logError(TAG10, "抽奖活动无效:" + isTerminate);
                            lotteryValid = false;
                            tvPublishTips.setText(null);
                        } else {
                            LogUtils.logError(TAG10, "抽奖活动有效:" + isTerminate);
                            String text = UserPrefs.getString3("publish_text", "");
                            tvPublishTips.setText(text);
                            lotteryValid = true;
                        }
                    } else {
                        String desc = ErrorMessages.getErrorMessage(lsModel.getErrorCode());
                        LogUtils.logError(TAG10, "抽奖是否结束返回结果出错：" + desc);
                        tvPublishTips.setText(null);
                    }
                } else {
                    tvPublishTips.setText(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logDebug(TAG10, "showLotteryDialog", ex);
            }
        });
    }

    /**
     * 关闭popupWindow
     */
    private void dismissPublishPopup() {
        if (popPublish != null && popPublish.isShowing()) {
            popPublish.dismiss();
        }
    }

    private android.view.View.OnClickListener onClosePopup = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissPublishPopup();
        }
    };

    /**
     * 隐藏publish popup delay 0.5s
     */
    private void hidePublishPopupDelayed() {
        // Closes the publish popup 500 ms later through messageHandler, so onDestroy's
        // removeCallbacksAndMessages also cancels a pending close.
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (popPublish != null) {
                    if (popPublish.isShowing()) {
                        popPublish.dismiss();
                    }
                }
            }
        }, 500);
    }

    /**
     * 发布合租
     */
    private android.view.View.OnClickListener onRoommatePublish = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A stored sid counts as logged in: the analytics event is recorded and the roommate
            // publish screen opens. Otherwise the current activity is registered with the
            // application as temporary and login opens with "login_page" set to 6. Either way the
            // popup closes half a second later.
            if (!TextUtils.isEmpty(UserPrefs.getSid())) {
                MobclickAgent.onEvent(getActivity(), "public004");
                IntentUtils.startActivity(getActivity(), PublishRoommateActivity.class);
            } else {
                HezubaApplication.getInstance().addTempActivity(getActivity());
                openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
            }
            hidePublishPopupDelayed();
        }
    };

    /**
     * 发布房源
     */
    private android.view.View.OnClickListener onHousePublish = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same flow as onRoommatePublish, with the same analytics event and login page value,
            // but opens the house publish screen.
            if (!TextUtils.isEmpty(UserPrefs.getSid())) {
                MobclickAgent.onEvent(getActivity(), "public004");
                IntentUtils.startActivity(getActivity(), PublishHouseActivity.class);
            } else {
                HezubaApplication.getInstance().addTempActivity(getActivity());
                openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
            }
            hidePublishPopupDelayed();
        }
    };

    /**
     * The four sort bar cells live inside layoutSort; the area cell opens its popup under the
     * toolbar, the other three open under the area cell.
     */
    private void initSortLayouts() {
        areaSortLayout = (RelativeLayout) layoutSort.findViewById(R.id.area_sort_layout);
        genderSortLayout = (RelativeLayout) layoutSort.findViewById(R.id.gender_sort_layout);
        rentSortLayout = (RelativeLayout) layoutSort.findViewById(R.id.rent_money_sort_layout);
        moreSortLayout = (RelativeLayout) layoutSort.findViewById(R.id.more_layout);

        areaSortLayout.setOnClickListener(onAreaClick);
        genderSortLayout.setOnClickListener(onGenderClick);
        rentSortLayout.setOnClickListener(onRentClick);
        moreSortLayout.setOnClickListener(onMoreClick);

    }

    private android.view.View.OnClickListener onAreaClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // filterJson is set only in initFilterPopup, which also creates popFilter, so before
            // the dictionary has loaded the area cell does nothing.
            if (filterJson != null) {
                if (popFilter != null && popFilter.isShowing()) {
                    popFilter.dismiss();
                } else {
                    popFilter.showAsDropDown(toolbar, 0, 0);
                }
            }
        }
    };
    private android.view.View.OnClickListener onGenderClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (popGender.isShowing()) {
                popGender.dismiss();
            } else {
                popGender.showAsDropDown(areaSortLayout, 0, 0);
            }

        }
    };
    private android.view.View.OnClickListener onRentClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (popRent.isShowing()) {
                popRent.dismiss();
            } else {
                popRent.showAsDropDown(areaSortLayout, 0, 0);
            }

        }
    };
    private android.view.View.OnClickListener onMoreClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (popRoommate.isShowing()) {
                popRoommate.dismiss();
            } else {
                popRoommate.showAsDropDown(areaSortLayout, 0, 0);
            }
        }
    };

    private void initCityPopup() {
        // The four city icons share this fragment's onClick, which switches on the icon id.
        // resetFilter is called here too, but it returns without change while filterModel is still
        // null, as it is on first set-up.
        popupView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_hezu_city_rank, null);
        ivCityBj = (ImageView) popupView.findViewById(R.id.iv_bj);
        ivCitySz = (ImageView) popupView.findViewById(R.id.iv_sz);
        ivCitySh = (ImageView) popupView.findViewById(R.id.iv_sh);
        ivCityGz = (ImageView) popupView.findViewById(R.id.iv_gz);

        popCity = new PopupWindow(popupView);
        ivCityBj.setOnClickListener(this);
        ivCitySz.setOnClickListener(this);
        ivCitySh.setOnClickListener(this);
        ivCityGz.setOnClickListener(this);

        resetFilter();

        popCity.setFocusable(true);
        popCity.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popCity.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popCity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popCity.setOutsideTouchable(true);
        popCity.update();
    }

    private void resetFilter() {
        // Returns the area filter to its defaults for the city in cityIndex: sphere tab, first
        // region and its first mark, and both lists rebuilt for that city. It assumes the city
        // entry has at least one region and the first region at least one mark, since get(0) on an
        // empty list throws IndexOutOfBoundsException.
        if (filterModel != null) {
            cityTabIndex = cityIndex;
            regionIndex = 0;
            filterTab = 0;
            searchType = "sphere";
            regionId = filterModel.value.get(cityTabIndex).region.get(0).id;
            markId = filterModel.value.get(cityTabIndex).region.get(0).mark.get(0).id;
            lvFirstLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).region, "region"));
            lvSecondLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).region.get(regionIndex).mark, "mark"));
        }
    }

    /**
     * 区域筛选
     */
    private void initFilterPopup() {
        // Built from the dictionary JSON that loadFilterDict cached under "addJson". When parsing
        // yields cities, it selects the first region and mark of the city at cityTabIndex and
        // wires the two tabs and the two lists. popFilter is created either way, so once this runs
        // the area cell can open it even with an empty dictionary.
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_filter_pop_content, null);
            tvLifeCircle = (TextView) v.findViewById(R.id.main_shenghuoquan);
            tvLifeCircle.setHeight(120);
            tvSubway = (TextView) v.findViewById(R.id.main_subway);
            tvSubway.setHeight(120);

            lvFirstLevel = (ListView) v.findViewById(R.id.main_firlist);
            lvSecondLevel = (ListView) v.findViewById(R.id.main_seclist);

            // An empty string is used when nothing is cached; Gson then returns null, so the list
            // wiring below is skipped.
            filterJson = UserPrefs.getString3("addJson", "");
            gson = new Gson();
            filterModel = gson.fromJson(filterJson, AllFilterModel.class);

            if (filterModel != null && filterModel.value != null && filterModel.value.size() > 0) {
                // filterNames holds one city name per dictionary entry, in dictionary order.
                filterNames = new String[filterModel.value.size()];
                for (int j = 0; j < filterModel.value.size(); j++) {
                    filterNames[j] = filterModel.value.get(j).name;
                }
                regionId = filterModel.value.get(cityTabIndex).region.get(0).id;
                markId = filterModel.value.get(cityTabIndex).region.get(0).mark.get(0).id;
                lvFirstLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).region, "region"));
                lvSecondLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).region.get(regionIndex).mark, "mark"));
                searchType = "sphere";
                tvLifeCircle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switching back to the life circle tab rebuilds both lists for regions
                        // and marks and selects the first region and mark; tapping the tab that is
                        // already active does nothing, so a chosen row is not lost.
                        if (filterTab != 0) {
                            filterTab = 0;
                            regionIndex = 0;
                            tvLifeCircle.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                            tvSubway.setTextColor(getResources().getColor(R.color.color_black));
                            lvFirstLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).region, "region"));
                            lvSecondLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).region.get(regionIndex).mark, "mark"));
                            searchType = "sphere";
                            regionId = filterModel.value.get(cityTabIndex).region.get(0).id;
                            markId = filterModel.value.get(cityTabIndex).region.get(0).mark.get(0).id;
                        }
                    }
                });
                tvSubway.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The subway tab does the same with subway lines and their stations and
                        // switches searchType to "subway", so searchHezuList sends subwayId and
                        // subwayStationId instead.
                        if (filterTab != 1) {
                            filterTab = 1;
                            regionIndex = 0;
                            tvLifeCircle.setTextColor(getResources().getColor(R.color.color_black));
                            tvSubway.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                            lvFirstLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).subway, "subway"));
                            lvSecondLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).subway.get(regionIndex).subwayStation, "swstation"));
                            searchType = "subway";
                            subwayId = filterModel.value.get(cityTabIndex).subway.get(0).id;
                            subwayStationId = filterModel.value.get(cityTabIndex).subway.get(0).subwayStation.get(0).id;
                        }
                    }
                });
                lvFirstLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // First-level tap: every visible row is greyed and the tapped one
                        // highlighted; the loop stops at the first missing child because
                        // getChildAt only returns rows currently on screen. The second list is
                        // then rebuilt for the tapped region, and the row's tag supplies regionId.
                        if (filterTab == 0) {// region
                            for (int i = 0; i < arg0.getCount(); i++) {
                                TextView child = (TextView) arg0.getChildAt(i);
                                if (child == null) {
                                    break;
                                }
                                child.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                            }
                            TextView tmp = (TextView) arg1;
                            tmp.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));

                            regionIndex = arg2;
                            lvSecondLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).region.get(regionIndex).mark, "mark"));
                            regionId = tmp.getTag().toString();
                        }
                        // Subway variant: the tapped line's stations fill the second list and its
                        // tag becomes subwayId. The search waits for a second-level choice.
                        if (filterTab == 1) {// subway
                            for (int i = 0; i < arg0.getCount(); i++) {
                                TextView child = (TextView) arg0.getChildAt(i);
                                if (child == null) {
                                    break;
                                }
                                child.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                            }
                            TextView tmp = (TextView) arg1;
                            tmp.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));

                            regionIndex = arg2;
                            lvSecondLevel.setAdapter(new FilterAdapter(filterModel.value.get(cityTabIndex).subway.get(regionIndex).subwayStation, "swstation"));
                            subwayId = tmp.getTag().toString();
                        }
                    }
                });
                lvSecondLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // A second-level tap completes the choice: its tag is written to both
                        // markId and subwayStationId, and searchHezuList sends whichever one the
                        // active tab needs. The popup then closes and page 1 is requested.
                        for (int i = 0; i < arg0.getCount(); i++) {
                            TextView child = (TextView) arg0.getChildAt(i);
                            if (child == null) {
                                break;
                            }
                            child.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                        }
                        TextView tmp = (TextView) arg1;
                        tmp.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                        markId = tmp.getTag().toString();
                        subwayStationId = tmp.getTag().toString();
                        popFilter.dismiss();
                        pageNumber = 1;
                        searchHezuList();
                    }
                });
            }
            popFilter = new PopupWindow(v);
            popFilter.setFocusable(true);

            popFilter.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            popFilter.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            popFilter.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popFilter.setOutsideTouchable(true);

            popFilter.update();
        }

    }

    /**
     * 调出或收起界面中发布房源和合租发布按钮
     */
    public void togglePublishPopup() {
        // Opening the popup hides its four views and replays their entry animations with start
        // delays of 300, 100, 200 and 100 ms; messageHandler makes each view visible again when
        // the matching message from animateView arrives.
        if (popPublish != null && popPublish.isShowing()) {
            popPublish.dismiss();
        } else {
            ivPopupTv.setVisibility(View.INVISIBLE);
            ivPopupYz.setVisibility(View.INVISIBLE);
            ivPopupWz.setVisibility(View.INVISIBLE);
            tvPublishTips.setVisibility(View.INVISIBLE);
            animateView(ivPopupTv, 300);
            animateView(ivPopupYz, 100);
            animateView(ivPopupWz, 200);
            animateView(tvPublishTips, 100);
            popPublish.showAsDropDown(toolbar, 0, 0);
        }
    }

    /**
     * Fetches the area and subway dictionary. On code 0 the raw reply is stored under "addJson"
     * and initFilterPopup runs a second later, reading it back from there; on a network failure
     * the area cell is made unclickable.
     */
    private void loadFilterDict() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.SPHERE_SUBWAY_DICT_URL);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseJsonModel model = GsonHelper.parseModel(result, BaseJsonModel.class);
                if (model.getErrorCode() == 0) {
                    UserPrefs.saveString("addJson", result);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initFilterPopup();
                        }
                    }, 1000);
                } else if (model.getErrorCode() == 4) {// 表示登录信息已经过期,退出app
                    HezubaApplication.getInstance().logout();
                    ToastUtils.showLong(getString(R.string.error_login_status_fail));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showLong(R.string.error_search_fail_no_net);
                areaSortLayout.setClickable(false);
            }
        });
    }

    /**
     * 发布房源或发布合租，界面中动画效果
     */
    private void animateView(final View v, final long DELAY) {
        // Plays the bounce-in-right animation for 1.1 s after DELAY ms. When it starts it posts
        // message code DELAY to messageHandler, delayed by DELAY + 300 ms, so DELAY must be one of
        // the codes the handler knows (100, 200 or 300) for anything to be revealed. Example:
        // DELAY 200 posts message 200 after 500 ms, showing the roommate button and the tips text.
        AnimationPlayer
                .with(Techniques.BounCeInRight)
                .setDuration(1100).setStartDelay(DELAY)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                        messageHandler.sendEmptyMessageDelayed((int) DELAY, DELAY + 300);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                    }
                }).playOn(v);

    }

    /**
     * 获取城市信息列表，包括城市id
     */
    private void loadCities() {
        // Stores the ids of the four cities for the city popup. The dictionary order differs from
        // cityIndex: entry 0 is saved as "beijing", 1 as "shanghai", 2 as "guangzhou" and 3 as
        // "shenzhen". The reply must hold at least four cities, or the get calls throw
        // IndexOutOfBoundsException.
        HttpUtil.post(HttpRequestHelper.createRequestParams(ApiUrls.CITY_DICT_URL), new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                CityAllModel model = gson.fromJson(result, CityAllModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        cityList = model.getValue();
                        String beijingId = cityList.get(0).getId();
                        String shenzhenId = cityList.get(3).getId();
                        String shanghaiId = cityList.get(1).getId();
                        String guangzhouId = cityList.get(2).getId();
                        UserPrefs.saveString("beijing", beijingId);
                        UserPrefs.saveString("shenzhen", shenzhenId);
                        UserPrefs.saveString("shanghai", shanghaiId);
                        UserPrefs.saveString("guangzhou", guangzhouId);
                    } else if (model.getErrorCode() == 4) {// 表示登录信息已经过期,退出app
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    } else {
                        ToastUtils.showLong(R.string.global_not_server_error);
                    }
                } else {
                    ToastUtils.showShort(R.string.tips_cant_conn_net);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logError(TAG10, "onFailure statusCode:" + ex.toString());
            }
        });
    }

    /**
     * Full city dictionary from loadCities; only its first four entries are read.
     */
    List<CommonModel> cityList = new ArrayList<CommonModel>();

    /**
     * 点击了发布房源和合租发布按钮
     */
    @Event(R.id.rv_publish)
    private void rvPublishedClick(View view) {
        togglePublishPopup();
    }

    /**
     * 按城市快速筛选
     */
    @Event(R.id.rv_citys)
    private void rvCitysClick(View view) {
        if (popCity.isShowing()) {
            popCity.dismiss();
        } else {
            popCity.showAsDropDown(toolbar, 0, 0);
        }
    }

    /**
     * 热门排序，包括区域，性别，租金
     */
    @Event(R.id.rv_sort)
    private void rvSortClick(View view) {
        if (sortExpanded) {
            layoutSort.setVisibility(View.GONE);
            sortExpanded = false;
        } else {
            layoutSort.setVisibility(View.VISIBLE);
            sortExpanded = true;
        }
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
        // City icon taps: each sets cityIndex in the order noted at that field, resets the area
        // filter for it, shows the name, loads the id saved by loadCities and searches page 1. If
        // that id has not been saved yet, cityId becomes the empty default and is sent as is.
        // Gender, rent and type filters are kept.
        switch (v.getId()) {
            case R.id.iv_bj:
                cityIndex = 0;
                resetFilter();
                tvCityName.setText(getString(R.string.title_beijing));
                cityId = UserPrefs.getString3("beijing", "");
                popCity.dismiss();
                pageNumber = 1;
                searchHezuList();
                break;
            case R.id.iv_sh:
                cityIndex = 2;
                resetFilter();
                tvCityName.setText(getString(R.string.title_shanghai));
                cityId = UserPrefs.getString3("shanghai", "");
                pageNumber = 1;
                searchHezuList();
                popCity.dismiss();
                break;
            case R.id.iv_sz:
                cityIndex = 1;
                resetFilter();
                tvCityName.setText(getString(R.string.title_shenzhen));
                cityId = UserPrefs.getString3("shenzhen", "");
                pageNumber = 1;
                searchHezuList();
                popCity.dismiss();
                break;
            case R.id.iv_gz:
                cityIndex = 3;
                resetFilter();
                tvCityName.setText(getString(R.string.title_guangzhou));
                cityId = UserPrefs.getString3("guangzhou", "");
                pageNumber = 1;
                searchHezuList();
                popCity.dismiss();
                break;
            default:
                break;
        }
    }

    private void initRentItems() {
        // The labels here must match the cases in selectRentRange exactly, since a selection is
        // mapped back through its label.
        rentItems = new ArrayList<Map<String, String>>();
        Map<String, String> rentitem0 = new HashMap<String, String>();
        rentitem0.put("key", "不限");
        rentItems.add(rentitem0);
        Map<String, String> rentitem = new HashMap<String, String>();
        rentitem.put("key", "1000元以下");
        rentItems.add(rentitem);
        Map<String, String> rentitem2 = new HashMap<String, String>();
        rentitem2.put("key", "1000-2000元");
        rentItems.add(rentitem2);
        Map<String, String> rentitem3 = new HashMap<String, String>();
        rentitem3.put("key", "2000-3000元");
        rentItems.add(rentitem3);
        Map<String, String> rentitem4 = new HashMap<String, String>();
        rentitem4.put("key", "3000-4000元");
        rentItems.add(rentitem4);
        Map<String, String> rentitem5 = new HashMap<String, String>();
        rentitem5.put("key", "4000元以上");
        rentItems.add(rentitem5);
    }

    /**
     * 初始化tab中性别筛选列表内容
     */
    private void initGenderItems() {
        // The labels here must match the cases in convertGenderId exactly.
        genderItems = new ArrayList<Map<String, String>>();
        Map<String, String> sexitem0 = new HashMap<String, String>();
        sexitem0.put("key", "不限");
        genderItems.add(sexitem0);
        Map<String, String> sexitem1 = new HashMap<String, String>();
        sexitem1.put("key", "男生");
        genderItems.add(sexitem1);
        Map<String, String> sexitem2 = new HashMap<String, String>();
        sexitem2.put("key", "女生");
        genderItems.add(sexitem2);
    }

    /**
     * 初始化房源筛选列表内容
     */
    private void initRoommateItems() {
        // The labels here must match the cases in selectHouseSource exactly.
        roommateItems = new ArrayList<Map<String, String>>();
        Map<String, String> roommateItem0 = new HashMap<String, String>();
        roommateItem0.put("key", "不限");
        roommateItems.add(roommateItem0);
        Map<String, String> roommateItem1 = new HashMap<String, String>();
        roommateItem1.put("key", "有房源的室友");
        roommateItems.add(roommateItem1);
        Map<String, String> roommateItem2 = new HashMap<String, String>();
        roommateItem2.put("key", "无房源的室友");
        roommateItems.add(roommateItem2);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the detail screen for the tapped row, passing its id and typeId; position indexes
        // hezuList, the list the adapter was last given.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", hezuList.get(position).getId());
        bundle.putString("typeId", hezuList.get(position).getTypeId());
        intent.putExtras(bundle);
        intent.setClass(getActivity(), RentDetailActivityOrigin.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Locks the swipe layout for 2 s, then reloads page 1 and the banners and scrolls to the
        // top. The spinner stops as soon as the requests are sent, not when they answer.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            swipeLayout.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNumber = 1;
                    searchHezuList();
                    loadBanner();
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(true);
                    recyclerView.scrollToPosition(0);
                }
            }, 2000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking and the push receiver cover the visible period: both start here and end in
        // onPause.
        MobclickAgent.onPageStart("firstpage001");
        registerPushReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("firstpage001");
        // Must stay paired with registerPushReceiver in onResume; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(pushReceiver);
    }

    /**
     * 注册message接收广播（暂定）
     */
    private void registerPushReceiver() {
        // Listens for the push message and notification actions, limited to intents carrying this
        // app's package category.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
        filter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        filter.addCategory("com.lansatro.hezuba");
        getActivity().registerReceiver(pushReceiver, filter);
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            }
        }
    };

    /**
     * Gives the host access to the injected root layout.
     */
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and task stops banner ticks before the views go away.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        if (bannerTask != null) {
            bannerTask.cancel();
        }
        // Drops queued banner page changes, reveal messages and a pending popup close so none of
        // them touch views after destruction.
        messageHandler.removeCallbacksAndMessages(null);
    }

}
