/*
 * Base for list screens that fetch paged rental listings by POSTing search filters and show them
 * in a pull-to-refresh list with a load-more footer. initData wires the list from the subclass
 * hooks (layout manager, adapter, footer and listeners), sends the first request, then runs the
 * subclass's own setup. The page field is the shared cursor: pull-to-refresh and
 * updateSearchParams reset it to 1, load-more increments it, and loadData sends whatever value it
 * holds. Each answer goes to the subclass's onDataLoaded or onLoadError, which decide how the
 * list, footer and refresh spinner change.
 */
package com.lansatro.hezuba.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.HezuValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home_layout)
public abstract class HomeBaseFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, LoadMoreFooterView.OnRetryListener,
        OnLoadMoreListener {
	
	private static final String TAG11 = HomeBaseFragment.class.getSimpleName();

	@ViewInject(R.id.swipe_layout)
	protected SwipeRefreshLayout refreshLayout;
	@ViewInject(R.id.recycler_view)
	protected IRecyclerView recyclerView;
	@ViewInject(R.id.tv_error_tips)
	protected TextView errorTipsView;

	protected LoadMoreFooterView footerView;

	// search params
	protected String searchType;
	/**
	 * Starts as "1", but loadData always overwrites it from the stored preference before sending,
	 * so a value set here or by updateSearchParams is not what goes out.
	 */
	protected String cityId = "1";
	protected String sexId;
	protected String minMoney;
	protected String maxMoney;
	protected String regionId;
	protected String markId;
	protected String subwayId;
	protected String subwayStationId;
	protected String sourceName;
	protected String noSmoke;
	protected String noPet;
	protected String noSleepLate;
	/**
	 * One-based page cursor shared by loadData, onRefresh, onLoadMore and updateSearchParams; the
	 * request callback compares its snapshot against it to drop stale answers.
	 */
	protected int page = 1;

	protected String requestType;// 当前fragment请求的接口url

	/**
	 * Rows that item clicks read from; the base never fills it, so subclasses must keep it aligned
	 * with the adapter's items or onItemClick opens the wrong row.
	 */
	protected List<HezuValueModel> dataList = new ArrayList<HezuValueModel>();

	// 请求数据成功的界面数据刷新
	protected abstract void onDataLoaded(String result);

	// 请求数据失败的界面数据刷新
	protected abstract void onLoadError(Throwable e, boolean isOnCallback);

	// 请求的url
	protected abstract String getRequestType();

	// 当前的数据条数
	protected abstract int getDataCount();

	// 子类创建各自的layout manager
	protected abstract RecyclerView.LayoutManager createLayoutManager();

	// 子类创建各自的adapter
	protected abstract RecyclerView.Adapter createAdapter();

	// fragment的额外初始化操作
	protected abstract void onInitFragment(Bundle savedInstanceState);

	@Override
	protected void initData(Bundle savedInstanceState) {
		// initViews must run first: it calls createAdapter, which subclasses use to create the
		// adapter that their onInitFragment setup then touches.
		initViews();
		loadData();
		onInitFragment(savedInstanceState);
	}

	/** 可以设置禁用上拉加载更多 */
	protected void setLoadMoreEnabled(boolean enable) {
		// Disabling detaches this fragment as listener, so onLoadMore is no longer called and page
		// stays where it is.
		if (enable) {
			recyclerView.setOnLoadMoreListener(this);
		} else {
			recyclerView.setOnLoadMoreListener((OnLoadMoreListener)null);
		}
	}

	protected void loadData() {
		RequestParams params = HttpRequestHelper.createRequestParams(getRequestType());
		// An empty searchType falls back to "sphere", so the later empty check always passes and
		// every request carries a search type.
		if (StringUtil.isEmpty(searchType)) {
			searchType = "sphere";
		}
		params.addBodyParameter("searchType", searchType);
		// The city sent always comes from the stored preference, defaulting to 1; for example, a
		// stored 5 is sent as "5".
		int cityYd = UserPrefs.getInt2("cityId", 1);
		cityId = cityYd + "";
		params.addBodyParameter("cityId", cityId);
		// pageSize is fixed at 10 while page comes from the shared cursor.
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("pageSize", "10");

		// search params start
		// 判断非空
		if (!StringUtil.isEmpty(sexId)) {
			params.addBodyParameter("sexId", sexId);
		}
		if (!StringUtil.isEmpty(minMoney)) {
			params.addBodyParameter("minMoney", minMoney);
		}
		if (!StringUtil.isEmpty(maxMoney)) {
			params.addBodyParameter("maxMoney", maxMoney);
		}
		if (!StringUtil.isEmpty(searchType)) {
			// have condition
			if ("sphere".equals(searchType)) {
				// region mark mode
				if (!StringUtil.isEmpty(markId)) {
					params.addBodyParameter("markId", markId);
				}
				if (!StringUtil.isEmpty(regionId)) {
					params.addBodyParameter("regionId", regionId);
				}
			}

			if ("subway".equals(searchType)) {
				// subway mode
				params.addBodyParameter("subwayId", subwayId);
				params.addBodyParameter("subwayStationId",
						subwayStationId);
			}
		}
		if (!StringUtil.isEmpty(sourceName)) {
			params.addBodyParameter("sourceName", sourceName);
		}
		if (!StringUtil.isEmpty(noSmoke)) {
			params.addBodyParameter("noSmoke", noSmoke);
		}
		if (!StringUtil.isEmpty(noPet)) {
			params.addBodyParameter("noPet", noPet);
		}
		if (!StringUtil.isEmpty(noSleepLate)) {
			params.addBodyParameter("noSleepLate", noSleepLate);
		}
		// --------------------search params end--

		printRequestParams();
		final long startTime = System.currentTimeMillis();
		// Snapshot of the page this request is for, compared with the live page when the answer
		// arrives.
		final int requestPage = page;
		HttpUtil.post(params, new LoggingProgressCallback<String>() {
			@Override
			public void onSuccess(final String result) {

				// The progress overlay is dismissed before the stale check, so even a dropped
				// answer clears it.
				dismissMainProgress();
				long endTime = System.currentTimeMillis();
				LogUtils.logError(TAG11, "加载首页共耗时：" + (endTime - startTime));
				LogUtils.logWtf(TAG11, result);
				// An answer for a page other than the current one (a refresh came in between) is dropped.
				if (requestPage != page) {
					return;
				}
				// On success the refresh spinner and footer are left to the subclass; only the
				// error path stops refreshing here.
				onDataLoaded(result);
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {

				dismissMainProgress();

				// Stopping here re-enables the swipe layout that startRefreshing disabled, so the
				// user can pull again after a failure.
				stopRefreshing();

				onLoadError(e, isOnCallback);
				LogUtils.logError(TAG11, "onFailure statusCode:" + e.toString());
			}

		});
	}

	protected void hideMainProgress() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).showProgress();
		}
	}

	protected void dismissMainProgress() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).hideProgress();
		}
	}

	/**
	 * Error text and list are mutually exclusive: after this call or showList exactly one of them
	 * is visible.
	 */
	protected void showErrorTips() {
		errorTipsView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	protected void showList() {
		errorTipsView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces every filter with the map's values, so a key missing from the map clears that
	 * filter to null; a null map changes nothing and sends no request.
	 */
	public void updateSearchParams(HashMap<String, String> map) {
		if (null != map) {
			searchType = map.get("searchType");
			cityId = map.get("cityId");
			sexId = map.get("sexId");
			minMoney = map.get("minMoney");
			maxMoney = map.get("maxMoney");
			regionId = map.get("regionId");
			markId = map.get("markId");
			subwayId = map.get("subwayId");
			subwayStationId = map
					.get("subwayStationId");
			sourceName = map.get("sourceName");
			noSmoke = map.get("noSmoke");
			noPet = map.get("noPet");
			noSleepLate = map.get("noSleepLate");

			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				LogUtils.logVerbose(TAG11, "传递过来的参数为 key:" + key + ",value:"
						+ value);
			}
			// Restarts from page 1 with the new filters, showing the spinner and locking the swipe
			// gesture until an answer arrives.
			startRefreshing();
			page = 1;
			loadData();
		}
	}

	private void printRequestParams() {
		LogUtils.logError(TAG11, "==========打印请求数据的参数开始==========");
		LogUtils.logInfo(TAG11, "searchType:" + searchType);
		LogUtils.logInfo(TAG11, "cityId:" + cityId);
		LogUtils.logInfo(TAG11, "sexId:" + sexId);
		LogUtils.logInfo(TAG11, "minMoney:" + minMoney);
		LogUtils.logInfo(TAG11, "maxMoney:" + maxMoney);
		LogUtils.logInfo(TAG11, "regionId:" + regionId);
		LogUtils.logInfo(TAG11, "markId:" + markId);
		LogUtils.logInfo(TAG11, "subwayId:" + subwayId);
		LogUtils.logInfo(TAG11, "subwayStationId:"
				+ subwayStationId);
		LogUtils.logInfo(TAG11, "page:" + page);
		LogUtils.logInfo(TAG11, "sourceName:" + sourceName);
		LogUtils.logInfo(TAG11, "noSmoke:" + noSmoke);
		LogUtils.logInfo(TAG11, "noPet:" + noPet);
		LogUtils.logInfo(TAG11, "noSleepLate:" + noSleepLate);
		LogUtils.logError(TAG11, "==========打印请求数据的参数结束==========");
	}

	protected void startRefreshing() {
		if (null != refreshLayout) {
			refreshLayout.setRefreshing(true);
			refreshLayout.setEnabled(false);// 防止多次点击刷新
		}
	}

	protected void stopRefreshing() {
		if (null != refreshLayout) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
		}
	}

	protected void showFooterLoading() {
		if (null != footerView) {
			// The loading footer only appears when the footer allows more and the list already has
			// rows, so an empty list never shows it.
			if (footerView.canLoadMore() && getDataCount() > 0) {
				footerView.setStatus(LoadMoreFooterView.Status.LOADING);
			}
		}
	}

	protected void hideFooter() {
		if (null != footerView) {
			footerView.setStatus(LoadMoreFooterView.Status.GONE);
		}
	}

	protected void showFooterError() {
		if (null != footerView) {
			footerView.setStatus(LoadMoreFooterView.Status.ERROR);
		}
	}

	/**
	 * Does nothing if recyclerView was not injected; otherwise the adapter hook runs here, before
	 * onInitFragment.
	 */
	private void initViews() {
		if (null != recyclerView) {
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(createLayoutManager());
			// The footer is fetched here so its retry listener can be set below.
			footerView = (LoadMoreFooterView)recyclerView.getLoadMoreFooterView();
			recyclerView.setIAdapter(createAdapter());
			recyclerView.setOnLoadMoreListener(this);
			footerView.setOnRetryListener(this);
			refreshLayout.setOnRefreshListener(this);
			refreshLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
		}
	}

	protected void refreshAdvert() {
		if (getActivity() instanceof MainActivity) {
			LogUtils.logInfo(TAG11, "刷新首页广告位...");
			// Asks the main activity's main fragment to reload its banner, so a pull-to-refresh
			// updates the ads together with the list.
			MainBaseFragment fragment = (MainBaseFragment)((MainActivity)getActivity())
					.getMainFragment();
			fragment.loadBanner();
		}
	}

	@Override
	public void onRetry(LoadMoreFooterView view) {
		LogUtils.logVerbose(TAG11, "加载失败，现在点击开始重新加载");
		// Reloads without changing page, so a failed page 3 is retried as page 3.
		loadData();
	}

	// -------------------SwipeRefreshLayout interface start---------------------------
	@Override
	public void onRefresh() {

		// Footer is hidden and page reset before the request, so the stale check in loadData drops
		// any load-more answer still in flight.
		hideFooter();
		startRefreshing();
		page = 1;
		loadData();

		refreshAdvert();

		LogUtils.logError(TAG11, "下拉刷新，page:" + page);
	}

	// -------------------SwipeRefreshLayout interface end---------------------------

	// ----------------loadmore interface start------------------
	@Override
	public void onLoadMore(View loadMoreView) {
		showFooterLoading();
		// Page advances before the request and is not rolled back on failure; onRetry then resends
		// that same page. For example, from page 2 a scroll to the end requests page 3.
		page++;
		loadData();
		LogUtils.logError(TAG11, "加载更多，page:" + page);
	}

	// ----------------loadmore interface end------------------

	@Override
	public void onItemClick(View view, int position) {
		LogUtils.logError(TAG11, "before position:" + position);
		// list positions are offset by 2 from the data index
		position = position - 2;
		if (position < 0) {
			position = 0;
		}

		HezuValueModel hezuValueModel = dataList.get(position);

		UserInfoModel user = hezuValueModel.getUser();

		String typeId = hezuValueModel.getTypeId();
		String typeValueId = hezuValueModel.getTypeValueId();
		boolean isDouban = hezuValueModel.isDouban();

		// Opens the detail screen with the row's type ids, source flag and poster.
		IntentUtils.openRentDetail(getActivity(), typeValueId, typeId,
				isDouban, user);
	}
}
