/*
 * Adds debug, success, error and tip toast entry points that all forward to the inherited
 * showShort. Apart from showDebug's build check, they differ only in name.
 */
package com.lansatro.hezuba.utils;

import com.lansatro.hezuba.AppConfig;

/**
 * 旧代码使用的 Toast 名称，显示方式同 ToastUtils
 */
public class ToastUtil extends ToastUtils {

    /**
     * 只在调试版显示
     */
    public static void showDebug(String text) {
        // Release builds drop the call without showing anything.
        if (AppConfig.DEBUG) {
            showShort(text);
        }
    }

    public static void showSuccess(int textId) {
        showShort(textId);
    }

    public static void showError(int textId) {
        showShort(textId);
    }

    public static void showError(String text) {
        showShort(text);
    }

    public static void showTip(int textId) {
        showShort(textId);
    }

    public static void showTip(String text) {
        showShort(text);
    }
}
