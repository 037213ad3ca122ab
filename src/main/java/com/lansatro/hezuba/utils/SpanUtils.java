/*
 * Builds SpannableStrings that restyle the [start, end) range of a string: one method makes that
 * range bold and coloured, the other only coloured.
 */
package com.lansatro.hezuba.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanUtils {

    public static SpannableString createBoldColorSpan(String content, int start, int end, int color) {
        SpannableString spanString = new SpannableString(content);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);// 加粗
        spanString.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // For content "Total 12" with start 6 and end 8, only "12" is styled; start and end must
        // lie within content, and start must not exceed end.
        spanString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanString;
    }

    public static SpannableString createColorSpan(String content, int start, int end, int color) {
        SpannableString spanString = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spanString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanString;
    }
}
