/*
 * Shows a text code as an emoticon picture by covering the whole string with an ImageSpan and
 * adding it to a view, so the characters stay in the text while the picture is drawn.
 * insertEmoticon appends a bitmap span to an EditText's end, and insertImageSpan inserts a sized
 * Drawable span from createEmoticonSpan at the cursor. showEmoticon scales the span through
 * EmoticonUtil, then appends it to a TextView or inserts it at an EditText's cursor.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ImageSpanUtils {
    private final static String TAG = "StartShowUtil";
    /**
     * When positive, createEmoticonSpan sizes icons from this value; at zero it uses the
     * drawable's intrinsic width instead.
     */
    private static int iconSize = 0;


    /**
     * 插入一个图标
     */
    public static void insertEmoticon(Context context, EditText editText, int resId, String str) {

        //将drawable通过代码传递成Bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);//得到资源文件
        ImageSpan imageSpan = new ImageSpan(context, bitmap);//创建ImageSpan
        // str must be non-empty, because setSpan rejects a zero-length SPAN_EXCLUSIVE_EXCLUSIVE
        // span.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        //用ImageSpan替换掉需要显示表情的字符
        spannableStringBuilder.setSpan(imageSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.append(spannableStringBuilder);

    }

    public static void showEmoticon(Context context, View view, int resId, String str, EmoticonUtil emoticonHelper) {
        EditText editText = null;
        TextView textView = null;
        // EditText is tested first because it extends TextView; in the other order an EditText
        // would take the TextView branch and be appended to at the end. A view of any other type
        // matches neither, and the span built below is never added.
        if (view instanceof EditText) {
            editText = (EditText) view;
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }
        //将drawable通过代码传递成Bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);//得到表情的资源文件
        ImageSpan imageSpan = new ImageSpan(context, bitmap);//创建ImageSpan
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        //用ImageSpan替换掉需要显示表情的字符
        spannableStringBuilder.setSpan(imageSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (textView != null) {
            CharSequence charSequence = emoticonHelper.getSmileyCharSequence(spannableStringBuilder, (int) (textView.getTextSize() * 1.2f), true);//调整表情大小
            textView.append(charSequence);
        } else if (editText != null) {
            // The emoticon is drawn 1.2 times the font size, so 30px text gives (int) 36.0 = 36px.
            int emotionFontSize = (int) (editText.getTextSize() * 1.2f);
            LogUtils.logVerbose(TAG, "emoticon font size:" + emotionFontSize);
            CharSequence charSequence = emoticonHelper.getSmileyCharSequence(spannableStringBuilder, emotionFontSize, true);//调整表情大小
            int start = editText.getSelectionEnd();
            editText.getText().insert(start, charSequence);
        }
        // The space goes right after the inserted emoticon, at the cursor.
        if (editText != null) {
            editText.getText().insert(editText.getSelectionEnd(), " ");
        }
    }

    public static ImageSpan createEmoticonSpan(Context context, int resId) {
        Drawable d = context.getResources().getDrawable(resId);
        // With iconSize 20 the side is DensityUtil.dip2px(context, 19), and the same value is used
        // for width and height, so the icon is square even when the drawable is not.
        int ivSize = iconSize > 0 ? DensityUtil.dip2px(context, iconSize - 1) : d.getIntrinsicWidth();
        d.setBounds(0, 0, ivSize, ivSize);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        return span;
    }

    public static void insertImageSpan(Context context, EditText editText, int resId, String str) {
        ImageSpan imgSpan = createEmoticonSpan(context, resId);

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(imgSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int editSelectionStart = editText.getSelectionEnd();
        Editable et = editText.getText();
        et.insert(editSelectionStart, ssb);
    }

}
