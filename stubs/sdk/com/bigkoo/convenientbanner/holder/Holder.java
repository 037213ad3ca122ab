package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for ConvenientBanner's (com.bigkoo.convenientbanner) page holder: createView(Context)
 * makes the page view, UpdateUI(Context, int, T) fills it with the item at that position.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
