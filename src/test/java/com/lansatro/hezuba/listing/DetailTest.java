/*
 * Opens rent detail screens for each kind of listing through the `ListingTestBase` helpers and
 * checks their rows against the test backend's data. It also exercises the detail's comment paging
 * and posting, and the map, picture browser, video, dial and SMS intents. The share sheet is
 * covered too, including fetching the shared link. `selectedFacilities` reads the facility grid so
 * tests can compare selected ids as one string. Backend data is created or checked with `api`
 * calls around the UI steps.
 */
package com.lansatro.hezuba.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.ui.activity.LocationMarkerActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.WBShareActivity;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The listing detail of each kind, its comments, map, pictures, video, contact and share. */
public class DetailTest extends ListingTestBase {

    /** Ids of the facilities the detail's grid shows selected (all 13 of the dictionary are shown). */
    static String selectedFacilities(RentDetailActivity detail) {
        // Finds the row titled 房屋配置 in the detail list, then the facility grid inside that row.
        TextView title = row(list(detail), "房屋配置");
        GridView grid = (GridView) rowOf(title).findViewById(R.id.gv_house_config);
        // Every entry of the 13-item facility dictionary must be in the grid; only some are marked
        // selected.
        assertEquals(13, grid.getAdapter().getCount());
        StringBuilder ids = new StringBuilder();
        // Builds the selected ids separated by spaces, in grid order; with 1, 2, 3 and 11 selected
        // this gives "1 2 3 11 ".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            HouseConfigValueModel config = (HouseConfigValueModel) grid.getAdapter().getItem(i);
            ids.append(config.isSelected() ? config.getId() + " " : "");
        }
        // `trim` drops the trailing space, giving "1 2 3 11"; with nothing selected the result is
        // "".
        return ids.toString().trim();
    }

    /**
     * Each listing kind shows its own rows: roommate post, flat, apartment (with contacts) and a
     * listing whose last `detail` argument is true.
     */
    @Test
    public void roommateFlatApartmentAndDoubanDetailsShowTheirRows() throws Exception {
        final MainActivity main = launch();
        // a roommate-wanted post, tapped in the home tab's list
        waitFor(() -> shows(main, "望京"));
        // Taps the home list's row containing 望京, the way a user reaches a roommate post.
        rowOf(find(main.getWindow().getDecorView(), "望京")).performClick();
        RentDetailActivity roommate = loaded(next(main, RentDetailActivity.class));
        RecyclerView rows = list(roommate);
        assertNotNull(row(rows, "小王"));
        assertNotNull(row(rows, "男 | 双子座 | IT/互联网"));
        assertNotNull(row(rows, "朝阳 望京"));
        assertNotNull(row(rows, "在望京上班，想找个室友一起租两居"));
        assertNotNull(row(rows, "小李：请问预算能再高一点吗？"));   // a reply, quoting its comment
        assertNotNull(row(rows, "可以商量"));
        // The indicator is "current/total" pictures; this post has one.
        assertEquals("1/1", text(roommate, R.id.tv_indicator));

        RentDetailActivity flat = detail(main, "3", "1", false);
        // The flat has three pictures and starts on the first.
        assertEquals("1/3", text(flat, R.id.tv_indicator));
        assertNotNull(row(list(flat), "北京市朝阳区建国路88号"));
        assertNotNull(row(list(flat), "限一人"));
        assertEquals("1 2 3 11", selectedFacilities(flat));
        // the next flat's facilities alone
        assertEquals("1 2 4", selectedFacilities(detail(main, "4", "1", false)));

        RentDetailActivity apartment = detail(main, "5", "4", false);
        assertNotNull(row(list(apartment), "户型：1室0厅1卫"));
        assertNotNull(row(list(apartment), "所在小区：五道口青年公寓"));
        assertNotNull(row(list(apartment), "拎包入住，押一付一"));
        // Only the apartment kind shows the contact bar, with its phone number.
        assertTrue(apartment.findViewById(R.id.layout_apartment_contacts).isShown());
        assertEquals("01088886666", text(apartment, R.id.tv_mobile_number));

        RentDetailActivity douban = detail(main, "6", "1", true);
        assertNotNull(row(list(douban), "转自豆瓣小组：三里屯附近一居室，随时入住"));
        assertNotNull(row(list(douban), "租金：3500"));
    }

    /**
     * Checks comment paging (10 a page, newest first), the refusal of an empty comment, a new
     * comment, and a reply that quotes its comment.
     */
    @Test
    public void commentsPageAndRepliesShowAtOnce() throws Exception {
        String other = session("13800000001");
        for (int i = 1; i <= 11; i++) {
            // `'A' + i` for i = 1 to 11 gives contents 评论B to 评论L, so B is the oldest and L the
            // newest.
            api("topic/reply", other, "typeId", "1", "typeValueId", "3", "content", "评论" + (char) ('A' + i));
        }
        signIn("13800000002", "123456");
        MainActivity main = launch();
        RentDetailActivity flat = detail(main, "3", "1", false);
        RecyclerView rows = list(flat);
        assertNotNull(row(rows, "评论L"));   // newest first, 10 a page
        // 评论B is the eleventh newest, one past the first page of 10.
        assertNull(row(rows, "评论B"));
        // The row count of the first page is the baseline for the later counts.
        int firstPage = rows.getAdapter().getItemCount();
        swipeUp(rows);   // at the end of the list: the next page
        waitFor(() -> row(rows, "评论B") != null);
        assertEquals(firstPage + 1, rows.getAdapter().getItemCount());   // no row twice

        // an empty comment is refused: the box shakes, nothing is sent
        EditText box = (EditText) flat.findViewById(R.id.et_comment);
        // Opens the comment box; sending with it empty starts the shake and sends nothing.
        click(flat, R.id.tv_papa_say);
        flat.findViewById(R.id.btn_send_comment).performClick();
        assertNotNull(box.getAnimation());
        box.setText("还有吗");
        flat.findViewById(R.id.btn_send_comment).performClick();
        // Baseline + 2: one row from the second page plus the new comment.
        waitFor(() -> rows.getAdapter().getItemCount() == firstPage + 2);
        assertNotNull(row(rows, "还有吗"));
        // The server holds 12 comments: 11 seeded plus 还有吗; `pageSize` 20 fits them all in one
        // answer.
        assertEquals(12, api("comment/list", null, "typeValueId", "3", "pageSize", "20")
                .getJSONObject("value").getJSONArray("local").length());

        // a reply to a reply, quoting it
        RentDetailActivity roommate = detail(main, "1", "2", false);
        RecyclerView roommateRows = list(roommate);
        // Tapping a comment's card makes the next comment a reply to it.
        rowOf(row(roommateRows, "可以商量")).findViewById(R.id.cv_comment).performClick();
        type(roommate, R.id.et_comment, "那就三千五");
        roommate.findViewById(R.id.btn_send_comment).performClick();
        // The new comment is accepted whether it is found anywhere in the list or as a row.
        waitFor(() -> find(roommateRows, "那就三千五") != null || row(roommateRows, "那就三千五") != null);
        assertNotNull(row(roommateRows, "小王：可以商量"));
        // The newest comment comes first in the server's list.
        assertEquals("那就三千五", api("comment/list", null, "typeValueId", "1").getJSONObject("value")
                .getJSONArray("local").getJSONObject(0).getString("content"));
    }

    /**
     * Checks that the address row, pictures, video cover and contact buttons each start the
     * expected screen or intent, and that an address without a map point only shows a tip.
     */
    @Test
    public void mapPicturesVideoAndContactOpenTheirScreens() throws Exception {
        MainActivity main = launch();
        RentDetailActivity flat = detail(main, "3", "1", false);
        row(list(flat), "北京市朝阳区建国路88号").performClick();
        LocationMarkerActivity map = next(flat, LocationMarkerActivity.class);
        // Gives the map time to move its camera to the listing's point.
        runFor(500);
        LatLng point = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
        assertEquals(39.9087, point.latitude, 1e-9);
        assertEquals(116.4605, point.longitude, 1e-9);

        ViewPager pictures = (ViewPager) flat.findViewById(R.id.vp_ad);
        // Moved without animation so the indicator updates at once; the page index is 0-based, the
        // indicator 1-based.
        pictures.setCurrentItem(1, false);
        runFor(500);
        assertEquals("2/3", text(flat, R.id.tv_indicator));
        currentPage(pictures).findViewById(R.id.iv_banner_pic).performClick();
        ImageBrowserActivity browser = next(flat, ImageBrowserActivity.class);
        runFor(100);
        // The browser receives all three pictures and opens at the tapped one.
        assertEquals(3, ((ViewPager) browser.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("2/3", browser.getTitle().toString());

        // a post with a video: its cover comes first, with the play button
        RentDetailActivity withVideo = detail(main, "2", "2", false);
        // The video cover counts as a page: one cover plus one picture gives "1/2".
        assertEquals("1/2", text(withVideo, R.id.tv_indicator));
        View cover = currentPage((ViewPager) withVideo.findViewById(R.id.vp_ad));
        cover.findViewById(R.id.iv_banner_pic).performClick();   // the cover is no picture to browse
        assertNull(Shadows.shadowOf(withVideo).getNextStartedActivity());
        cover.findViewById(R.id.ib_video_icon).performClick();
        Intent play = Shadows.shadowOf(withVideo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(server.getBaseUrl() + "video/2.mp4", play.getDataString());
        assertEquals("video/*", play.getType());

        RentDetailActivity apartment = detail(main, "5", "4", false);
        click(apartment, R.id.tv_contact_for_phone);
        // Both contact buttons use the apartment's number: `ACTION_DIAL` with "tel:" and
        // `ACTION_SENDTO` with "smsto:".
        Intent dial = Shadows.shadowOf(apartment).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01088886666", dial.getDataString());
        click(apartment, R.id.tv_contact_for_text);
        Intent sms = Shadows.shadowOf(apartment).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:01088886666", sms.getDataString());

        // a flat published without its point on the map: no map, a tip
        String id = api("rent/publish", session("13800000003"), "cityId", "1", "money", "2000",
                "checkinDate", "2025-05-01", "address", "北京市朝阳区望京街1号").getString("value");
        row(list(detail(main, id, "1", false)), "北京市朝阳区望京街1号").performClick();
        waitToast("地址有误");
        // The address tap starts no screen anywhere in the app.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Checks the share sheet's WeChat and QQ paths, that the shared link opens the listing's page,
     * that the platform callback screens finish, and what a missing listing shows.
     */
    @Test
    public void shareSendsTheListingPageThroughTheShareScreen() throws Exception {
        MainActivity main = launch();
        RentDetailActivity flat = detail(main, "3", "1", false);
        click(flat, R.id.iv_right_more);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_share_weixin).performClick();   // no WeChat on this device
        waitToast("未安装微信");
        // The failed WeChat share also closes the sheet.
        assertFalse(share.isShowing());
        click(flat, R.id.iv_right_more);
        share.findViewById(R.id.iv_share_qq).performClick();
        Intent chooser = Shadows.shadowOf(flat).getNextStartedActivity();
        // The chooser wraps the `ACTION_SEND` intent whose subject is the title and whose text
        // starts with the description.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("国贸两居次卧", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("次卧朝南，近地铁"));
        waitToast("分享成功");
        // the link is the listing's page on the backend
        String link = text.split("\n")[1];
        // With `\A` as delimiter the scanner reads the whole page as one token.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(link).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("国贸两居次卧"));
        }
        // the platforms' callback screens close once they have answered
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());

        // a listing that is gone: its message, and nothing to share
        IntentUtils.openRentDetail(main, "999", "1", false, null);
        RentDetailActivity gone = next(main, RentDetailActivity.class);
        waitToast("内容不存在或已被删除");
        click(gone, R.id.iv_right_more);
        // With no data loaded, the more button shows 暂无数据 instead of the share sheet.
        waitToast("暂无数据");
    }
}
