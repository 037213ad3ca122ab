/*
 * Shows one of three child views (loading, error or end) or none of them, according to a Status
 * value, and passes taps on the error view to an OnRetryListener. Callers drive it through
 * setStatus, which stores the value and at once rewrites the visibility of all three children. A
 * list asks canLoadMore whether another load may start. The constructor inflates the layout into
 * this frame before looking up the children, because the lookups only find them after inflation,
 * and it ends in GONE.
 */
package com.lansatro.hezuba.view.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lansatro.hezuba.R;

public class LoadMoreFooterView extends FrameLayout {

    /**
     * LOADING, ERROR and THE_END each show exactly one child; GONE hides all three.
     */
    public static enum Status {
        GONE,
        LOADING,
        ERROR,
        THE_END
    }

    private View loadingView, errorView, theEndView;
    private OnRetryListener listener;
    private Status status;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_irecyclerview_load_more_footer_view, this, true);
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        theEndView = findViewById(R.id.theEndView);

        // Taps reach this only while the error view is visible, that is in ERROR status; with no
        // listener set the tap does nothing.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onRetry(LoadMoreFooterView.this);
                }
            }
        });

        // Gives status a value before any caller can read it; updateViews switches on status, so
        // it must never be null.
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.listener = listener;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        updateViews();
    }

    /**
     * A load may start from the idle state or as a retry after an error, but not while one is
     * LOADING and not once THE_END is set.
     */
    public boolean canLoadMore() {
        return status == Status.GONE || status == Status.ERROR;
    }

    private void updateViews() {
        switch (status) {
            case GONE:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                theEndView.setVisibility(View.GONE);
                break;
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                theEndView.setVisibility(View.GONE);
                break;
            case ERROR:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                theEndView.setVisibility(View.GONE);
                break;
            case THE_END:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                theEndView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Receives the footer itself, so one listener can serve several footers.
     */
    public static interface OnRetryListener {
        public void onRetry(LoadMoreFooterView view);
    }

}
