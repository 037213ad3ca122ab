/*
 * Publishes and edits a flat post by driving PublishHouseActivity through its rows, dialogs, child
 * screens and photo grids, then reads the backend's record with stored("rent/info", id). A new
 * post goes through publish and detailAfterNewPost, which reach its detail via the success screen
 * and a fresh launch. An edit starts from the detail's edit mark with the form already filled in.
 * The last test taps publish after each missing field in turn, so the toasts it waits for give the
 * order of the form's checks.
 */
package com.lansatro.hezuba.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import org.json.JSONObject;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.ChooseLocationActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.PublishHouseActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;

/** A flat, published and edited. */
public class PublishHouseTest extends PublishTestBase {

    private static PublishHouseActivity openForm(MainActivity main) throws Exception {
        click(main, R.id.rv_publish);
        popupView(R.id.pop_iv_yz).performClick();
        PublishHouseActivity form = next(main, PublishHouseActivity.class);
        // Waits until UserPrefs holds both the house type and the room type, so later steps do not
        // run before both are set.
        waitFor(() -> UserPrefs.getHouseType() != null && UserPrefs.getRoomType() != null);
        return form;
    }

    /** Taps the facility icon at the index of the grid. */
    private static void toggleFacility(PublishHouseActivity form, int index) {
        GridView grid = form.findViewById(R.id.gv_house_config);
        // A GridView has no child views until it is measured and laid out, so getChildAt would
        // return null without these two calls; the 480 by 800 box leaves room for the cells used.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(index).findViewById(R.id.iv_image).performClick();
    }

    @Test
    public void publishedFlatShowsInListAndDetail() throws Exception {
        deviceImages(3);
        signIn("13800000003", "123456");
        MainActivity main = launch();
        PublishHouseActivity form = openForm(main);
        chooseCity(form, 0);
        // the address and the map point from ChooseLocationActivity
        form.findViewById(R.id.layout_district).performClick();
        ChooseLocationActivity location = next(form, ChooseLocationActivity.class);
        ((MapView) location.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(39.99, 116.33), 16, 0, 0)));
        type(location, R.id.et_addr, "北京市海淀区五道口东升园");
        click(location, R.id.rv_save_commit);
        returnResult(form, location);
        pick(form, R.id.layout_house, "两居");
        pick(form, R.id.layout_room, "次卧");
        type(form, R.id.et_budget, "3900");
        // DatePickerDialog counts months from zero, so month 5 is June and the detail shows
        // 2026-06-15.
        chooseDate(form, 2026, 5, 15);
        form.findViewById(R.id.rb_girl).performClick();
        toggleFacility(form, 0);
        toggleFacility(form, 1);
        type(form, R.id.et_more_info, "限女生");
        // Cell 0 of the house grid gets device images 0 and 1; the own-photo grid gets image 2.
        selectImages(form, R.id.gv_house_photo, 0, 0, 1);
        selectImages(form, R.id.gv_my_photo, 0, 2);

        publish(form);
        final RentDetailActivity detail = detailAfterNewPost(form, "3900");
        waitFor(() -> shows(detail, "2026-06-15"));
        // Of the two house photos the gallery starts on the first; its count reads 1/3.
        assertTrue(shows(detail, "1/3"));
        JSONObject stored = stored("rent/info", detail.getIntent().getStringExtra("typeValueId"));
        // Joined into one string to check eight stored fields at once; facility cells 0 and 1,
        // toggled on, come back as the ids "1" and "2", and each picked row and the gender are
        // stored as 2.
        assertEquals("北京市海淀区五道口东升园 39.99 116.33 2 2 2 [\"1\",\"2\"] 限女生", stored.getString("address")
                + " " + stored.getString("latitude") + " " + stored.getString("longitude") + " "
                + stored.getString("bedroomId") + " " + stored.getString("bedroomTypeId") + " "
                + stored.getString("sexId") + " " + stored.get("facility") + " " + stored.getString("extMessage"));
    }

    @Test
    public void editedFlatIsFilledInAndSaved() throws Exception {
        signIn("13800000003", "123456");
        MainActivity main = launch();
        final PublishHouseActivity form = edit(detail(main, "3", "1", false), PublishHouseActivity.class);
        // The form fills in after it opens, so the room row is waited for before the filled-in
        // values are read.
        waitFor(() -> row(form, R.id.layout_room).length() > 0);
        assertEquals("北京市朝阳区建国路88号 两居 次卧 2025-02-20", row(form, R.id.layout_district) + " "
                + row(form, R.id.layout_house) + " " + row(form, R.id.layout_room) + " " + row(form, R.id.layout_move_hourse_date));
        assertEquals("4500", text(form, R.id.et_budget));
        assertEquals("限一人", text(form, R.id.et_more_info));
        assertEquals(3, ((GridView) form.findViewById(R.id.gv_house_photo)).getAdapter().getCount());
        assertEquals(2, ((GridView) form.findViewById(R.id.gv_my_photo)).getAdapter().getCount());

        // one house photo and the own photo removed, a facility dropped, the rent and the gender changed
        deleteCell(form, R.id.gv_house_photo, 0);
        deleteCell(form, R.id.gv_my_photo, 0);
        toggleFacility(form, 0);
        type(form, R.id.et_budget, "4800");
        form.findViewById(R.id.rb_boy).performClick();
        publish(form);
        waitToast("修改成功");
        JSONObject stored = stored("rent/info", "3");
        // After cell 0 of the house grid is deleted one house photo is stored, the one with id
        // "6".
        assertEquals("4800 1 1 6", stored.getString("money") + " " + stored.getString("sexId") + " "
                + stored.getJSONArray("picHouse").length() + " " + stored.getJSONArray("picHouse").getJSONObject(0).getString("id"));
        // The own photo's deletion leaves picRoomie empty, and facility cell 0, toggled off, is
        // missing from the ids "2", "3" and "11".
        assertEquals("[] [\"2\",\"3\",\"11\"]", stored.get("picRoomie") + " " + stored.get("facility"));
    }

    @Test
    public void missingFieldsAreAskedFor() throws Exception {
        signIn("13800000003", "123456");
        PublishHouseActivity form = openForm(launch());
        View button = form.findViewById(R.id.btn_publish);
        click(button);
        waitToast(form.getString(R.string.tips_plz_select_city));
        chooseCity(form, 0);
        click(button);
        waitToast("请先选择地址");
        form.findViewById(R.id.layout_district).performClick();
        ChooseLocationActivity location = next(form, ChooseLocationActivity.class);
        click(location, R.id.rv_save_commit);
        // Saving the location screen with no address shows the error toast and keeps the screen
        // open, so the address is typed and saved again.
        waitToast(location.getString(R.string.tips_addr_error));
        assertFalse(location.isFinishing());
        type(location, R.id.et_addr, "北京市朝阳区望京SOHO");
        click(location, R.id.rv_save_commit);
        returnResult(form, location);
        click(button);
        waitToast("请先选房屋类型");
        pick(form, R.id.layout_house, "一居");
        click(button);
        waitToast("请先出租的房间类型");
        pick(form, R.id.layout_room, "主卧");
        click(button);
        waitToast(form.getString(R.string.tips_plz_input_money));
        type(form, R.id.et_budget, "5000");
        click(button);
        waitToast(form.getString(R.string.tips_plz_select_live_in_date));
        chooseDate(form, 2026, 6, 1);
        click(button);
        waitToast("请上传房子照片");
        // The photo check is the last one reached; the form stays open, as nothing was sent.
        assertFalse(form.isFinishing());
    }
}
