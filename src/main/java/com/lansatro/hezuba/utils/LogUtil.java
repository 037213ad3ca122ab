/*
 * Extends LogUtils under another name; logException does nothing with its arguments.
 */
package com.lansatro.hezuba.utils;

/**
 * 旧代码使用的日志名称，同 LogUtils（不输出日志）
 */
public class LogUtil extends LogUtils {

    public static void logException(String tag, String message, Throwable tr) {
    }
}
