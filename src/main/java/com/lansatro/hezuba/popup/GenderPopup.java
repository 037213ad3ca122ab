/*
 * Shows the gender choices from a string array as a drop-down list under an anchor; item clicks go
 * straight to the caller's listener and dismissal to its dismiss listener, and the window does not
 * close itself on a click.
 */
package com.lansatro.hezuba.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 性别弹出层
 */
public class GenderPopup {
	public static final String TAG = GenderPopup.class.getSimpleName();
	private Context context;
	private PopupWindow popupWindow;

	public GenderPopup(Context context, AdapterView.OnItemClickListener listener, PopupWindow.OnDismissListener onDismissListener) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_hezu_list_sort_rank, null);
		ListView listView = (ListView) view.findViewById(R.id.sort_lv_rank);

		popupWindow = new PopupWindow(view);
		popupWindow.setFocusable(true);

		// Rows come from the arr_gender string array in resource order, so a click position
		// indexes that array.
		List<String> lists = Arrays.asList(context.getResources().getStringArray(R.array.arr_gender));

		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.layout_list_sort_content, R.id.tv_pop_text, lists);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(listener);
		// Passing 0 for both specs measures the list in UNSPECIFIED mode, with no size limit.
		listView.measure(0, 0);

		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);// 点击外部Dismiss
		popupWindow.update();
		popupWindow.setOnDismissListener(onDismissListener);
	}

	public boolean isPopupShowing() {
		return popupWindow.isShowing();
	}

	public void showPopupWindow(View anchorView) {
		LogUtils.v(TAG, "性别pop显示");
		// It opens without checking whether it is already showing; isPopupShowing lets the caller
		// check first.
		popupWindow.showAsDropDown(anchorView, 0, 3);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
