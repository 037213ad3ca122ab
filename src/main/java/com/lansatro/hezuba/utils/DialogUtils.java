/*
 * Wraps AlertDialog.Builder and ProgressDialog to make confirm, alert, tip and progress dialogs.
 * The show methods display the dialog at once and return nothing. The create methods return an
 * unshown dialog that the caller must show and dismiss. The resource-id confirm overload resolves
 * its strings and delegates to the String overload, which the no-title variant also uses.
 */
package com.lansatro.hezuba.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lansatro.hezuba.R;

/**
 * 对话框工具类
 */
public class DialogUtils {

    /**
     * 确认对话框（标题、内容、确定、取消），文字为资源id
     */
    public static void showConfirmDialog(Context context, int title, int message, int ok,
                                         DialogInterface.OnClickListener okListener, int cancel,
                                         DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        // getString throws Resources.NotFoundException for an id that is not a string resource, so
        // all four ids must be valid.
        showConfirmDialog(context, context.getString(title), context.getString(message), context.getString(ok),
                okListener, context.getString(cancel), cancelListener, cancelable);
    }

    public static void showConfirmDialog(Context context, String title, String message, String ok,
                                         DialogInterface.OnClickListener okListener, String cancel,
                                         DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        // A null listener on either button just closes the dialog when tapped. cancelable decides
        // whether back and outside taps dismiss it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener)
                .setCancelable(cancelable).show();
    }

    /**
     * 无标题的确认对话框，取消按钮只关闭对话框
     */
    public static void showConfirmDialog(Context context, String message, String ok,
                                         DialogInterface.OnClickListener okListener) {
        // A null title shows no title, and the null cancel listener makes the cancel button only
        // dismiss.
        showConfirmDialog(context, null, message, ok, okListener, context.getString(R.string.common_cancel), null, true);
    }

    /**
     * 只有一个按钮的提示对话框
     */
    public static void showAlertDialog(Context context, int title, int message, int ok,
                                       DialogInterface.OnClickListener okListener, boolean cancelable) {
        // The builder resolves the title, message and button resource ids itself.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okListener).setCancelable(cancelable).show();
    }

    public static void showTipDialog(Context context, String message, DialogInterface.OnClickListener okListener,
                                     boolean cancelable) {
        // The single button uses the common OK string.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.common_ok, okListener).setCancelable(cancelable).show();
    }

    /**
     * 创建确认对话框，由调用者显示
     */
    public static AlertDialog createConfirmDialog(Context context, int title, int message, int ok,
                                                  DialogInterface.OnClickListener okListener, int cancel,
                                                  DialogInterface.OnClickListener cancelListener) {
        // The builder's default cancelable behaviour applies, since none is set here.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).create();
    }

    /**
     * 创建进度对话框，由调用者显示
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable) {
        // Not shown here. The caller calls show() and must dismiss the dialog before the activity
        // goes away.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        // Returns the same unshown dialog as createProgressDialog; the caller still has to show
        // it.
        return createProgressDialog(context, message, cancelable);
    }
}
