/*
 * Shows a fixed list of fragments as pager pages by adding each fragment to the FragmentManager
 * without a container and then attaching its view to the pager by hand. Constructing the adapter
 * also installs it on the given ViewPager. Titles come from setTitles or from a string-array
 * resource through setTitlesFromResource. When titles are absent or too short, the default null
 * title is used.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.hezuba.utils.LogUtils;

import java.util.List;

/**
 * #ViewPager的Adapter#<br>
 * - 用于搭配ViewPager使用的Fragment
 */
public class FragmentViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "FragmentViewPagerAdapter";
    /**
     * - 用于记录当前ViewPager中的所有Fragment<br>
     * <br>
     * - 这里分别代表不同的页面
     */
    private List<Fragment> fragments;

    /**
     * - 管理器
     */
    private FragmentManager fragmentManager;

    /**
     * - ViewPager
     */
    private ViewPager viewPager;

    /**
     * - ViewPager页面的名称列表
     */
    private String[] titles;

    /**
     * - 上下文对象
     */
    private Context context;

    /**
     * - 构造函数，用于初始化数据
     */
    public FragmentViewPagerAdapter(final Context context,
                                    final FragmentManager fragmentManager,
                                    final ViewPager viewPager, final List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        // fragments and fragmentManager are assigned before this call because setAdapter can query
        // the adapter at once; context is assigned only afterwards.
        this.viewPager.setAdapter(this);
        this.context = context;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(final View arg0, final Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position,
                            final Object object) {
        // Only the fragment's view is detached; the fragment stays added to the manager, so
        // revisiting the page reuses the same fragment and view.
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Fragment fragment = fragments.get(position);
        try {
            // The fragment is added once, tagged with its class's simple name and given no
            // container id, so its view is not placed into any layout automatically.
            if (!fragment.isAdded()) {
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commit();
                // Runs the add immediately so the fragment has created its view before getView is
                // read on the next line.
                fragmentManager.executePendingTransactions();
            }
            // Attaches the view only when it has no parent, so a page that is still attached is
            // not added twice.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }
        } catch (final Exception e) {
            // Any failure, such as a fragment without a view, is only logged, and the method still
            // returns whatever getView gives, possibly null.
            LogUtils.logVerbose(TAG, "instantiateItem", e);
        }

        return fragment.getView();
    }

    /**
     * - 获取ViewPager指定位置处的Fragment
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Falls back to the default title when no titles are set or the position is past the end
        // of the array.
        if (titles != null && position < titles.length) {
            return titles[position];
        }
        return super.getPageTitle(position);
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setTitlesFromResource(int titleId) {
        // Reads the array through the context saved by the constructor.
        this.titles = context.getResources().getStringArray(titleId);
    }

}
