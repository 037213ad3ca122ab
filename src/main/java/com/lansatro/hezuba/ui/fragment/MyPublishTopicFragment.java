/*
 * Lists the circle topics the current user has published, in a RecyclerView with pull-to-refresh
 * and paged loading. Paging state, the items list, the footer and the request itself come from
 * CircleTopicBaseFragment, which requests getUrl() and passes the response text to onDataLoaded or
 * the failure to onLoadError. Page 1 replaces the list and later pages append to it.
 */
package com.lansatro.hezuba.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.TopicAdapter2;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.CircleListModel;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;

import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_home_layout)
public class MyPublishTopicFragment extends CircleTopicBaseFragment {
    private final static String TAG = MyPublishTopicFragment.class.getSimpleName();
    private TopicAdapter2 adapter;
    /**
     * Set when the fragment object is created, so the logged load time is measured from creation,
     * not from the start of each request.
     */
    final long createdTime = System.currentTimeMillis();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LogUtils.logVerbose(TAG, TAG + " initialize");
        // Relies on createAdapter having run before this method, because adapter is only assigned
        // there.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new TopicAdapter2();
        return adapter;
    }

    @Override
    protected int getItemCount() {
        // Returns 0 while the adapter has not been created yet.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public String getUrl() {
        return ApiUrls.CIRCLE_TOPIC_MINE_URL;
    }

    @Override
    protected void onDataLoaded(String result) {
        long endTime = System.currentTimeMillis();
        // Each load, including later pages, logs the time elapsed since the fragment was created.
        LogUtils.logError(TAG, "加载我的发布共耗时：" + (endTime - createdTime));
        LogUtils.println(result);
        hideRefreshing();
        hideFooter();

        CircleListModel model = GsonHelper.parseModel(result, CircleListModel.class);

        if (model != null) {
            LogUtils.logVerbose(TAG, "data model：" + model.toString());
            if (model.getErrorCode() == 0) {
                List<CircleModel> circles = model.getValue();
                // A non-empty page makes the list visible and hides the empty-list message.
                if (circles != null && circles.size() > 0) {
                    setRecyclerVisible(true);
                    setErrorTipsVisible(false);
                    //加载分页数据是否取完
                    if (circles.size() >= 10) {
                        // A full page of 10 or more keeps load-more on; a short page such as 7
                        // items turns it off.
                        setLoadMoreEnabled(true);
                    } else {
                        setLoadMoreEnabled(false);
                    }
                    // Page 1 points items at the new list and resets the adapter, while later
                    // pages append to both.
                    if (page == 1) {
                        items.clear();
                        items = circles;
                        adapter.setTopics(circles);
                    } else {
                        items.addAll(circles);
                        adapter.addTopics(circles);
                    }
                } else if (page > 1) {
                    // An empty later page marks the footer as the end of the list.
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                } else {
                    setRecyclerVisible(false);
                    setErrorTipsVisible(true);
                }
            } else if (model.getErrorCode() == 1000) {//没有更多数据了
                if (items.size() > 0) {
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                } else {
                    setRecyclerVisible(false);
                    setErrorTipsVisible(true);
                }

            } else if (model.getErrorCode() == 4) {
                // Code 4 clears the local session and shows a long toast.
                HezubaApplication.getInstance().logout();
                ToastUtils.showLong(getString(R.string.error_login_status_fail));
            } else {
                ToastUtils.showShortResource(R.string.error_get_data);
            }
        } else {
            ToastUtils.showShortResource(R.string.error_get_data);
        }
    }

    @Override
    protected void onLoadError(Throwable ex, boolean isServer) {
        // A failed request shows a toast and switches the footer to its error state.
        LogUtils.logError(TAG, "onServerError:" + ex.toString());
        ToastUtils.showShortResource(R.string.error_get_data);
        showErrorFooter();
    }

}
