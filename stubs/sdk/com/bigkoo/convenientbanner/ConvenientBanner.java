package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): a paging banner usable from a
 * layout, a ViewPager with a row of page dots over its bottom edge: setPages(creator, items),
 * setPageIndicator(int[]) the dot images (normal, current), setPageIndicatorAlign where the dots
 * sit, startTurning(long) turns the pages at that interval, setcurrentitem(int) shows a page.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<>();
    private int[] dotImages;
    private long turningInterval;

    private final Runnable turning = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, turningInterval);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
    }

    /** Sets the pages: one holder from the creator per item. */
    public ConvenientBanner<T> setPages(final CBViewHolderCreator creator, List<T> items) {
        final List<T> pages = new ArrayList<>(items);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = (Holder<T>) creator.createHolder();
                View page = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, pages.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showDots();
        return this;
    }

    /** Sets the dot images: [0] for the other pages, [1] for the current one. */
    public ConvenientBanner<T> setPageIndicator(int[] images) {
        dotImages = images;
        showDots();
        return this;
    }

    /**
     * The align argument is ignored and the dots are always centred. The library's enum also has
     * ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT, and it places the dots to match each value.
     */
    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicator.getLayoutParams()).addRule(CENTER_HORIZONTAL);
        indicator.requestLayout();
        return this;
    }

    /** Turns to the next page (after the last, the first) every interval ms. */
    public ConvenientBanner<T> startTurning(long interval) {
        turningInterval = interval;
        removeCallbacks(turning);
        postDelayed(turning, interval);
        return this;
    }

    /** Shows the page at index. */
    public void setcurrentitem(int index) {
        viewPager.setCurrentItem(index);
    }

    private void showDots() {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null || dotImages == null ? 0 : adapter.getCount();
        while (dots.size() < count) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            dots.add(dot);
            indicator.addView(dot);
        }
        while (dots.size() > count) {
            indicator.removeView(dots.remove(dots.size() - 1));
        }
        for (int i = 0; i < count; i++) {
            dots.get(i).setImageResource(dotImages[i == viewPager.getCurrentItem() ? 1 : 0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turning);
        super.onDetachedFromWindow();
    }
}
