package com.lansatro.hezuba.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lansatro.hezuba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageUtil {
	
	private enum LoadingType {
		SQUARE, RECTANGLE, CIRCLE
	}
	
	private static final String TAG = ImageUtil.class.getSimpleName();
	
	/**
	 * Builds options with the same settings as defaultOptions, creating a fresh instance on each
	 * call.
	 */
	private DisplayImageOptions buildDefaultOptions() {
		new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub) 
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
				
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
				return builder.build();
	}
	
	
	private static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub) 
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.resetViewBeforeLoading(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();
	
	/**
	 * No scaling is applied, and the CircleBitmapDisplayer crops the bitmap into a circle with a
	 * stroke of the given colour and width 1.
	 */
	private static DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub) 
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.imageScaleType(ImageScaleType.NONE)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true)
	.displayer(new CircleBitmapDisplayer(0xFF888888, 1))
	.build();
	
	/**
	 * Same as defaultOptions except that nothing is written to the disk cache.
	 */
	private static DisplayImageOptions memoryOnlyOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub) 
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.resetViewBeforeLoading(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.considerExifParams(true)
	.build();
	
	private static DisplayImageOptions options;
	
	
	/**
	 * One listener instance is shared by every call, and its record of loaded URIs is static.
	 */
	private static ImageLoadingListener fadeInListener = new FadeInImageListener();
	
	public static void display(ImageView imageView, String path) {
		ImageLoader.getInstance().displayImage(path, imageView, defaultOptions, fadeInListener);
	}

	public static void displayImage(ImageView imageView, String path) {
		display(imageView, path);
	}

	/**
	 * 网络图片裁成圆形显示
	 */
	public static void displayImage2Circle(ImageView imageView, String path) {
		ImageLoader.getInstance().displayImage(path, imageView, circleOptions, fadeInListener);
	}

	public static void displayImageLocal(ImageView imageView, String path) {
		displayFile(imageView, path);
	}

	public static void displayLocal(ImageView imageView, String path) {
		displayFile(imageView, path);
	}

	/**
	 * Every LoadingType reaches the default branch, so the result is the same as display().
	 */
	public static void displayByType(ImageView imageView, String path, LoadingType type) {
		switch(type) {
		default:
			ImageLoader.getInstance().displayImage(path, imageView, defaultOptions, fadeInListener);
		}
		
		
	}
	
	public static void displayFile(ImageView imageView, String path) {
		String path2 = "file://" + path;
		LogUtils.logVerbose(TAG, "path2:" + path2);
		ImageLoader.getInstance().displayImage(path2, imageView, defaultOptions, fadeInListener);
	}
	
	public static void displayResource(ImageView imageView, int resourceId) {
		String resImageUri = "drawable://" + resourceId;
		ImageLoader.getInstance().displayImage(resImageUri, imageView, memoryOnlyOptions, 
				fadeInListener);	
	}
	
	public static void displayCircleResource(ImageView imageView, int resourceId) {
		String resImageUri = "drawable://" + resourceId;
		ImageLoader.getInstance().displayImage(resImageUri, imageView, circleOptions, 
				fadeInListener);
	}
	
	public static void displayFileUri(ImageView imageView, String location) {
		String uri = Uri.fromFile(new File(location)).toString();
		String uri2 = "file://" + location;
		LogUtils.logVerbose(TAG, "path:" + uri);
		LogUtils.logVerbose(TAG, "path2:" + uri2);
		ImageLoader.getInstance().displayImage(uri2, imageView, circleOptions, fadeInListener);
	}
	
	public static void displayWithLoading(final ImageView imageView, String path, final ProgressBar progressBar) {
		String newPath  = "";
		// Anything not starting with "http", including https URLs being excluded from the prefix,
		// is treated as a local path; a null path throws NullPointerException here.
		if(!path.startsWith("http")) {
			newPath = "file://" + path;
		} else
			newPath = path;
		// This listener replaces the fade-in listener, so these images never animate in.
		ImageLoader.getInstance().displayImage(newPath, imageView, defaultOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				arg1.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Only a completed load hides the progress bar, and only when one was passed;
				// failure and cancel leave it as it was.
				imageView.setVisibility(View.VISIBLE);
				arg1.setVisibility(View.VISIBLE);
				if(progressBar != null)
					progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				arg1.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				// Both the reported view and imageView are hidden while loading; each end state
				// makes them visible again.
				arg1.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			} 
			
		});
	}
	
	
	/**
	 * Fades an image in for 500 ms the first time its URI completes with a bitmap; later loads of
	 * the same URI, even into another view, appear without animation. Nothing here removes
	 * entries, so the list grows by one per distinct URI.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			// A null bitmap is ignored, so a failed decode is not recorded and a later successful
			// load still fades in.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}
	
	
	/**
	 * Clears the loader's in-memory bitmap cache; the disk cache is untouched.
	 */
	public static void clearMemoryCache2() {
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * Clears the loader's disk cache; bitmaps already in memory stay until clearMemoryCache2 is
	 * called.
	 */
	public static void clearDiskCache2() {
		ImageLoader.getInstance().clearDiskCache();
	}
	
	
	
}
