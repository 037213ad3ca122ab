/*
 * Lists cities for the user to pick from and returns the chosen one to the caller. initView wires
 * the adapter, pull-to-refresh and dividers, then calls loadCities. loadCities prefers the cities
 * stored in the database and falls back to the server's list, which it saves row by row. cityList
 * is shared between loading and click handling, and the adapter is given that same list. A tap
 * returns the city's id and name with result code 1.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.CityAdapter;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.CityAllModel;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.view.ListDividerDecoration;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_city)
public class ChooseCityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private CityAdapter cityAdapter;
    /**
     * Holds the same list that was handed to the adapter, so a clicked position indexes straight
     * into it.
     */
    private ArrayList<CommonModel> cityList;

    private static final String TAG = ChooseCityActivity.class.getSimpleName();

    @Override
    protected void initView(Bundle savedInstanceState) {
        cityAdapter = new CityAdapter();
        cityAdapter.setItemClickListener(this);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ListDividerDecoration divider = new ListDividerDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(cityAdapter);

        loadCities();

    }


    /**
     * 加载城市列表
     */
    private void loadCities() {
        //如果数据库中有城市列表信息，则从数据库中加载
        if(DatabaseHelper.getInstance().commonDao != null ) {
            // getAll's result is cast to ArrayList, so the DAO has to return one. Once any city is
            // stored, this branch returns early and the server is not contacted, even on
            // pull-to-refresh.
            cityList = (ArrayList<CommonModel>) DatabaseHelper.getInstance().commonDao.getAll();
            if(cityList != null && cityList.size()>0) {
                LogUtils.logVerbose(TAG,"数据库中已有城市列表");
                cityAdapter.setCities(cityList);
                // Passing true ends the refreshing state. This is needed when loadCities runs from
                // onRefresh, which had set the spinner on.
                setRefreshingState(true);
                return;
            }
        }

        //数据库中没有城市列表信息，则从服务器加载
        LogUtils.logVerbose(TAG,"数据库中没有保存城市列表，从网络获取...");
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CITY_LIST_URL);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.logVerbose(TAG, "result:" + result);
                //结束刷新状态
                setRefreshingState(true);
                CityAllModel model = GsonHelper.parseModel(result, CityAllModel.class);
                LogUtils.logVerbose(TAG, "rmodelesult:" + model);
                // An errorCode of 0 means the value holds the full city list. A null or empty list
                // changes nothing on screen.
                if (model.getErrorCode() == 0) {
                    //获取城市列表
                    cityList = (ArrayList<CommonModel>) model.getValue();
                    if(cityList != null && cityList.size()>0) {
                        cityAdapter.setCities(cityList);
                        //保存城市列表
                        if (DatabaseHelper.getInstance().commonDao != null) {
                            // Each city is written with insertOrUpdate, so reloading the same list
                            // does not duplicate rows. Writes are skipped when commonDao is null.
                            for (CommonModel city : cityList) {
                                DatabaseHelper.getInstance().commonDao.insertOrUpdate(city);
                            }
                        }
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(model.getErrorCode());
                    ToastUtils.showShort(errorMessage);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request also ends the refreshing state and re-enables the swipe so the
                // user can try again.
                setRefreshingState(true);
                LogUtils.logWarn(TAG, ex.toString());
                ToastUtils.showShort(R.string.error_get_data);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }


    @Override
    public void onItemClick(View view, int position) {
        LogUtils.logError(TAG,"onItemclick");
        //判断城市列表是否为空
        if(cityList != null && cityList.size() > 0) {
            //获取对应的城市
            CommonModel city = cityList.get(position);

            //通过intent回传数据
            Intent intent = new Intent();
            intent.putExtra("cityId", city.getId());
            intent.putExtra("city_name", city.getName());
            // The caller reads the extras "cityId" and "city_name" with result code 1. The screen
            // closes right after.
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Passing false shows the spinner and disables the swipe, so another refresh cannot start
        // until loadCities ends it.
        setRefreshingState(false);
        loadCities();
    }

    /**
     * 设置刷新状态
     */
    private void setRefreshingState(boolean isRefreshingFinish) {
        // true means loading has finished: the spinner stops and swiping is allowed again. false
        // means a load is in progress: the spinner shows and swiping is blocked.
        if(isRefreshingFinish) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        } else {
            swipeLayout.setRefreshing(true);
            swipeLayout.setEnabled(false);
        }

    }
}
