package com.lansatro.hezuba.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.lansatro.hezuba.HezubaApplication;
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

    /** The view of the circles tab's page of the type. */
    static View page(MainActivity main, Class<?> type) {
        runFor(100);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return page.getView();
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void circlesTabJoinsFromRecommendedAndMoreAndOpensACircle() throws Exception {
        String mobile = newMobile();
        signInAs(mobile);
        MainActivity main = openMain();
        click(main.findViewById(R.id.layout_quanzi));
        View mine = page(main, MyCircleFragment.class);
        waitFor(() -> shows(mine, "我的圈子（0）") && shows(mine, "推荐圈子") && shows(mine, "北京合租交流"));

        // join a recommended circle: it moves up to my circles
        inRow(mine, "北京合租交流", R.id.layout_plus).performClick();
        waitFor(() -> shows(mine, "我的圈子（1）"));
        View more = page(main, MoreCircleFragment.class);
        assertTrue(shows(more, "望京租房圈"));

        // more circles: join, then quit; my circles follow
        inRow(more, "望京租房圈", R.id.layout_plus).performClick();
        waitFor(() -> shows(mine, "我的圈子（2）"));
        inRow(more, "望京租房圈", R.id.layout_plus).performClick();
        waitFor(() -> shows(mine, "我的圈子（1）"));
        assertEquals(1, api("circle/mine", session(mobile)).getJSONArray("value").length());

        inRow(more, "望京租房圈", R.id.item_quanzi_view).performClick();
        CircleActivity circle = next(main, CircleActivity.class);
        waitFor(() -> shows(circle.getWindow().getDecorView(), "望京一带的租房"));
    }

    @Test
    public void signedOutJoinGoesToLoginAndBackToTheCirclesTab() throws Exception {
        HezubaApplication.getInstance().logout();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main.findViewById(R.id.layout_quanzi));
        View mine = page(main, MyCircleFragment.class);
        waitFor(() -> shows(mine, "望京租房圈"));
        assertTrue(!shows(mine, "我的圈子（"));

        inRow(mine, "望京租房圈", R.id.layout_plus).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(20, intent.getIntExtra("login_page", 0));
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        click(login.findViewById(R.id.rv_login));
        waitFor(login::isFinishing);
        assertEquals(20, UserPrefs.getInt("login_page", 0));

        click(main.findViewById(R.id.layout_hezu));
        controller.resume();
        // back on the circles tab, with the account's circles
        waitFor(() -> shows(mine, "我的圈子（3）"));
        assertTrue(mine.isShown());
    }
}
