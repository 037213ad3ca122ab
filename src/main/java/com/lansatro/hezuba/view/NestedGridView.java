/*
 * Makes a GridView measure the full height of all its rows, so it can sit inside another scrolling
 * container without scrolling itself. It does this by swapping the height spec for a very large
 * AT_MOST bound.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NestedGridView extends GridView {

	public NestedGridView(Context context) {
		super(context);
	}

	public NestedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NestedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置不产生滚动效果的关键代码
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// Shifting right by 2 keeps the size within the bits MeasureSpec has for size.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
