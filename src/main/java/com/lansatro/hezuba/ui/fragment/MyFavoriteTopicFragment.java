/*
 * Lists the user's favorited topics in pages, reusing CircleTopicBaseFragment for the request,
 * refresh and footer handling and its page, items and footerView fields. This class supplies the
 * URL, layout manager and TopicAdapter2, and parses each response in onDataLoaded. A first page
 * replaces the shown topics and later pages append; load-more stays on only after a page of at
 * least 10, and error code 1000 or an empty later page marks the end.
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

/**
 * <p> 我的收藏</p>
 */
@ContentView(R.layout.fragment_home_layout)
public class MyFavoriteTopicFragment extends CircleTopicBaseFragment {
    private static final String TAG = MyFavoriteTopicFragment.class.getSimpleName();

    private TopicAdapter2 adapter;

    /**
     * Set once when the fragment object is created, so each logged load time counts from creation,
     * not from the request start.
     */
    final long createdAt = System.currentTimeMillis();

    @Override
    protected void initViews(Bundle savedInstanceState){
        LogUtils.logVerbose(TAG, TAG + " initialize");

        // Relies on createAdapter having run earlier; adapter is null until then.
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
        // Returns 0 before createAdapter has run.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public String getUrl() {
        return ApiUrls.CIRCLE_TOPIC_FAVORITE_URL;
    }

    @Override
    protected void onDataLoaded(String result) {
        long loadedAt = System.currentTimeMillis();
        LogUtils.logError(TAG, "加载我的收藏共耗时：" + (loadedAt - createdAt));
        LogUtils.println(result);
        hideRefreshing();
        hideFooter();
        CircleListModel model = GsonHelper.parseModel(result, CircleListModel.class);
        LogUtils.logWtf(TAG, result);
        if (model != null) {
            LogUtils.logVerbose(TAG, "data model：" + model.toString());
            if (model.getErrorCode() == 0) {
                List<CircleModel> datas = model.getValue();
                if (datas != null && datas.size() > 0) {
                    setRecyclerVisible(true);
                    setErrorTipsVisible(false);
                    // Example: a page of 10 rows leaves load-more on; 7 rows turns it off, since a
                    // shorter page is taken as the last.
                    if (datas.size() >= 10) {
                        setLoadMoreEnabled(true);
                    } else {
                        setLoadMoreEnabled(false);
                    }
                    if (page == 1) {
                        // 重新加载
                        items.clear();
                        // items is replaced by the new page's list, so later pages append to it.
                        items = datas;
                        adapter.setTopics(datas);
                    } else {
                        items.addAll(datas);
                        adapter.addTopics(datas);
                    }
                } else if (page > 1) {
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                } else {
                    setRecyclerVisible(false);
                    setErrorTipsVisible(true);
                }
            } else if (model.getErrorCode() == 1000) {
                // Code 1000 is handled like an empty page: end footer when rows already exist,
                // tips text otherwise.
                if (items.size() > 0) {
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                } else {
                    setRecyclerVisible(false);
                    setErrorTipsVisible(true);
                }
            } else if (model.getErrorCode() == 4) {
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
    protected void onLoadError(Throwable ex, boolean isOnCallback) {
        // A failed request shows a toast and switches the footer to its error state.
        LogUtils.logError(TAG, "onFailure statusCode:" + ex.toString());
        ToastUtils.showShortResource(R.string.error_get_data);

        showErrorFooter();
    }
}
