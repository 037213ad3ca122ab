/*
 * Shows a paged list of roommate listings from AppUrl.APP_FINDROOMMATE_URL and opens a detail
 * screen for a tapped row. requestData posts the shared filter fields and page. Its success
 * callback replaces infos on page 1 or appends to it on later pages, then refreshes the adapter.
 * The local broadcast "listdata_broadcast" overwrites the filters and restarts at page 1.
 * Pull-to-refresh clears the list and restarts, and load-more asks for the next page, both after a
 * 2-second delay. onActivityCreated sets searchType, makes the first request and registers the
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

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FindRoommateAdapter;
import com.lansatro.hezuba.constants.AppUrl;
import com.lansatro.hezuba.constants.ErrorCodeHelper;
import com.lansatro.hezuba.model.FindRoomMateModel;
import com.lansatro.hezuba.model.FindRoommatePicModel;
import com.lansatro.hezuba.net.HttpHelper;
import com.lansatro.hezuba.net.callback.SimpleHttpRequestCallBack;
import com.lansatro.hezuba.ui.activity.DouBanDetailActivity;
import com.lansatro.hezuba.ui.activity.HezuDetailActivity;
import com.lansatro.hezuba.utils.GsonUtil;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.RequestUtil;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.view.LastItemVisibleListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_hezu_roommate)
public class FindRoomMateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,LastItemVisibleListView.OnLoadMoreListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = FindRoomMateFragment.class.getSimpleName();
	
	private FindRoommateAdapter adapter;
	@ViewInject(R.id.swipe_refresh)
	private SwipeRefreshLayout swipeLayout;
	@ViewInject(R.id.listview)
	private LastItemVisibleListView listView;
	
	private LocalBroadcastManager broadcastManager;//本地
	private BroadcastReceiver myReceiver;
	/**
	 * Starts as an empty list, so the adapter, onItemClick and the clear() in onRefresh have a
	 * non-null list before the first response, until a page-1 response replaces this reference.
	 */
	List<FindRoommatePicModel> infos = new ArrayList<FindRoommatePicModel>();
	
	@ViewInject(R.id.all_layout)
	FrameLayout all_layout;
	private String sexId;
	private String minMoney;
	private String maxMoney;
	private String cityId;
	private String markId;
	private String regionId;
	private String subwayId;
	private String subwayStationId;
	private String subway;
	private String searchType;
	
	/**
	 * 1-based page sent with each request. Refresh and the filter broadcast set it to 1, load-more
	 * raises it, and the success callback reads it to choose between replacing and appending.
	 */
	private int page = 1;	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		adapter = new FindRoommateAdapter(getActivity(), infos);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);//设置圆形颜色变化的圆环颜色
		
		// Set before the first request, so that request carries markId and regionId, both still
		// null since no broadcast has arrived.
		searchType = "sphere";
		requestData();
		
		//刷选数据广播
		initBroadcastListener();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Covers a view destroyed before initBroadcastListener has run.
		if (broadcastManager != null && myReceiver != null) {
			broadcastManager.unregisterReceiver(myReceiver);
		}
	}
	
	private void initBroadcastListener() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("listdata_broadcast");
		myReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("listdata_broadcast")){
					// Each field is overwritten from the extras, so a key left out of a broadcast
					// resets that filter to null. An empty cityId falls back to "1" in
					// requestData.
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
		    	    // Restarting at page 1 makes the filtered response replace the list rather
		    	    // than extend it.
		    	    page = 1;
		    	    requestData();
		    	}
			}
		};
		broadcastManager.registerReceiver(myReceiver, intentFilter);//注册广播
	}
	
	/**
	 * 获取室友数据
	 */
	private void requestData() {
		String url = AppUrl.APP_FINDROOMMATE_URL;
		RequestParams params = RequestUtil.getRequestParams(url);		
		
		params.addBodyParameter("searchType", searchType);
		// The default is stored in cityId, so later pages and refreshes keep city "1" until a
		// broadcast sets another.
		if(TextUtils.isEmpty(cityId)){
			cityId = "1";
		}
		params.addBodyParameter("cityId", cityId);
		params.addBodyParameter("page", "" +page);
		params.addBodyParameter("pageSize", "10");		
		params.addBodyParameter("sexId", sexId);		
		params.addBodyParameter("minMoney", minMoney);		
		params.addBodyParameter("maxMoney", maxMoney);
		// Only the pair matching searchType is sent; with "subway", markId and regionId are left
		// out even if they are set.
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
				FindRoomMateModel model = GsonUtil.parseFindRoommateInfo(result);
				// A null parse result changes nothing. A non-zero error code only shows a toast,
				// leaving the list and the spinner as they were.
				if (model != null) {
					if(model.getErrorCode() == 0){
						// Page 1 replaces infos; later pages are appended to it.
						if(page > 1 && infos != null){
							// A null value on a later page adds nothing, while on page 1 it sets
							// infos to null.
							if(model.getValue() != null) infos.addAll(model.getValue());
						}else{
							infos = model.getValue();
						}
						// setList hands over the reference, which is needed after page 1 swaps
						// infos for the response list.
						adapter.setList(infos);	
						adapter.notifyDataSetChanged();
						
						listView.onLoadMoreComplete();
						swipeLayout.setRefreshing(false);
					}else{
						String des = ErrorCodeHelper.getFindRoommateErrorCodeDesc(model.getErrorCode());
						ToastUtil.showShort(des);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors are only logged, and page keeps any value load-more gave it.
				Logger.w(TAG, "onFailure statusCode:" + ex.toString());
			}
		});
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with a negative id, which ListView reports for header and footer rows, and taps on
		// an empty list are skipped so that position is a valid index.
		if(id<0||infos.size()==0){
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", infos.get(position).getId());
		// typeId is "2" here and "1" in the house list, which lets the detail screen tell the two
		// lists apart.
		bundle.putString("typeId", "2");
		intent.putExtras(bundle);
		if(infos.get(position).isDouban()){
			intent.setClass(getActivity(), DouBanDetailActivity.class);
		}else{
			intent.setClass(getActivity(), HezuDetailActivity.class);
		}
		startActivity(intent);
		
	}

	@Override
	public void onRefresh() {		
		swipeLayout.setRefreshing(true);
		// Swipe is disabled during the 2000 ms wait so another pull cannot start a second refresh.
		swipeLayout.setEnabled(false); 
        Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {				
				// The spinner is hidden and swipe is re-enabled before the request is sent, not
				// when the response arrives.
				swipeLayout.setRefreshing(false); 
		        swipeLayout.setEnabled(true);
				// The old rows are cleared and shown as empty at once, and the page-1 response
				// then replaces the list when it arrives.
				infos.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				requestData();		
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {		
				// Incremented before the request, so after page 1 this sends page 2, whose rows
				// are appended.
				page++;
				requestData();
				
				// Marked complete right after the request is sent, and again by the success
				// callback.
				listView.onLoadMoreComplete(); 
			}
		}, 2000);		
	}
}
