/*
 * Backs a ViewPager with a fixed list of page views and a parallel list of image URLs.
 * instantiateItem loads the URL at the same position into the page's iv_banner_pic and attaches
 * the page, and destroyItem detaches it again. Pages are reused, never created, so urls needs at
 * least as many entries as views; a shorter list throws IndexOutOfBoundsException when a page with
 * that image view is shown.
 */
package com.lansatro.hezuba.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 详情页/banner的图片ViewPager：views和图片url按位置一一对应，每页的iv_banner_pic显示对应的图片
 */
public class DetailViewpagerAdapter extends PagerAdapter {

    private List<View> views;

    private List<String> urls;

    public DetailViewpagerAdapter(List<View> views, String[] urls) {
        this(views, Arrays.asList(urls));
    }

    public DetailViewpagerAdapter(List<View> views, List<String> urls) {
        this.views = views;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // A null view list gives an empty pager instead of a NullPointerException.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_pic);
        if (imageView != null) {
            ImageUtil.display(imageView, urls.get(position));
        }
        // Removes the view first in case it is still in the container; addView throws
        // IllegalStateException for a child that already has a parent.
        container.removeView(view);
        container.addView(view);
        return view;
    }
}
