package com.lansatro.hezuba.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

/** Favourites and reports of a listing, my favourites, and my own post's state. */
public class FavoriteTest extends ListingTestBase {

    /** The me tab of the main screen, once the user's data is there. */
    static MainActivity meTab(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.layout_myself));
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
        LoginActivity login = next(flat, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        tap(login.findViewById(R.id.rv_login));
        waitFor(() -> UserPrefs.isLoggedIn() && login.isFinishing());

        String sid = session("13800000002");
        favourite.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", ids(api("user/favorite/house", sid).getJSONArray("value")));
        row(list(flat), "收藏").performClick();   // the row, bound again, now takes the favourite back
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, api("user/favorite/house", sid).getInt("errorCode"));   // none left

        row(list(flat), "举报").performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(reasons).clickOnItem(0);
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // the session ended elsewhere: the app signs out
        api("user/logout", UserPrefs.getSid());
        row(list(flat), "收藏").performClick();
        waitFor(() -> "登录状态已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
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
        waitFor(() -> find(root, "望京") != null);   // roommate posts first
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        waitFor(() -> find(root, "租金：3200") != null);   // the apartment, favourited last, first
        rowOf(find(root, "租金：4500")).performClick();   // the flat, second
        Intent opened = Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals(RentDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("typeValueId"));
        assertEquals("1", opened.getStringExtra("typeId"));
    }

    @Test
    public void myPostIsMarkedFoundAndReopened() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = meTab(launch());
        main.findViewById(R.id.my_layout_fabu1).performClick();
        RentDetailActivity mine = loaded(next(main, RentDetailActivity.class));
        TextView state = (TextView) mine.findViewById(R.id.tv_rent_status);
        assertTrue(state.isShown());
        assertEquals("寻找中", state.getText().toString());
        tap(state);
        waitFor(() -> "已找到".equals(state.getText().toString()) && state.isEnabled());
        assertFalse(ids(api("want/search", null).getJSONArray("value")).contains("1"));   // off the lists

        // from my homepage, the post shows its new state; opened again
        runFor(1000);
        main.findViewById(R.id.my_layout_personal_home_page).performClick();
        PersonalCenterActivity home = next(main, PersonalCenterActivity.class);
        tap(home.findViewById(R.id.my_published_layout));
        RentDetailActivity again = loaded(next(home, RentDetailActivity.class));
        TextView againState = (TextView) again.findViewById(R.id.tv_rent_status);
        assertEquals("已找到", againState.getText().toString());
        tap(againState);
        waitFor(() -> "寻找中".equals(againState.getText().toString()));
        assertTrue(ids(api("want/search", null).getJSONArray("value")).contains("1"));
    }

    @Test
    public void myRowsAskToSignInOrDoNothingWithoutAPost() throws Exception {
        signOut();
        MainActivity main = meTab(launch());
        main.findViewById(R.id.my_layout_shoucang).performClick();
        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(6, login.getIntExtra("login_page", 0));

        String mobile = "13910009001";
        String token = api("user/register/captcha", null, "mobile", mobile).getString("value");
        api("user/register", token, "mobile", mobile, "password", "123456", "captcha", server.getCaptcha(mobile));
        signIn(mobile, "123456");
        main = meTab(launch());
        main.findViewById(R.id.my_layout_fabu1).performClick();   // no post of mine
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
