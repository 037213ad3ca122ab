/*
 * Shows one circle as a single list: a header row for the circle, then pinned topics, then pages
 * of ordinary topics, with pull-to-refresh and load-more. A full reload is a chain of three POST
 * requests: circle detail, then pinned topics, then a topic page. Each request is started from the
 * previous one's success callback, and all of them append to the shared circleItems list, which is
 * finally handed to the adapter. The page counter and the joined flag are shared state. Load-more
 * advances the page and repeats only the last step, while join and quit update the header row, the
 * joined flag and a local broadcast.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.CircleDetailAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.CircleDetailJsonModel;
import com.lansatro.hezuba.model.CircleDetailModel;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.model.SuccessBooleanModel;
import com.lansatro.hezuba.model.TopicListModel;
import com.lansatro.hezuba.model.TopicModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 动态Topic列表
 */
@ContentView(R.layout.activity_circle_layout)
public class CircleActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    public static final String TAG = CircleActivity.class.getSimpleName();

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.recycler_view)
    private IRecyclerView recyclerView;
    @ViewInject(R.id.tv_error_tips)
    private TextView errorTipsView;
    @ViewInject(R.id.iv_send_topic)
    private ImageView sendTopicButton;

    /**
     * Footer taken from the recycler view; its status is switched between LOADING, GONE and
     * THE_END as topic pages arrive.
     */
    protected LoadMoreFooterView footerView;
    private String circleId;
    private CircleDetailAdapter adapter;

    /**
     * Rows in display order: index 0 is the circle header (type 0), then pinned topics (type 1),
     * then ordinary topics (type 2). It is cleared only when a new header is built, so each topic
     * page keeps appending to it.
     */
    private List<CircleDetailModel> circleItems = new ArrayList<>();
    /**
     * Holds only the most recent topic page returned by the server, replaced on each successful
     * response.
     */
    private List<TopicModel> topics = new ArrayList<>();

    /**
     * 1-based topic page number sent to the server; reset to 1 on refresh, raised by load-more and
     * stepped back when that request fails.
     */
    private int page = 1;
    /**
     * Mirrors the circle's joined state from the last detail load or join/quit call, and decides
     * whether sending a topic needs joining first.
     */
    private boolean joined = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The launching intent must carry extras, since getExtras() returns null otherwise; this
        // circleId is sent with every request made here.
        circleId = getIntent().getExtras().getString("circleId");
        initView();
        loadData();
    }

    private void initView() {
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        swipeLayout.setOnRefreshListener(this);

        // Both listener fields are assigned by their initializers when the activity is
        // constructed, so they are already set when this line runs.
        adapter = new CircleDetailAdapter(joinToggleListener, topicClickListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true "refresh" preference triggers one full reload; it is cleared first so later
        // resumes skip the reload until something sets it again.
        if (UserPrefs.getBoolean("refresh", false)) {
            UserPrefs.saveBoolean("refresh", false);
            page = 1;
            loadData();
            // Listeners for MY_CIRCLE_DATA_NOTIFY are told at once, without waiting for the reload
            // to finish.
            notifyCircleDataChanged();
        }
    }

    @Event(R.id.iv_send_topic)
    private void onSendTopicClick(View view) {
        // Logged-out users go to login, and logged-in non-members are asked to join; joining from
        // the dialog does not itself open the composer.
        if (HezubaApplication.getInstance().isLogin()) {
            if (joined) {
                CircleNavigator.startSendTopic(this, circleId);
            } else {
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.tips_send_topic),
                        getString(R.string.tips_join), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                joinCircle();
                            }
                        });
            }
        } else {
            openActivityForResult(LoginActivity.class, "login_page", 20);
        }
    }

    /**
     * Entry point for a full reload: only the first step of the chain starts here, and each later
     * step is started from the previous success callback.
     */
    private void loadData() {
        loadCircleDetail();
    }

    /**
     * @apiNote 加载圈子详情
     */
    private void loadCircleDetail() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_DETAIL_URL);
        params.addBodyParameter("id", circleId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logWtf(TAG, result);
                CircleDetailJsonModel jsonModel = GsonHelper.parseModel(result, CircleDetailJsonModel.class);
                // A null parse result or a non-zero error code stops the chain here, so the old
                // rows stay on screen and only the spinner is cleared.
                if (jsonModel != null && jsonModel.getErrorCode() == 0) {
                    CircleModel model = jsonModel.getValue();
                    addCircleHeader(model);
                    joined = model.isJoined();
                } else {
                    hideRefreshing();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideRefreshing();
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    private void addCircleHeader(CircleModel model) {
        // Clearing here is what discards the previous rows on refresh; the rebuilt list is not
        // shown until the topic step calls replaceItems.
        circleItems.clear();
        CircleDetailModel detailModel = new CircleDetailModel();
        detailModel.setCircleModel(model);
        detailModel.setItemType(0);
        circleItems.add(detailModel);
        loadTopTopics();
    }

    /**
     * @apiNote 加载置顶topic列表
     */
    private void loadTopTopics() {
        RequestParams params = HttpRequestHelper
                .createRequestParams(ApiUrls.CIRCLE_TOPIC_LIST_TOP_URL);
        params.addBodyParameter("circleId", circleId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The spinner is cleared on every response before parsing, so an unparsable body
                // still ends the refresh.
                hideRefreshing();
                LogUtils.logVerbose(TAG, "top list " + result);
                TopicListModel listModel = GsonHelper.parseModel(result, TopicListModel.class);
                // Ordinary topics are requested only after a successful pinned-topic response,
                // which keeps the order header, pinned rows, page rows.
                if (listModel != null && listModel.getErrorCode() == 0) {
                    List<TopicModel> list = listModel.getValue();
                    if (list != null && list.size() > 0) {
                        for (TopicModel model : list) {
                            CircleDetailModel circleDetailModel = new CircleDetailModel(model);
                            circleDetailModel.setItemType(1);
                            circleItems.add(circleDetailModel);
                        }
                    }
                    loadTopics();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideRefreshing();
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    /**
     * @apiNote 加载topic列表
     */
    private void loadTopics() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_TOPIC_LIST_URL);
        params.addBodyParameter("circleId", circleId);
        params.addBodyParameter("page", page + "");
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideRefreshing();
                hideLoadMoreFooter();
                LogUtils.logWtf(TAG, result);
                TopicListModel listModel = GsonHelper.parseModel(result, TopicListModel.class);
                if (listModel != null) {
                    // Error code 0 appends the page's topics as type-2 rows and redraws the list,
                    // but an empty page redraws nothing. Code 4 logs the user out and shows a
                    // toast. Code 1000 shows the error tips when there are no rows; otherwise it
                    // shows the rows gathered so far and marks the footer as the end.
                    if (listModel.getErrorCode() == 0) {
                        topics = listModel.getValue();
                        if (topics != null && topics.size() > 0) {
                            for (TopicModel model : topics) {
                                CircleDetailModel circleDetailModel = new CircleDetailModel(model);
                                circleDetailModel.setItemType(2);
                                circleItems.add(circleDetailModel);
                            }
                            // The whole list is handed over each time, header and pinned rows
                            // included; after page 3 it holds the header, the pinned rows and
                            // pages 1 to 3.
                            adapter.replaceItems(circleItems);
                        }
                    } else if (listModel.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    } else if (listModel.getErrorCode() == 1000) {
                        // The header is added before this request in the reload chain, so the list
                        // is empty here only when load-more runs without a loaded circle detail.
                        if (circleItems == null || circleItems.size() == 0) {
                            errorTipsView.setVisibility(View.VISIBLE);
                        } else {
                            adapter.replaceItems(circleItems);
                            footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideRefreshing();
                hideLoadMoreFooter();
                // Load-more raises page before requesting, so a failed page is stepped back: if
                // page 2 fails, page returns to 1 and the next scroll asks for 2 again. Page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }


    /**
     * @apiNote 加入圈子
     */
    private void joinCircle() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_JOIN_URL);
        params.addBodyParameter("circleId", circleId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SuccessBooleanModel model = GsonHelper.parseModel(result, SuccessBooleanModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        if (model.isValue()) {
                            // The header row sits at index 0; without a loaded detail the header
                            // update is skipped, but joined is still set.
                            if (circleItems.size() > 0) {
                                circleItems.get(0).getCircleModel().setJoined(true);
                                adapter.replaceItems(circleItems);
                            }
                            joined = true;
                            notifyCircleDataChanged();
                        }
                    } else if (model.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, "join circle error +" + ex);
            }
        });
    }

    /**
     * @apiNote 退出圈子
     */
    private void quitCircle() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_QUIT_URL);
        params.addBodyParameter("circleId", circleId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SuccessBooleanModel model = GsonHelper.parseModel(result, SuccessBooleanModel.class);
                if (model != null && model.getErrorCode() == 0) {
                    if (model.isValue()) {
                        circleItems.get(0).getCircleModel().setJoined(false);
                        adapter.replaceItems(circleItems);
                        joined = false;
                        notifyCircleDataChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, "quit circle error +" + ex);
            }
        });
    }


    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app that are registered
     * for this action get it; no extras are attached.
     */
    private void notifyCircleDataChanged() {
        Intent intent = new Intent("MY_CIRCLE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // The footer is shown before page is raised, and loadTopics hides it again on both success
        // and failure.
        showLoadMoreFooter();
        page++;
        loadTopics();
    }

    @Override
    public void onRefresh() {
        // The swipe layout is disabled while loading, which blocks a second pull until
        // hideRefreshing enables it again.
        showRefreshing();
        hideLoadMoreFooter();
        page = 1;
        loadData();
    }

    private void showRefreshing() {
        swipeLayout.setRefreshing(true);
        swipeLayout.setEnabled(false);
    }

    private void hideRefreshing() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
    }

    protected void showLoadMoreFooter() {
        // LOADING is shown only if the footer allows more loading and the list already has rows.
        if (footerView != null && footerView.canLoadMore()
                && adapter.getItemCount() > 0) {
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        }
    }

    protected void hideLoadMoreFooter() {
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    private OnJoinToggleListener joinToggleListener = new OnJoinToggleListener() {
        @Override
        public void onJoinToggle(View view, boolean isJoined) {
            // isJoined comes from the adapter, so the toggle quits when joined and joins
            // otherwise.
            if (isJoined) {
                quitCircle();
            } else {
                joinCircle();
            }
        }
    };

    private OnTopicClickListener topicClickListener = new OnTopicClickListener() {
        @Override
        public void onTopicClick(View view, String topicId) {
            // Topics open with request code 100; onActivityResult reloads everything when that
            // screen returns result 101.
            Intent intent = new Intent(context, TopicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", topicId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);

        }
    };

    public interface OnJoinToggleListener {
        void onJoinToggle(View view, boolean isJoined);
    }

    public interface OnTopicClickListener {
        void onTopicClick(View view, String topicId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is left to the base class.
        if (requestCode == 100 && resultCode == 101) {
            onRefresh();
        }
    }
}
