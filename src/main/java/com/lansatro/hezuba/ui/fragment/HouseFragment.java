/*
 * Shows house listings on top of HomeBaseFragment: it supplies a vertical list, a
 * HouseValueAdapter and the endpoint, and turns each JSON answer into list, footer and error-tip
 * updates. The endpoint defaults to a rental search URL unless setRequestType chose another, and
 * the favorite-house URL gets an extra end-of-list rule. The adapter is created in createAdapter,
 * which the base calls before onInitFragment, so onInitFragment can attach the click listener.
 * Replies are parsed with GsonHelper and handled by their error code.
 */
package com.lansatro.hezuba.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.HouseValueAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.HezuModel;
import com.lansatro.hezuba.model.HezuValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_home_layout)
public class HouseFragment extends HomeBaseFragment {
    private static final String TAG12 = HouseFragment.class.getSimpleName();

    // ---------------------adapter options start-----------------------------
    private HouseValueAdapter adapter;

    @Override
    protected void onInitFragment(Bundle savedInstanceState) {
        LogUtils.logVerbose(TAG12, TAG12 + " initialize");

        // Relies on createAdapter having run in the base's initViews; item clicks then reach the
        // base's onItemClick.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());// default is vertical
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new HouseValueAdapter();
        return adapter;
    }

    @Override
    protected int getDataCount() {
        // Zero before createAdapter runs, so the base's showFooterLoading stays hidden until the
        // adapter exists.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public String getRequestType() {
        // An empty or null requestType falls back to the rental search URL.
        return StringUtil.isEmpty(requestType) ? ApiUrls.RENT_SEARCH_ALT_URL
                : requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    @Override
    protected void onDataLoaded(String result) {

        // Spinner and footer are reset for every answer; the branches below then set the footer to
        // THE_END or ERROR where needed.
        stopRefreshing();
        hideFooter();

        LogUtils.logVerbose(result);
        HezuModel dataModel = GsonHelper.parseModel(result, HezuModel.class);
        if (dataModel != null) {
            LogUtils.logVerbose(TAG12, "data model：" + dataModel.toString());
            // Error code 0 means data, 1000 means no match for the filters, 4 means a failed login
            // state that logs the user out, and any other code is a generic failure.
            if (dataModel.getErrorCode() == 0) {
                ArrayList<HezuValueModel> dataArrayList = (ArrayList<HezuValueModel>) dataModel.getValue();
                if (null != dataArrayList) {
                    if (dataArrayList.size() > 0) {// Hezu data list
                        LogUtils.logError(TAG12, "更新之前数据长度为： "
                                + dataList.size());
                        if (page == 1) {// 第一页 刷新数据
                            dataList.clear();
                            // dataList now refers to the parsed list itself, which is also handed
                            // to the adapter, so onItemClick indexes the rows the first page
                            // shows.
                            dataList = dataArrayList;

                            UserInfoModel user = dataList.get(0).getUser();
                            adapter.replaceItems(dataArrayList);
                            LogUtils.logWarn(TAG12, "第一个数据的昵称为："
                                    + user.getNickname());

                            if (ApiUrls.FAVORITE_HOUSE_URL
                                    .equalsIgnoreCase(requestType)) {
                                // Favorites only: fewer than 8 rows turns load-more off and marks
                                // the end, so 5 favorites show THE_END, while 8 or more keep
                                // load-more on.
                                if (dataList.size() < 8) {
                                    setLoadMoreEnabled(false);// 禁止加载更多
                                    footerView
                                            .setStatus(LoadMoreFooterView.Status.THE_END);
                                } else {
                                    setLoadMoreEnabled(true);
                                }
                            }

                        } else {// 加载更多
                            // Later pages are appended to both dataList and the adapter so click
                            // positions stay aligned with the rows shown.
                            dataList.addAll(dataArrayList);
                            adapter.appendItems(dataArrayList);
                        }
                        if (page == 1 && dataList.size() == 0) {
                            showErrorTips();
                        } else {
                            showList();
                        }
                        LogUtils.logError(TAG12, "更新之后数据长度为： "
                                + dataList.size());
                        LogUtils.logError(TAG12, "更新之后adapter长度为： "
                                + adapter.getItemCount());
                    } else {// size == 0

                        // An empty first page shows the error tips; an empty later page just marks
                        // the end of the list.
                        if (page == 1) {
                            showErrorTips();
                        } else {
                            footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                } else {// value list is null
                    ToastUtils.showShortResource(R.string.error_get_data);
                }

            } else if (dataModel.getErrorCode() == 1000) {
                LogUtils.logVerbose(TAG12, "状态码1000，没有该搜索条件下的数据...");
                if (page == 1) {
                    // The adapter gets the cleared list so rows from earlier filters disappear
                    // before the tips show.
                    dataList.clear();
                    adapter.replaceItems(dataList);
                    showErrorTips();
                } else {
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                }
            } else if (dataModel.getErrorCode() == 4) {
                HezubaApplication.getInstance().logout();
                ToastUtils.showLong(getString(R.string.error_login_status_fail));
            } else {// other error code
                ToastUtils.showShortResource(R.string.error_get_data);

                footerView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
        } else { // datamodel is null

            // An answer that fails to parse is handled like a failed load: footer ERROR plus the
            // generic toast.
            footerView.setStatus(LoadMoreFooterView.Status.ERROR);
            ToastUtils.showShortResource(R.string.error_get_data);
        }
    }

    @Override
    protected void onLoadError(Throwable e, boolean isOnCallback) {
        // The base has already stopped refreshing before this runs; here a toast is shown and the
        // footer is set to ERROR.
        LogUtils.logError(TAG12, "onFailure statusCode:" + e.toString());
        ToastUtils.showShortResource(R.string.error_get_data);
        footerView.setStatus(LoadMoreFooterView.Status.ERROR);
        showFooterError();
    }
}
