/*
 * Shows, toggles and hides the soft keyboard through the InputMethodManager obtained from
 * SystemServices. The hide methods use the focused view's window token. Nothing is hidden when no
 * view has focus or the focused view is not attached to a window.
 */
package com.lansatro.hezuba.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {


    /**
     * is soft input show
     */
    public static boolean isSoftInputActive(Context context) {
        InputMethodManager inputMethodManager = SystemServices.getInputMethodManager(context);
        return inputMethodManager.isActive();
    }

    /**
     * 控制软键盘的显示与隐藏.
     */
    public static void toggleSoftInput2(Context context) {
        InputMethodManager inputMethodManager = SystemServices.getInputMethodManager(context);
        // Show flags are 0 and the hide flag is HIDE_NOT_ALWAYS, so the keyboard is shown if
        // hidden and hidden if shown.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(Context context) {
        if (context == null)
            return;

        if (isSoftInputActive(context)) {
            InputMethodManager inputMethodManager = SystemServices.getInputMethodManager(context);

            // The context must be an Activity here, since it is cast to read the focused view.
            View view = ((Activity) context).getCurrentFocus();
            if (inputMethodManager != null && view != null) {
                IBinder binder = view.getWindowToken();
                if (binder == null)
                    return;
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 隐藏当前 Activity 焦点所在窗口的键盘
     */
    public static void hideSoftInputForActivity(Activity context) {
        if (context == null)
            return;

        InputMethodManager inputMethodManager = SystemServices.getInputMethodManager(context);

        if (context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null) {
            // Unlike hideSoftInput, this makes no isActive check and passes 0 as the hide flags.
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
