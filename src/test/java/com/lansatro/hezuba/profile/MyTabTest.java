/*
 * Exercises the me tab of MainActivity and PersonalCenterActivity, signed in and signed out. meTab
 * builds MainActivity, keeps its controller in the static field so a test can pause and resume
 * that activity, and switches to the me tab. The tests check the texts shown for the stored user
 * and the screen and extras each row starts. They also check the LoginActivity start that rows
 * give when signed out, and another user's homepage loaded by userId, including an unknown id.
 */
package com.lansatro.hezuba.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.BasicInfoActivity;
import com.lansatro.hezuba.ui.activity.CircleTopicActivity;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.MyCollectionActivityNew;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.activity.RegistActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.SettingsActivity;
import com.lansatro.hezuba.ui.activity.UpdateTagsActivity;
import com.lansatro.hezuba.zmxy.view.ZmxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The me tab and a user's homepage. */
public class MyTabTest extends ProfileTest {

    /**
     * Overwritten by each meTab call, so it holds the MainActivity built last; the first test uses
     * it to pause and resume after signing out.
     */
    static ActivityController<MainActivity> controller;

    /** MainActivity on the me tab (the tabs work once the home list has loaded). */
    static MainActivity meTab() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.layout_myself).isEnabled());
        click(main, R.id.layout_myself);
        // One second lets the me tab's content fill before callers read it.
        runFor(1000);
        return main;
    }

    @Test
    public void meTabShowsTheUserAndOpensEachScreen() throws Exception {
        signInFully("13800000001");
        MainActivity main = meTab();
        View root = main.getWindow().getDecorView();
        waitFor(() -> shows(root, "小王") && shows(root, "IT/互联网 | 双子座") && shows(root, "720分"));
        // Signed in, the login button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.btn_my_login).getVisibility());

        click(main, R.id.rv_base_info);
        started(main, BasicInfoActivity.class);
        click(main, R.id.my_layout_zmxy_page);
        // The credit panel receives the user as a Parcelable extra named user.
        assertEquals("小王", started(main, ZmxyActivity.class).getExtras().<com.lansatro.hezuba.model.UserInfoModel>getParcelable("user").getNickname());
        click(main, R.id.my_layout_biaoqian);
        assertEquals(1, started(main, UpdateTagsActivity.class).getIntExtra("TAG_TYPE", 0));
        click(main, R.id.my_layout_roommate);
        // The tags row and the roommate row open the same screen, told apart by TAG_TYPE 1 and 2.
        assertEquals(2, started(main, UpdateTagsActivity.class).getIntExtra("TAG_TYPE", 0));
        click(main, R.id.my_layout_fabu1);
        assertEquals("1", started(main, RentDetailActivity.class).getStringExtra("typeValueId"));
        click(main, R.id.my_layout_shoucang);
        started(main, MyCollectionActivityNew.class);
        click(main, R.id.my_layout_circle);
        started(main, CircleTopicActivity.class);
        click(main, R.id.setting_layout);
        started(main, SettingsActivity.class);

        // my homepage, from the stored user
        click(main, R.id.my_layout_personal_home_page);
        PersonalCenterActivity home = next(main, PersonalCenterActivity.class);
        assertEquals("小王", text(home, R.id.tv_title_nickname));
        // The homepage lists gender, constellation and profession, while the me tab's line puts
        // profession before constellation.
        assertEquals("男 | 双子座 | IT/互联网", text(home, R.id.tv_gender));
        assertEquals("北京市/北京市", text(home, R.id.tv_hometown));
        assertEquals("北京大学", text(home, R.id.tv_graduate_school));
        assertEquals("720", text(home, R.id.tv_zm_score));
        assertEquals(R.drawable.icon_no_smoking_pressed, topIcon(home, R.id.tv_no_smoking));
        assertEquals(R.drawable.icon_no_pet_pressed, topIcon(home, R.id.tv_no_pet));
        assertEquals(R.drawable.icon_no_sleep_late_normal, topIcon(home, R.id.tv_no_sleep_late));
        click(home, R.id.tv_zm_score);
        started(home, ZmxyActivity.class);

        // signed out, the line under the name goes with it
        signOut();
        // Pausing and resuming makes the tab read the signed-out state, after which the login
        // button must be shown.
        controller.pause().resume();
        waitFor(() -> main.findViewById(R.id.btn_my_login).isShown());
        assertFalse(shows(root, "IT/互联网 | 双子座"));
    }

    @Test
    public void signedOutShowsTheSignInEntries() throws Exception {
        MainActivity main = meTab();
        View root = main.getWindow().getDecorView();
        assertTrue(shows(root, "登录") && shows(root, "注册") && shows(root, "立即绑定"));
        click(main, R.id.btn_register);
        started(main, RegistActivity.class);
        for (int row : new int[]{R.id.my_layout_personal_home_page, R.id.my_layout_zmxy_page, R.id.my_layout_biaoqian,
                R.id.my_layout_circle, R.id.btn_my_login}) {
            click(main, row);
            // Each of these rows, the login button included, starts LoginActivity with login_page
            // 6, while register and settings open their own screens.
            assertEquals(6, started(main, LoginActivity.class).getIntExtra("login_page", 0));
        }
        click(main, R.id.setting_layout);
        started(main, SettingsActivity.class);
    }

    @Test
    public void anotherUsersHomepageComesFromTheBackend() throws Exception {
        signInFully("13800000001");
        // as a post's poster opens it (MainBaseFragment: IntentUtils.startActivityWithStringExtra)
        Intent intent = new Intent().setClassName("com.lansatro.hezuba", PersonalCenterActivity.class.getName());
        PersonalCenterActivity home = start(PersonalCenterActivity.class, intent.putExtra("userId", "2"));
        View root = home.getWindow().getDecorView();
        waitFor(() -> shows(root, "小李"));
        assertEquals("女 | 狮子座 | 设计", text(home, R.id.tv_gender));
        assertEquals("上海市/上海市", text(home, R.id.tv_hometown));
        assertEquals("复旦大学", text(home, R.id.tv_graduate_school));
        // Another user's score is hidden, whereas the signed-in user's own homepage shows 720.
        assertEquals(View.GONE, home.findViewById(R.id.tv_zm_score).getVisibility());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.tag_details)).getChildCount());
        assertEquals(R.drawable.icon_no_smoking_pressed, topIcon(home, R.id.tv_no_smoking));
        // the published post, and the album (the avatar when it is empty)
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_published_layout).getVisibility());
        assertEquals("1/1", text(home, R.id.tv_indicator));
        ViewPager album = home.findViewById(R.id.vp_ad);
        ((ViewGroup) album.getChildAt(0)).getChildAt(0).performClick();
        ImageBrowserActivity browser = next(home, ImageBrowserActivity.class);
        assertEquals(1, browser.getIntent().getStringArrayListExtra("image_list").size());
        click(home, R.id.my_published_layout);
        assertEquals("2", started(home, RentDetailActivity.class).getStringExtra("typeValueId"));

        // no such user
        PersonalCenterActivity none = start(PersonalCenterActivity.class, intent.putExtra("userId", "999"));
        waitFor(() -> none.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        // Once the progress view hides, the error tips show the load-failure text.
        assertEquals("加载失败，请下拉重试", text(none, R.id.tv_error_tips));
    }
}
