/*
 * Shows a paged list of rental listings fetched from the search API, ten per page.
 * Pull-to-refresh, scrolling to the bottom, and picks in the price and region/mark popups all feed
 * one loader, loadApartments. The loader reads pageNumber, minMoney, maxMoney, regionId and markId
 * from fields. Every filter change resets pageNumber to 1, so the new results replace the list.
 * Page-1 requests advance loadGeneration, and the loader drops any response to a request that was
 * started before the newest page-1 request. Tapping an item opens its detail screen through
 * IntentUtils.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.ApartmentAdapter;
import com.lansatro.hezuba.adapter.FilterAdapter;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.ApartmentListModel;
import com.lansatro.hezuba.model.ApartmentModel;
import com.lansatro.hezuba.model.filter.AllFilterModel;
import com.lansatro.hezuba.model.filter.MarkModel;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Todo 房源Activity
 */
@ContentView(R.layout.activity_apart_list)
public class ApartmentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,OnItemClickListener{
    private static final String TAG = ApartmentListActivity.class.getSimpleName();

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.tv_error_tips)
    private TextView errorTipsText;

    /**
     * After each successful load the adapter gets the whole apartments list, not just the new
     * page.
     */
    private ApartmentAdapter apartmentAdapter;

    /**
     * The accumulated listings. A page-1 response replaces the list and later pages append to it.
     * It stays null until the first page-1 success, and its positions are the adapter positions
     * that onItemClick uses.
     */
    private List<ApartmentModel> apartments;

    private List<ApartmentModel> pageItems = new ArrayList<>();

    /**
     * The page the next request asks for. Load-more increments it first, filters and refresh reset
     * it to 1, and a failed load-more steps it back.
     */
    private int pageNumber = 1;

    /**
     * Advanced by every page-1 request so responses to requests made before it are ignored.
     */
    private int loadGeneration = 0;

    @ViewInject(R.id.area_sort_layout)
    private RelativeLayout areaSortLayout;

    @ViewInject(R.id.more_layout)
    private RelativeLayout moreLayout;

    private PopupWindow sortPopup;
    private List<Map<String, String>> sortItems;
    /**
     * Both stay null until a price is picked, and no price parameters are sent while they are
     * null. After a pick, either one may be an empty string meaning no bound.
     */
    private String minMoney;
    private String maxMoney;

    private PopupWindow areaPopup;
    private ListView firstListView;
    private ListView secondListView;
    private TextView cityText;
    private TextView subwayText;
    /**
     * Nothing reassigns this field, so it stays 0 and only the first top-level entry of the filter
     * data is ever used. selectedSecondIndex is the region that was last clicked.
     */
    private int selectedFirstIndex = 0;
    private int selectedSecondIndex = 0;
    private String[] areaNames;
    private Gson gson;
    private String filterJson;
    private AllFilterModel filterModel;
    /**
     * @field  current filter state
     */
    private int filterState = 0;
    /**
     * Both are set to the first region and that region's first mark once the filter data is
     * parsed. Each is sent with every request while it is non-null.
     */
    private String regionId;
    private String markId;

    private ListView sortListView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);

        // The list's own size does not depend on the adapter's content, so the RecyclerView can
        // skip some layout passes.
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolledDown=false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 0: scroll state idle
                if (newState == 0 && (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1)) {
                    // When scrolled to bottom
                    if (scrolledDown) {
                        //loading more apartment information
                        pageNumber ++;
                        // Every such settle at the bottom asks for the next page. Whether that
                        // page is appended or replaces the list is decided by the page captured in
                        // loadApartments.
                        loadApartments();
                    }
                }
            }

            /**
             * Listen list scroll state
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved down. Any upward or zero step clears the
                // flag, so an upward fling that ends at the bottom does not page.
                if (dy > 0){
                    scrolledDown =true;
                } else {
                    scrolledDown = false;
                }
            }
        });

        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        apartmentAdapter = new ApartmentAdapter();
        recyclerView.setAdapter(apartmentAdapter);
        apartmentAdapter.setOnItemClickListener(this);
        //get room information from server
        loadApartments();

        //init sort item popWindow, include price sort
        initSortPopup();
        //init area filter
        initAreaFilter();
    }

    private void initAreaFilter() {
        // Builds the region/mark popup from filter JSON kept in prefs under "addJson". Missing
        // data reads as "".
        final View areaPopView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_filter_pop_content, null);
        cityText = (TextView) areaPopView.findViewById(R.id.main_shenghuoquan);
        cityText.setHeight(120);
        cityText.setText("北京");
        subwayText = (TextView) areaPopView.findViewById(R.id.main_subway);
        subwayText.setVisibility(View.GONE);
        firstListView = (ListView) areaPopView.findViewById(R.id.main_firlist);
        secondListView = (ListView) areaPopView.findViewById(R.id.main_seclist);
        filterJson = UserPrefs.getString("addJson", "");
            if (filterJson != null) {
                gson = new Gson();
                filterModel = gson.fromJson(filterJson, AllFilterModel.class);
                // When parsing gives null or an empty value list, the adapters, default ids and
                // click listeners are all skipped. The popup below is still built, but its lists
                // stay empty.
                if (filterModel != null && filterModel.value.size() > 0) {
                    areaNames = new String[filterModel.value.size()];
                    for (int i = 0; i < filterModel.value.size(); i++) {
                        areaNames[i] = filterModel.value.get(i).name;
                    }
                    // Requires the first entry to have at least one region, and that region to
                    // have at least one mark. These defaults are what the first request sends.
                    regionId = filterModel.value.get(selectedFirstIndex).region.get(0).id;
                    markId = ((MarkModel) filterModel.value.get(selectedFirstIndex).region.get(0).mark.get(0)).id;
                    firstListView.setAdapter(new FilterAdapter(filterModel.value.get(selectedFirstIndex).region, "region"));
                    secondListView.setAdapter(new FilterAdapter(filterModel.value.get(selectedFirstIndex).region.get(selectedSecondIndex).mark, "mark"));

                    firstListView.setAdapter(new FilterAdapter(filterModel.value.get(selectedFirstIndex).region, "region"));
                    secondListView.setAdapter(new FilterAdapter(filterModel.value.get(selectedFirstIndex).region.get(selectedSecondIndex).mark, "mark"));
                    regionId = filterModel.value.get(selectedFirstIndex).region.get(0).id;
                    markId = ((MarkModel) filterModel.value.get(selectedFirstIndex).region.get(0).mark.get(0)).id;

                    firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Nothing reassigns filterState, so case 0 is the only path that runs.
                            switch (filterState) {
                                case 0:
                                    // getChildAt counts only the rows on screen, so the loop stops
                                    // at the first null instead of running to getCount.
                                    for (int i = 0; i < parent.getCount(); i++) {
                                        TextView tv = (TextView) parent.getChildAt(i);
                                        if (tv == null) {
                                            break;
                                        }
                                        tv.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                                    }
                                    TextView clickTextView = (TextView) view;
                                    clickTextView.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                                    // The clicked region becomes selectedSecondIndex and fills the
                                    // second list with its marks. regionId comes from the row's
                                    // tag. markId keeps its old value and nothing is loaded until
                                    // a mark is picked.
                                    selectedSecondIndex = position;
                                    secondListView.setAdapter(new FilterAdapter(filterModel.value.get(selectedFirstIndex).region.get(selectedSecondIndex).mark, "mark"));
                                    regionId = clickTextView.getTag().toString();
                                    break;
                            }
                        }
                    });
                    secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            for (int i = 0; i < parent.getCount(); i++) {
                                TextView tv = (TextView) parent.getChildAt(i);
                                if (tv == null) {
                                    break;
                                }
                                tv.setTextColor(getResources().getColor(R.color.color_text_shadow_color));
                            }
                            TextView clickTextView = (TextView) view;
                            clickTextView.setTextColor(getResources().getColor(R.color.color_filter_item_tv_normal));
                            // Picking a mark closes the popup and restarts from page 1 with the
                            // current regionId and markId.
                            markId = clickTextView.getTag().toString();
                            areaPopup.dismiss();
                            pageNumber = 1;
                            loadApartments();
                        }
                    });
                }

            areaPopup = new PopupWindow(areaPopView);
            areaPopup.setFocusable(true);
            areaPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            areaPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Setting a background drawable, together with outside-touchable, lets a tap outside
            // the popup close it.
            areaPopup.setBackgroundDrawable(new ColorDrawable(0));
            areaPopup.setOutsideTouchable(true);
            areaPopup.update();
        }
    }

    private void initSortPopup() {
        // sortItems must exist before the SimpleAdapter below is built from it.
        initSortItems();
        final View sortPopView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_hezu_list_sort_rank, null);
        sortListView = (ListView) sortPopView.findViewById(R.id.sort_lv_rank);
        sortPopup = new PopupWindow(sortPopView);
        sortPopup.setFocusable(true);
        final SimpleAdapter mSimpleAdapter = new SimpleAdapter(ApartmentListActivity.this, sortItems,
                R.layout.layout_list_sort_content,
                new String[] {"key"}, new int[] {R.id.tv_pop_text});
        sortListView.setAdapter(mSimpleAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a price closes the popup, stores the range for that position, and
                // reloads from page 1.
                sortPopup.dismiss();
                setPriceRange(i);
                pageNumber = 1;
                loadApartments();
            }
        });
        sortListView.measure(0,0);

        sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));
        sortPopup.setOutsideTouchable(true);
        sortPopup.update();
    }

    @Event(R.id.more_layout)
    private void onInfoClick(View view){
        if(sortPopup.isShowing()){
            sortPopup.dismiss();
        }else{
            sortPopup.showAsDropDown(moreLayout, 0, 0);
        }
    }

    @Event(R.id.area_sort_layout)
    private void onAreaClick(View view){
       // Both popups drop down from moreLayout. The null check covers an area popup that was never
       // built.
       if (areaPopup != null && areaPopup.isShowing()) {
            areaPopup.dismiss();
        } else {
            areaPopup.showAsDropDown(moreLayout, 0, 0);
        }
    }

    private void loadApartments(){
        // call house list api
        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.APARTMENT_SEARCH_URL);
        requestParams.addBodyParameter("page", ""+pageNumber);
        // The page size is fixed at 10 and the city id at "1".
        requestParams.addBodyParameter("pageSize", "10");
        requestParams.addBodyParameter("cityId", "1");
        //Add the price range once one has been chosen.
        if (minMoney != null && maxMoney != null) {
            requestParams.addBodyParameter("moneyMin", minMoney);
            requestParams.addBodyParameter("moneyMax", maxMoney);
        }
        if (markId != null)
            requestParams.addBodyParameter("markId", markId);
        if (regionId != null)
            requestParams.addBodyParameter("regionId", regionId);
        // Only page-1 requests advance the generation. Example: the first load leaves it at 1, and
        // a scroll asks for page 2 with generation 1. A filter pick then asks for page 1 and
        // raises it to 2, so the late page-2 reply sees 1 != 2 and is dropped.
        if (pageNumber == 1) loadGeneration++;
        // The branch below follows the page this request asked for, because pageNumber can change
        // before the reply arrives.
        final int requestPage = pageNumber;
        final int generation = loadGeneration;

        HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logError(TAG, "res" + result);
                if (generation != loadGeneration) return;
                ApartmentListModel apartmentListModel = GsonHelper.parseModel(result, ApartmentListModel.class);
                // Error code 0 means success. Code 4 logs the user out and shows a login-status
                // toast. Any other code, or a reply that cannot be parsed, shows the error tips
                // view.
                if (apartmentListModel != null && apartmentListModel.getErrorCode() == 0){
                    // The page this request asked for decides the branch: page 1 replaces the list
                    // and any higher page appends to it.
                    if(requestPage == 1){
                        // A page-1 result replaces the whole list. An empty result shows the error
                        // tips and a non-empty one hides them.
                        apartments = apartmentListModel.getValue();
                        if(apartments.size() == 0){
                            errorTipsText.setVisibility(View.VISIBLE);
                        }else{
                            errorTipsText.setVisibility(View.GONE);
                        }
                    }else if(requestPage > 1 && apartments != null){
                        pageItems = apartmentListModel.getValue();
                        apartments.addAll(pageItems);
                    }
                    apartmentAdapter.setApartments(apartments);
                } else if (apartmentListModel != null && apartmentListModel.getErrorCode() == 4) {
                    HezubaApplication.getInstance().logout();
                    ToastUtils.showLongMessage(ApartmentListActivity.this.getString(R.string.error_login_status_fail));
                } else {
                    errorTipsText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logDebug(TAG, "requestData", ex);
                LogUtils.logDebug(TAG, "onError", ex);
                if (generation != loadGeneration) return;
                // The page is stepped back only while pageNumber still equals the failed page. For
                // example, if page 3 fails with pageNumber at 3, it drops to 2 and the next bottom
                // scroll asks for 3 again. Page-1 failures leave it at 1.
                if (requestPage > 1 && requestPage == pageNumber) pageNumber--;
                ToastUtils.showLongMessage("加载失败，请重试");
            }
        });
    }

    /**
     * @method the data of price range
     */
    private void initSortItems() {
        // Six price choices. Each "key" label is both the text shown and the value setPriceRange
        // matches on, so a label must change in both places together.
        sortItems = new ArrayList<Map<String, String>>();
        Map<String, String> tmpMap = new HashMap<String, String>();
        tmpMap.put("key", "不限");
        sortItems.add(tmpMap);
        tmpMap = new HashMap<String, String>();
        tmpMap.put("key", "1000元以下");
        sortItems.add(tmpMap);
        tmpMap = new HashMap<String, String>();
        tmpMap.put("key", "1000-2000元");
        sortItems.add(tmpMap);
        tmpMap = new HashMap<String, String>();
        tmpMap.put("key", "2000-3000元");
        sortItems.add(tmpMap);
        tmpMap = new HashMap<String, String>();
        tmpMap.put("key", "3000-4000元");
        sortItems.add(tmpMap);
        tmpMap = new HashMap<String, String>();
        tmpMap.put("key", "4000元以上");
        sortItems.add(tmpMap);
    }

    /**
     * @method Get the price range selected by user
     * @param filterInt selected range
     */
    private void setPriceRange(int filterInt) {
        String filterValue = sortItems.get(filterInt).get("key");
        // Matches on the label text. For example, position 2 is "1000-2000元", giving min "1000"
        // and max "2000". "4000元以上" ("over 4000") leaves max as "" for no upper bound.
        switch (filterValue) {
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

    @Override
    public void onRefresh() {
        // Swiping is turned off while the refresh runs. After 2000 ms on the handler, the spinner
        // stops, swiping is turned back on, the list is emptied, and page 1 is loaded.
        swipeLayout.setRefreshing(true);
        swipeLayout.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
                if(apartments != null && apartments.size() > 0) apartments.clear();
                pageNumber = 1;
                loadApartments();
            }
        }, 2000);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // position indexes apartments, which is the same list the adapter was last given.
        bundle.putString("id",apartments.get(position).getId());
        intent.putExtras(bundle);
        intent.setClass(ApartmentListActivity.this, ApartmentDetailActivity.class);
        // The detail screen opens through IntentUtils with the item's id and the type "4".
        IntentUtils.openRentDetail(this, apartments.get(position).getId(),"4", false, null);
    }

}
