/*
 * Presents a focusable drop-down of living-habit filters: three on/off toggles (no smoking, no
 * pet, no late sleep), a three-way gender choice and an OK button. onClick is the single handler
 * for all seven views. Each toggle flips its own boolean and top icon and reports "1" when turned
 * on or "0" when cleared. A gender tap highlights one of three views and reports "3", "1" or "2".
 * Selection events go to a LivingHabitListener given through setListener and are skipped while it
 * is null, while the constructor's dismiss listener is separate and runs whenever the window
 * closes.
 */
package com.lansatro.hezuba.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.ViewUtils;
import com.lansatro.hezuba.utils.LogUtils;

public class LivingHabitPopup implements View.OnClickListener {

    private static final String tag = LivingHabitPopup.class.getSimpleName();

    private Context context;
    /**
     * Receives selection events. It stays null until setListener is called, and until then clicks
     * still update the views but report nothing.
     */
    private LivingHabitListener listener;
    private PopupWindow popupWindow;
    private LinearLayout genderLayout;
    private TextView genderTitle, allGenderView, boyView, girlView;
    private TextView noSmokingView, noPetView, noSleepLateView;

    /**
     * Toggle state for the three habit options, all starting cleared. They change only in onClick
     * and are not reset when the window closes, so reopening the popup keeps the earlier choices.
     */
    private boolean smokingSelected = false;
    private boolean petSelected = false;
    private boolean lateSleepSelected = false;

    /**
     * Last gender code chosen ("3", "1" or "2"); null until a gender view is tapped.
     */
    private String selectedGender;

    public LivingHabitPopup(Context ctx, PopupWindow.OnDismissListener listener) {
        this.context = ctx;

        View v = LayoutInflater.from(ctx)
                               .inflate(R.layout.layout_living_habit, null);

        genderTitle = (TextView) v.findViewById(R.id.tv_gender_title);
        genderLayout = (LinearLayout) v.findViewById(R.id.gender_layout);
        allGenderView = (TextView) v.findViewById(R.id.tv_all_gender);
        boyView = (TextView) v.findViewById(R.id.tv_boy);
        girlView = (TextView) v.findViewById(R.id.tv_girl);

        noSmokingView = (TextView) v.findViewById(R.id.tv_no_smoking);
        noPetView = (TextView) v.findViewById(R.id.tv_no_pet);
        noSleepLateView = (TextView) v.findViewById(R.id.tv_no_sleep_late);
        // The OK button only needs a click listener, so it is kept as a local instead of a field.
        Button okBnt = (Button) v.findViewById(R.id.btn_ok);

        noSmokingView.setOnClickListener(this);
        noPetView.setOnClickListener(this);
        noSleepLateView.setOnClickListener(this);
        okBnt.setOnClickListener(this);
        allGenderView.setOnClickListener(this);
        boyView.setOnClickListener(this);
        girlView.setOnClickListener(this);

        popupWindow = new PopupWindow(v);
        // Focusable, so the window takes key focus and the back key closes it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        // WRAP_CONTENT lets the window take the inflated layout's own height instead of a computed
        // one.
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(listener);
    }

    public void setListener(LivingHabitListener listener) {
        this.listener = listener;
    }

    /**
     * 是否显示性别提示选项
     */
    public void setGenderVisible(boolean visible) {
        // Title and option row are switched together; GONE rather than INVISIBLE, so hidden rows
        // take no space in the wrapped height.
        genderTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        genderLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Each toggle case reads its flag before flipping it. For example, a first tap on no
        // smoking sees false, shows the pressed icon, sets the flag true and reports "1"; a second
        // tap restores the normal icon and reports "0".
        switch (v.getId()) {
            case R.id.tv_no_smoking:
                String smokingValue = "0";
                if (smokingSelected) {
                    ViewUtils.setTopDrawable(noSmokingView, R.drawable.icon_no_smoking_normal);
                    smokingSelected = false;
                } else {
                    ViewUtils.setTopDrawable(noSmokingView, R.drawable.icon_no_smoking_pressed);
                    smokingSelected = true;
                    smokingValue = "1";
                }

                if (listener != null) {
                    listener.onNoSmokingClick(smokingValue);
                }
                break;
            case R.id.tv_no_pet:
                String petValue = "0";
                if (petSelected) {
                    ViewUtils.setTopDrawable(noPetView, R.drawable.icon_no_pet_normal);
                    petSelected = false;
                } else {
                    ViewUtils.setTopDrawable(noPetView, R.drawable.icon_no_pet_pressed);
                    petSelected = true;
                    petValue = "1";
                }

                if (listener != null) {
                    listener.onNoPetClick(petValue);
                }
                break;
            case R.id.tv_no_sleep_late:
                String lateSleepValue = "0";
                if (lateSleepSelected) {
                    ViewUtils.setTopDrawable(noSleepLateView, R.drawable.icon_no_sleep_late_normal);
                    lateSleepSelected = false;
                } else {
                    ViewUtils.setTopDrawable(noSleepLateView, R.drawable.icon_no_sleep_late_pressed);
                    lateSleepSelected = true;
                    lateSleepValue = "1";
                }

                if (listener != null) {
                    listener.onNoSleepLaterClick(lateSleepValue);
                }
                break;
            // The gender options behave as a radio group: the tapped view gets the red shape and
            // the other two return to the selector background, so exactly one is highlighted after
            // any gender tap. Tapping the current option again sends the same code again.
            case R.id.tv_all_gender:
                selectedGender = "3";

                allGenderView.setBackgroundResource(R.drawable.shape_living_habit_red);
                boyView.setBackgroundResource(R.drawable.selector_living_habit_bg);
                girlView.setBackgroundResource(R.drawable.selector_living_habit_bg);

                if (listener != null) {
                    listener.onGenderClick(selectedGender);
                }
                break;
            case R.id.tv_boy:
                selectedGender = "1";

                allGenderView.setBackgroundResource(R.drawable.selector_living_habit_bg);
                boyView.setBackgroundResource(R.drawable.shape_living_habit_red);
                girlView.setBackgroundResource(R.drawable.selector_living_habit_bg);

                if (listener != null) {
                    listener.onGenderClick(selectedGender);
                }

                break;
            case R.id.tv_girl:
                selectedGender = "2";

                allGenderView.setBackgroundResource(R.drawable.selector_living_habit_bg);
                boyView.setBackgroundResource(R.drawable.selector_living_habit_bg);
                girlView.setBackgroundResource(R.drawable.shape_living_habit_red);

                if (listener != null) {
                    listener.onGenderClick(selectedGender);
                }
                break;
            // The window is closed first, which fires the constructor's dismiss listener, and
            // onOkClick is notified after that. The isShowing check keeps a tap that arrives after
            // closing from dismissing twice.
            case R.id.btn_ok:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if (listener != null) {
                    listener.onOkClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * popup弹窗是否正在显示
     */
    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 以下拉方式显示popup弹窗
     */
    public void showPopupWindow(View v) {
        LogUtils.logError(tag, "\u751f\u6d3b\u4e60\u60ef\u6765\u6e90pop\u663e\u793a");
        // Opens 3 px below the anchor's bottom-left corner. It does not check whether the window
        // is already showing; isPopupShowing lets the caller decide.
        popupWindow.showAsDropDown(v, 0, (int) 3);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Every value is a string: "1" or "0" for the habit toggles, and "3", "1" or "2" for gender,
     * exactly as sent from onClick.
     */
    public interface LivingHabitListener {
        /**
         * 选择性别时
         */
        void onGenderClick(String gender);

        /**
         * 不抽烟
         */
        void onNoSmokingClick(String smoking);

        /**
         * 不养宠物
         */
        void onNoPetClick(String pet);

        /**
         * 睡眠不晚
         */
        void onNoSleepLaterClick(String lateSleep);

        /**
         * 确定
         */
        void onOkClick();
    }

}
