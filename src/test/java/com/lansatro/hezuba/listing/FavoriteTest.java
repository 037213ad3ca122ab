package com.lansatro.hezuba.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.MyCollectionActivityNew;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites and reports of a listing, my favourites, and my own post's state. */
public class FavoriteTest extends ListingTestBase {

    /** The me tab of the main screen, once the user's data is there. */
    static MainActivity meTab(MainActivity main) throws Exception {
        click(main, R.id.layout_myself);
        runFor(500);
        return main;
    }

    static String ids(JSONArray rows) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            ids.append(rows.getJSONObject(i).getString("typeValueId")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void favouriteUnfavouriteAndReportAfterSigningIn() throws Exception {
        signOut();
        MainActivity main = launch();
        final RentDetailActivity flat = detail(main, "3", "1", false);
        TextView favourite = row(list(flat), "收藏");
        favourite.performClick();   // signed out: to the sign-in screen first
        signIn(next(flat, LoginActivity.class), "13800000002", "123456");

        String sid = session("13800000002");
        favourite.performClick();
        waitToast("收藏成功");
        assertEquals("3", ids(api("user/favorite/house", sid).getJSONArray("value")));
        row(list(flat), "收藏").performClick();   // the row, bound again, now takes the favourite back
        waitToast("已取消收藏");
        assertEquals(1000, api("user/favorite/house", sid).getInt("errorCode"));   // none left

        row(list(flat), "举报").performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(reasons).clickOnItem(0);
        waitToast("举报成功");

        // the session ended elsewhere: the app signs out
        api("user/logout", UserPrefs.getSid());
        row(list(flat), "收藏").performClick();
        waitToast("登录状态已失效，请重新登录");
        assertFalse(UserPrefs.isLoggedIn());
    }

    @Test
    public void myFavouritesListBothKindsAndOpenTheirDetail() throws Exception {
        signIn("13800000002", "123456");
        String sid = UserPrefs.getSid();
        api("user/favorite", sid, "typeId", "2", "typeValueId", "1");
        api("user/favorite", sid, "typeId", "1", "typeValueId", "3");
        api("user/favorite", sid, "typeId", "4", "typeValueId", "5");
        MainActivity main = meTab(launch());
        main.findViewById(R.id.my_layout_shoucang).performClick();
        MyCollectionActivityNew mine = next(main, MyCollectionActivityNew.class);
        View root = mine.getWindow().getDecorView();
        waitFor(() -> shows(root, "望京"));   // roommate posts first
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        waitFor(() -> shows(root, "租金：3200"));   // the apartment, favourited last, first
        rowOf(find(root, "租金：4500")).performClick();   // the flat, second
        Intent opened = started(mine, RentDetailActivity.class);
        assertEquals("3", opened.getStringExtra("typeValueId"));
        assertEquals("1", opened.getStringExtra("typeId"));
    }

    @Test
    public void myPostIsMarkedFoundAndReopened() throws Exception {
        signInFully("13800000001");
        MainActivity main = meTab(launch());
        main.findViewById(R.id.my_layout_fabu1).performClick();
        RentDetailActivity mine = loaded(next(main, RentDetailActivity.class));
        TextView state = (TextView) mine.findViewById(R.id.tv_rent_status);
        assertTrue(state.isShown());
        assertEquals("寻找中", state.getText().toString());
        click(state);
        waitFor(() -> "已找到".equals(state.getText().toString()) && state.isEnabled());
        assertFalse(ids(api("want/search", null).getJSONArray("value")).contains("1"));   // off the lists

        // from my homepage, the post shows its new state; opened again
        runFor(1000);
        main.findViewById(R.id.my_layout_personal_home_page).performClick();
        PersonalCenterActivity home = next(main, PersonalCenterActivity.class);
        click(home, R.id.my_published_layout);
        RentDetailActivity again = loaded(next(home, RentDetailActivity.class));
        TextView againState = (TextView) again.findViewById(R.id.tv_rent_status);
        assertEquals("已找到", againState.getText().toString());
        click(againState);
        waitFor(() -> "寻找中".equals(againState.getText().toString()));
        assertTrue(ids(api("want/search", null).getJSONArray("value")).contains("1"));

        // opened without its user (a banner, a push, a link): the owner's bar once the detail names its user
        RentDetailActivity linked = detail(main, "1", "2", false);
        assertFalse(linked.findViewById(R.id.bottom_comment_and_msg_layout).isShown());
        assertEquals("寻找中", text(linked, R.id.tv_rent_status));
    }

    @Test
    public void myRowsAskToSignInOrDoNothingWithoutAPost() throws Exception {
        signOut();
        MainActivity main = meTab(launch());
        main.findViewById(R.id.my_layout_shoucang).performClick();
        assertEquals(6, started(main, LoginActivity.class).getIntExtra("login_page", 0));

        signInFully(newMobile());
        main = meTab(launch());
        main.findViewById(R.id.my_layout_fabu1).performClick();   // no post of mine
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
