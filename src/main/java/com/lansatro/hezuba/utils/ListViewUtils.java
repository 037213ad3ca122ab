package com.lansatro.hezuba.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    /**
     * Sets the list height to the sum of its rows so it shows every row without scrolling itself.
     */
    public static void setListViewHeightByChildren(ListView listView) {
        if (listView == null) return;

        // Get the Adapter, if it doesn't exist, then return
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View input = adapter.getView(i, null, listView);

            // measure the item view
            input.measure(0, 0);
            // add up the item heights
            totalHeight += input.getMeasuredHeight();
        }

        // modify the LayoutParams of ListView.
        // Get the original LayoutParams of ListView
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 100px with a 2px divider give 304; an empty
        // adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

        // Set the correct params
        listView.setLayoutParams(params);
    }
}
