/*
 * A horizontal scroller holding one row LinearLayout. bindAdapter fills the row with every adapter
 * view at once, without recycling. The listener may be set before or after binding, because each
 * click reads the field when it happens.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滑动的列表：bindAdapter把适配器的每一项横向排开，点击某一项回调OnItemClickListener(parent为null)
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout itemLayout;

    private AdapterView.OnItemClickListener itemClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemLayout);
    }

    public void bindAdapter(ListAdapter adapter) {
        // Clearing first makes a repeated bind replace the row rather than append to it.
        itemLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View itemView = adapter.getView(i, null, itemLayout);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is passed as both position and id, since no adapter ids are
                        // read.
                        itemClickListener.onItemClick(null, v, position, position);
                    }
                }
            });
            itemLayout.addView(itemView);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
