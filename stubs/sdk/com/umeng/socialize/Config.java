package com.umeng.socialize;

import android.app.Dialog;

/**
 * Stand-in for the Umeng share library's (com.umeng.socialize) static settings: the progress
 * dialog shown while a share runs, and whether the library shows its own toasts.
 */
public class Config {
    public static boolean IsToastTip = true;
    public static Dialog dialog;
}
