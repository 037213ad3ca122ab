/*
 * Wraps a FilterMenuView in a full-screen PopupWindow and passes its final selection to an outside
 * listener. init builds a new menu view from the stored area list and installs an inner listener;
 * that listener forwards the chosen district and then closes the popup. The id getter and the
 * region setter delegate to whichever menu view init built last.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.widget.PopupWindow;

import com.lansatro.hezuba.adapter.FilterMenuViewOnSelectListener;
import com.lansatro.hezuba.model.FilterAreaModel;

import java.util.ArrayList;

public class FilterMenuViewPopwindow extends PopupWindow {
    private ArrayList<FilterAreaModel> areas = null;
    private FilterMenuViewOnSelectListener menuViewOnSelectListener;
    private FilterMenuView filterMenuView;
    private Context context;

    public FilterMenuViewPopwindow(Context context, ArrayList<FilterAreaModel> areas) {
        super(context);
        this.context = context;
        this.areas = areas;
        init();
    }

    /**
     * Stores the list and rebuilds the menu view from it through init.
     */
    public void setMenuItems(ArrayList<FilterAreaModel> areas) {
        this.areas = areas;
        // Each rebuild replaces the previous view, so all selected positions and ids start over.
        init();
    }

    public void setMenuViewOnSelectListener(
            FilterMenuViewOnSelectListener menuViewOnSelectListener) {
        // The inner listener reads this field at selection time, so it can be set before or after
        // init.
        this.menuViewOnSelectListener = menuViewOnSelectListener;
    }

    public void init() {
        filterMenuView = new FilterMenuView(context, areas);

        setContentView(filterMenuView);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, used here for both width and height.
        setWidth(-1);
        setHeight(-1);
        filterMenuView.setFilterMenuViewOnSelectListener(new MFilterMenuViewOnSelectListener());
    }

    public void setProvincePostion(int position) {
        filterMenuView.setProvincePostion(position);
    }

    public String[] getIds() {
        return filterMenuView.getIds();
    }

    class MFilterMenuViewOnSelectListener implements FilterMenuViewOnSelectListener {
        @Override
        public void getValue(FilterAreaModel menuItem) {
            // With no outer listener, the selection is dropped and the popup stays open.
            if (menuViewOnSelectListener != null) {
                menuViewOnSelectListener.getValue(menuItem);
                FilterMenuViewPopwindow.this.dismiss();
            }
        }
    }
}
