/*
 * Abstract base for paged list screens that post a page number to a URL chosen by the subclass and
 * pass the raw response string back to it. initData sets up the list first (layout manager and
 * adapter from the subclass, load-more off), then requests the first page, then calls initViews.
 * Pull-to-refresh resets page to 1 and load-more increments it, both going through loadData.
 * Subclasses parse results into items, switch load-more, footer and error tips on and off, and
 * items supplies the row opened by a click.
 */
package com.lansatro.hezuba.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 类功能:圈子首页公共数据加载
 */
@ContentView(R.layout.fragment_home_layout)
public abstract class CircleTopicBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, OnLoadMoreListener {
    private static final String TAG = CircleTopicBaseFragment.class.getSimpleName();

    @ViewInject(R.id.swipe_layout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    protected IRecyclerView recyclerView;
    @ViewInject(R.id.tv_error_tips)
    protected TextView errorTips;

    protected LoadMoreFooterView footerView;
    /**
     * Numbered from 1; onLoadMore increments it before sending the request, and this class does
     * not undo the increment when the request fails.
     */
    protected int page = 1;
    /**
     * Filled by subclasses; onItemClick reads it by adjusted position.
     */
    protected List<CircleModel> items = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        initRecycler();
        // The first request is sent before initViews runs.
        loadData();                     //加载第一页
        initViews(savedInstanceState);
    }

    protected void loadData() {
        // The page goes as a form body parameter, so page 3 is sent as "3".
        RequestParams params = HttpRequestHelper.createRequestParams(getUrl());
        params.addBodyParameter("page", page + "");

        LogUtils.logVerbose(TAG, "url == " + getUrl());
        LogUtils.logVerbose(TAG, "page == " + page);
        // A success hands the raw string to onDataLoaded and a failure goes to onLoadError; this
        // class parses nothing itself.
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logError(TAG, "init data json:" + result);
                onDataLoaded(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onLoadError(ex, isOnCallback);
                LogUtils.logError(TAG, "onFailure statusCode:" + ex.toString());
            }

        });
    }

    protected abstract void onLoadError(Throwable ex, boolean isOnCallback);

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract String getUrl();

    protected abstract void onDataLoaded(String result);

    protected abstract int getItemCount();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.Adapter createAdapter();

    //--------------------------------------刷新方法-----------------------------------
    protected void showRefreshing() {
        if (refreshLayout != null) {
            // Swipe is disabled while refreshing so another pull cannot start; hideRefreshing
            // enables it again.
            refreshLayout.setRefreshing(true);
            refreshLayout.setEnabled(false);
        }
    }

    protected void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * 显示加载中的脚部
     */
    protected void showLoadingFooter() {
        // The loading footer shows only when more can load and the list already has rows.
        if (footerView != null && footerView.canLoadMore() && getItemCount() > 0) {
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        }
    }

    /**
     * 隐藏加载部份
     */
    protected void hideFooter() {
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    /**
     * 展示出错画面
     */
    protected void showErrorFooter() {
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.ERROR);
        }
    }

    /**
     * 初始化List
     */
    private void initRecycler() {
        //设置刷新
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(createLayoutManager());
            footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
            recyclerView.setIAdapter(createAdapter());                //设置Adapter
            // Load-more starts off; subclasses turn it on through setLoadMoreEnabled.
            recyclerView.setOnLoadMoreListener(null);
        }
    }

    /**
     * 设置加载更多可用
     */
    protected void setLoadMoreEnabled(boolean enabled) {
        if (enabled) {
            // Setting this class as the listener is what turns on onLoadMore.
            recyclerView.setOnLoadMoreListener(this);
        } else {
            recyclerView.setOnLoadMoreListener(null);
        }
    }

    protected void setRecyclerVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setErrorTipsVisible(boolean visible) {
        errorTips.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The page is reset before loadData, so a refresh always asks for page 1.
        hideFooter();
        showRefreshing();
        page = 1;
        loadData();
        LogUtils.logError(TAG, "onRefresh,page:" + page);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(View loadMoreView) {
        // The footer is shown before the page is incremented and the next page is requested.
        showLoadingFooter();
        page++;
        loadData();
        LogUtils.logError(TAG, "onLoadMore,page:" + page);
    }

    /**
     * RecycleView的点击回调
     */
    @Override
    public void onItemClick(View view, int position) {
        LogUtils.logError(TAG, "before position:" + position);
        // The list position is shifted down by 2 and clamped at 0: position 5 reads items[3], and
        // positions 0 and 1 both read items[0].
        position = position - 2;
        position = position < 0 ? 0 : position;
        LogUtils.logError(TAG, "after position:" + position);
        CircleModel circleModel = items.get(position);
        // a row is a topic carrying its circle: the circle page opens with the circle's id
        CircleNavigator.openCircle(view.getContext(), circleModel.getCircle().getId());
    }
}
