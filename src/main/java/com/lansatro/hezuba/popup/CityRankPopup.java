/*
 * Shows a drop-down of four city choices whose clicks all go to the caller's listener, which tells
 * them apart by view id; the window is built once in the constructor and showCityChoosePop toggles
 * it open or shut.
 */
package com.lansatro.hezuba.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ScreenUtil;
import com.lansatro.hezuba.utils.StatusBarUtils;

public class CityRankPopup implements View.OnClickListener {

	private static final String TAG = CityRankPopup.class.getSimpleName();
	private CityRankPopup nextPopup;
	private PopupWindow popupWindow;

	public CityRankPopup(Context context, View.OnClickListener listener) {

		View view = LayoutInflater.from(context).inflate(R.layout.layout_hezu_city_rank, null);

		int screenHeight = ScreenUtil.getScreenHeight(context);

		int statusBarH = StatusBarUtils.getStatusBarHeight();

		LogUtils.i(TAG, "状态栏高度：" + statusBarH);

		float navigationBarH = context.getResources().getDimension(R.dimen.dp_55);

		LogUtils.i(TAG, "底部栏高度：" + navigationBarH);


		float density = context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);

		popupWindow = new PopupWindow(view);

		view.findViewById(R.id.iv_bj).setOnClickListener(listener);
		view.findViewById(R.id.iv_sz).setOnClickListener(listener);
		view.findViewById(R.id.iv_sh).setOnClickListener(listener);
		view.findViewById(R.id.iv_gz).setOnClickListener(listener);

		popupWindow.setFocusable(true);

		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// With a known status bar height, the window fills the screen minus the status bar, the 55
		// dp bottom bar and the height read into density, plus 18 px; otherwise it is full height.
		// Example: 1920 - 75 - 165.0 - 168.0 = 1512 after the int cast, then 1530.
		if (statusBarH > 0) {

			int h = (int) (screenHeight - statusBarH - navigationBarH - density) + 18;

			LogUtils.i(TAG, "调整后的城市选择layout高度为：" + h);

			popupWindow.setHeight(h);

		} else {

			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		}

		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);// 点击外部Dismiss
		popupWindow.update();
	}

	public void showCityChoosePop(View anchorView) {
		LogUtils.i(TAG, "外部调用了城市选择框");
		// A call while the window is showing closes it instead of reopening it.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {

			popupWindow.showAsDropDown(anchorView, 0, 0);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * 空实现
	 * @param v 被点击的view
	 */
	@Override
	public void onClick(View v) {
	}
}
