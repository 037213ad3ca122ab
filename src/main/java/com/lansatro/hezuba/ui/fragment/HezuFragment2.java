/*
 * Shows a two-column staggered feed of shared-housing listings, fetched page by page, with a
 * rotating banner pager above it, drop-down filters for city, area or subway, gender, rent and
 * roommate type, and a publish popup. Every filter handler writes into shared fields (cityId,
 * searchType, regionId, markId, subwayId, subwayStationId, genderCode, minRent, maxRent,
 * roommateTypeId), resets page to 1 and calls loadHezuList, which turns those fields into request
 * parameters. Load-more raises page and appends results, while pull-to-refresh resets it. A Timer
 * thread picks the next banner index, and the Handler applies it on the main thread; the Handler
 * also reveals the publish-popup views after their bounce animations start. The area filter popup
 * is built only after the filter JSON has been downloaded and saved to UserPrefs under "addJson",
 * so its lists and ids stay empty until that request succeeds.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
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
import com.lansatro.hezuba.adapter.StaggeredHouseAdapter;
import com.lansatro.hezuba.adapter.FilterAdapter;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.animation.Techniques;
import com.lansatro.hezuba.animation.AnimationPlayer;
import com.lansatro.hezuba.constant.ApiConstants;
import com.lansatro.hezuba.constant.ErrorMessages;
import com.lansatro.hezuba.http.callback.RequestCallback;
import com.lansatro.hezuba.http.HttpUtil;
import com.lansatro.hezuba.model.ApartListModel;
import com.lansatro.hezuba.model.ApartTypeModel;
import com.lansatro.hezuba.model.ApartValidCityModel;
import com.lansatro.hezuba.model.BaseJsonModel;
import com.lansatro.hezuba.model.CityAllModel;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.model.HezuListInfoModel;
import com.lansatro.hezuba.model.HezuModel;
import com.lansatro.hezuba.model.HezuValueModel;
import com.lansatro.hezuba.model.LotteryStatusModel;
import com.lansatro.hezuba.model.filter.AllFilterModel;
import com.lansatro.hezuba.ui.activity.ApartmentDetailActivity;
import com.lansatro.hezuba.ui.activity.ApartmentListActivity;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.DouBanDetailActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.PublishHouse1Activity;
import com.lansatro.hezuba.ui.activity.PublishRoommate1Activity;
import com.lansatro.hezuba.ui.activity.RentDetailActivityOrigin;
import com.lansatro.hezuba.utils.AppHelper;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtil;
import com.lansatro.hezuba.utils.StatusBarUtils;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_main)
@Deprecated
public class HezuFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnItemClickListener, OnLoadMoreListener {
    private static final String TAG = HezuFragment2.class.getSimpleName();
    private ImageView popTipImage;
    private ImageView popWzImage;
    private ImageView popYzImage;
    private ImageView beijingImage;
    private ImageView shenzhenImage;
    private ImageView shanghaiImage;
    private ImageView guangzhouImage;
    private RelativeLayout areaSortLayout;
    private RelativeLayout genderSortLayout;
    private RelativeLayout rentMoneySortLayout;
    private RelativeLayout moreLayout;
    /**
     * True while the sort bar (sortLayout) is visible; only rvSortClick flips it, together with
     * the bar's visibility.
     */
    private boolean sortExpanded;
    /**
     * Raw filter JSON read back from UserPrefs in initFilterPopup; while it is still null,
     * areaClickListener ignores taps, because filterPopup does not exist yet.
     */
    private String filterJson;
    /**
     * Holds the tapped gender label only until convertGenderToCode replaces it with "1", "2" or
     * "3"; while null, loadHezuList sends no sexId.
     */
    private String genderCode;
    /**
     * minRent and maxRent are sent only when both are non-null; the "不限" price choice sets both to
     * "", so empty minMoney and maxMoney are still sent after that choice.
     */
    private String minRent;
    private String maxRent;
    /**
     * subwayId and subwayStationId are sent only when searchType is "subway"; for "sphere",
     * regionId and markId are used instead.
     */
    private String subwayId;
    private String subwayStationId;
    /**
     * City id sent with list and banner requests; loadHezuList and loadBanners replace null with
     * "1", and the city taps in onClick overwrite it with the id saved by loadCityIds.
     */
    private String cityId;
    private String searchType; //sphere商圈，subway 地铁
    /**
     * Roommate type sent as typeId when non-null; selectRoommateFilter sets "", "1" or "2".
     */
    private String roommateTypeId;
    private String markId = null;
    private String regionId = null;
    /**
     * Parsed filter tree: value holds one entry per city, and each entry has a region list (each
     * region with a mark list) and a subway list (each line with a subwayStation list).
     */
    private AllFilterModel filterModel;
    /**
     * Names of every city entry in filterModel, filled in initFilterPopup.
     */
    private String[] filterNames;
    private Gson gson;
    private TextView lifeCircleTab;
    private TextView subwayTab;
    private ListView firstList;
    private ListView secondList;
    private List<Map<String, String>> priceItems;
    private List<Map<String, String>> roommateItems;
    private SimpleAdapter sortAdapter;
    /**
     * One inflated page per banner picture; rebuilt on each successful banner response and handed
     * to DetailViewpagerAdapter.
     */
    private ArrayList<View> bannerViews;
    private LayoutInflater layoutInflater;
    private TextView publishTipsView;
    /**
     * Background timer that runs bannerTask; created in initData and cancelled in onDestroy.
     */
    private Timer bannerTimer;
    // 轮播任务只能调度一次
    private boolean bannerScheduled;
    /**
     * Adapter of the staggered grid; loadHezuList hands it the full hezuValues list after every
     * successful page.
     */
    private StaggeredHouseAdapter hezuAdapter;
    /**
     * Footer of the IRecyclerView that shows loading, error, end-of-list or nothing, depending on
     * the last list request.
     */
    private LoadMoreFooterView loadMoreFooter;

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.root_view)
    private RelativeLayout rootView;

    @ViewInject(R.id.recycler_view)
    private IRecyclerView recyclerView;

    @ViewInject(R.id.tv_citys)
    private TextView citysText;

    @ViewInject(R.id.toolbar)
    private RelativeLayout toolbar;

    @ViewInject(R.id.layout_sort)
    private View sortLayout;

    @ViewInject(R.id.tv_error_tips)
    private TextView errorTipsView;

    @ViewInject(R.id.vp_ad)
    private ViewPager adPager;

    @ViewInject(R.id.tabs)
    private TabLayout tabLayout;

    /**
     * Full-screen popup offering to publish a roommate post or a house, built once in
     * initPublishPopup and toggled by togglePublishPopup.
     */
    private PopupWindow publishPopup;
    private PopupWindow cityPopup;
    private PopupWindow genderPopup;
    private PopupWindow pricePopup;
    private PopupWindow filterPopup;
    private PopupWindow roommatePopup;

    private ListView genderList;
    private ListView priceList;

    private ListView roommateList;
    private List<Map<String, String>> genderItems;
    /**
     * Index into filterModel.value whose regions and subway lines fill the filter lists;
     * resetFilterSelection copies cityIndex into it when the city changes.
     */
    private int filterCityIndex = 0;
    /**
     * Position tapped in the first filter list, used to choose which mark or station list fills
     * the second list; reset to 0 whenever the tab or city changes.
     */
    private int firstListIndex = 0;
    /**
     * Selected filter tab: 0 for the region/mark lists (searchType "sphere"), 1 for subway lines
     * and stations (searchType "subway").
     */
    private int filterTabIndex = 0;
    // 分页加载初始页面
    private int page = 1;
    /**
     * City chosen in the city popup, as set by onClick: 0 for Beijing, 1 for Shenzhen, 2 for
     * Shanghai, 3 for Guangzhou; used as the filterModel index.
     */
    private int cityIndex = 0;

    private List<HezuListInfoModel> hezuList = new ArrayList<>();
    private List<HezuListInfoModel> pendingHezuList = new ArrayList<>();

    private ArrayList<ApartTypeModel> bannerTypes = new ArrayList<>();
    private ArrayList<String> bannerPics = new ArrayList<>();
    private int bannerPosition = 0;
    /**
     * Items backing the grid; onItemClick reads it by adapter position, so it must stay in step
     * with what was last passed to setHouses.
     */
    private List<HezuValueModel> hezuValues = new ArrayList<>();
    /**
     * Runs on the Timer thread, so it only computes the next page and posts message 1; the Handler
     * changes the pager on the main thread.
     */
    private TimerTask bannerTask = new TimerTask() {
        @Override
        public void run() {
            bannerPosition = adPager.getCurrentItem();
            int count = bannerPics.size();
            if (count > 0) {
                // Wraps to the first page after the last one: with 3 pictures and current page 2,
                // (2 + 1) % 3 = 0. With no pictures the current page is posted unchanged.
                bannerPosition = (bannerPosition + 1) % count;
            }
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The timer has to exist before loadBanners succeeds, since the first banner response
        // schedules bannerTask on it.
        bannerTimer = new Timer();
        StatusBarUtils.setStatusBar(getActivity(), true);
        // Both lottery and list requests are asynchronous; their callbacks update views that
        // initViews creates.
        loadLotteryStatus();
        initViews();
        loadHezuList();
    }

    /**
     * Builds a POST body from the current filter fields and the page number, requests 10 items,
     * and on success either replaces (page 1) or extends (later pages) hezuValues before handing
     * it to the adapter.
     */
    private void loadHezuList() {
        String urlFull = ApiConstants.HEZU_LIST_URL;
        RequestParams paramsFull = HttpRequestHelper.createRequestParams(urlFull);
        LogUtil.e(TAG, "request url:" + urlFull);
        // Defaults are written back into the fields, so later requests and filter handlers see
        // "sphere" and city "1" rather than null.
        if (searchType == null) {
            searchType = "sphere";
        }
        paramsFull.addBodyParameter("searchType", searchType);
        if (cityId == null) {
            cityId = "1";
        }
        paramsFull.addBodyParameter("cityId", cityId);

        paramsFull.addBodyParameter("page", page + "");
        paramsFull.addBodyParameter("pageSize", "10");
        if (genderCode != null) {
            paramsFull.addBodyParameter("sexId", genderCode);
        }
        if (minRent != null && maxRent != null) {
            paramsFull.addBodyParameter("minMoney", minRent);
            paramsFull.addBodyParameter("maxMoney", maxRent);
        }
        // Only the parameters of the active search type are sent; for example, after the subway
        // tab is chosen, regionId and markId stay set but are left out.
        if ("sphere".equals(searchType)) {
            if (!TextUtils.isEmpty(markId)) {
                paramsFull.addBodyParameter("markId", markId);
            }
            if (!TextUtils.isEmpty(regionId)) {
                paramsFull.addBodyParameter("regionId", regionId);
            }
        }
        if ("subway".equals(searchType)) {
            paramsFull.addBodyParameter("subwayId", subwayId);
            paramsFull.addBodyParameter("subwayStationId", subwayStationId);
        }
        if (roommateTypeId != null) {
            paramsFull.addBodyParameter("typeId", roommateTypeId);
        }

        /* 打印测试 */
        List<KeyValue> bodyParams = paramsFull.getBodyParams();
        // Logs every body value at info level before sending.
        if (bodyParams != null) {
            for (KeyValue keyValue : bodyParams) {
                String moreValue = keyValue.getValueStr();
                LogUtil.i(TAG, "请求参数：" + moreValue);
            }
        }

        HttpUtil.request(paramsFull,  new RequestCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtil.e(TAG, "init data json:" + json);
                // Any response that reaches onSuccess clears the footer first; code 1000 then sets
                // it to THE_END.
                hideFooter();
                HezuModel allLifeItemModel = GsonHelper.parseModel(json, HezuModel.class);
                if (allLifeItemModel != null) {
                    LogUtil.i(TAG, "data model：" + allLifeItemModel.toString());
                    if (allLifeItemModel.getErrorCode() == 0) {
                        List<HezuValueModel> hezuValueList = allLifeItemModel.getValue();
                        if (hezuValueList != null) {
                            // Page 1 replaces the list, which is how refresh, a city change or a
                            // new filter discard older results; later pages are appended.
                            if (page == 1) {
                                hezuValues.clear();
                                hezuValues.addAll(hezuValueList);
                            } else {
                                hezuValues.addAll(hezuValueList);
                            }
                            // An empty first page shows the error tip and hands the emptied list
                            // to the adapter.
                            if (page == 1 && hezuValues.size() == 0) {
                                errorTipsView.setVisibility(View.VISIBLE);
                            } else {
                                errorTipsView.setVisibility(View.GONE);
                            }
                            // Passes the same list object every time, so the adapter sees both
                            // replaced and appended content.
                            hezuAdapter.setHouses(hezuValues);
                        } else {
                            ToastUtil.showError(R.string.error_get_data);
                        }
                    } else if (allLifeItemModel.getErrorCode() == 1000) {
                        // Error code 1000 marks that no more pages exist; the list is left as it
                        // was.
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else if (allLifeItemModel.getErrorCode() == 4) {
                        // Error code 4 is treated as an expired login: the application logs out
                        // and a toast is shown.
                        HezubaApplication.getInstance().logout();
                        ToastUtil.show(getString(R.string.error_login_status_fail));
                    } else {
                        ToastUtil.showError(R.string.error_get_data);
                    }
                } else {
                    ToastUtil.showError(R.string.error_get_data);
                }
            }

            @Override
            public void onError(Throwable th, boolean arg1) {
                LogUtil.e(TAG, "onFailure statusCode:" + th.toString());
                ToastUtil.showError(R.string.error_get_data);
                // Rolls back the increment made in onLoadMore so the next load-more retries the
                // same page: a failed request for page 3 leaves page at 2, and the next attempt
                // asks for 3 again. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                showErrorFooter();
            }
        });
    }

    /**
     * Sets up the two-column grid, footer, adapter and listeners, then starts the city-list,
     * banner, filter and city-id requests and builds every popup. If recyclerView was not
     * injected, none of this runs.
     */
    private void initViews() {
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(
                    2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
            hezuAdapter = new StaggeredHouseAdapter();
            recyclerView.setIAdapter(hezuAdapter);
            recyclerView.setOnLoadMoreListener(this);
            hezuAdapter.setOnItemClickListener(this);

            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
            // The banner load is postponed by 800 ms, while the filter data, the popups and the
            // city ids start at once; initPublishPopup also wires the sort buttons and builds the
            // city, gender, price and roommate popups.
            loadValidCities();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBanners();
                }
            }, 800);
            loadFilterJson();
            initPublishPopup();
            loadCityIds();
        }
    }

    @Override
    public void onRefresh() {
        // The footer is hidden at once; the reload itself waits 2000 ms while the spinner shows
        // and swipe is disabled, then resets to page 1, reloads list and banners, re-enables swipe
        // and scrolls to the top.
        hideFooter();

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            swipeLayout.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    loadHezuList();
                    loadBanners();
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(true);
                    recyclerView.scrollToPosition(0);
                }
            }, 2000);
        }

    }

    /**
     * Called by the IRecyclerView at the end of the list: shows the loading footer, moves to the
     * next page and requests it; onError undoes the page step on failure.
     */
    @Override
    public void onLoadMore(View loadMoreView) {
        showLoadingFooter();
        page++;
        loadHezuList();
    }

    /**
     * Opens the detail screen of the tapped item, looked up in hezuValues by position.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        HezuValueModel itemModel = hezuValues.get(position);
        String itemTypeId = itemModel.getTypeId();
        String itemTypeValueId = itemModel.getTypeValueId();

        // The item's typeValueId is passed as "id" only for type ids 1, 2 and 4; "typeId" is
        // always passed.
        if (itemTypeId.equalsIgnoreCase("1") || itemTypeId.equalsIgnoreCase("2") || itemTypeId.equalsIgnoreCase("4")) {
            bundle.putString("id", itemTypeValueId);
        }
        bundle.putString("typeId", itemTypeId);
        intent.putExtras(bundle);

        // The douban flag is checked first, so a douban item opens DouBanDetailActivity even when
        // its type id is "4"; other type-4 items open the apartment screen, and everything else
        // opens RentDetailActivityOrigin.
        if (itemModel.isDouban()) {
            intent.setClass(getActivity(), DouBanDetailActivity.class);
        } else if (itemTypeId.equalsIgnoreCase("4")) {
            intent.setClass(getActivity(), ApartmentDetailActivity.class);
        } else {
            intent.setClass(getActivity(), RentDetailActivityOrigin.class);
        }
        startActivity(intent);
    }

    private void showLoadingFooter() {
        // The loading state is shown only when the footer allows loading more and the grid already
        // has items, so an empty grid never shows a spinner.
        if (loadMoreFooter.canLoadMore() && hezuAdapter.getItemCount() > 0) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
        }
    }

    private void hideFooter() {
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
    }

    private void showErrorFooter() {
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.ERROR);
    }

    /**
     * Requests the cities that have apartment data; an error code of 4 logs the user out with a
     * toast, and a network failure is only logged.
     */
    private void loadValidCities() {
        String getValidCitiesUrl = ApiConstants.VALID_CITY_URL;
        RequestParams paramsFull = HttpRequestHelper.createRequestParams(getValidCitiesUrl);
        HttpUtil.request(paramsFull, new RequestCallback<String>() {

            @Override
            public void onSuccess(String json) {
                ApartValidCityModel model = GsonHelper.parseModel(json, ApartValidCityModel.class);
                if (model != null && model.getValue().size() > 0) {
                    model.getValue();
                } else if (model != null && model.getErrorCode() == 4) {
                    HezubaApplication.getInstance().logout();
                    ToastUtil.show(getString(R.string.error_login_status_fail));
                }
            }

            @Override
            public void onError(Throwable th, boolean arg1) {
                LogUtil.e(TAG, "onFailure statusCode:" + th.toString());
            }
        });
    }

    /**
     * Loads banner pictures for the current city, rebuilds one page per picture with its click
     * action, sets a fresh pager adapter and starts the auto-rotation on the first success.
     */
    private void loadBanners() {
        if (cityId == null) {
            cityId = "1";
        }
        AppHelper.getAppVersion();
        // The request URL is put together by hand with appVersion and cityId in the query string;
        // cityId is also added as a body parameter.
        String urlFullHand = "https://api.test.example/index/index/android/v2.0.0/Apartment/banner?";
        String paramsFullHand = "appVersion=2.0.0";
        paramsFullHand += "&cityId=" + cityId;
        LogUtil.i(TAG, "手写的url:" + urlFullHand + paramsFullHand);

        RequestParams paramsFull = new RequestParams(urlFullHand + paramsFullHand);
        LogUtil.d(TAG, "banner的url:" + ApiConstants.BANNER_URL);
        paramsFull.addBodyParameter("cityId", cityId);
        HttpUtil.request(paramsFull, new RequestCallback<String>() {

            @Override
            public void onSuccess(String json) {
                ApartListModel listModel = GsonHelper.parseModel(json, ApartListModel.class);
                LogUtil.e(TAG, "banner的url res:" + json);
                // bannerPics and bannerTypes are cleared and refilled only for a parsed response;
                // if parsing fails, the pages below are rebuilt from the previous pictures.
                if (listModel != null) {
                    bannerPics.clear();
                    bannerTypes.clear();
                    for (int i = 0; i < listModel.getValue().size(); i++) {
                        String pic = listModel.getValue().get(i).getPic();
                        bannerPics.add(pic);
                        ApartTypeModel itemType = listModel.getValue().get(i);
                        bannerTypes.add(itemType);
                    }
                }
                // The pages are rebuilt on every response, including refreshes, and the pager gets
                // a new adapter and page listener each time.
                layoutInflater = LayoutInflater.from(getActivity());
                bannerViews = new ArrayList<View>();
                for (int j = 0; j < bannerPics.size(); j++) {
                    View bannerView = layoutInflater.inflate(R.layout.layout_banner_detail, null);
                    final int position = j;
                    bannerView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            if (listModel != null && listModel.getValue() != null && listModel.getValue().size() > position) {
                                String type = listModel.getValue().get(position).getType();
                                // Banner taps do something only for city "1": type "apartment"
                                // opens the apartment list, and type "lottery" opens the in-app
                                // browser with type 2 and the lottery URL; for other cities no
                                // activity is started.
                                if ("1".equals(cityId)) {
                                    if ("apartment".equals(type)) {
                                        intent.setClass(getActivity(), ApartmentListActivity.class);
                                    } else if ("lottery".equals(type)) {
                                        intent.setClass(getActivity(), AppBrowserActivity.class);
                                        String url = ApiConstants.getLotteryUrl();
                                        intent.putExtra("type", 2);
                                        intent.putExtra("url", url);
                                    }
                                    // Other banner types leave the intent without a component, and
                                    // in that case nothing is started.
                                    if (intent.getComponent() != null) {
                                        startActivity(intent);
                                    }
                                } else {
                                    if ("url".equalsIgnoreCase(type)) {
                                    }
                                }
                            }
                        }
                    });
                    bannerViews.add(bannerView);
                }
                DetailViewpagerAdapter bannerAdapter = new DetailViewpagerAdapter(bannerViews, bannerPics);
                adPager.setAdapter(bannerAdapter);
                adPager.setOnPageChangeListener(new PageChangeListener());
                // A TimerTask can be scheduled only once, so the flag keeps later banner loads
                // from scheduling bannerTask again; the rotation starts after 3 s and then repeats
                // every 7 s.
                if (!bannerScheduled) {
                    bannerScheduled = true;
                    bannerTimer.schedule(bannerTask, 3000, 7000);
                }
            }


            @Override
            public void onError(Throwable th, boolean arg1) {
                LogUtil.e(TAG, "onFailure statusCode:" + th.toString());
            }
        });
    }

    /**
     * Builds the gender drop-down from genderItems; choosing an entry stores its label, converts
     * it to a code, resets to page 1 and reloads the list.
     */
    private void initGenderPopup() {
        initGenderItems();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_hezu_list_sort_rank, null);
        genderList = (ListView) contentView.findViewById(R.id.sort_lv_rank);
        genderPopup = new PopupWindow(contentView);
        genderPopup.setFocusable(true);
        genderList.setAdapter(new SimpleAdapter(getActivity(), genderItems, R.layout.layout_list_sort_content,
                new String[] { "key" }, new int[] { R.id.tv_pop_text }));
        genderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                genderPopup.dismiss();
                String key = genderItems.get(position).get("key");
                genderCode = key;
                convertGenderToCode();
                page = 1;
                loadHezuList();
            }

        });
        // Measures the list before the popup is sized to full width and wrapped height; the
        // transparent background drawable together with outside-touchable lets taps outside
        // dismiss it.
        genderList.measure(0, 0);
        genderPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        genderPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        genderPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        genderPopup.setOutsideTouchable(true);
        genderPopup.update();
    }

    /**
     * Maps the label in genderCode to the code the server expects: "不限" becomes "3", "男生" "1",
     * "女生" "2"; any other label is left unchanged. The labels must match initGenderItems exactly.
     */
    private void convertGenderToCode() {
        switch (genderCode) {
        case "不限":
            genderCode = "3";
            break;
        case "男生":
            genderCode = "1";
            break;
        case "女生":
            genderCode = "2";
            break;
        default:
            break;
        }
    }

    /**
     * Builds the roommate-type drop-down; choosing an entry sets roommateTypeId through
     * selectRoommateFilter, resets to page 1 and reloads.
     */
    private void initRoommatePopup() {
        initRoommateItems();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_hezu_list_sort_rank, null);
        roommateList = (ListView) contentView.findViewById(R.id.sort_lv_rank);
        roommatePopup = new PopupWindow(contentView);
        roommatePopup.setFocusable(true);
        roommateList.setAdapter(new SimpleAdapter(getActivity(), roommateItems, R.layout.layout_list_sort_content,
                new String[] { "key" }, new int[] { R.id.tv_pop_text }));
        roommateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                roommatePopup.dismiss();
                selectRoommateFilter(position);
                page = 1;
                loadHezuList();
            }

        });
        roommateList.measure(0, 0);
        roommatePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        roommatePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        roommatePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        roommatePopup.setOutsideTouchable(true);
        roommatePopup.update();
    }

    /**
     * Builds the rent drop-down; choosing an entry sets minRent and maxRent through
     * selectPriceFilter, resets to page 1 and reloads.
     */
    private void initPricePopup() {
        initPriceItems();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_hezu_list_sort_rank, null);
        priceList = (ListView) contentView.findViewById(R.id.sort_lv_rank);
        pricePopup = new PopupWindow(contentView);
        pricePopup.setFocusable(true);
        priceList.setAdapter(new SimpleAdapter(getActivity(), priceItems, R.layout.layout_list_sort_content, new String[] { "key" },
                new int[] { R.id.tv_pop_text }));
        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pricePopup.dismiss();
                selectPriceFilter(position);
                page = 1;
                loadHezuList();
            }

        });
        priceList.measure(0, 0);
        pricePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pricePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pricePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pricePopup.setOutsideTouchable(true);
        pricePopup.update();
    }

    /**
     * Turns the tapped rent label into bounds: "2000-3000元" gives min "2000" and max "3000",
     * "4000元以上" gives min "4000" and an empty max, and "不限" empties both. The cases must match the
     * labels in initPriceItems.
     */
    private void selectPriceFilter(int position) {
        switch (priceItems.get(position).get("key")) {
        case "不限":
            minRent = "";
            maxRent = "";
            break;
        case "1000元以下":
            minRent = "0";
            maxRent = "1000";
            break;
        case "1000-2000元":
            minRent = "1000";
            maxRent = "2000";
            break;
        case "2000-3000元":
            minRent = "2000";
            maxRent = "3000";
            break;
        case "3000-4000元":
            minRent = "3000";
            maxRent = "4000";
            break;
        case "4000元以上":
            minRent = "4000";
            maxRent = "";
            break;
        default:
            break;
        }
    }

    /**
     * Turns the tapped roommate label into typeId "1" or "2", or "" for "不限"; the cases must match
     * initRoommateItems.
     */
    private void selectRoommateFilter(int position) {
        switch (roommateItems.get(position).get("key")) {
        case "不限":
            roommateTypeId = "";
            break;
        case "有房源的室友":
            roommateTypeId = "1";
            break;
        case "无房源的室友":
            roommateTypeId = "2";
            break;
        default:
            break;
        }
    }

    /**
     * Builds the publish popup and keeps references to its three images and tip text, which
     * togglePublishPopup and the Handler show and hide.
     */
    private void initPublishPopup() {
        View menuView	= LayoutInflater.from(getActivity()).inflate(R.layout.layout_my_pop_fabu, null);
        publishPopup = new PopupWindow(menuView);
        publishPopup.setFocusable(true);
        // 设置弹出窗体的高和宽
        publishPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        publishPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        publishPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_out));// 调用代码自定义背景
        publishPopup.setOutsideTouchable(true);
        publishPopup.update();

        popTipImage = (ImageView) menuView.findViewById(R.id.pop_tv);
        popWzImage = (ImageView)menuView.findViewById(R.id.pop_iv_wz);
        popYzImage = (ImageView)menuView.findViewById(R.id.pop_iv_yz);
        publishTipsView = (TextView) menuView.findViewById(R.id.tv_publish_tips);

        //布局的点击、按钮的点击事件
        menuView.findViewById(R.id.popwindow_layout).setOnClickListener(closePopupClickListener);
        popWzImage.setOnClickListener(publishRoommateClickListener);
        popYzImage.setOnClickListener(publishHouseClickListener);
        // The sort buttons and the city, gender, price and roommate popups are also created here,
        // so their click listeners depend on this method having run.
        bindSortButtons();
        initCityPopup();
        initGenderPopup();
        initPricePopup();
        initRoommatePopup();
    }

    /**
     * Asks whether the lottery campaign is over and sets the publish tip: it shows the saved
     * "publish_text" only for a successful response whose value is false, and it is cleared in
     * every other case except a network failure, which is only logged.
     */
    private void loadLotteryStatus() {
        String lotteryStatUrl = ApiConstants.LOTTERY_STATUS_URL;
        RequestParams params = HttpRequestHelper.createRequestParams(lotteryStatUrl);
        HttpUtil.request(params, new RequestCallback<String>() {

            @Override
            public void onSuccess(String json) {
                LotteryStatusModel model = GsonHelper.parseModel(json, LotteryStatusModel.class);

                LogUtil.e(TAG, "抽奖活动是否结束2:" + model);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        boolean value = model.isValue();
                        // A true value means the campaign has ended, so the tip text is removed.
                        if (value) {//已结束
                            LogUtil.e(TAG, "抽奖活动无效:" + value);
                            publishTipsView.setText(null);
                        } else {
                            LogUtil.e(TAG, "抽奖活动有效:" + value);
                            String publishText = UserPrefs.getString("publish_text", "");
                            publishTipsView.setText(publishText);
                        }
                    } else {
                        String lotteryErr = ErrorMessages.getMessage(model.getErrorCode());
                        LogUtil.e(TAG, "抽奖是否结束返回结果出错：" + lotteryErr);
                        publishTipsView.setText(null);
                    }
                } else {
                    publishTipsView.setText(null);
                }
            }

            @Override
            public void onError(Throwable th, boolean arg1) {
                LogUtil.w(TAG, "showLotteryDialog", th);
            }
        });
    }

    /**
     * Toggles the area filter below the toolbar; does nothing until initFilterPopup has read
     * filterJson.
     */
    private RelativeLayout.OnClickListener areaClickListener = new RelativeLayout.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (HezuFragment2.this.filterJson != null) {
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    filterPopup.showAsDropDown(toolbar, 0, 0);
                }
            }
        }

    };

    /**
     * Gender, rent and more buttons each toggle their own popup, all anchored below
     * areaSortLayout.
     */
    private RelativeLayout.OnClickListener genderClickListener = new RelativeLayout.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (genderPopup.isShowing()) {
                genderPopup.dismiss();
            } else {
                genderPopup.showAsDropDown(areaSortLayout, 0, 0);
            }
        }

    };

    private RelativeLayout.OnClickListener rentClickListener = new RelativeLayout.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (pricePopup.isShowing()) {
                pricePopup.dismiss();
            } else {
                pricePopup.showAsDropDown(areaSortLayout, 0, 0);
            }
        }

    };

    private RelativeLayout.OnClickListener moreClickListener = new RelativeLayout.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (roommatePopup.isShowing()) {
                roommatePopup.dismiss();
            } else {

                roommatePopup.showAsDropDown(areaSortLayout, 0, 0);
            }
        }

    };

    /**
     * With a saved token, logs an analytics event and opens the roommate publish flow; without
     * one, registers the activity as temporary and opens login with "login_page" 6. The popup
     * closes 500 ms later in both cases.
     */
    private View.OnClickListener publishRoommateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(UserPrefs.getToken())) {
                MobclickAgent.onEvent(getActivity(), "public004");
                IntentUtils.startActivity(getActivity(), PublishRoommate1Activity.class);
            } else {
                HezubaApplication.getInstance().addTempActivity(getActivity());
                openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
            }
            dismissPublishPopupDelayed();
        }
    };

    private View.OnClickListener publishHouseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(UserPrefs.getToken())) {
                MobclickAgent.onEvent(getActivity(), "public004");
                IntentUtils.startActivity(getActivity(), PublishHouse1Activity.class);
            } else {
                HezubaApplication.getInstance().addTempActivity(getActivity());
                openActivityWithIntExtra(LoginActivity.class, "login_page", 6);
            }
            dismissPublishPopupDelayed();
        }
    };

    private View.OnClickListener closePopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPublishPopup();
        }
    };

    /**
     * Runs on the main thread. Message 1 comes from bannerTask; 100, 200 and 300 come from
     * animateBounce, whose message code equals the animation delay.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adPager.setCurrentItem(bannerPosition);
                    break;
                // Each code shows the views whose bounce used that delay; see animateBounce for
                // the timing.
                case 100:
                    popYzImage.setVisibility(View.VISIBLE);
                    break;
                case 200:
                    //以下是动画的
                    popWzImage.setVisibility(View.VISIBLE);
                    publishTipsView.setVisibility(View.VISIBLE);
                    break;
                case 300:
                    popTipImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Builds the full-screen city picker with four city images whose taps go to this fragment's
     * onClick.
     */
    private void initCityPopup() {
        View filterPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_hezu_city_rank, null);
        beijingImage = (ImageView) filterPopupView.findViewById(R.id.iv_bj);
        shenzhenImage = (ImageView) filterPopupView.findViewById(R.id.iv_sz);
        shanghaiImage = (ImageView) filterPopupView.findViewById(R.id.iv_sh);
        guangzhouImage = (ImageView) filterPopupView.findViewById(R.id.iv_gz);

        cityPopup = new PopupWindow(filterPopupView);

        beijingImage.setOnClickListener(this);
        shenzhenImage.setOnClickListener(this);
        shanghaiImage.setOnClickListener(this);
        guangzhouImage.setOnClickListener(this);

        // At this point filterModel is normally still null, since it is filled only in
        // initFilterPopup after the filter JSON arrives, so this call usually does nothing.
        resetFilterSelection();
        cityPopup.setFocusable(true);
        // 设置弹出窗体的高和宽
        cityPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        cityPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        cityPopup.setBackgroundDrawable(new ColorDrawable(0));// 调用代码自定义背景
        cityPopup.setOutsideTouchable(true);
        cityPopup.update();
    }

    /**
     * 重置默认参数
     */
    private void resetFilterSelection() {
        // Returns at once until the filter data has been parsed. Otherwise it points the filter
        // lists at the chosen city, switches back to the region tab with the first region and its
        // first mark as defaults, and needs that city to have at least one region with at least
        // one mark.
        if (filterModel == null) return;
        filterCityIndex = cityIndex;
        firstListIndex = 0;
        filterTabIndex = 0;
        searchType = "sphere";
        regionId = filterModel.value.get(filterCityIndex).region.get(0).id;
        markId = filterModel.value.get(filterCityIndex).region.get(0).mark.get(0).id;
        firstList.setAdapter(new FilterAdapter(filterModel.value.get(filterCityIndex).region, "region"));
        secondList.setAdapter(new FilterAdapter(filterModel.value.get(filterCityIndex).region.get(firstListIndex).mark, "mark"));
    }

    /**
     * Builds the area filter popup from the JSON saved by loadFilterJson: a region/subway tab pair
     * above two linked lists, where the first list picks a region or line and the second a mark or
     * station, which triggers a reload.
     */
    private void initFilterPopup() {
        if (getActivity() == null) return;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_filter_pop_content, null);
        lifeCircleTab = (TextView) contentView.findViewById(R.id.main_shenghuoquan);
        lifeCircleTab.setHeight(120);
        subwayTab = (TextView) contentView.findViewById(R.id.main_subway);
        subwayTab.setHeight(120);
        firstList = (ListView) contentView.findViewById(R.id.main_firlist);
        secondList = (ListView) contentView.findViewById(R.id.main_seclist);
        // 数据初始化
        filterJson = UserPrefs.getString("addJson", "");
        gson = new Gson();
        // Parsed from UserPrefs rather than from the response directly, so the popup reflects
        // whatever loadFilterJson stored last.
        filterModel = gson.fromJson(filterJson, AllFilterModel.class);
        // Lists and listeners are set only for a non-empty city list; otherwise the popup is still
        // created below but stays empty.
        if (filterModel != null && filterModel.value != null && filterModel.value.size() > 0) {
            filterNames = new String[filterModel.value.size()];
            for (int i = 0; i < filterModel.value.size(); i++) {
                filterNames[i] = filterModel.value.get(i).name;
            }
            // Defaults to the first region and its first mark of the city at filterCityIndex (0 on
            // first build), so the first list request after this already uses an area.
            regionId = filterModel.value.get(filterCityIndex).region.get(0).id;
            markId = filterModel.value.get(filterCityIndex).region.get(0).mark.get(0).id;
            firstList.setAdapter(new FilterAdapter(filterModel.value.get(filterCityIndex).region, "region"));
            secondList.setAdapter(new FilterAdapter(filterModel.value.get(filterCityIndex).region.get(firstListIndex).mark, "mark"));
            searchType = "sphere";

            lifeCircleTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-tapping the active tab does nothing; switching resets firstListIndex,
                    // reloads both lists and restores the first region and mark as the selection.
                    if (filterTabIndex != 0) {
                        filterTabIndex = 0;
                        firstListIndex = 0;
                        lifeCircleTab.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                        subwayTab.setTextColor(getResources().getColor(R.color.color_black));
                        firstList.setAdapter(
                                new FilterAdapter(filterModel.value.get(filterCityIndex).region, "region"));
                        secondList.setAdapter(new FilterAdapter(
                                filterModel.value.get(filterCityIndex).region.get(firstListIndex).mark, "mark"));

                        searchType = "sphere";
                        regionId = filterModel.value.get(filterCityIndex).region.get(0).id;
                        markId = filterModel.value.get(filterCityIndex).region.get(0).mark.get(0).id;

                    }
                }
            });

            subwayTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (filterTabIndex != 1) {
                        filterTabIndex = 1;
                        firstListIndex = 0;
                        lifeCircleTab.setTextColor(getResources().getColor(R.color.color_black));
                        subwayTab.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                        firstList.setAdapter(new FilterAdapter(filterModel.value.get(filterCityIndex).subway, "subway"));
                        secondList.setAdapter(new FilterAdapter(filterModel.value.get(filterCityIndex).subway.get(firstListIndex).subwayStation, "swstation"));

                        // Switching to subway selects the first line and its first station so both
                        // subway parameters are non-null in the next request.
                        searchType = "subway";
                        subwayId = filterModel.value.get(filterCityIndex).subway.get(0).id;
                        subwayStationId = filterModel.value.get(filterCityIndex).subway.get(0).subwayStation.get(0).id;

                    }
                }
            });

            // Highlights the tapped row, refills the second list from the tapped region or line,
            // and stores its id taken from the row's tag; the list is not reloaded until a
            // second-list item is picked.
            firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (filterTabIndex == 0) {
                        // getChildAt covers only rows currently on screen, so the loop stops at
                        // the first null child and off-screen rows keep their colour.
                        for (int i = 0; i < parent.getCount(); i++) {
                            TextView tView = (TextView) parent.getChildAt(i);
                            if (tView != null) {
                                tView.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                            } else {
                                break;
                            }
                        }
                        TextView tv = (TextView) view;
                        tv.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                        firstListIndex = position;
                        secondList.setAdapter(new FilterAdapter(
                                filterModel.value.get(filterCityIndex).region.get(firstListIndex).mark, "mark"));
                        regionId = tv.getTag().toString();
                    }
                    if (filterTabIndex == 1) {
                        for (int i = 0; i < parent.getCount(); i++) {
                            TextView tView = (TextView) parent.getChildAt(i);
                            if (tView != null) {
                                tView.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                            } else {
                                break;
                            }
                        }
                        TextView tv = (TextView) view;
                        tv.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                        firstListIndex = position;
                        secondList.setAdapter(new FilterAdapter(
                                filterModel.value.get(filterCityIndex).subway.get(firstListIndex).subwayStation, "swstation"));
                        subwayId = tv.getTag().toString();
                    }
                }
            });

            secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (int i = 0; i < parent.getCount(); i++) {
                        TextView tView = (TextView) parent.getChildAt(i);
                        if (tView != null) {
                            tView.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                        } else {
                            break;
                        }
                    }

                    TextView tView = (TextView) view;
                    tView.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                    // The tag is written to both markId and subwayStationId; searchType decides
                    // which one loadHezuList sends. Picking here closes the popup and reloads from
                    // page 1.
                    markId = tView.getTag().toString();

                    //以下是地铁切换时的
                    subwayStationId = tView.getTag().toString();
                    filterPopup.dismiss();
                    page = 1;
                    loadHezuList();
                }
            });
        }

        // Created even when no filter data was parsed, so areaClickListener can always show it
        // once filterJson is set.
        filterPopup = new PopupWindow(contentView);

        filterPopup.setFocusable(true);
        filterPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        filterPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        filterPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        filterPopup.setOutsideTouchable(true);
        filterPopup.update();
    }


    /**
     * The labels here are the keys used by selectPriceFilter's switch; changing one without the
     * other makes that choice fall into the default case and leave the rent bounds unchanged.
     */
    private void initPriceItems() {
        priceItems = new ArrayList<Map<String, String>>();
        Map<String, String> item0 = new HashMap<String, String>();
        item0.put("key", "不限");
        priceItems.add(item0);

        Map<String, String> item1 = new HashMap<String, String>();
        item1.put("key", "1000元以下");
        priceItems.add(item1);

        Map<String, String> item2 = new HashMap<String, String>();
        item2.put("key", "1000-2000元");
        priceItems.add(item2);

        Map<String, String> item3 = new HashMap<String, String>();
        item3.put("key", "2000-3000元");
        priceItems.add(item3);

        Map<String, String> item4 = new HashMap<String, String>();
        item4.put("key", "3000-4000元");
        priceItems.add(item4);

        Map<String, String> item5 = new HashMap<String, String>();
        item5.put("key", "4000元以上");
        priceItems.add(item5);
    }

    private void initGenderItems() {
        genderItems = new ArrayList<Map<String, String>>();
        Map<String, String> item0 = new HashMap<String, String>();
        item0.put("key", "不限");
        genderItems.add(item0);

        Map<String, String> item1 = new HashMap<String, String>();
        item1.put("key", "男生");
        genderItems.add(item1);

        Map<String, String> item2 = new HashMap<String, String>();
        item2.put("key", "女生");
        genderItems.add(item2);
    }

    private void initRoommateItems() {
        roommateItems = new ArrayList<Map<String, String>>();
        Map<String, String> item0 = new HashMap<String, String>();
        item0.put("key", "不限");
        roommateItems.add(item0);

        Map<String, String> item1 = new HashMap<String, String>();
        item1.put("key", "有房源的室友");
        roommateItems.add(item1);

        Map<String, String> item2 = new HashMap<String, String>();
        item2.put("key", "无房源的室友");
        roommateItems.add(item2);
    }

    /**
     * Closes the publish popup if it is open. Otherwise it hides the four views, starts their
     * bounce animations with delays of 300, 100, 200 and 100 ms, and shows the popup; the Handler
     * later makes them visible again.
     */
    public void togglePublishPopup() {
        if (publishPopup != null && publishPopup.isShowing()) {
            publishPopup.dismiss();
        } else {
            popTipImage.setVisibility(View.INVISIBLE);
            popYzImage.setVisibility(View.INVISIBLE);
            popWzImage.setVisibility(View.INVISIBLE);
            publishTipsView.setVisibility(View.INVISIBLE);
            //视图消失
            animateBounce(popTipImage, 300);
            animateBounce(popYzImage, 100);
            animateBounce(popWzImage, 200);
            animateBounce(publishTipsView, 100);
            publishPopup.showAsDropDown(toolbar, 0, 0);
        }
    }

    /**
     * Gives the started activity 500 ms before the publish popup is closed.
     */
    private void dismissPublishPopupDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (publishPopup != null && publishPopup.isShowing()) {
                    publishPopup.dismiss();
                }
            }
        }, 500);
    }

    private void dismissPublishPopup() {
        if (publishPopup != null && publishPopup.isShowing()) {
            publishPopup.dismiss();
        }
    }
    /**
     * Plays a 1.1 s bounce-in from the right after the given delay and, when the animation starts,
     * asks the Handler to show the view group tied to that delay.
     */
    private void animateBounce(View view, final long delay) {
        AnimationPlayer.with(Techniques.BounCeInRight)
                .setDuration(1100L)
                .setStartDelay(delay)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                        // The delay doubles as the message code: popTipImage, with delay 300,
                        // sends message 300 600 ms after start. publishTipsView uses delay 100,
                        // but it is made visible by message 200 from popWzImage's animation.
                        handler.sendEmptyMessageDelayed((int)delay, delay+300);
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }
                }).playOn(view);
    }

    /**
     * Looks up the four sort buttons inside sortLayout and attaches their popup toggles;
     * areaSortLayout also anchors the gender, rent and roommate popups.
     */
    private void bindSortButtons() {
        areaSortLayout = (RelativeLayout) sortLayout.findViewById(R.id.area_sort_layout);
        genderSortLayout = (RelativeLayout) sortLayout.findViewById(R.id.gender_sort_layout);
        rentMoneySortLayout = (RelativeLayout) sortLayout.findViewById(R.id.rent_money_sort_layout);
        moreLayout = (RelativeLayout) sortLayout.findViewById(R.id.more_layout);

        areaSortLayout.setOnClickListener(areaClickListener);
        genderSortLayout.setOnClickListener(genderClickListener);
        rentMoneySortLayout.setOnClickListener(rentClickListener);
        moreLayout.setOnClickListener(moreClickListener);
    }


    /**
     * Disables pull-to-refresh while the banner is being dragged (state 1) and enables it again
     * when idle (state 0), so a horizontal swipe does not start a refresh; state 2 leaves it
     * unchanged.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public PageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // arg0 ==1的时候表示正在滑动，arg0==0的时候表示什么都没做
            if (arg0 == 1) {
                swipeLayout.setEnabled(false);
            } else if (arg0 == 0) {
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
     * Downloads the area and subway filter data. On success the raw JSON is saved under "addJson"
     * and the filter popup is built 1 s later; on failure a toast is shown and the area button
     * stops taking taps.
     */
    private void loadFilterJson() {
        String url = ApiConstants.FILTER_URL;
        RequestParams params = HttpRequestHelper.createRequestParams(url);
        HttpUtil.request(params, new RequestCallback<String>() {
            
            @Override
            public void onSuccess(String json) {
                BaseJsonModel baseModel = GsonHelper.parseModel(json, BaseJsonModel.class);
                if (baseModel == null) return;
                if (baseModel.getErrorCode() == 0) {
                    // Saved before the delayed build because initFilterPopup reads the JSON back
                    // from UserPrefs, not from this response.
                    UserPrefs.saveString("addJson", json);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 筛选区域的数据初始化
                            initFilterPopup();
                        }
                    }, 1000);
                } else if (baseModel.getErrorCode() == 4) {
                    HezubaApplication.getInstance().logout();
                    ToastUtil.show(getString(R.string.error_login_status_fail));
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                ToastUtil.show(R.string.error_search_fail_no_net);
                areaSortLayout.setClickable(false);
            }
        });

    }

    /**
     * Downloads the city list and saves four city ids under the keys that onClick reads when a
     * city is tapped.
     */
    private void loadCityIds() {
        String urlFull = ApiConstants.CITY_LIST_URL;
        RequestParams paramsFull = HttpRequestHelper.createRequestParams(urlFull);
        HttpUtil.request(paramsFull, new RequestCallback<String>() {

            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();

                CityAllModel model = gson.fromJson(json, CityAllModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        cityList = model.getValue();
                        // Fixed positions are read: 0 for Beijing, 1 for Shanghai, 2 for Guangzhou
                        // and 3 for Shenzhen, so the list must hold at least four entries in that
                        // order.
                        String beijingId = cityList.get(0).getId();
                        String shenzhenId = cityList.get(3).getId();
                        String shanghaiId = cityList.get(1).getId();
                        String guangzhouId = cityList.get(2).getId();
                        UserPrefs.saveString("beijing",beijingId);
                        UserPrefs.saveString("shenzhen",shenzhenId);
                        UserPrefs.saveString("shanghai",shanghaiId);
                        UserPrefs.saveString("guangzhou",guangzhouId);
                    } else if (model.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtil.show(getString(R.string.error_login_status_fail));
                    } else {
                        ToastUtil.show(R.string.global_not_server_error);
                    }
                } else {
                    ToastUtil.showTip(R.string.tips_cant_conn_net);
                }

            }

            @Override
            public void onError(Throwable th, boolean arg1) {
                LogUtil.e(TAG, "onFailure statusCode:" + th.toString());
            }
        });
    }

    /**
     * City list from the last successful loadCityIds response.
     */
    List<CommonModel> cityList = new ArrayList<CommonModel>();

    @Event(R.id.rv_published)
    private void rvPublishedClick(View target) {
        // 发布弹框
        togglePublishPopup();
    }

    @Event(R.id.rv_citys)
    private void rvCitysClick(View target) {
        // 城市弹框
        if (cityPopup.isShowing()) {
            cityPopup.dismiss();
        } else {
            cityPopup.showAsDropDown(toolbar, 0, 0);
        }
    }

    /**
     * Toggles the sort bar and keeps sortExpanded in step with its visibility.
     */
    @Event(R.id.rv_sort)
    private void rvSortClick(View target) {
        if(sortExpanded) {
            sortLayout.setVisibility(View.GONE);
            sortExpanded = false;
        } else {
            sortLayout.setVisibility(View.VISIBLE);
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


    /**
     * Handles taps on the four city images: sets cityIndex, resets the area filter for that city,
     * updates the title, takes the city id saved by loadCityIds, closes the picker and reloads
     * from page 1.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bj:
                // 北京
                cityIndex = 0;
                resetFilterSelection();
                citysText.setText(getString(R.string.title_beijing));
                // If loadCityIds never saved this city, the default "" becomes cityId;
                // loadHezuList replaces only null with "1", so the empty id is sent.
                cityId = UserPrefs.getString("beijing","");
                cityPopup.dismiss();
                page = 1;
                loadHezuList();
                break;
            case R.id.iv_sh:
                // 上海
                cityIndex = 2;
                resetFilterSelection();
                citysText.setText(getString(R.string.title_shanghai));
                cityId = UserPrefs.getString("shanghai","");
                page = 1;
                loadHezuList();
                cityPopup.dismiss();
                break;
            case R.id.iv_gz:
                // 广州
                cityIndex = 3;
                resetFilterSelection();
                citysText.setText(getString(R.string.title_guangzhou));
                cityId = UserPrefs.getString("guangzhou","");
                page = 1;
                loadHezuList();
                cityPopup.dismiss();
                break;
            case R.id.iv_sz:
                // 深圳
                cityIndex = 1;
                resetFilterSelection();
                citysText.setText(getString(R.string.title_shenzhen));
                cityId = UserPrefs.getString("shenzhen","");
                page = 1;
                loadHezuList();
                cityPopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Registering here and unregistering in onPause keeps the push receiver active only while the
     * fragment is resumed; the two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("firstpage001");
        registerJpushReceiver();
    }



    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("firstpage001");
        getActivity().unregisterReceiver(jpushReceiver);
    }

    /**
     * Listens for message received, notification opened and notification received actions, limited
     * to the app's category.
     */
    private void registerJpushReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // 类别
        filter.addCategory("com.lansatro.hezuba");
        getActivity().registerReceiver(jpushReceiver, filter);
    }

    /**
     * 接收推送消息
     */
    private BroadcastReceiver jpushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {

            }
        }
    };

    /**
     * 获取根布局
     */
    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * Stops the banner rotation and removes every pending Handler message and delayed runnable
     * (refresh, banner load, filter popup build, popup dismissal) so none of them runs after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        if (bannerTask != null) {
            bannerTask.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
