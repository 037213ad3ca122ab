/*
 * Shows a paged list of messages of one type, chosen by the "TAG_TYPE" extra. Pull-to-refresh
 * restarts at page 1 with an empty list, load-more asks for the next page, and each accepted
 * response appends to msgList, which is handed whole to the adapter. requestSeq drops responses to
 * requests started before the latest refresh. The page number is rolled back when a load fails or
 * the server returns code 1000.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.RoommateMsgAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.RoommateMsgListModel;
import com.lansatro.hezuba.model.RoommateMsgModel;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息界面
 */
@ContentView(R.layout.activity_roommate_msg)
public class RoommateMsgAcitivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Sent as the "type" parameter of every list request.
     */
    public static final String TYPE_ROOMIE = "roomie";// 约客消息类型
    public static final String TYPE_CIRCLE = "circle";// 租房圈消息类型
    public static final String TAG = RoommateMsgAcitivity.class.getSimpleName();

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.recycler_view)
    private IRecyclerView recyclerView;

    @ViewInject(R.id.tv_custom_title)
    private TextView titleText;
    @ViewInject(R.id.tv_error_tips)
    private TextView errorTipsText;

    protected LoadMoreFooterView footerView;

    private RoommateMsgAdapter adapter;
    private int page = 1;
    /**
     * Generation counter raised only by onRefresh; each request captures it, and a response whose
     * captured value no longer matches is ignored.
     */
    private int requestSeq = 0;

    private String type = TYPE_ROOMIE;// 约客消息类型
    /**
     * 2 selects roomie messages, 3 circle messages; any other extra keeps the roomie type but
     * leaves the title text unset.
     */
    private int tagType = 2;// 默认为约客

    /**
     * Accumulates every page received since the last refresh; only onRefresh clears it.
     */
    private List<RoommateMsgModel> msgList = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        tagType = getIntent().getIntExtra("TAG_TYPE", 2);
        if (tagType == 2) { // 约客消息
            type = TYPE_ROOMIE;
            titleText.setText(getString(R.string.roommate_msg));
        } else if (tagType == 3) { // 租房圈消息
            type = TYPE_CIRCLE;
            titleText.setText(getString(R.string.circle_msg));
        }
        initView();
        requestMessages();

    }

    private void initView() {
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        swipeLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        adapter = new RoommateMsgAdapter();
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
    }

    /**
     * 请求数据
     */
    private void requestMessages() {
        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.MESSAGE_LIST_URL);
        requestParams.addBodyParameter("page", "" + page);
        requestParams.addBodyParameter("type", type);
        // Example: a load-more for page 3 is sent with seq 0, then a refresh raises requestSeq to
        // 1. The late page-3 reply is dropped, so it is not appended to the freshly cleared list,
        // and page is not decremented for it.
        final int seq = requestSeq;
        HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (seq != requestSeq)
                    return;
                // The broadcast goes out for every accepted response, before parsing and whatever
                // the error code.
                notifyMessageDataChanged();
                hideRefreshing();
                hideFooter();
                LogUtils.logWtf(TAG, result);
                RoommateMsgListModel model = GsonHelper.parseModel(result, RoommateMsgListModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        List<RoommateMsgModel> data = model.getValue();
                        // New items are appended, then the whole list is given to the adapter; an
                        // empty total after success shows the error tip instead.
                        msgList.addAll(data);
                        if (msgList.size() > 0) {
                            errorTipsText.setVisibility(View.GONE);
                            adapter.setMessages(msgList);
                        } else {
                            errorTipsText.setVisibility(View.VISIBLE);
                        }
                    } else if (model.getErrorCode() == 1000) {
                        if (page > 1)
                            page--;
                        if (msgList.size() == 0) { // 如果第一页就获取不到数据
                            errorTipsText.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (seq != requestSeq)
                    return;
                // On failure the page is rolled back so a retry asks for the same page; page 1 is
                // never decremented.
                if (page > 1)
                    page--;
                hideRefreshing();
                LogUtils.logVerbose(TAG, ex.toString());
                hideFooter();
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    /**
     * 发送消息到"消息列表" 提示有数据更新
     */
    private void notifyMessageDataChanged() {
        Intent intent = new Intent("MY_MESSAGE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void onRefresh() {
        showRefreshing();
        hideFooter();
        // The counter is raised before the list is cleared, so replies to requests already in
        // flight cannot refill it.
        requestSeq++;
        page = 1;
        msgList.clear();
        requestMessages();
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // Page is incremented even when the footer does not switch to loading, which happens when
        // it cannot load more or the adapter is empty.
        showFooterLoading();
        page++;
        requestMessages();
    }

    private void showRefreshing() {
        swipeLayout.setRefreshing(true);
        // Swipe is disabled while refreshing so a second pull cannot start another refresh;
        // hideRefreshing re-enables it.
        swipeLayout.setEnabled(false);
    }

    protected void showFooterLoading() {
        if (footerView != null) {
            if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
            }
        }
    }

    protected void hideFooter() {
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    private void hideRefreshing() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
    }
}
