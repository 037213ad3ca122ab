/*
 * Shows a focusable drop-down list of rent ranges read from a string-array resource, one row per
 * array entry. Row taps go straight to the caller's item listener, which receives the row position
 * in that array. Closing the window fires the caller's dismiss listener. showPopupWindow opens the
 * list 3 px below the anchor without checking whether it is already open.
 */
package com.lansatro.hezuba.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

public class RentRangePopup {

    private static final String tag = RentRangePopup.class.getSimpleName();

    private PopupWindow mPopupWindow;

    public RentRangePopup(Context ctx, AdapterView.OnItemClickListener itemClickListener, PopupWindow.OnDismissListener dismissListener) {

        View v = LayoutInflater.from(ctx)
                               .inflate(R.layout.layout_hezu_list_sort_rank, null);

        ListView rankListView = (ListView) v.findViewById(R.id.sort_lv_rank);

        mPopupWindow = new PopupWindow(v);
        mPopupWindow.setFocusable(true);
        // Arrays.asList returns a fixed-size list backed by the resource array, so the adapter's
        // add or remove calls would throw UnsupportedOperationException.
        List<String> rents = Arrays.asList(ctx.getResources().getStringArray(R.array.arr_rent_money));
        // Each row inflates layout_list_sort_content and writes the string into its tv_pop_text
        // view.
        ArrayAdapter rentAdapter = new ArrayAdapter(ctx, R.layout.layout_list_sort_content, R.id.tv_pop_text, rents);
        rankListView.setAdapter(rentAdapter);
        rankListView.setOnItemClickListener(itemClickListener);

        rankListView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        // WRAP_CONTENT lets the window size itself to the list's rows.
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * popup弹窗是否正在显示
     */
    public boolean isPopupShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * 以下拉方式显示popup弹窗
     */
    public void showPopupWindow(View v) {
        LogUtils.logError(tag, "\u79df\u91d1\u8303\u56f4\u6765\u6e90pop\u663e\u793a");
        // Opens 3 px below the anchor's bottom-left corner; isPopupShowing lets the caller avoid
        // reopening an open window.
        mPopupWindow.showAsDropDown(v, 0, (int) 3);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

}
