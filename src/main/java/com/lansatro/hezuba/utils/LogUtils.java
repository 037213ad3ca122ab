package com.lansatro.hezuba.utils;

/**
 * Logging is disabled: every method is a no-op.
 */
public class LogUtils {

    /**
     * Callers still build their message strings, since Java evaluates arguments before the call.
     */
    public static void logDebug(String tag, String message, Throwable tr) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message, Throwable tr) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logVerbose(String tag, String message) {
    }

    public static void logVerbose(String tag, String message, Throwable tr) {
    }

    public static void logWarn(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logWtf(String tag, String msg) {
    }

    public static void println(String msg) {
    }

    public static void printlnError(String msg) {
    }

    /**
     * Throwables handed here are dropped; nothing is printed or rethrown.
     */
    public static void printStackTrace(Throwable throwable, String reason) {
    }
}
