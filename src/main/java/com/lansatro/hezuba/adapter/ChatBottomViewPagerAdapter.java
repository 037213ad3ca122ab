/*
 * Serves a mutable list of ready-made views as pager pages, with helpers to append, fetch, remove
 * and trim them. instantiateItem adds a view to the container, destroyItem removes it, and the
 * view itself is the page key. None of the list-changing methods calls notifyDataSetChanged.
 */
package com.lansatro.hezuba.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChatBottomViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    private ViewGroup container = null;

    /**
     * With this constructor the list starts empty and must be filled through addItem or setViews;
     * the container is kept for detaching views in removeItemsFrom.
     */
    public ChatBottomViewPagerAdapter(ViewGroup container) {
        this.container = container;
    }

    /**
     * A null list keeps the empty default list, so getCount never sees null.
     */
    public ChatBottomViewPagerAdapter(List<View> views) {
        if (views != null) {
            this.views = views;
        }
    }

    public void setViews(List<View> views) {
        if (views != null) {
            this.views = views;
        }
    }

    public void addItem(View view) {
        if (view != null) {
            views.add(view);
        }
    }

    public View getView(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position >= 0 && position < views.size()) {
            return views.get(position);
        }
        return null;

    }

    public void removeItem(int position) {

        if (position >= 0 && position < views.size()) {
            views.remove(position);
        }

    }

    /**
     * Drops every view from position to the end, walking backwards so each index stays valid while
     * removing; for example, with 5 views and position 2 it removes indices 4, 3 and 2. Each view
     * is detached first from the stored container or, failing that, from its own parent.
     */
    public void removeItemsFrom(int position) {
        int len = views.size();
        if (position < len) {
            for (int i = len - 1; i >= position; i--) {
                if (container != null) {
                    destroyItem(container, i, views.get(i));
                } else if (views.get(i).getParent() instanceof ViewGroup) {
                    destroyItem((ViewGroup) views.get(i).getParent(), i, views.get(i));
                }
                views.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
