package com.lansatro.hezuba.listing;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.R;

/** Helpers of the listing tests: the rows of a detail's list, by text. */
public abstract class ListingTestBase extends AppTest {

    protected static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The first TextView of the list showing the text, scrolling the list to it; null if none. */
    protected static TextView row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            runFor(30);
            TextView hit = find(list, text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The row (a direct child of the list) holding the view. */
    protected static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
