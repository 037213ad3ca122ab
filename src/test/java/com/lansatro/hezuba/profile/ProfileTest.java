package com.lansatro.hezuba.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.UserPrefs;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the profile tests. */
public abstract class ProfileTest extends AppTest {

    /** Taps a view; xUtils drops a click that comes within 300 ms (wall clock) of the last one. */
    static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(310);
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Signs in (its tap, too, must come 300 ms after the last one) and waits until the app holds
     * that user's full profile from the backend.
     */
    static void signInFully(String mobile) throws Exception {
        Thread.sleep(310);
        signIn(mobile, "123456");
        waitForProfile();
    }

    static void waitForProfile() throws Exception {
        waitFor(() -> FilterCache.getUserInfo() != null && FilterCache.getUserInfo().getId().equals(UserPrefs.getUserId())
                && FilterCache.getUserInfo().getTagMine() != null);
    }

    static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The intent the activity started last, checked to open the given screen. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The resource id of a view's top drawable (the habit icons). */
    static int topIcon(Activity activity, int id) {
        return Shadows.shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }
}
