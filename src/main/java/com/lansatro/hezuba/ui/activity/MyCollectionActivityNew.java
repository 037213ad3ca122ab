/*
 * Shows two favorite lists as swipeable pages linked to tabs. A RoommateFragment is given
 * FAVORITE_ROOMIE_URL and a HouseFragment is given FAVORITE_HOUSE_URL, both paged by a
 * FragmentAdapter that receives the fragments together with the tab titles.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FragmentAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.ui.fragment.HouseFragment;
import com.lansatro.hezuba.ui.fragment.RoommateFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_circle_topic)
public class MyCollectionActivityNew extends BaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tabs)
    private TabLayout tabLayout;

    private RoommateFragment roommateFragment;
    private HouseFragment houseFragment;

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // 收藏的数据由两个fragment各自请求
        setupTabsAndPages();
    }


    /**
     * 初始化tab和viewpager
     */
    private void setupTabsAndPages() {
        // Titles are added in the same order as the fragments below: app_name first, then the
        // house source string.
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.app_name));
        titleList.add(getString(R.string.common_house_source));
        // 添加tab数据
        for (int i = 0; i < titleList.size(); i++) {
            // setupWithViewPager and setTabsFromPagerAdapter later remove these tabs and rebuild
            // them from the adapter, so tab text finally comes from the adapter.
            tabLayout.addTab(tabLayout.newTab().setText(titleList.get(i)));
        }
        // 设置fragment数据
        roommateFragment = new RoommateFragment();
        roommateFragment.setSearchKey(ApiUrls.FAVORITE_ROOMIE_URL);
        houseFragment = new HouseFragment();
        houseFragment.setRequestType(ApiUrls.FAVORITE_HOUSE_URL);

        ArrayList<Fragment> fms = new ArrayList<Fragment>();
        fms.add(roommateFragment);
        fms.add(houseFragment);

        // Fragments and titles are handed over in matching index order.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fms, titleList);
        // 设置viewPager的适配器
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(null);
        // 设置tabLayout和viewPager的联动
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }
}
