/*
 * Tests the circles tab of MainActivity: the My circles page with its count and recommended
 * circles, the More circles page, joining and quitting from either page, and opening a circle. A
 * fresh account starts with no circles, so every change shows in the "我的圈子（N）" title and in the
 * backend's circle/mine list. The signed-out test checks that joining sends the user to log in,
 * that the tab is remembered through login_page, and that the signed-in account's circles appear
 * afterwards.
 */
package com.lansatro.hezuba.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.fragment.MoreCircleFragment;
import com.lansatro.hezuba.ui.fragment.MyCircleFragment;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The circles tab: my and recommended circles, more circles, join and quit, signed out. */
public class CirclesTest extends CircleTestBase {

    @Test
    public void circlesTabJoinsFromRecommendedAndMoreAndOpensACircle() throws Exception {
        String mobile = newMobile();
        signInAs(mobile);
        MainActivity main = openMain();
        click(main, R.id.layout_quanzi);
        runFor(100);
        View mine = page(main, MyCircleFragment.class);
        // A new account shows a count of 0, and the recommended list is filled.
        waitFor(() -> shows(mine, "我的圈子（0）") && shows(mine, "推荐圈子") && shows(mine, "北京合租交流"));

        // join a recommended circle: it moves up to my circles
        inRow(mine, "北京合租交流", R.id.layout_plus).performClick();
        waitFor(() -> shows(mine, "我的圈子（1）"));
        View more = page(main, MoreCircleFragment.class);
        assertTrue(shows(more, "望京租房圈"));

        // more circles: join, then quit; my circles follow
        inRow(more, "望京租房圈", R.id.layout_plus).performClick();
        waitFor(() -> shows(mine, "我的圈子（2）"));
        // Tapping the plus of a joined row quits, so the count goes from 2 back to 1, and the
        // backend agrees.
        inRow(more, "望京租房圈", R.id.layout_plus).performClick();
        waitFor(() -> shows(mine, "我的圈子（1）"));
        assertEquals(1, api("circle/mine", session(mobile)).getJSONArray("value").length());

        inRow(more, "望京租房圈", R.id.item_quanzi_view).performClick();
        CircleActivity circle = next(main, CircleActivity.class);
        waitFor(() -> shows(circle, "望京一带的租房"));
    }

    @Test
    public void signedOutJoinGoesToLoginAndBackToTheCirclesTab() throws Exception {
        signOut();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.layout_quanzi);
        runFor(100);
        View mine = page(main, MyCircleFragment.class);
        waitFor(() -> shows(mine, "望京租房圈"));
        // Signed out, the page shows circles but no "我的圈子（" title.
        assertTrue(!shows(mine, "我的圈子（"));

        inRow(mine, "望京租房圈", R.id.layout_plus).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // The log-in intent carries login_page 20, and signing in stores that value in prefs.
        assertEquals(20, intent.getIntExtra("login_page", 0));
        controller.pause();
        signIn(start(LoginActivity.class, intent), "13800000002", "123456");
        assertEquals(20, UserPrefs.getInt("login_page", 0));

        click(main, R.id.layout_hezu);
        // The home tab is selected before MainActivity resumes. The stored login_page is expected
        // to bring the circles tab back.
        controller.resume();
        // back on the circles tab, with the account's circles
        waitFor(() -> shows(mine, "我的圈子（3）"));
        assertTrue(mine.isShown());
    }
}
