package com.lansatro.hezuba.circles;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Helpers of the circle tests: the circle page and the main screen as the app opens them, icons. */
public abstract class CircleTestBase extends AppTest {

    /** The drawable resource an ImageView shows. */
    protected static int icon(View image) {
        return Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Signs the app out (as logging out does), then in with the account. */
    protected static void signInAs(String mobile) throws Exception {
        signOut();
        signIn(mobile, "123456");
    }

    /** CircleActivity with the intent CircleNavigator.openCircle builds (the circle lists' tap). */
    static ActivityController<CircleActivity> openCircle(String circleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class).putExtra("circleId", circleId);
        return Robolectric.buildActivity(CircleActivity.class, intent).setup();
    }

    /** The main screen, as LoginActivity and GuideActivity open it. */
    protected static MainActivity openMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }
}
