package com.aspsine.irecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for IRecyclerView (com.aspsine.irecyclerview): a RecyclerView whose adapter, set with
 * setIAdapter, is shown after two header rows (the pull-to-refresh header and the header container,
 * both empty here, so the caller's rows sit at layout positions 2 and up) and before a load-more
 * footer as its last row. The footer is inflated from the
 * layout named by the attribute app:loadMoreFooterLayout (attr "loadMoreFooterLayout", a
 * reference, declared by the app's resources). When scrolling stops with the last row in view,
 * the OnLoadMoreListener gets onLoadMore(footer).
 */
public class IRecyclerView extends RecyclerView {

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int HEADERS = 2;

    private final FrameLayout footerContainer;
    private View loadMoreFooterView;
    private OnLoadMoreListener onLoadMoreListener;

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerContainer = new FrameLayout(context);
        footerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int attr = context.getResources().getIdentifier("loadMoreFooterLayout", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            int layout = a.getResourceId(0, 0);
            a.recycle();
            if (layout != 0) {
                loadMoreFooterView = LayoutInflater.from(context).inflate(layout, footerContainer, false);
                footerContainer.addView(loadMoreFooterView);
            }
        }
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setIAdapter(final Adapter adapter) {
        setAdapter(new FooterAdapter(adapter));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The footer row is laid out (a child) only while the end of the list is in view.
        if (state == SCROLL_STATE_IDLE && onLoadMoreListener != null && indexOfChild(footerContainer) >= 0) {
            onLoadMoreListener.onLoadMore(loadMoreFooterView);
        }
    }

    /** The caller's adapter with the footer row appended. */
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + HEADERS, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + HEADERS, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + HEADERS, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return HEADERS + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < HEADERS ? TYPE_HEADER : position == HEADERS + inner.getItemCount() ? TYPE_FOOTER
                    : inner.getItemViewType(position - HEADERS);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER || viewType == TYPE_HEADER) {
                View row = viewType == TYPE_FOOTER ? footerContainer : new FrameLayout(parent.getContext());
                int height = viewType == TYPE_FOOTER ? LayoutParams.WRAP_CONTENT : 0;
                if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    // across every column of a staggered grid
                    StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                            LayoutParams.MATCH_PARENT, height);
                    params.setFullSpan(true);
                    row.setLayoutParams(params);
                } else {
                    row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                }
                return new ViewHolder(row) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= HEADERS && position < HEADERS + inner.getItemCount()) {
                inner.onBindViewHolder(holder, position - HEADERS);
            }
        }
    }
}
