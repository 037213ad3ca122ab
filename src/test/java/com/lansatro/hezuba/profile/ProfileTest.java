package com.lansatro.hezuba.profile;

import android.app.Activity;
import android.widget.TextView;

import com.lansatro.hezuba.AppTest;

import org.robolectric.Shadows;

/** Helpers of the profile tests. */
public abstract class ProfileTest extends AppTest {

    /** The resource id of a view's top drawable (the habit icons). */
    static int topIcon(Activity activity, int id) {
        return Shadows.shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }
}
