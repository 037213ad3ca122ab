package com.bigkoo.convenientbanner.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for ConvenientBanner's (com.bigkoo.convenientbanner) page holder, under the shortened
 * package and names the app's code uses: a(Context) makes the page view, a(Context, int, T)
 * fills it with the item at that position.
 */
public interface b<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
