/*
 * Builds a non-focusable drop-down panel from the home selector layout and passes clicks on its
 * three entries straight to the caller's listener, which tells them apart by view id. The window
 * height is worked out once, at construction, from the screen, status bar, bottom bar and action
 * bar sizes. showPopupWindow then acts as a toggle against an anchor view.
 */
package com.lansatro.hezuba.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.StatusBarUtils;
import com.lansatro.hezuba.utils.ScreenUtil;
import com.lansatro.hezuba.utils.LogUtils;

public class HomeSelectorPopup {

    private static final String tag = HomeSelectorPopup.class.getSimpleName();

    private Context context;
    private PopupWindow mPopupWindow;

    public HomeSelectorPopup(Context ctx, View.OnClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        this.context = ctx;

        // Inflated with a null parent, so the PopupWindow's width and height set below decide the
        // panel size.
        View v = LayoutInflater.from(ctx)
                               .inflate(R.layout.layout_home_selector, null);

        v.findViewById(R.id.find_roommate_layout)
                .setOnClickListener(listener);
        v.findViewById(R.id.find_house_layout)
                .setOnClickListener(listener);
        v.findViewById(R.id.published_need_layout)
                .setOnClickListener(listener);

        // phoneH and bottomH feed the height formula below; bottomH is a dimension resource
        // converted to pixels as a float.
        int phoneH = ScreenUtil.getScreenHeight(ctx);
        float bottomH = ctx.getResources().getDimension(R.dimen.dp_55);

        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        LogUtils.logVerbose(tag, "\u72b6\u6001\u680f\u9ad8\u5ea6\uff1a" + statusBarHeight);
        LogUtils.logVerbose(tag, "\u5e95\u90e8\u680f\u9ad8\u5ea6\uff1a" + bottomH);
        float actionBarHeight = ctx.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);

        mPopupWindow = new PopupWindow(v);
        // Not focusable, so the window does not take key focus and the back key goes to the
        // activity instead of closing the popup.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);

        // A status bar height of zero or less falls back to a full-height window. Otherwise height
        // = screen − status bar − bottom bar − action bar, truncated to int, then 18 px are added;
        // e.g. 1920 − 60 − 165 − 168 = 1527, giving 1545.
        if (statusBarHeight > 0) {
            int popHeight = (int) (phoneH - statusBarHeight - bottomH - actionBarHeight);
            popHeight += 18;
            LogUtils.logVerbose(tag, "\u5207\u6362\u6a21\u5f0fview\u7684\u9ad8\u5ea6\uff1a" + popHeight);
            mPopupWindow.setHeight(popHeight);
        } else {
            mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
        }
        // Fully transparent colour (alpha 0), so only the inflated layout is visible; with
        // outside-touchable set, a touch outside the window closes it, which fires
        // dismissListener.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();

        mPopupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * A call while showing closes the popup and fires dismissListener; otherwise the popup opens
     * directly below v with no offset.
     */
    public void showPopupWindow(View v) {
        if (mPopupWindow.isShowing()) {
            dismiss();
        } else {
            mPopupWindow.showAsDropDown(v, 0, (int) 0);
            LogUtils.logInfo(tag, "\u6a21\u5f0f\u5207\u6362popupwindow\u5df2\u7ecf\u6253\u5f00333");
        }
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public boolean isPopupShowing() {
        return mPopupWindow.isShowing();
    }

}
