package com.lansatro.hezuba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, under wrap_content height, measures every row at once instead of scrolling.
 */
public class MyGridView extends ListView {
	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height.
	 * <p/>
	 * If this method is overridden, it is the subclass's responsibility to make
	 * sure the measured height and width are at least the view's minimum height
	 * and width ({@link #getSuggestedMinimumHeight()} and
	 * {@link #getSuggestedMinimumWidth()}).
	 *
	 * @param widthMeasureSpec
	 * 		horizontal space requirements as imposed by the parent. The
	 *        requirements are encoded with
	 *        {@link android.view.View.MeasureSpec}.
	 * @param heightMeasureSpec
	 * 		vertical space requirements as imposed by the parent. The
	 *        requirements are encoded with
	 *        {@link android.view.View.MeasureSpec}.
	 * @see #getMeasuredWidth()
	 * @see #getMeasuredHeight()
	 * @see #setMeasuredDimension(int, int)
	 * @see #getSuggestedMinimumHeight()
	 * @see #getSuggestedMinimumWidth()
	 * @see android.view.View.MeasureSpec#getMode(int)
	 * @see android.view.View.MeasureSpec#getSize(int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec;
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// The size field of a MeasureSpec holds 30 bits, so MAX_VALUE >> 2 is the largest size
			// that fits. AT_MOST lets the list take its full content height. Any other height spec
			// is passed through unchanged.
			expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
		} else {
			expandSpec = heightMeasureSpec;
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
