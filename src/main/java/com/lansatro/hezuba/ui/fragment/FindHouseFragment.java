/*
 * Shows a paged list of house listings fetched from AppUrl.APP_FINDHOUSE_URL and opens a detail
 * screen for a tapped row. requestData builds a POST from the shared filter fields and page. Its
 * success callback replaces infos on page 1 or appends to it on later pages, then hands the list
 * to the adapter. Filters arrive through the local broadcast "listdata_broadcast", which resets
 * page to 1. Pull-to-refresh resets page and load-more increments it, each after a 2-second delay.
 * onActivityCreated must run first to set searchType, issue the first request and register the
 * receiver that onDestroyView unregisters.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FindHouseAdapter;
import com.lansatro.hezuba.constants.AppUrl;
import com.lansatro.hezuba.constants.ErrorCodeHelper;
import com.lansatro.hezuba.model.FindHouseModel;
import com.lansatro.hezuba.model.FindHousePicModel;
import com.lansatro.hezuba.net.HttpHelper;
import com.lansatro.hezuba.net.callback.SimpleHttpRequestCallBack;
import com.lansatro.hezuba.ui.activity.DouBanDetailActivity;
import com.lansatro.hezuba.ui.activity.HezuDetailActivity;
import com.lansatro.hezuba.utils.GsonUtil;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.RequestUtil;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.view.LastItemVisibleListView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_hezu_findhouse)
public class FindHouseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		LastItemVisibleListView.OnLoadMoreListener,AdapterView.OnItemClickListener{

	private static final String TAG = FindHouseFragment.class.getSimpleName();
	
	private FindHouseAdapter adapter;	
	@ViewInject(R.id.swipe_refresh)
	private SwipeRefreshLayout swipeLayout;
	/**
	 * 1-based page number sent with each request. The filter broadcast and pull-to-refresh set it
	 * to 1, load-more raises it by one, and the success callback compares it with 1 to choose
	 * between replacing and appending.
	 */
	private int page = 1;	
	@ViewInject(R.id.listview)
	private LastItemVisibleListView listView;
	/**
	 * Rows shown by the adapter. It is null until the first successful response, so the adapter is
	 * built with null.
	 */
	private List<FindHousePicModel> infos;
	private String sexId;
	private String minMoney;
	private String maxMoney;
	private String cityId;
	private String markId;
	private String regionId;
	private String subwayId;
	private String subwayStationId;
	private String subway;
	/**
	 * Selects which location filter is sent: "sphere" adds markId and regionId, "subway" adds
	 * subwayId and subwayStationId, and any other value sends neither pair.
	 */
	private String searchType;
	
	@ViewInject(R.id.all_layout)
	FrameLayout all_layout;
	@ViewInject(R.layout.layout_hezu_no_show)
	LinearLayout layout;
	
	private LocalBroadcastManager broadcastManager;//本地
	/**
	 * Kept in a field so onDestroyView can unregister the same instance it registered.
	 */
	private BroadcastReceiver myReceiver;
	/**
	 * 初始化列表、刷新监听，加载数据并注册筛选广播
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(
				R.color.color_swiperefresh_color);//设置圆形颜色变化的圆环颜色
		// 初始化列表参数
		adapter = new FindHouseAdapter(getActivity(), infos);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);		
		listView.setOnItemClickListener(this);
		// Set before the first request so that request sends the "sphere" pair; markId and
		// regionId are still null then, since no broadcast has arrived.
		searchType = "sphere";
		requestData();
		
		//注册刷选数据广播广播
		initBroadcastListener();
	}
	
	/**
	 * 数据广播
	 */
	private void initBroadcastListener() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("listdata_broadcast");
		myReceiver = new BroadcastReceiver() {				
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("listdata_broadcast")){
					// Every filter field is overwritten from the extras, so a key left out of a
					// broadcast resets that filter to null. A missing cityId later falls back to
					// "1" in requestData.
					sexId = (String) intent.getExtras().get("sexId");
		    	    minMoney = (String) intent.getExtras().get("minMoney");
		    	    maxMoney = (String) intent.getExtras().get("maxMoney");
		    	    regionId = (String) intent.getExtras().get("regionId");
		    	    markId = (String) intent.getExtras().get("markId");
					subwayId = (String) intent.getExtras().get("subwayId");
					subwayStationId = (String) intent.getExtras().get("subwayStationId");
					cityId = (String) intent.getExtras().get("cityId");
					searchType = (String) intent.getExtras().get("searchType");
		    	    Logger.w(TAG, "mmmm"+sexId+minMoney+maxMoney+cityId+searchType);
		    	    // Page goes back to 1 so the filtered response replaces the list instead of
		    	    // being appended to rows from the old filter.
		    	    page = 1;
		    	    requestData();
		    	}
			}
		};
		broadcastManager.registerReceiver(myReceiver, intentFilter);//注册广播
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Covers the case where the view is destroyed before initBroadcastListener has run.
		if(broadcastManager != null && myReceiver != null){
			broadcastManager.unregisterReceiver(myReceiver);
		}
	}
	
	/**
	 * 获取数据 
	 */
	private void requestData() {		
		RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_FINDHOUSE_URL);
			
		params.addBodyParameter("searchType", searchType);
		
		// The default "1" is written back into cityId, so later pages keep it until a broadcast
		// supplies another city.
		if(TextUtils.isEmpty(cityId)){
			cityId = "1";
		}
		params.addBodyParameter("cityId", cityId);			
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("pageSize", "10");			
		params.addBodyParameter("sexId", sexId);			
		params.addBodyParameter("minMoney", minMoney);			
		params.addBodyParameter("maxMoney", maxMoney);
		if("sphere".equals(searchType)){
			params.addBodyParameter("markId", markId);		
			params.addBodyParameter("regionId", regionId);
		}
		
		if("subway".equals(searchType)){
			params.addBodyParameter("subwayId", subwayId);
			params.addBodyParameter("subwayStationId", subwayStationId);			
		}
		
		HttpHelper.post(params, new SimpleHttpRequestCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				FindHouseModel model = GsonUtil.parseFindHouseInfo(result);
				// A null parse result leaves everything unchanged. A non-zero error code only
				// shows a toast, so the list, the refresh spinner and the load-more state stay as
				// they were.
				if (model != null ) {
					if(model.getErrorCode() == 0){
						swipeLayout.setRefreshing(false);
						// Replaces infos with this response's items on the first page and appends
						// the items of later pages.
						if(page > 1 && infos != null){
							// A null value on a later page adds nothing; on page 1 a null value
							// makes infos null.
							if(model.getValue() != null) infos.addAll(model.getValue());
						}else{
							infos = model.getValue();
						}
						// setList is needed because page 1 replaces infos with a new list that the
						// adapter does not yet hold.
						adapter.setList(infos);
						adapter.notifyDataSetChanged();
						
						listView.onLoadMoreComplete();
					}else{
						int errorCode = model.getErrorCode();
						String desc = ErrorCodeHelper.getFindHouseErrorCodeDesc(errorCode);
						ToastUtil.showShort(desc);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Failures are only logged, and page is left at whatever value it already had.
				Logger.w(TAG, "onFailure statusCode:" + ex.toString());
			}
		});
	}

	@Override
	public void onRefresh() {
		listView.resetPage();
		// The swipe gesture is disabled during the 2000 ms delay so a second pull cannot queue
		// another request.
		swipeLayout.setRefreshing(true);
        swipeLayout.setEnabled(false);              
		// The no-argument Handler binds to the current thread's looper, which is the UI thread for
		// refresh callbacks, so the delayed run may touch the views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				page = 1;
				requestData();	
		        // The spinner is hidden as soon as the request is sent, not when its response
		        // arrives.
		        swipeLayout.setRefreshing(false); 
		        swipeLayout.setEnabled(true);  
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {				
				// Raised before the request, so after page 1 the next load-more sends page 2 and
				// its rows are appended.
				page++;
				requestData();
				// Load-more is marked complete right after the request is sent, and again in the
				// success callback.
				listView.onLoadMoreComplete(); 
			}
		}, 2000);
	}
	
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with a negative id, which ListView reports for header and footer rows, and taps on
		// an empty list are ignored so that position indexes a real entry in infos.
		if(id<0||infos.size()==0){
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", infos.get(position).getId());
		// typeId is "1" here and "2" in the roommate list, which lets the detail screen tell the
		// two lists apart.
		bundle.putString("typeId", "1");
		intent.putExtras(bundle);
		// Entries flagged by isDouban open DouBanDetailActivity; all others open
		// HezuDetailActivity.
		if(infos.get(position).isDouban()){
			intent.setClass(getActivity(), DouBanDetailActivity.class);
		}else{
			intent.setClass(getActivity(), HezuDetailActivity.class);
		}	
		startActivity(intent);
		
	}
}
