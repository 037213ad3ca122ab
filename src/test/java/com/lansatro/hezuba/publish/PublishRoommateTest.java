/*
 * Publishes and edits a roommate-wanted post through PublishRoommateActivity, then reads the
 * backend's record with stored("want/info", id). Photos are added in the image selector with
 * selectImages. They are removed either with a cell's delete mark or in ImageBrowserActivity,
 * which deleteInBrowser drives from the cell tap through a confirm dialog to the done menu item,
 * whose result is handed back to the form. The grid's adapter counts one cell beyond the photos,
 * so three photos give four cells and none gives one. The district and area rows need a city
 * first, and choosing another city empties them.
 */
package com.lansatro.hezuba.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.PublishRoommateActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;

/** A roommate-wanted post, published and edited. */
public class PublishRoommateTest extends PublishTestBase {

    private static PublishRoommateActivity openForm(MainActivity main) throws Exception {
        click(main, R.id.rv_publish);
        popupView(R.id.pop_iv_wz).performClick();
        return next(main, PublishRoommateActivity.class);
    }

    /** Deletes the photo of the grid cell in ImageBrowserActivity, opened by tapping it. */
    private static void deleteInBrowser(PublishRoommateActivity form, int cell) throws Exception {
        ((GridView) form.findViewById(R.id.gv_choose_myself_photo)).performItemClick(null, cell, cell);
        ImageBrowserActivity browser = next(form, ImageBrowserActivity.class);
        click(browser, R.id.tv_delete);
        // The delete asks for confirmation, and the done menu item closes the browser with the
        // remaining photos, which returnResult delivers to the form.
        confirm();
        Shadows.shadowOf(browser).clickMenuItem(R.id.action_done);
        returnResult(form, browser);
    }

    @Test
    public void publishedPostShowsInListAndDetail() throws Exception {
        deviceImages(3);
        signIn("13800000002", "123456");
        MainActivity main = launch();
        PublishRoommateActivity form = openForm(main);
        chooseCity(form, 0);
        pick(form, R.id.layout_district, "海淀");
        pick(form, R.id.layout_mark, "五道口");
        assertEquals("北京 海淀 五道口", row(form, R.id.layout_city) + " " + row(form, R.id.layout_district) + " "
                + row(form, R.id.layout_mark));
        type(form, R.id.et_budget, "2800");
        chooseDate(form, 2026, 4, 1);
        type(form, R.id.et_more_info, "五道口上班，找室友合租");
        form.findViewById(R.id.rb_use_upload).performClick();

        // three photos from the image selector; one removed with its delete mark, one in the browser
        GridView grid = form.findViewById(R.id.gv_choose_myself_photo);
        // Cell 0 opens the selector, where device images 0, 1 and 2 are ticked.
        selectImages(form, R.id.gv_choose_myself_photo, 0, 0, 1, 2);
        assertEquals(4, grid.getAdapter().getCount());
        // Cell 2 holds the third photo; its delete mark leaves two photos plus the extra cell, and
        // the browser then removes one more.
        deleteCell(form, R.id.gv_choose_myself_photo, 2);
        assertEquals(3, grid.getAdapter().getCount());
        deleteInBrowser(form, 0);
        assertEquals(2, grid.getAdapter().getCount());

        publish(form);
        // the next start lists it; its detail shows it, with the one photo left
        final RentDetailActivity detail = detailAfterNewPost(form, "2800");
        waitFor(() -> shows(detail, "海淀 五道口"));
        assertTrue(shows(detail, "2026-05-01"));
        // The one photo left is counted as 1/1, matching the last grid count of two cells.
        assertTrue(shows(detail, "1/1"));
        // The detail's typeValueId is the new post's id, so it reads back the stored record.
        assertEquals("五道口上班，找室友合租", stored("want/info", detail.getIntent().getStringExtra("typeValueId")).getString("extMessage"));
    }

    @Test
    public void editedPostIsFilledInAndSaved() throws Exception {
        signInFully("13800000001");
        final MainActivity main = launch();
        // the My tab's "my post" row opens its detail
        click(main, R.id.layout_myself);
        // The My tab's rows exist only after it opens, so the post row is waited for before it is
        // tapped.
        waitFor(() -> main.findViewById(R.id.my_layout_fabu1) != null);
        main.findViewById(R.id.my_layout_fabu1).performClick();
        PublishRoommateActivity form = edit(next(main, RentDetailActivity.class), PublishRoommateActivity.class);
        assertEquals("北京 朝阳 望京 2025-03-01", row(form, R.id.layout_city) + " " + row(form, R.id.layout_district)
                + " " + row(form, R.id.layout_mark) + " " + row(form, R.id.layout_move_hourse_date));
        assertEquals("3000", text(form, R.id.et_budget));
        assertEquals("在望京上班，想找个室友一起租两居", text(form, R.id.et_more_info));
        // Post 1 comes back with the personal photo option checked, not the upload option.
        assertTrue(((RadioButton) form.findViewById(R.id.rb_user_personal_photo)).isChecked());

        type(form, R.id.et_budget, "3300");
        publish(form);
        waitToast("修改成功");
        assertEquals("3300", stored("want/info", "1").getString("money"));
    }

    @Test
    public void removedPhotosOfAnEditLeaveThePost() throws Exception {
        deviceImages(2);
        signIn("13800000002", "123456");
        MainActivity main = launch();
        // post 2 has one uploaded photo; two are added, the old one is removed in the browser
        PublishRoommateActivity form = edit(detail(main, "2", "2", false), PublishRoommateActivity.class);
        assertTrue(((RadioButton) form.findViewById(R.id.rb_use_upload)).isChecked());
        // Cell 1, after the post's one stored photo, opens the selector for device images 0 and 1;
        // the browser then deletes cell 0, the old photo.
        selectImages(form, R.id.gv_choose_myself_photo, 1, 0, 1);
        deleteInBrowser(form, 0);
        publish(form);
        JSONArray pictures = stored("want/info", "2").getJSONArray("picRoomie");
        assertEquals(2, pictures.length());
        // The old photo is the entry with id "3"; its absence shows the removal reached the
        // backend, which keeps the two new photos.
        assertFalse(pictures.toString().contains("\"id\":\"3\""));

        // the next edit removes one of the two with its delete mark
        form = edit(detail(main, "2", "2", false), PublishRoommateActivity.class);
        // The second edit reopens the form with the two stored photos and deletes cell 0, leaving
        // one.
        deleteCell(form, R.id.gv_choose_myself_photo, 0);
        publish(form);
        assertEquals(1, stored("want/info", "2").getJSONArray("picRoomie").length());
    }

    @Test
    public void theOnlyPhotoRemovedLeavesTheAddCellAndAnotherCityClearsThePlace() throws Exception {
        deviceImages(1);
        signIn("13800000002", "123456");
        PublishRoommateActivity form = openForm(launch());
        form.findViewById(R.id.rb_use_upload).performClick();
        GridView grid = form.findViewById(R.id.gv_choose_myself_photo);
        selectImages(form, R.id.gv_choose_myself_photo, 0, 0);
        deleteInBrowser(form, 0);
        // With the only photo deleted one cell is left: 1 photo deleted from 2 cells.
        assertEquals(1, grid.getAdapter().getCount());
        selectImages(form, R.id.gv_choose_myself_photo, 0, 0);
        // Selecting again through cell 0 brings back one photo plus the extra cell.
        assertEquals(2, grid.getAdapter().getCount());

        chooseCity(form, 0);
        pick(form, R.id.layout_district, "海淀");
        pick(form, R.id.layout_mark, "五道口");
        chooseCity(form, 1);
        // Concatenated so one check shows both rows emptied once city 1 replaces city 0.
        assertEquals("", row(form, R.id.layout_district) + row(form, R.id.layout_mark));
    }

    @Test
    public void missingFieldsAreAskedFor() throws Exception {
        signIn("13800000002", "123456");
        MainActivity main = launch();
        PublishRoommateActivity form = openForm(main);
        View button = form.findViewById(R.id.btn_publish);
        // Tapping the district row before any city only shows the city toast.
        form.findViewById(R.id.layout_district).performClick();
        waitToast("请先选择城市");
        click(button);
        waitToast(form.getString(R.string.tips_plz_select_city));
        chooseCity(form, 0);
        click(button);
        waitToast(form.getString(R.string.tips_plz_select_district));
        pick(form, R.id.layout_district, "朝阳");
        click(button);
        waitToast(form.getString(R.string.tips_plz_select_market));
        pick(form, R.id.layout_mark, "国贸");
        click(button);
        waitToast(form.getString(R.string.tips_plz_input_money));
        type(form, R.id.et_budget, "2000");
        click(button);
        waitToast(form.getString(R.string.tips_plz_select_live_in_date));
        chooseDate(form, 2026, 5, 1);
        // Once the date is set the button is clickable.
        assertTrue(button.isClickable());

        // the album option needs photos in the user's album (user 2 has none); the upload option a photo
        click(button);
        // The photo option in force before rb_use_upload is tapped fails for a user with no album
        // photos.
        waitToast(form.getString(R.string.publish_house_no_upload_pic));
        form.findViewById(R.id.rb_use_upload).performClick();
        // With the upload option and no photo the button reports not clickable, yet the tap still
        // brings the photo toast and the form stays open.
        assertFalse(button.isClickable());
        click(button);
        waitToast(form.getString(R.string.tips_upload_personal_photo));
        assertFalse(form.isFinishing());
    }
}
