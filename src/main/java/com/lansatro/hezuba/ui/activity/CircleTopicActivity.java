/*
 * Hosts three topic lists (publish, reply and collection) as fragments in a ViewPager linked to a
 * TabLayout. The titles and the fragments are built in the same order, so title i labels fragment
 * i, and both lists go to one FragmentAdapter.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.FragmentAdapter;
import com.lansatro.hezuba.qupai.AppGlobal;
import com.lansatro.hezuba.ui.fragment.MyFavoriteTopicFragment;
import com.lansatro.hezuba.ui.fragment.MyPublishTopicFragment;
import com.lansatro.hezuba.ui.fragment.MyReplayTopicFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_circle_topic)
public class CircleTopicActivity extends BaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tabs)
    private TabLayout tabLayout;

    private MyPublishTopicFragment publishFragment;
    private MyReplayTopicFragment replyFragment;

    private MyFavoriteTopicFragment favoriteFragment;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title change is queued through AppGlobal.postToMain rather than set directly inside
        // initData.
        AppGlobal.postToMain(new Runnable() {
            @Override
            public void run() {
                setTitleText("");
            }
        });
        setupTabs();
    }

    private void setupTabs() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.common_publish));
        titles.add(getString(R.string.common_replay));
        titles.add(getString(R.string.common_collection));

        // One tab is added for each title; setupWithViewPager below then links the tab strip to
        // the pager, so tab selection and page swipes stay in step.
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        publishFragment = new MyPublishTopicFragment();
        replyFragment = new MyReplayTopicFragment();
        favoriteFragment = new MyFavoriteTopicFragment();

        // The fragment order must match the titles list: publish, reply, collection.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(publishFragment);
        fragments.add(replyFragment);
        fragments.add(favoriteFragment);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(null);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }
}
