/*
 * Shows roommate search results in a two-column staggered grid and turns each server reply into
 * list, footer and error-tip updates. The request type comes from setSearchKey, or falls back to a
 * default search URL when none is set. The inherited page counter decides whether a reply replaces
 * the list (page 1) or is appended to it. onDataLoaded branches on the parsed error code: 0 fills
 * the list, 1000 means no matches, 4 logs the user out, and any other code shows a failure toast.
 * Network failures go to onLoadError, which only toasts and marks the footer as failed.
 */
package com.lansatro.hezuba.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.StaggeredHouseAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.HezuModel;
import com.lansatro.hezuba.model.HezuValueModel;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

/**
 * <p>
 * 室友搜索列表页面Fragment
 */
@ContentView(R.layout.fragment_home_layout)
public class RoommateFragment extends HomeBaseFragment {
    private static final String TAG = RoommateFragment.class.getSimpleName();
    
    private StaggeredHouseAdapter adapter;

    @Override
    protected void onInitFragment(final Bundle savedInstanceState) {
        LogUtils.logVerbose(TAG, TAG + " initialize");
        // adapter is only assigned in createAdapter, so that call must have run before this one or
        // this line throws a NullPointerException.
        adapter.setOnItemClickListener(this);
    }
    
    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Two columns laid out vertically, so items of differing heights fill a staggered grid.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new StaggeredHouseAdapter();
        return adapter;
    }

    @Override
    protected int getDataCount() {
        // Reports 0 until createAdapter has created the adapter.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public String getRequestType() {
        // An empty or null requestType falls back to the default search URL; whatever setSearchKey
        // stored is used as the request type as it stands.
        return StringUtil.isEmpty(requestType) ? ApiUrls.WANT_SEARCH_ALT_URL : requestType;
    }
    
    public void setSearchKey(String key){
        requestType = key;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(String data) {
        stopRefreshing();
        hideFooter();
        LogUtils.println(data);
        HezuModel model = GsonHelper.parseModel(data, HezuModel.class);
        if (model != null) {
            LogUtils.logError(TAG, "RoommateFragment model1：" + model.toString());
            if (model.getErrorCode() == 0) {// 成功返回
                ArrayList<HezuValueModel> values = (ArrayList<HezuValueModel>) model.getValue();
                if (values != null) {
                    if(values.size() > 0){
                        LogUtils.logError(TAG, "更新之前数据长度为： " + dataList.size());
                        // First page: the old list is dropped and replaced by the returned list,
                        // which the adapter then shows in full.
                        if(page == 1){// 重新加载清空之前查询条件下所有数据
                            dataList.clear();
                            dataList = values;
                            adapter.setHouses(dataList);
                            LogUtils.logError(TAG, "当前室友列表数据长度：" + dataList.size());
                            // 是否为收藏数据
                            if(requestType.equalsIgnoreCase(ApiUrls.FAVORITE_ROOMIE_URL)){
                                // Favorites only: fewer than 8 entries on page 1 are taken as the
                                // whole set. For example, 5 entries turn load-more off and show
                                // the end footer, while 8 or more keep it on.
                                if(dataList.size() < 8){// 禁用加载更多
                                    setLoadMoreEnabled(false);
                                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                                }else{
                                    setLoadMoreEnabled(true);
                                }
                            }
                        }else{// 更新页面数据
                            // Later pages add the new entries both to dataList and to the adapter.
                            dataList.addAll(values);
                            adapter.appendHouses(values);
                        }
                        if (page == 1 && dataList.size() == 0) {
                            showErrorTips();
                        } else {
                            showList();
                        }
                        LogUtils.logError(TAG, "更新之后数据长度为： " + dataList.size());
                        LogUtils.logError(TAG, "更新之后adapter长度为： " + adapter.getItemCount());
                    }else{// 返回的结果数据为空
                        // A successful response with zero entries shows the error tips on the
                        // first page and the end footer on later pages.
                        if (page == 1) {
                            showErrorTips();
                        } else {
                            footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } else {// 获取新的数据结果为空
                    ToastUtils.showShortResource(R.string.error_get_data);
                }
            } else if (model.getErrorCode() == 1000) { // 状态码是1000，没有该搜索条件下的数据
                LogUtils.logVerbose(TAG, "状态码1000，没有该搜索条件下的数据...");
                if (page == 1) {
                    dataList.clear();
                    adapter.setHouses(dataList);
                    showErrorTips();
                } else {//更新footer的状态
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                }
            }else if(model.getErrorCode() == 4){// 登录身份验证过期
                // Error code 4 ends the login session and tells the user with a long toast; the
                // list is left as it was.
                HezubaApplication.getInstance().logout();
                ToastUtils.showLong(getString(R.string.error_login_status_fail));
            }else {// 查询失败
                ToastUtils.showShortResource(R.string.error_get_data);
            }
        } else {//没有获取到相关数据，显示错误提示
            ToastUtils.showShortResource(R.string.error_get_data);
            // A reply that could not be parsed makes the error tips replace the list directly.
            errorTipsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onLoadError(Throwable e, boolean isLoadMore) {
        // isLoadMore is not consulted, so a failed first load and a failed page load both end in
        // the footer error state.
        LogUtils.logError(TAG, "onFailure statusCode:" + e.toString());
        ToastUtils.showShortResource(R.string.error_get_data);
        showFooterError();
    }
}
