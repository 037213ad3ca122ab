/*
 * Shows a paged list of circles for the city stored in UserPrefs, with pull-to-refresh and
 * load-more. The page field is shared state. Refresh and the join/quit broadcast reset it to 1,
 * and onLoadMore raises it before requesting. The callback in loadCircles uses page to choose
 * between replacing and appending, and rolls it back when a later page fails or is empty. The
 * footer shows loading, the end, or nothing, and the error tips are visible while the adapter is
 * empty after a response.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.CircleListAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.CircleListModel;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 更多圈子：当前城市的全部圈子，分页加载，可加入或退出
 */
@ContentView(R.layout.fragment_my_circle_layout)
public class MoreCircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener {
    public static final String TAG = MoreCircleFragment.class.getSimpleName();

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.recycler_view)
    private IRecyclerView recyclerView;
    @ViewInject(R.id.tv_error_tips)
    private TextView errorTips;

    protected LoadMoreFooterView footerView;
    private CircleListAdapter adapter;
    /**
     * Page of the latest request, starting at 1. It is raised before a load-more request and
     * lowered again when that request errors or returns code 1000, so it ends as the last page
     * actually loaded.
     */
    private int page = 1;

    /**
     * 加入或退出圈子后(MY_CIRCLE_DATA_NOTIFY)从第一页重新加载
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resetting to 1 makes the response replace the list instead of appending to it.
            page = 1;
            loadCircles();
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);

        adapter = new CircleListAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Kept so the callbacks and onLoadMore can change the footer status.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        // Listens for the action constant declared in MyCircleFragment; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                new IntentFilter(MyCircleFragment.REFRESH_ACTION));
        loadCircles();
    }

    private void loadCircles() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_LIST_NEW_URL);
        params.addBodyParameter("page", page + "");
        // Falls back to city id 1 when no city is stored.
        params.addBodyParameter("cityId", UserPrefs.getInt("cityId", 1) + "");
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The spinner and footer are reset on every successful response, whatever the
                // error code.
                hideRefreshing();
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                LogUtils.logWtf(TAG, result);
                CircleListModel model = GsonHelper.parseModel(result, CircleListModel.class);
                if (model != null) {
                    // Code 0 replaces the list on page 1 and appends on any later page.
                    if (model.getErrorCode() == 0) {
                        if (page == 1) {
                            adapter.replaceCircles(model.getValue());
                        } else {
                            adapter.appendCircles(model.getValue());
                        }
                    } else if (model.getErrorCode() == 4) {
                        // Code 4 ends the session and shows the login-failed toast; the list is
                        // left as it was.
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    } else if (model.getErrorCode() == 1000) {
                        //到底了
                        if (page > 1) {
                            // Code 1000 on a later page means that page does not exist. page steps
                            // back (a load-more from 3 to 4 returns to 3), and the footer shows
                            // the end.
                            page--;
                            footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                        } else {
                            // Code 1000 on page 1 means there are no circles, so the list is
                            // emptied and the error tips become visible below.
                            adapter.replaceCircles(new ArrayList<CircleModel>());
                        }
                    }
                }
                // Also reached when parsing gives null or the code is not handled; visibility
                // depends only on whether the adapter is empty.
                errorTips.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideRefreshing();
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                LogUtils.logDebug(TAG, "more circles onError", ex);
                // Only a failed load-more is rolled back. A failed page-1 request keeps page at 1
                // and the old list stays on screen.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        page = 1;
        loadCircles();
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // Load-more is skipped while the footer reports it cannot load more, or while the list is
        // empty, so an empty first page never requests page 2.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
            page++;
            loadCircles();
        }
    }

    private void hideRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }
}
