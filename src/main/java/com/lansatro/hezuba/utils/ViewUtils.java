/*
 * Places a single compound drawable on one side of a TextView, and sizes banner layout params to
 * the screen width. The four side setters funnel into setDrawable with a side tag. setDrawable
 * loads the drawable through the application context, gives it bounds and installs it, which
 * replaces any drawables the view had on all four sides.
 */
package com.lansatro.hezuba.utils;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;

public class ViewUtils {

    private static final int TAG_LEFT = 1;
    private static final int TAG_TOP = 2;
    private static final int TAG_RIGHT = 3;
    private static final int TAG_BOTTOM = 4;
    private static final int POSITION_CENTER = 5;

    /**
     * Removes the drawables from all four sides at once.
     */
    public static void clearDrawables(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    public static void setLeftDrawable(TextView textView, int drawableId) {
        setDrawable(textView, drawableId, TAG_LEFT);
    }

    public static void setTopDrawable(TextView textView, int drawableId) {
        setDrawable(textView, drawableId, TAG_TOP);
    }

    public static void setRightDrawable(TextView textView, int drawableId) {
        setDrawable(textView, drawableId, TAG_RIGHT);
    }

    public static void setBottomDrawable(TextView textView, int drawableId) {
        setDrawable(textView, drawableId, TAG_BOTTOM);
    }

    private static void setDrawable(TextView textView, int drawableId, int tag) {
        // Loaded through the application context, not the TextView's own context.
        Drawable drawable = HezubaApplication.getInstance().getContext().getResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's current bounds, so without this call the
        // drawable would have empty bounds and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (tag) {
            case TAG_LEFT:
                // Passing null for the other three sides clears anything set there before.
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
            case TAG_TOP:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case TAG_RIGHT:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            case TAG_BOTTOM:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
            // An unknown tag leaves the view unchanged even though the drawable has already been
            // loaded.
            default:
                break;
        }
    }

    /**
     * Sizes the params to the screen width, keeping a 750:242 aspect ratio.
     */
    public static ViewGroup.LayoutParams setBannerLayoutParams(ViewGroup.LayoutParams layoutParams) {
        int screenWidth = ScreenUtil.getScreenWidth(HezubaApplication.getInstance().getContext());
        int baseWidth = 750;
        int baseHeight = 242;
        layoutParams.width = screenWidth;
        // For example, a 1080-pixel screen gives 1080 / 750 = 1.44, times 242 = 348.48, truncated
        // to 348. The params object passed in is changed in place and returned.
        layoutParams.height = (int) (((float) screenWidth / (float) baseWidth) * baseHeight);
        return layoutParams;
    }
}
