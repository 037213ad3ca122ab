/*
 * Extends ListView with a footer row that shows a loading spinner, a tip text or nothing, and
 * calls OnLoadMoreListener when the user scrolls to the end. The view listens to its own touch and
 * scroll events. onTouch records whether the last gesture moved upward. onScroll tracks the last
 * visible index and loads while a drag or fling reaches the bottom. onScrollStateChanged repeats
 * the check when scrolling stops. loadMore clears loadAllowed, and throttleLoad sets it again
 * about 800 ms later, so one gesture starts one load. The flags hasMoreData, keepTipsVisible and
 * loadMoreEnabled decide what the footer shows, and callers update them through showNoMoreData,
 * onLoadMoreComplete and resetPage.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.AnimUtils;
import com.lansatro.hezuba.utils.LogUtils;

public class LastItemVisibleListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {

    private static final String TAG = "LastItemVisibleListView";

    private ImageView loadingImage;
    private RelativeLayout loadMoreLayout;
    private TextView tipsText, rightTipsText;
    private OnLoadMoreListener loadMoreListener;

    private View footView;//底部的视图
    /**
     * Set in onScroll as firstVisibleItem + visibleItemCount, so it equals the item count only
     * when the last row is on screen.
     */
    private int lastVisibleIndex; //最后一个可见的Item的Index值
    /**
     * Updated only while scrolling is true, and compared with the new first item to tell the
     * direction of movement.
     */
    private int lastFirstVisibleItem;
    private int visibleItemCount=0;

    /**
     * 避免过早的添加footview
     */
    private Handler handler = new Handler();
    /**
     * Lets addFootViewIfNeeded schedule at most one delayed add, because it is cleared before the
     * post.
     */
    private boolean footAddAllowed = true;
    /**
     * Cleared by loadMore and restored by throttleLoad's onPostExecute, which blocks a second load
     * during that window.
     */
    private boolean loadAllowed = true;
    /**
     * Set once a drag or fling starts; onScroll looks at direction only while this is true.
     */
    private boolean scrolling = false;
    /**
     * Written on ACTION_UP in onTouch and read by the idle check; onScroll clears it after it
     * starts a load, so the idle check does not start a second load for the same gesture.
     */
    private boolean isSlideUp = false;
    private float startY = 0;
    private OnScrollCallback scrollListener;
    private OnItemTouchCallback touchListener;
    private boolean loadMoreEnabled = true;
    private boolean hasMoreData = true;
    /**
     * Chooses VISIBLE or INVISIBLE for tipsText in the no-more-data state. INVISIBLE keeps the
     * text's space, so the footer keeps its height.
     */
    private boolean keepTipsVisible = false;
    /**
     * True after hideFootView2 has taken the footer out of the list.
     */
    private boolean footRemoved = false;

    float moveY = 0f;

    public LastItemVisibleListView(Context context) {
        super(context);
        // The view installs itself as the only scroll and touch listener. Outside code should use
        // setOnScrollCallback and setOnItemTouchCallback, because replacing these listeners stops
        // load-more detection.
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    public LastItemVisibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    public LastItemVisibleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollCallback {
        void onScrolled(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount);

        void onScrollStateChange(AbsListView view, int scrollState);
    }

    public interface OnItemTouchCallback {
        boolean onItemTouch(View view, MotionEvent motionEvent);
    }

    /**
     * 跟踪OnTouch事件
     * @param onItemTouchCallback
     */
    public void setOnItemTouchCallback(OnItemTouchCallback onItemTouchCallback) {
        touchListener = onItemTouchCallback;
    }

    public void setOnScrollCallback(OnScrollCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        LogUtils.logVerbose(TAG, "setAdapter ... ");
    }

    /**
     * 设置是否启用上拉加载
     *
     * @param enabled
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (footView != null) {
            if (enabled) {
                // footRemoved is true only after hideFootView2 took the footer out, so the footer
                // is re-added only then and is not added twice.
                if (footRemoved) {
                    footRemoved = false;
                    addFooterView(footView);
                }
                footView.setVisibility(VISIBLE);
                showFootView();
            } else {
                footView.setVisibility(GONE);
                // hideFootView2 removes the footer only while loadMoreEnabled is false, which the
                // assignment above has just made true.
                hideFootView2();
            }
        } else {
            // With no footer yet, enabling creates one; disabling needs nothing.
            if (loadMoreEnabled) {
                addFootView();
            }
        }
    }

    private void addFootViewIfNeeded() {
        if (footAddAllowed && loadMoreEnabled) {
            footAddAllowed = false;
            if (footView == null) {
                // Runs addFootView one second later on this view's handler instead of adding it at
                // once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logError(TAG, "bottomView == null, now add footview " + " ...");
                        addFootView();
                    }
                }, 1000L);
            } else {
                LogUtils.logError(TAG, "footview already add ... ");
            }
        }
    }

    /**
     * Builds the footer, caches its child views for the show and hide methods, starts the spinner
     * rotation and adds it hidden. The cached views exist only after this runs, which is why other
     * methods test footView first.
     */
    private void addFootView() {
        footView = createFootView();
        tipsText = (TextView) footView.findViewById(R.id.tv_loadmore_tips);
        rightTipsText = (TextView) footView.findViewById(R.id.tv_loadmore_right_tips);
        loadingImage = (ImageView) footView.findViewById(R.id.iv_loadmore);
        loadingImage.startAnimation(AnimUtils.createRotateAnimation());
        loadMoreLayout = (RelativeLayout) footView.findViewById(R.id.loadmore_layout);
        footView.setVisibility(GONE);
        addFooterView(footView);
    }

    public View createFootView() {
        // Inflating with a null parent ignores the layout root's own layout params. The method
        // also assigns footView as well as returning it.
        footView = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_bottom_loadmore, null);
        return footView;
    }

    public void clearTips() {
        if (footView != null) {
            tipsText.setVisibility(GONE);
            rightTipsText.setVisibility(GONE);
            tipsText.setText("");
            rightTipsText.setText("");
            loadingImage.setVisibility(VISIBLE);
        }
    }

    public void showTipsText(String text) {
        if (footView != null) {
            // keepTipsVisible and hasMoreData = false make later calls to updateFootState and
            // hideLastItemView keep this message shown instead of the spinner.
            keepTipsVisible = true;
            hasMoreData = false;
            footView.setVisibility(View.VISIBLE);
            loadMoreLayout.setVisibility(GONE);
            rightTipsText.setVisibility(GONE);
            loadingImage.setVisibility(GONE);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(text);
        }
    }

    /**
     * 显示上拉加载的加载中效果
     */
    public void showLoadMoreLoading() {
        loadMoreLayout.setVisibility(VISIBLE);
        hasMoreData = true;
        keepTipsVisible = false;
        loadingImage.setVisibility(View.VISIBLE);
        tipsText.setVisibility(GONE);
        hasMoreData = true;
    }

    public void setKeepTipsVisible(boolean visible) {
        keepTipsVisible = visible;
    }


    public void showNoMoreData() {
        // addFootView assigns footView, so the check below passes after a footer is created here.
        if (footView == null) {
            addFootView();
        }
        if (footView != null) {
            // Uses INVISIBLE rather than GONE when the tip is not kept, so the footer keeps its
            // height but shows no text.
            int tipsMark = keepTipsVisible ? View.VISIBLE : View.INVISIBLE;
            tipsText.setVisibility(tipsMark);
            loadingImage.setVisibility(View.GONE);
            hasMoreData = false;
            LogUtils.logError(TAG, "showNoMoreDataTips");
        }
    }

    /**
     * 显示没有更多的相关帖子提示
     */
    public void showNoMoreDataTips(String tips) {
        if (footView == null) {
            addFootView();
        }
        if (footView != null) {
            int tipsMark = keepTipsVisible ? View.VISIBLE : View.INVISIBLE;
            tipsText.setVisibility(tipsMark);
            tipsText.setText(tips);
            loadingImage.setVisibility(View.GONE);
            hasMoreData = false;
            LogUtils.logError(TAG, "showNoMoreDataTips");
        }
    }

    /**
     * 隐藏相关贴子没有更多的数据提示
     */
    public void hideMoreDataTips() {
        // Reverses showNoMoreDataTips: the spinner is shown again and loading is allowed.
        // resetPage uses this after a reload from the first page.
        if (footView != null) {
            keepTipsVisible = false;
            loadingImage.setVisibility(View.VISIBLE);
            tipsText.setVisibility(GONE);
            hasMoreData = true;
            LogUtils.logError(TAG, "hideMoreDataTips");
        }
    }


    /**
     * 隐藏我们在初始化显示的底部加载没有更多了..
     */
    public void hideFootView2() {
        try {
            // Removal happens only while load-more is disabled. footRemoved records success so
            // that setLoadMoreEnabled(true) can add the footer back.
            if (footView != null && loadMoreEnabled == false) {
                if (removeFooterView(footView)) {
                    footRemoved = true;
                }
                LogUtils.logError(TAG, "hideFootView");
            }
        } catch (ClassCastException e) {
            LogUtils.logDebug(TAG, "hideFootView()", e);
        }
    }

    /**
     * 显示上拉加载View
     */
    public void showFootView() {
        if (footView != null && loadMoreEnabled) {
            footView.setVisibility(VISIBLE);
            updateFootState();
            LogUtils.logError(TAG, "showFooterView");
        }
    }

    public void showRightTipsRes(int resId) {
        rightTipsText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(GONE);
        rightTipsText.setText(resId);
    }

    public void showRightTips(String text) {
        rightTipsText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(GONE);
        rightTipsText.setText(text);
    }

    /**
     * 更新脚布局状态
     */
    private void updateFootState() {
        // With more data, the footer shows the loading drawable. Without it, the image is cleared
        // to the transparent drawable and only the tip text may show.
        if (footView != null && loadMoreEnabled) {
            if (hasMoreData) {
                loadingImage.setVisibility(VISIBLE);
                tipsText.setVisibility(GONE);
                loadingImage.setImageResource(R.drawable.progressbar_loading);
            } else {
                loadingImage.setVisibility(GONE);
                loadingImage.setImageResource(R.drawable.transparent);
                int tipTextVisibility = keepTipsVisible ? View.VISIBLE : View.INVISIBLE;
                tipsText.setVisibility(tipTextVisibility);
            }
        }
    }

    public void hideLastItemView() {
        if (footView != null) {
            // While more data is expected, the footer is hidden entirely. Otherwise it stays in
            // place to show the end-of-list tip.
            if (hasMoreData) {
                footView.setVisibility(GONE);
            } else {
                loadingImage.setVisibility(View.GONE);
                loadingImage.setImageResource(R.drawable.transparent);
                int tipsVisibility = keepTipsVisible ? View.VISIBLE : View.INVISIBLE;
                tipsText.setVisibility(tipsVisibility);
            }
            LogUtils.logError(TAG, "hideLastItemView");
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 一次上拉加载结束：收起底部的加载中
     */
    public void onLoadMoreComplete() {
        hideLastItemView();
    }

    /**
     * 下拉刷新从第一页重新加载：又可以上拉加载了
     */
    public void resetPage() {
        hideMoreDataTips();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChange(absListView, scrollState);
        }
        switch (scrollState) {
            case SCROLL_STATE_IDLE://静止状态
                LogUtils.logVerbose(TAG, "SCROLL_STATE_IDLE");
                //如果滑到底部，执行上拉加载更多
                if (isSlideUp && lastVisibleIndex == getCount()) {
                    LogUtils.logVerbose(TAG, "SCROLL_STATE_TOUCH_SCROLL 上拉加载更多 ？ isSlideUp:" + isSlideUp);
                    if (loadMoreListener != null && loadAllowed && footView != null && loadMoreEnabled && hasMoreData) {
                        loadMore();
                    } else {
                        // When a load is not allowed, the footer is redrawn to match the current
                        // flags instead.
                        updateFootState();
                        LogUtils.logVerbose(TAG, "不执行上拉加载更多 deleayAllow：" + loadAllowed + ",bottomView : " + footView);
                    }
                } else {
                    LogUtils.logVerbose(TAG, "isSlideUp：" + isSlideUp + ",itemCount == getCount() : " + (lastVisibleIndex == getCount()));
                }
                break;
            //手指拖动并且还没有松开，此时由于手指拖动view也会产生滚动。
            case SCROLL_STATE_TOUCH_SCROLL://手指拖着listview滚
                scrolling = true;
                LogUtils.logVerbose(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                break;
            //非触摸状态，手指离开屏幕，屏幕会根据惯性继续滚动几下。    通常，这种状态发生在手指离开屏幕时，开始松手滚动屏幕。
            case SCROLL_STATE_FLING://惯性滚动
                scrolling = true;
                LogUtils.logVerbose(TAG, "SCROLL_STATE_FLING");
                break;
        }
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        LogUtils.logInfo(TAG, "onScroll firstVisibleItem : " + firstVisibleItem + ",visibleItemCount : "
                + visibleItemCount + ",totalItemCount : " + totalItemCount + ",getCount : " + getCount());
        if (scrollListener != null) {
            scrollListener.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        this.visibleItemCount = visibleItemCount;
        // For example, first item 10 with 6 visible gives 16.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if (scrolling) {//如果处于手指滑动状态。

            //向前滚动
            if (firstVisibleItem > lastFirstVisibleItem) {
                LogUtils.logVerbose(TAG, "上滑...");
                // Uses the callback's totalItemCount, while the idle check uses getCount().
                if (lastVisibleIndex == totalItemCount) {
                    if (loadMoreListener != null && loadAllowed && footView != null && hasMoreData) {
                        LogUtils.logVerbose(TAG, "========Scroll to the listview bottom =============");
                        loadMore();
                        isSlideUp = false;
                    } else {
                        LogUtils.logError(TAG, "now not allow work onLastItemVisible");
                    }
                } else {
                    // Moving forward without reaching the end hides the spinner footer again.
                    hideLastItemView();
                }
            }
            //向后滚动
            if (firstVisibleItem < lastFirstVisibleItem) {
                LogUtils.logVerbose(TAG, "下滑...");
            }

            //更新滚动状态
            if (firstVisibleItem != lastFirstVisibleItem) {
                lastFirstVisibleItem = firstVisibleItem;
            }
        }
    }

    private void loadMore() {
        // loadAllowed is cleared before the listener runs. throttleLoad is called even when
        // loading is disabled, so the flag is always restored.
        loadAllowed = false;
        if (loadMoreEnabled) {
            loadMoreListener.onLoadMore();
            showFootView();
        } else {
            LogUtils.logVerbose(TAG, "禁用了上拉加载事件");
        }
        throttleLoad();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The callback's return value is ignored.
        if (touchListener != null) {
            touchListener.onItemTouch(v, event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE records moveY only, so UP is compared with the DOWN position.
                moveY = event.getY();
                break;
            case MotionEvent.ACTION_UP: {
                float endY = event.getY();
                // A change of zero or less counts as upward. For example, a down at y 500 and
                // an up at 480 give -20, which counts as up.
                if (endY - startY <= 0) {
                    isSlideUp = true;
                } else {
                    isSlideUp = false;
                }
                LogUtils.logVerbose(TAG, "ACTION_UP endY:" + endY + ",startY:" + startY + ",moveY:" + moveY + ",result:" + (endY - startY) + ",isSlideUp:" + isSlideUp);
                break;
            }
            default:
                break;
        }
        // Returning false lets ListView handle every touch as usual, so scrolling and item clicks
        // keep working.
        return false;
    }

    /**
     * 为了避免页面精力上拉加载多个页面
     */
    private void throttleLoad() {
        // Sleeps 800 ms on a background thread, then sets loadAllowed in onPostExecute on the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SystemClock.sleep(800);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loadAllowed = true;
            }
        }.execute();
    }

    public void setLoadMoreFlag(boolean loadMore) {
        // Changes only the flag, without adding or removing the footer as setLoadMoreEnabled does.
        loadMoreEnabled = loadMore;
    }
}
