package com.lansatro.hezuba.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.PublishRoommateActivity;
import com.lansatro.hezuba.ui.activity.PublishSuccessActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 10, jobs 1 and 2: a roommate-wanted post, published and edited. */
public class PublishRoommateTest extends PublishTestBase {

    private static PublishRoommateActivity openForm(MainActivity main) throws Exception {
        click(main.findViewById(R.id.rv_publish));
        popupView(main, R.id.pop_iv_wz).performClick();
        return next(main, PublishRoommateActivity.class);
    }

    /** Opens the publish form of one's own post from its detail (the edit mark in the poster row). */
    private static PublishRoommateActivity openEdit(MainActivity main, String postId) throws Exception {
        IntentUtils.openRentDetail(main, postId, "2", false, null);
        return edit(next(main, RentDetailActivity.class));
    }

    private static PublishRoommateActivity edit(final RentDetailActivity detail) throws Exception {
        waitFor(() -> detail.findViewById(R.id.tv_edit) != null);
        detail.findViewById(R.id.tv_edit).performClick();
        return next(detail, PublishRoommateActivity.class);
    }

    /** Deletes the photo of the grid cell in ImageBrowserActivity, opened by tapping it. */
    private static void deleteInBrowser(PublishRoommateActivity form, int cell) throws Exception {
        ((GridView) form.findViewById(R.id.gv_choose_myself_photo)).performItemClick(null, cell, cell);
        ImageBrowserActivity browser = next(form, ImageBrowserActivity.class);
        click(browser.findViewById(R.id.tv_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(0);
        Shadows.shadowOf(browser).clickMenuItem(R.id.action_done);
        back(form, browser);
    }

    private static void publish(final PublishRoommateActivity form) throws Exception {
        click(form.findViewById(R.id.btn_publish));
        waitFor(form::isFinishing);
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
        ((EditText) form.findViewById(R.id.et_budget)).setText("2800");
        chooseDate(form, 2026, 4, 1);
        ((EditText) form.findViewById(R.id.et_more_info)).setText("五道口上班，找室友合租");
        form.findViewById(R.id.rb_use_upload).performClick();

        // three photos from the image selector; one removed with its delete mark, one in the browser
        GridView grid = form.findViewById(R.id.gv_choose_myself_photo);
        selectImages(form, R.id.gv_choose_myself_photo, 0, 0, 1, 2);
        assertEquals(4, grid.getAdapter().getCount());
        deleteCell(form, R.id.gv_choose_myself_photo, 2);
        assertEquals(3, grid.getAdapter().getCount());
        deleteInBrowser(form, 0);
        assertEquals(2, grid.getAdapter().getCount());

        publish(form);
        assertEquals("发布成功", toast());
        final PublishSuccessActivity success = next(form, PublishSuccessActivity.class);
        waitFor(() -> success.findViewById(R.id.lottery_layout).getVisibility() == View.VISIBLE);

        // the next start lists it; its detail shows it, with the one photo left
        MainActivity again = launch();
        final View list = again.getWindow().getDecorView();
        waitFor(() -> shows(list, "2800"));
        tapRow(list, "2800");
        final RentDetailActivity detail = next(again, RentDetailActivity.class);
        waitFor(() -> shows(detail.getWindow().getDecorView(), "海淀 五道口"));
        assertTrue(shows(detail.getWindow().getDecorView(), "2026-05-01"));
        assertTrue(shows(detail.getWindow().getDecorView(), "1/1"));
        JsonObject stored = backend("want/info", "id=" + detail.getIntent().getStringExtra("typeValueId"));
        assertEquals("五道口上班，找室友合租", stored.get("extMessage").getAsString());
    }

    @Test
    public void editedPostIsFilledInAndSaved() throws Exception {
        signIn("13800000001", "123456");
        final MainActivity main = launch();
        // the My tab's "my post" row opens its detail
        click(main.findViewById(R.id.layout_myself));
        waitFor(() -> main.findViewById(R.id.my_layout_fabu1) != null);
        main.findViewById(R.id.my_layout_fabu1).performClick();
        PublishRoommateActivity form = edit(next(main, RentDetailActivity.class));
        assertEquals("北京 朝阳 望京 2025-03-01", row(form, R.id.layout_city) + " " + row(form, R.id.layout_district)
                + " " + row(form, R.id.layout_mark) + " " + row(form, R.id.layout_move_hourse_date));
        assertEquals("3000", ((EditText) form.findViewById(R.id.et_budget)).getText().toString());
        assertEquals("在望京上班，想找个室友一起租两居", ((EditText) form.findViewById(R.id.et_more_info)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.rb_user_personal_photo)).isChecked());

        ((EditText) form.findViewById(R.id.et_budget)).setText("3300");
        publish(form);
        assertEquals("修改成功", toast());
        assertEquals("3300", backend("want/info", "id=1").get("money").getAsString());
    }

    @Test
    public void removedPhotosOfAnEditLeaveThePost() throws Exception {
        deviceImages(2);
        signIn("13800000002", "123456");
        MainActivity main = launch();
        // post 2 has one uploaded photo; two are added, the old one is removed in the browser
        PublishRoommateActivity form = openEdit(main, "2");
        assertTrue(((RadioButton) form.findViewById(R.id.rb_use_upload)).isChecked());
        selectImages(form, R.id.gv_choose_myself_photo, 1, 0, 1);
        deleteInBrowser(form, 0);
        publish(form);
        JsonArray pictures = backend("want/info", "id=2").getAsJsonArray("picRoomie");
        assertEquals(2, pictures.size());
        assertFalse(pictures.toString().contains("\"id\":\"3\""));

        // the next edit removes one of the two with its delete mark
        form = openEdit(main, "2");
        deleteCell(form, R.id.gv_choose_myself_photo, 0);
        publish(form);
        assertEquals(1, backend("want/info", "id=2").getAsJsonArray("picRoomie").size());
    }

    @Test
    public void missingFieldsAreAskedFor() throws Exception {
        signIn("13800000002", "123456");
        MainActivity main = launch();
        PublishRoommateActivity form = openForm(main);
        View button = form.findViewById(R.id.btn_publish);
        form.findViewById(R.id.layout_district).performClick();
        assertEquals("请先选择城市", toast());
        click(button);
        assertEquals(form.getString(R.string.tips_plz_select_city), toast());
        chooseCity(form, 0);
        click(button);
        assertEquals(form.getString(R.string.tips_plz_select_district), toast());
        pick(form, R.id.layout_district, "朝阳");
        click(button);
        assertEquals(form.getString(R.string.tips_plz_select_market), toast());
        pick(form, R.id.layout_mark, "国贸");
        click(button);
        assertEquals(form.getString(R.string.tips_plz_input_money), toast());
        ((EditText) form.findViewById(R.id.et_budget)).setText("2000");
        click(button);
        assertEquals(form.getString(R.string.tips_plz_select_live_in_date), toast());
        chooseDate(form, 2026, 5, 1);
        assertTrue(button.isClickable());

        // the album option needs photos in the user's album (user 2 has none); the upload option a photo
        click(button);
        assertEquals(form.getString(R.string.publish_house_no_upload_pic), toast());
        form.findViewById(R.id.rb_use_upload).performClick();
        assertFalse(button.isClickable());
        click(button);
        assertEquals(form.getString(R.string.tips_upload_personal_photo), toast());
        assertFalse(form.isFinishing());
    }
}
