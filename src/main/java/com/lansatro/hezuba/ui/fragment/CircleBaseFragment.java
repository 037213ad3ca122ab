/*
 * Screen with two tabs, joined circles and more circles, each backed by a child fragment in a
 * ViewPager linked to a TabLayout. initData builds the tabs, the two pages and the adapter in one
 * pass. The selected tab is kept in a static field, so a new instance of this fragment opens on
 * the last tab the user picked.
 */
package com.lansatro.hezuba.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FragmentAdapter;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 类功能: 圈子主页
 */
@ContentView(R.layout.fragment_quanzi_layout)
public class CircleBaseFragment extends BaseFragment {

    //我加入的圈子 , 更多圈子
    private static final int TAB_MY = 0;
    private static final int TAB_MORE = 1;
    public static final String TAG = CircleBaseFragment.class.getSimpleName();
    /**
     * Static, so it outlives each instance within the process; pageChangeListener writes it and
     * initPager reads it.
     */
    private static int currentTab = TAB_MY;


    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.tabs)
    private TabLayout tabLayout;

    @ViewInject(R.id.toolbar_title)
    private RelativeLayout toolbarTitle;

    private MyCircleFragment myCircleFragment;              //我所加入的圈子
    private MoreCircleFragment moreCircleFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();



    @Override
    protected void initData(Bundle savedInstanceState) {
        initPager();
    }

    private void initPager() {
        // Titles and fragments must be added in the same order, because the adapter pairs them by
        // index.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.roommate_my_quanzi));
        titles.add(getString(R.string.roommate_more_quanzi));
        //添加tab
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        myCircleFragment = new MyCircleFragment();              //我的圈子
        moreCircleFragment = new MoreCircleFragment();          //更多圈子

        // Only the first page is handed the pager and tab layout.
        myCircleFragment.setPagerAndTabs(viewPager, tabLayout);

        fragments.add(myCircleFragment);
        fragments.add(moreCircleFragment);

        // The child fragment manager ties the pages to this fragment's lifecycle.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        // Reopens on the tab remembered from an earlier instance.
        viewPager.setCurrentItem(currentTab);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 is stored as TAB_MORE.
            if (position == 0) {
                currentTab = TAB_MY;
            } else {
                currentTab = TAB_MORE;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logWarn(TAG , "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.logWarn(TAG , "onDestroyView");
    }
}
