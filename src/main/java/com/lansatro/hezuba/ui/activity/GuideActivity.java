/*
 * Shows a four-page image walkthrough in a ViewPager with a row of dot indicators, and a button on
 * the last page that opens MainActivity. setupViews first builds the page views and the matching
 * dots, then attaches the adapter and the page listener; both read viewList, so it must be filled
 * before the adapter is set. On each page change the listener either highlights the current dot
 * or, on the final page, hides the dots and shows the open button. The back key is consumed so the
 * guide cannot be left that way.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = GuideActivity.class.getSimpleName();

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.indicator_layout)
	private LinearLayout indicatorLayout;
	@ViewInject(R.id.btn_open_app)
	private ImageButton openAppButton;

	/**
	 * Pre-built page views, created once in initGuidePages; the adapter hands out these same
	 * instances instead of inflating new ones.
	 */
	private List<View> viewList;

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setSwipeBackEnable(false);
		initGuidePages();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		viewPager.setCurrentItem(0);
		// Called directly so the first dot is highlighted at startup without depending on a
		// page-selected callback.
		selectIndicator(0);
		openAppButton.setOnClickListener(this);

	}

	// initialize guide pages
	private void initGuidePages() {
		viewList = new ArrayList<View>();
		ImageView ivPageOne = new ImageView(this);
		ivPageOne.setScaleType(ImageView.ScaleType.FIT_XY);
		ivPageOne.setImageResource(R.drawable.vp_guide_one);
		viewList.add(ivPageOne);

		ImageView ivPageTwo = new ImageView(this);
		ivPageTwo.setScaleType(ImageView.ScaleType.FIT_XY);
		ivPageTwo.setImageResource(R.drawable.vp_guide_two);
		viewList.add(ivPageTwo);

		ImageView ivPageThree = new ImageView(this);
		ivPageThree.setScaleType(ImageView.ScaleType.FIT_XY);
		ivPageThree.setImageResource(R.drawable.vp_guide_three);
		viewList.add(ivPageThree);

		ImageView ivPageFour = new ImageView(this);
		ivPageFour.setScaleType(ImageView.ScaleType.FIT_XY);
		ivPageFour.setImageResource(R.drawable.vp_guide_four);
		viewList.add(ivPageFour);

		// One dot per page, so adding a page to viewList adds a dot with no other change.
		createIndicators(viewList.size());
	}

	private void createIndicators(int count) {
		// Skips creation when the layout already has children, so a second call does not duplicate
		// the dots.
		if (indicatorLayout.getChildCount() <= 0) {
			for (int i = 0; i < count; i++) {
				ImageView point = new ImageView(this);
				point.setImageResource(R.drawable.vp_point_normal);
				// Each dot's width, height and left margin are passed through DensityUtil.dpToPx
				// with 10, 10 and 5; the left margin spaces the dots apart.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
				params.setMargins(DensityUtil.dpToPx(this, 5), 0, 0, 0);
				point.setLayoutParams(params);
				indicatorLayout.addView(point);
			}
		}
	}

	/**
	 * list views
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The page object returned by instantiateItem is the View itself, so identity
			// comparison is enough.
			return view == obj;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same pre-built view that instantiateItem added, so a page can be
			// re-added later without being recreated.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};

	/**
	 * page change listener
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// With four pages only position 3 is the last page; positions 0 to 2 show the dots
			// with the matching one highlighted.
			if (position == viewList.size() - 1) {
				openAppButton.setVisibility(View.VISIBLE);
				indicatorLayout.setVisibility(View.GONE);
			} else {
				selectIndicator(position);
				openAppButton.setVisibility(View.GONE);
				indicatorLayout.setVisibility(View.VISIBLE);
			}
			LogUtils.logVerbose(TAG, "viewList.size():" + viewList.size());
			LogUtils.logVerbose(TAG, "position:" + position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Sets the dot at position to the selected image and every other dot to the normal image. With
	 * four dots and position 2, dot 2 is selected and 0, 1 and 3 are reset; a position of 4 or
	 * more logs a warning and leaves all dots normal.
	 */
	private void selectIndicator(int position) {
		ImageView point;
		if (indicatorLayout.getChildCount() - 1 >= position) {
			point = (ImageView) indicatorLayout.getChildAt(position);
			point.setImageResource(R.drawable.vp_point_selected);
		} else {
			LogUtils.logWarn(TAG, "position 大于图片数量 出错...");
		}
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			if (i != position)
				((ImageView) indicatorLayout.getChildAt(i))
						.setImageResource(R.drawable.vp_point_normal);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true to consume back; every other key is reported as unhandled without calling
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.logVerbose(TAG, "屏蔽按下的返回键...");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		// After starting MainActivity this activity is handed to the application's
		// addTempActivity; it is not finished here.
		HezubaApplication.getInstance().addTempActivity(this);
	}

}
