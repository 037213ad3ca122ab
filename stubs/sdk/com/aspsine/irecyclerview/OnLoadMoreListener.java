package com.aspsine.irecyclerview;

import android.view.View;

/**
 * Stand-in for IRecyclerView's (com.aspsine.irecyclerview) load-more callback; it gets the
 * load-more footer view.
 */
public interface OnLoadMoreListener {
    void onLoadMore(View loadMoreView);
}
