package com.lansatro.hezuba;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lansatro.hezuba.ui.activity.GuideActivity;
import com.lansatro.hezuba.ui.activity.LaunchActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The start: the launcher intent, as a user tapping the icon, on a first install. Also the
 * program's start command (README): it prints each screen it reaches.
 */
public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsGuideThenMainWithListings() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lansatro.hezuba", LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        System.out.println("[start] screen: " + launch.getClass().getSimpleName());
        // the splash stays at least two seconds
        waitFor(() -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);

        GuideActivity guide = next(launch, GuideActivity.class);
        System.out.println("[start] screen: " + guide.getClass().getSimpleName());
        guide.findViewById(R.id.btn_open_app).performClick();

        final MainActivity main = next(guide, MainActivity.class);
        System.out.println("[start] screen: " + main.getClass().getSimpleName());
        final View root = main.getWindow().getDecorView();
        // a roommate-wanted post of the backend's seed data, in the home tab's list
        waitFor(() -> shows(root, "望京"));
        System.out.println("[start] home tab lists the backend's posts");
        assertTrue(shows(root, "望京"));
    }
}
