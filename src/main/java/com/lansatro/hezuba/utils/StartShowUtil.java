/*
 * Turns emoticon text codes into image spans and inserts them into text views. Each path builds an
 * ImageSpan that covers the whole code string, so the code text stays in the content while the
 * image is drawn in its place. The first inputEmoticon appends at the end. The EmoticonUtil
 * variant sizes the image to 1.2 times the view's text size and inserts at the cursor.
 * addEmoticon2EditText relies on createImageSpan2, whose image size depends on mFontSize.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class StartShowUtil {
	private static final String TAG = "StartShowUtil";
	/**
	 * Read only by createImageSpan2: a positive value sets the image size, and 0 keeps the
	 * drawable's own size.
	 */
	private static int mFontSize = 0;

	/**
	 * 输入表情
	 * 
	 * @param context
	 * @param et
	 *            输入框
	 * @param resId
	 *            表情对应的资源图片
	 * @param emoticon
	 *            表情字符码
	 */
	public static void inputEmoticon(Context context, EditText et, int resId, String emoticon) {
		// 新建图块和文本表情对应
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		ImageSpan imageSpan = new ImageSpan(context, bitmap);
		SpannableStringBuilder builder = new SpannableStringBuilder(emoticon);
		builder.setSpan(imageSpan, 0, emoticon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et.append(builder);
	}

	/**
	 * TextView: (int)(tv.getTextSize()*1.2f) EditText: (int)(et.getTextSize()*1.2f)
	 * 
	 * @param context
	 * @param viewID
	 * @param resId
	 * @param forFontSize
	 * @param em
	 */
	public static void inputEmoticon(Context context, View viewID, int resId, String forFontSize, EmoticonUtil em) {
		TextView tv = null;
		EditText et = null;
		// EditText is tested first because it is a subclass of TextView. Any other kind of view
		// leaves both fields null, so nothing is inserted.
		if (viewID instanceof EditText) {
			et = (EditText) viewID;
		} else if (viewID instanceof TextView) {
			tv = (TextView) viewID;
		}

		// 新建图块和文本表情对应
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		ImageSpan imageSpan = new ImageSpan(context, bitmap);
		SpannableStringBuilder builder = new SpannableStringBuilder(forFontSize);
		// 在指定位置插入表情
		builder.setSpan(imageSpan, 0, forFontSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (tv != null) {
			// tv图片和字体大小一致
			CharSequence spanText = em.getSmileyCharSequence(builder, (int) (tv.getTextSize() * 1.2f), true);
			tv.append(spanText);
		} else if (et != null) {
			int fontSize = (int) (et.getTextSize() * 1.2f);
			Logger.d(TAG, "emoticon font size:"+fontSize);
			CharSequence spanText = em.getSmileyCharSequence(builder, fontSize, true);
			// 在光标位置插入
			et.getText().insert(et.getSelectionEnd(), spanText);
		}
		// The space goes right after the inserted emoticon, at the cursor.
		if (et != null) {
			et.getText().insert(et.getSelectionEnd(), " ");
		}

	}

	/**
	 * 获取图片
	 */
	public static ImageSpan createImageSpan2(Context mContext, int res) {
		Drawable drawable = mContext.getResources().getDrawable(res);
		// For mFontSize 20 the bounds become a dip2px(19) square. At 0 the intrinsic width is used
		// for both sides, which also gives a square.
		int size = mFontSize > 0 ? DensityUtil.dip2px(mContext, (mFontSize - 1)) : drawable.getIntrinsicWidth();
		drawable.setBounds(0, 0, size, size);
		// must set bounds to correctly display in TextView
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		return span;
	}

	/**
	 * 把一个带有表情的SpannableStringBuilder添加到EditText中
	 */
	public static void addEmoticon2EditText(Context mContext, EditText editText, int resId, String emoticon) {
		ImageSpan image = createImageSpan2(mContext, resId);
		SpannableStringBuilder spb = new SpannableStringBuilder(emoticon);
		spb.setSpan(image, 0, emoticon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Unlike the first inputEmoticon, which appends to the end, this inserts at the selection
		// end, so the emoticon lands at the cursor.
		editText.getText().insert(editText.getSelectionEnd(), spb);
	}
}
