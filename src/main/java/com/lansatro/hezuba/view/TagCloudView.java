/*
 * Lays out tag TextViews either flowing over several rows or packed into one collapsed row with a
 * trailing "more" label and an arrow. fillTags rebuilds every child from TagValueModel items,
 * marks each tag with TAG_MARKER, and attaches click listeners that report its list position; the
 * more view reports -1. Placement happens inside onMeasure. Children are measured, the arrow and
 * more views are added when collapsible is set, and then layoutCollapsed or layoutFlow calls
 * child.layout directly and returns the height. setCollapsible switches mode and rebuilds the
 * tags.
 */
package com.lansatro.hezuba.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.Styleables;
import com.lansatro.hezuba.model.TagValueModel;

import java.util.List;

/**
 * 可以让标签自动分成两种方式显示，一行或多行
 * 使用 setCollapsible(boolean collapsible)设置折叠与显示全部
 */
public class TagCloudView extends ViewGroup {
	private static final String TAG = TagCloudView.class.getSimpleName();
	private static final int DEFAULT_COLOR = -1;
	private static final int DEFAULT_TEXT_SIZE = 14;//文字大小
	private static final int DEFAULT_BG_RES = R.drawable.shape_rectangle_cyan_cornor;
	private static final int DEFAULT_PADDING_H = 6;//标签viewgroup的左右padding
	private static final int DEFAULT_ITEM_SPACING = 8;//标签间的间距
	private static final int DEFAULT_ROW_SPACING = 5;//行间距
	private static final int DEFAULT_ITEM_LAYOUT = R.layout.textview_item_tag;
	private static final int DEFAULT_ARROW_RES = R.drawable.arrow_right;
	private static final boolean DEFAULT_SELECTABLE = false;//不可被选
	private static final boolean DEFAULT_MULTI_SELECT = true;//默认多选状态
	private static final boolean DEFAULT_CLICKABLE = true;//可点击
	private static final String ELLIPSIS_TEXT = " … ";//省略号文本
	private static final boolean DEFAULT_LONG_CLICKABLE = true;//默认支持长按
	/**
	 * Set as the view tag on each tag view. layoutCollapsed and computeTagsWidth use it to skip
	 * the arrow and more views.
	 */
	private static final int TAG_MARKER = 1;
	private int itemLayoutRes;//每一个item对应的布局文件
	private TagClickListener tagClickListener;//标签被单击了。
	private TagLongClickListener tagLongClickListener;//标签被长按了。
	private List<TagValueModel> tagList;//标签里面放的label对象
	private ImageView arrowView = null;//箭头
	private TextView moreView = null;
	private LayoutInflater inflater;//标签的创建工具
	private float textSize;//文字的大小
	private int textColor;//文字的颜色
	private int selectedTextColor;//选中文字的颜色。
	private int bgRes;//未选中的背景资源文件
	private int selectedBgRes;//选中的背景资源文件
	private int paddingH;//每一个child view自己的左右padding
	private int itemSpacing;//每一个child view自己与左右，轴之间的间距
	private int rowSpacing;//每一个child view自己与上下，轴之间的间距。
	private int viewWidth;
	private int arrowWidth;
	private int arrowHeight;
	/**
	 * layoutCollapsed sets this to 0 when all tags fit, which hides the more view.
	 */
	private int moreWidth = 0;
	private int moreHeight = 0;
	private int arrowRes;//箭头的res
	private int viewHeight;
	private boolean collapsible;//是否折叠起来了。
	private boolean showArrowIcon;//是否显示箭头图标
	private boolean showMoreText;//是否显示更多的msg。
	private String moreText;//更多的文字
	private boolean flowEnabled;//可流动的。

	public TagCloudView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
				Styleables.TagCloudStyleables.TAG_CLOUD_VIEW, defStyle, defStyle);
		//①布局字号大小。
		textSize = ta.getInteger(5, DEFAULT_TEXT_SIZE);
		//②布局文字颜色。
		textColor = ta.getColor(2, DEFAULT_COLOR);
		//③布局文字选中颜色。
		selectedTextColor = ta.getColor(3, DEFAULT_COLOR);

		//④背景资源。
		bgRes = ta.getResourceId(0, DEFAULT_BG_RES);
		selectedBgRes = ta.getResourceId(1, DEFAULT_BG_RES);
		// The defaults are used as raw pixels, not converted from dp.
		paddingH = ta.getDimensionPixelSize(4, DEFAULT_PADDING_H);
		itemSpacing = ta.getDimensionPixelSize(8, DEFAULT_ITEM_SPACING);
		rowSpacing = ta.getDimensionPixelSize(7, DEFAULT_ROW_SPACING);
		flowEnabled = ta.getBoolean(14, true);

		// textSize is read as a plain integer above and later applied as an SP size.
		arrowRes = ta.getResourceId(13, DEFAULT_ARROW_RES);
		collapsible = ta.getBoolean(9, false);
		showArrowIcon = ta.getBoolean(11, true);
		showMoreText = ta.getBoolean(10, true);
		moreText = ta.getString(12);
		itemLayoutRes = ta.getResourceId(15, DEFAULT_ITEM_LAYOUT);
		ta.recycle();
	}

	/**
	 * Delegates to the two-argument constructor, which passes 0 as the style.
	 */
	public TagCloudView(Context context){this(context, null);}
	public TagCloudView(Context context, AttributeSet attrs){this(context, attrs, 0);}

	public void setItemLayoutRes(int itemLayoutRes){
		// Only views inflated later use the new layout. Existing tags keep theirs until setTags or
		// replaceTags rebuilds them.
		this.itemLayoutRes = itemLayoutRes;
		invalidate();
		postInvalidate();
	}

	public void setMoreTextColor(int color){
		// moreView is assigned only by addArrowAndMore, during a collapsed measure pass with
		// showMoreText on.
		moreView.setTextColor(color);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// When collapsed with flow disabled, every touch is intercepted, so tags and the more view
		// receive no clicks.
		if(flowEnabled == false && collapsible) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Children are already placed during onMeasure by layoutCollapsed or layoutFlow, so nothing is
	 * done here.
	 */
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
	}

	@Override
	@SuppressLint("DrawAllocation") protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		viewWidth = sizeWidth;
		// Width is always the spec size. Height is used only under EXACTLY; otherwise the height
		// computed by the layout pass is used.
		viewHeight = sizeHeight;
		measureChildren(widthMeasureSpec, heightMeasureSpec);//测量子view
		addArrowAndMore(widthMeasureSpec, heightMeasureSpec);
		int x = 0;
		int y = rowSpacing;
		// With no children, y keeps its start value. layoutFlow then returns rowSpacing +
		// paddingH, which is 5 + 6 = 11 px with the defaults.
		int measuredHeight = collapsible ? layoutCollapsed(x, y) : layoutFlow(x, y);
		setMeasuredDimension(viewWidth, (modeHeight == MeasureSpec.EXACTLY) ? viewHeight : measuredHeight);
	}

	private void addArrowAndMore(int widthMeasureSpec, int heightMeasureSpec){
		if(collapsible) {
			if(showArrowIcon){
				// fillTags removes all views, including the arrow, so the arrow is rebuilt
				// whenever it is no longer a child.
				if(arrowView == null || arrowView.getParent() != this){
					arrowView = new ImageView(getContext());
					arrowView.setImageResource(arrowRes);
					arrowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					addView(arrowView);
				}
				measureChild(arrowView, widthMeasureSpec, heightMeasureSpec);
				arrowWidth = arrowView.getMeasuredWidth();
				arrowHeight = arrowView.getMeasuredHeight();
			}
			if(showMoreText){
				// Once attached, the more view is only measured again, because its text and
				// listeners were set when it was created.
				if(moreView != null && moreView.getParent() == this){
					measureChild(moreView, widthMeasureSpec, heightMeasureSpec);
					moreHeight = moreView.getMeasuredHeight();
					moreWidth = moreView.getMeasuredWidth();
					return;
				}
				moreView = (TextView) inflater.inflate(itemLayoutRes, null);
				if(itemLayoutRes == DEFAULT_ITEM_LAYOUT) {
					moreView.setBackgroundResource(bgRes);
					moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					moreView.setTextColor(textColor);
				}
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				moreView.setLayoutParams(lp);
				// Falls back to ELLIPSIS_TEXT when moreText is null or empty.
				moreView.setText((moreText == null || moreText.equals("")) ? ELLIPSIS_TEXT : moreText);
				measureChild(moreView, widthMeasureSpec, heightMeasureSpec);
				moreHeight = moreView.getMeasuredHeight();
				moreWidth = moreView.getMeasuredWidth();
				addView(moreView);
				moreView.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View arg0) {
						if(tagClickListener != null) {
							// Position -1 tells listeners that the more view, not a tag, was
							// clicked.
							tagClickListener.onTagClick(TagCloudView.this, moreView, -1);
						}
					}
				});
				moreView.setOnLongClickListener(new OnLongClickListener() {
					@Override public boolean onLongClick(View v) {
						if(tagLongClickListener != null) {
							tagLongClickListener.onTagLongClick(TagCloudView.this, moreView, -1);
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * 折叠起来的。
	 * @param x
	 * @param y
	 * @return
	 */
	private int layoutCollapsed(int x, int y){
		x += paddingH;
		// If all tags fit beside the arrow, moreWidth is 0 and the more view is hidden below. For
		// example, tags 40 and 60 wide with paddingH 6 and itemSpacing 8 give 128, which is less
		// than 300 - 20.
		if(computeTagsWidth() < (viewWidth - arrowWidth)){
			moreWidth = 0;
		}
		for (int i = 0; i < this.getChildCount(); i++){
			View child = this.getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			if(i == 0){
				x += width;
				// All items share one row, whose bottom is the first child's height plus paddingH.
				y = height + paddingH;
			}else{
				x = x + width + itemSpacing;
			}
			// x is advanced before this check, so non-tag children still add their width.
			if(child.getTag() == null || (Integer)child.getTag() != TAG_MARKER){
				continue;
			}
			// Stops at the first tag that leaves no room for the more view and the arrow. With
			// viewWidth 300, paddingH 6, itemSpacing 8, moreWidth 30 and arrowWidth 20, a tag
			// ending at x 230 gives 300 and stops the loop.
			if((x + itemSpacing + paddingH + paddingH + moreWidth + arrowWidth) >= viewWidth){
				x -= paddingH + width;
				break;
			}
			child.layout((x - width + rowSpacing),
					(y - height),
					(x + rowSpacing),
					(y));
		}
		if(moreView != null && moreWidth > 0){
			moreView.layout(x + paddingH + rowSpacing, y - moreHeight, x + paddingH + rowSpacing + moreWidth, y);
		}else if(moreView != null){
			// A zero-size layout hides the more view without removing it.
			moreView.layout(0, 0, 0, 0);
		}
		y += paddingH;
		if(arrowView != null){
			// The arrow is centred in the final height: with y 40 and arrowHeight 16, it spans 12
			// to 28.
			arrowView.layout(viewWidth - arrowWidth - paddingH, (y - arrowHeight) / 2, viewWidth - paddingH, ((y - arrowHeight) / 2) + arrowHeight);
		}
		return y;
	}

	/**
	 * 流动的。
	 * @param x
	 * @param y
	 * @return
	 */
	private int layoutFlow(int x, int y){
		for(int i = 0; i < this.getChildCount(); i++){
			View child = this.getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			x += paddingH + width;
			if(i == 0){
				y = height + paddingH;
			}
			// Wraps when the tag's right edge plus spacing passes the width. For example, with
			// width 200, paddingH 6 and 80-px tags, the third tag reaches x 258 and moves to a new
			// row at x 86.
			if((x + itemSpacing + paddingH) > viewWidth){
				x = paddingH + width;
				// The new row's height comes from the tag that wrapped.
				y = y + rowSpacing + height;
				child.layout((x - width + itemSpacing),
						(y - height),
						(x + itemSpacing),
						(y));
			}else{
				child.layout((x - width + itemSpacing),
						(y - height),
						(x + itemSpacing),
						(y));
			}
		}
		y += paddingH;
		return y;
	}

	private int computeTagsWidth(){
		int width = 0;
		if(getChildCount() == 0){
			return 0;
		}
		for(int i = 0; i < this.getChildCount(); i++){
			View child = this.getChildAt(i);
			// Counts only marked tags, so the arrow and more views do not widen the total.
			if(child.getTag() == null || (Integer)child.getTag() != TAG_MARKER){
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			width += childWidth + paddingH;
		}
		// When there are children but no tags, the result is just 2 * itemSpacing.
		width += (itemSpacing * 2);
		return width;
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs){
		return super.generateLayoutParams(attrs);
	}

	/**
	 * 设置子view
	 * @param list
	 */
	public void setTags(List<TagValueModel> list){
		replaceTags(list);
		invalidate();//刷新
		postInvalidate();
	}

	public void inflateTagView(int position, int viewType){
		TextView tv_tag = (TextView) inflater.inflate(R.layout.textview_item_tag, null);
	}

	/**
	 * 重新设置标签。
	 * @param list
	 */
	public void replaceTags(List<TagValueModel> list){
		fillTags(list, false);
	}

	/**
	 * 设置标签与选择。
	 * @param list
	 * @param isSelected
	 */
	public void setTagsWithSelection(List<TagValueModel> list, boolean isSelected){
		fillTags(list, isSelected);
	}

	private void fillTags(final List<TagValueModel> list, boolean isSelected){
		// The list reference is kept, so setCollapsible can rebuild from the same models.
		tagList = list;
		// This also removes the arrow and more views. addArrowAndMore adds them back on the next
		// collapsed measure.
		removeAllViews();//每次改变，都将布局摧毁
		if(tagList != null && tagList.size() > 0){
			for(int i = 0; i < tagList.size(); i++){
				final TextView tagView;
				if (itemLayoutRes == DEFAULT_ITEM_LAYOUT) {//默认样式
					tagView = (TextView) inflater.inflate(itemLayoutRes, null);
					tagView.setBackgroundResource(bgRes);
					tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					tagView.setTextColor(textColor);
				} else {
					tagView = (TextView) inflater.inflate(itemLayoutRes, null);
				}
				tagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				TagValueModel tag = tagList.get(i);
				tagView.setText(tag.getName());
				tagView.setTag(TAG_MARKER);
				if (isSelected) {
					// With isSelected true, every model is marked selected in the caller's list;
					// with false, the existing selection is left as it is.
					tag.setIsSelected(isSelected);
				}
				if (tag.isSelected()) {
					// Falls back to the normal background when the selected resource is not
					// positive, and to the normal text colour when the selected colour is 0.
					if (selectedBgRes > 0){
						tagView.setBackgroundResource(selectedBgRes);
					} else {
						tagView.setBackgroundResource(bgRes);
					}
					if (selectedTextColor != 0) {
						tagView.setTextColor(selectedTextColor);
					} else {
						tagView.setTextColor(textColor);
					}
				} else {
					tagView.setBackgroundResource(bgRes);
					tagView.setTextColor(textColor);
				}

				// Captured per iteration, so each listener reports its own index in the list.
				final int position = i;
				tagView.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View arg0) {
						if(tagClickListener != null) {
							tagClickListener.onTagClick(TagCloudView.this, tagView, position);
						}
					}
				});

				tagView.setOnLongClickListener(new OnLongClickListener() {
					@Override public boolean onLongClick(View v) {
						if (tagLongClickListener != null) {
							tagLongClickListener.onTagLongClick(TagCloudView.this, tagView, position);
						}
						return false;
					}
				});
				addView(tagView);
			}
		}
		postInvalidate();
	}

	public void setCollapsible(boolean collapsible){
		this.collapsible = collapsible;
		// Rebuilds with isSelected false, so the models keep their selection; a null tagList just
		// clears the children.
		replaceTags(tagList);
	}

	public void setTagClickListener(TagClickListener listener){
		this.tagClickListener = listener;
	}

	public void setTagLongClickListener(TagLongClickListener listener){
		this.tagLongClickListener = listener;
	}

	public interface TagClickListener{
		void onTagClick(TagCloudView tagCloudView, TextView tv, int position);
	}

	public interface TagLongClickListener {
		void onTagLongClick(TagCloudView tagCloudView, TextView tv, int position);
	}
}
