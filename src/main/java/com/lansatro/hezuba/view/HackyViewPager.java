/*
 * A ViewPager whose touch interception swallows IllegalArgumentException and reports no
 * interception, so the gesture passes on to the child view.
 */
package com.lansatro.hezuba.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 浏览大图用的ViewPager：PhotoView多点缩放时ViewPager可能抛出IllegalArgumentException，这里忽略
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child instead of crashing.
            return false;
        }
    }
}
