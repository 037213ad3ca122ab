/*
 * Collects the logging entry points that other classes call, such as logVerbose for swallowed
 * timer errors and logError for raw JSON. Since the bodies are empty, these calls neither print
 * nor store anything.
 */
package com.lansatro.hezuba.utils;

/**
 * Logging is disabled: every method is a no-op. The short names d/i/v/w/e come from Logger.
 */
public class LogUtils extends Logger {

    /**
     * Callers still evaluate the arguments before this empty body runs, so string concatenation
     * such as "parseModel:" + json still does its work.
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

    public static void logVerbose(String message) {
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
     * This printStackTrace takes a reason but prints nothing; GsonHelper calls
     * Throwable.printStackTrace directly instead, which does write to standard error.
     */
    public static void printStackTrace(Throwable throwable, String reason) {
    }

    public static void log(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void trace(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void error(String tag, String message, Throwable tr) {
    }

    public static void logThrowable(String tag, String message, Throwable tr) {
    }

    public static void logJson(String tag, String json) {
    }
}
