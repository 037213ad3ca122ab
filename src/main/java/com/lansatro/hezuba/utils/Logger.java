/*
 * Offers static methods named like Android's Log calls (v, d, i, w, e, some with a Throwable), but
 * every body is empty, so each call discards its arguments and logs nothing.
 */
package com.lansatro.hezuba.utils;

public class Logger {
    
    public static void v(String tag, String msg){
    }
    
    
    public static void d(String tag, String msg) {
    }
    
    public static void d(String tag, String msg, Throwable tr){
    }
    
    public static void i(String tag, String msg){
    }
    
    public static void w(String tag, String msg){
    }
    
    public static void w(String tag, String msg, Throwable tr){
    }
    
    public static void e(String tag, String msg){
    }
    
    public static void e(String tag, String msg, Throwable tr){
    }

}
