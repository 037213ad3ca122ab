package com.lansatro.hezuba.utils;

import android.content.Context;

/**
 * dp 与 px 的转换
 */
public class DensityUtil {

    /**
     * dp 转 px，四舍五入，例如 density 为 2 时 10.3dp 得 21px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * px 转 dp
     */
    public static int px2dp(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
