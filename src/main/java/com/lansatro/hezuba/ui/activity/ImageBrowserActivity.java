/*
 * Shows a swipeable list of image paths from the intent, titled like "3/7" and, for fewer than 10
 * images, marked with one dot per image. In edit mode the action bar and a delete button appear;
 * in browse mode the action bar is hidden and the adapter's close-on-tap is on. currentPosition
 * follows the pager and is the index that deleteCurrentImage removes from imageList. Leaving by
 * the back key, home or done returns the list, possibly shortened, as "image_list" with RESULT_OK.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.ImageBrowserAdapter;
import com.lansatro.hezuba.qupai.AppGlobal;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.view.HackyViewPager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_image_browser)
public class ImageBrowserActivity extends BaseActivity {
	private static final String logTag = ImageBrowserActivity.class.getSimpleName();
	
	/**
	 * Intent 请求参数
	 */
	private int requestCode = 0;

	@ViewInject(R.id.view_pager)
	private HackyViewPager viewPager;
	
	@ViewInject(R.id.photo_indicator_layout)
	private LinearLayout indicatorLayout;

	@ViewInject(R.id.tv_delete)
	private TextView deleteView;

	private ImageBrowserAdapter adapter;
	
	private ArrayList<String> imageList;

	private int currentPosition = 0;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setSwipeBackEnable(false);
		
		Intent intent = getIntent();
		if (intent == null) {
			throw new RuntimeException("Image list is null");
		}

		// Reads the extras "image_list", "edit_mode", "request_code" and "position"; edit_mode and
		// position default to false and 0.
		imageList = intent.getStringArrayListExtra("image_list");

		boolean editMode = intent.getBooleanExtra("edit_mode", false);
		requestCode = intent.getIntExtra("request_code", 0);
		
		// Dots are only made for fewer than 10 images; with 10 or more the layout stays empty and
		// updateIndicator only logs.
		if (imageList != null && imageList.size() < 10) {
			createIndicators(imageList.size());
		}

		int position = intent.getIntExtra("position", 0);
		
		adapter = new ImageBrowserAdapter(this, imageList);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(position);

		updateIndicator(position);
		updateTitle(position);

		// Set here as well as in onPageSelected, so a delete before any swipe removes the image
		// that was opened.
		currentPosition = position;
		
		if (editMode) {
			enterEditMode();

			adapter.setCloseOnTap(false);
			deleteView.setVisibility(View.VISIBLE);
		} else {
			enterBrowseMode();

			adapter.setCloseOnTap(true);
			deleteView.setVisibility(View.GONE);
		}

		LogUtils.log(logTag, "imageList:" + imageList);
		LogUtils.log(logTag, "position:" + position);
	}
	
	@Event(R.id.tv_delete)
	private void deletePictureClick(View view) {
	    DialogUtils.showConfirmDialog(this, R.string.common_prompt, R.string.common_confirm_delete_picture,
		R.string.common_ok, new DialogInterface.OnClickListener() {
			 @Override
		     public void onClick(DialogInterface dialog, int which) {
				deleteCurrentImage();
			 }
		 }, R.string.common_cancel, null, true);
	}

	/**
	 * 删除当前图片
	 */
	private void deleteCurrentImage() {
		if (imageList.isEmpty()) {
			return;
		}
		// currentPosition keeps its index unless the last image was deleted, so the image that
		// followed the deleted one moves into this slot.
		imageList.remove(currentPosition);
		// The adapter is handed the list after removal so the pager drops the deleted page.
		adapter.setUrls(imageList);
		if (currentPosition >= imageList.size()) {
			currentPosition = imageList.size() - 1;
		}
		
		// Dots are rebuilt to match the new count; going from 10 images to 9 creates dots for the
		// first time.
		if (imageList != null && imageList.size() < 10) {
			createIndicators(imageList.size());
		}
		
		updateIndicator(Math.max(0, currentPosition));
		updateTitle(currentPosition);
	}


	/**
	 * 图片更改时，更新Title
	 */
	private void updateTitle(final int position) {
		// Posted to the main thread; the size is read when the runnable runs, so position 2 of 7
		// images shows "3/7".
		AppGlobal.postToMain(new Runnable() {
			@Override
			public void run() {
				setTitle((position + 1) + "/" + imageList.size());
			}
		});
	}


	/**
	 * 编辑模式：显示标题栏（返回、完成）
	 */
	private void enterEditMode() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();
		}
	}

	/**
	 * 浏览模式：隐藏标题栏，点击图片关闭
	 */
	private void enterBrowseMode() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	/**
	 * 创建图片指示点
	 */
	private void createIndicators(int count) {
		indicatorLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.vp_point_normal);
			// Each dot is 10 dp square, with a 5 dp left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(activity, 10.0F), DensityUtil.dpToPx(activity, 10.0F));
			params.setMargins(DensityUtil.dpToPx(this, 5.0F), 0, 0, 0);
			imageView.setLayoutParams(params);
			indicatorLayout.addView(imageView);
		}
	}

	/**
	 * 更新图标
	 */
	private void updateIndicator(int position) {
		// Example with 3 dots and position 1: dot 1 gets the selected image, dots 0 and 2 the
		// normal one. A position past the last dot only logs, and the loop still resets every dot.
		if ((indicatorLayout.getChildCount() - 1) >= position) {
			((ImageView) indicatorLayout.getChildAt(position)).setImageResource(R.drawable.vp_point_selected);
		} else {
			LogUtils.d(logTag, "position 大于图片数量 出错...");
		}

		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			if (i != position)
				((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.vp_point_normal);
		}
	}

	/**
	 * 将图片路径返回并关闭页面
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		data.putExtra("image_list", imageList);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_bowser_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishWithResult();
			break;

		case R.id.action_done:
			finishWithResult();
			break;
		}
		// Returns true for every item id, including ones not matched above.
		return true;
	}

	/**
	 * viewpager状态监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			updateIndicator(position);
			updateTitle(position);
			LogUtils.log(logTag, "position:" + position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		// Back returns the list through finishWithResult; any other key reports not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			retValue = true;
		}

		return retValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (viewPager != null) {
			// The page listener added in init is removed here when the activity is destroyed.
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
	}

}
