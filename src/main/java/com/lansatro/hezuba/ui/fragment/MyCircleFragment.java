/*
 * Shows one flat list of circles: the user's joined circles followed by recommended circles for
 * the saved cityId, fetched page by page. Startup, pull-to-refresh and a local REFRESH_ACTION
 * broadcast all clear items and call refreshData. When logged in, refreshData requests joined
 * circles first and chains the recommendation request from its success; otherwise only
 * recommendations load. items mixes marker rows of item types 0, 2 and 1 with circle rows of type
 * 3 and is handed whole to CircleAdapter after each change. Load-more bumps page and appends rows,
 * and joinListener rebuilds items when a circle is joined.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.CircleAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.CircleListModel;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_my_circle_layout)
public class MyCircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener {
    public static final String TAG = MyCircleFragment.class.getSimpleName();

    /**
     * Action that the receiver from registerRefreshReceiver listens for on the local broadcast
     * manager; sending it reloads the list from page 1.
     */
    public static final String REFRESH_ACTION = "MY_CIRCLE_DATA_NOTIFY";
    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.recycler_view)
    private IRecyclerView recyclerView;
    @ViewInject(R.id.tv_error_tips)
    private TextView errorTips;

    protected LoadMoreFooterView footerView;
    private CircleAdapter adapter;
    private List<CircleModel> myCircles;
    private List<CircleModel> recommendCircles;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private RefreshMyCircleDataReceiver refreshReceiver;
    /**
     * page is the next recommendation page to request; headerPage is the page whose results get
     * the type 1 marker row, moved forward when whole pages are skipped.
     */
    private int page = 1;
    public int headerPage = 1;
    /**
     * Rows passed to the adapter, in order when logged in: type 0 marker, joined circles, type 2
     * marker, type 1 marker, recommended circles.
     */
    private List<CircleModel> items = new ArrayList<>();

    /**
     * Must be called before initData, since initViews passes these references into the
     * CircleAdapter constructor and later calls do not reach it.
     */
    public void setPagerAndTabs(ViewPager pager, TabLayout tabLayout) {
        this.viewPager = pager;
        this.tabLayout = tabLayout;
    }

    public OnCircleJoinedListener joinListener = new OnCircleJoinedListener() {
        @Override
        public void onCircleJoined(CircleModel model) {
            // Collects the rows that have an id; the ones still recommended are re-added after the
            // rebuilt joined section.
            List<CircleModel> shown = new ArrayList<>();
            for (CircleModel row : items) {
                if (row.getId() != null) {
                    shown.add(row);
                }
            }
            items.clear();
            CircleModel item0 = new CircleModel();
            item0.setItemType(0);
            items.add(item0);

            // Example: items [0, A, 2, 1, B, C] with C joined gives [0, A, C, 2, 1, B]: C is
            // appended to myCircles, and A and C are then removed from shown.
            model.setItemType(3);
            model.setJoined(true);
            myCircles.add(model);
            items.addAll(myCircles);

            CircleModel item2 = new CircleModel();
            item2.setItemType(2);
            items.add(item2);

            CircleModel item1 = new CircleModel();
            item1.setItemType(1);
            items.add(item1);
            // drop already joined circles and the one just joined from the recommendations
            Iterator<CircleModel> iterator = shown.iterator();
            while (iterator.hasNext()) {
                CircleModel next = iterator.next();
                if (next.isJoined()) {
                    iterator.remove();
                } else {
                    // id1 cannot be null here because shown only holds rows with an id.
                    String id1 = next.getId();
                    String id2 = model.getId();
                    if (id1.equals(id2)) {
                        iterator.remove();
                    }
                }
            }
            if (recommendCircles.size() == 0) {
            }
            items.addAll(shown);
            adapter.setCircles(items);
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Order matters: initViews creates adapter, which the request callbacks started by
        // refreshData write to.
        setupReceiver();
        initViews();
        refreshData();
    }

    private void initViews() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);

        adapter = new CircleAdapter(viewPager, tabLayout,joinListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
    }

    private void refreshData() {
        // Resets the marker page and the row list; callers reset page themselves before calling,
        // and it starts at 1.
        headerPage = 1;
        items.clear();
        if (HezubaApplication.getInstance().isLogin()) {
            loadMyCircles();
        } else {
            loadRecommendCircles();
        }
    }

    private void loadMyCircles() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_MINE_URL);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logWtf(TAG, result);
                CircleListModel model = com.lansatro.hezuba.utils.GsonHelper.parseModel(result, CircleListModel.class);
                // On success the chained recommendation request re-enables pull-to-refresh.
                if (model == null || model.getErrorCode() != 0) {
                    hideRefreshing();
                }
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        // myCircles keeps the response's own list, which joinListener later
                        // appends to.
                        myCircles = model.getValue();
                        showMyCircles(myCircles);
                    } else if (model.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideRefreshing();
                LogUtils.logDebug(TAG, "mycircle onError", ex);
            }
        });
    }

    private void showMyCircles(List<CircleModel> mycircles) {
        CircleModel item0 = new CircleModel();
        item0.setItemType(0);
        items.add(item0);
        // Each joined circle is flagged joined and given row type 3; the rows are pushed to the
        // adapter before recommendations are requested, so joined circles show first.
        for (CircleModel model : mycircles) {
            model.setItemType(3);
            model.setJoined(true);
            items.add(model);
        }

        CircleModel item2 = new CircleModel();
        item2.setItemType(2);
        items.add(item2);
        adapter.setCircles(items);

        // Uses the current page, which is 1 after any refresh.
        loadRecommendCircles();
    }

    private void loadRecommendCircles() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_LIST_NEW_URL);
        params.addBodyParameter("page", page + "");
        // cityId falls back to 1 when no value is stored; both parameters are sent as strings.
        params.addBodyParameter("cityId", UserPrefs.getInt2("cityId", 1) + "");
        LogUtils.logVerbose(TAG, params.toString());
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Both the spinner and the load-more footer are cleared for every response, before
                // parsing.
                hideRefreshing();
                hideLoadMoreFooter();
                LogUtils.logWtf(TAG, result);
                CircleListModel model = com.lansatro.hezuba.utils.GsonHelper.parseModel(result, CircleListModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        // recommendCircles holds only the latest page, so onLoadMore's check
                        // depends on that page being non-empty; an empty page with code 0 changes
                        // nothing.
                        recommendCircles = model.getValue();
                        if (recommendCircles.size() > 0) {
                            showRecommendCircles(recommendCircles);
                        }
                    } else if (model.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    } else if (model.getErrorCode() == 1000) {
                        //到底了
                        if (recommendCircles != null && recommendCircles.size() > 0) {
                            // THE_END is shown only when an earlier page had recommendations; the
                            // tips text shows only when no row at all was built.
                            footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                        if(items.size() == 0){
                            errorTips.setVisibility(View.VISIBLE);
                        }else{
                            errorTips.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideRefreshing();
                hideLoadMoreFooter();
                LogUtils.logDebug(TAG, "recommend onError", ex);
            }
        });
    }

    private void showRecommendCircles(List<CircleModel> recommends) {
        if (recommends.size() > 0) {
            List<CircleModel> temp = new ArrayList<>();
            for (CircleModel model : recommends) {
                // Circles the server already reports as joined are left out of the recommended
                // rows.
                if (!model.isJoined()) {
                    temp.add(model);
                }
            }

            if (temp.size() > 0) {
                // Example: page 1 holds only joined circles, so page and headerPage both become 2
                // and page 2 is fetched; its rows get the type 1 marker, while page 3 rows, with
                // headerPage still 2, do not.
                if (page == headerPage) {
                    CircleModel item1 = new CircleModel();
                    item1.setItemType(1);
                    items.add(item1);
                }
                for (CircleModel model : temp) {
                    model.setItemType(3);
                    items.add(model);
                }
            } else {
                // every circle on this page is already joined, fetch the next page
                headerPage++;
                page++;
                // The next fetch is asynchronous, so the lines below still run and push the rows
                // built so far.
                loadRecommendCircles();
            }
        }
        if(items.size() == 0){
            errorTips.setVisibility(View.VISIBLE);
        }else{
            errorTips.setVisibility(View.GONE);
        }
        adapter.setCircles(items);
    }

    private void setupReceiver() {
        registerRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_ACTION);

        refreshReceiver = new RefreshMyCircleDataReceiver();
        // Registered on the local broadcast manager, so only broadcasts sent within this app
        // process reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onRefresh() {
        showRefreshing();
        hideLoadMoreFooter();
        // Clearing the lists also makes onLoadMore do nothing until a new recommendation page
        // arrives; page is reset so the reload starts from page 1.
        if (myCircles != null && myCircles.size() > 0) {
            myCircles.clear();
        }
        if (recommendCircles != null && recommendCircles.size() > 0) {
            recommendCircles.clear();
        }
        page = 1;
        refreshData();
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // Only runs when the last recommendation page had rows; otherwise the end was reached or
        // nothing is loaded yet.
        if (recommendCircles != null && recommendCircles.size() > 0) {
            showLoadMoreFooter();
            page++;
            loadRecommendCircles();
        }
    }

    private void showRefreshing() {
        // Pull-to-refresh is disabled while a request runs so a second pull cannot start a
        // parallel reload. Every reload calls hideRefreshing when it ends to re-enable it.
        swipeLayout.setRefreshing(true);
        swipeLayout.setEnabled(false);
    }

    private void hideRefreshing() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
    }

    protected void showLoadMoreFooter() {
        // LOADING is shown only when the footer allows loading and the adapter already has rows.
        if (footerView != null && footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        }
    }

    protected void hideLoadMoreFooter() {
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    public class RefreshMyCircleDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (myCircles != null && myCircles.size() > 0) {
                myCircles.clear();
            }
            if (recommendCircles != null && recommendCircles.size() > 0) {
                recommendCircles.clear();
            }
            page = 1;
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching this fragment after it is destroyed.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Implemented by joinListener, which is handed to CircleAdapter; the model passed in is the
     * circle that was joined.
     */
    public interface OnCircleJoinedListener{
        void onCircleJoined(CircleModel model);
    }
}
