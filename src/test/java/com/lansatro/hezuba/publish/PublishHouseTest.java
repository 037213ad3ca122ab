package com.lansatro.hezuba.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.ChooseLocationActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.PublishHouseActivity;
import com.lansatro.hezuba.ui.activity.PublishSuccessActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;

/** Issue 10, job 3: a flat, published and edited. */
public class PublishHouseTest extends PublishTestBase {

    private static PublishHouseActivity openForm(MainActivity main) throws Exception {
        click(main.findViewById(R.id.rv_publish));
        popupView(main, R.id.pop_iv_yz).performClick();
        PublishHouseActivity form = next(main, PublishHouseActivity.class);
        waitFor(() -> UserPrefs.getHouseType() != null && UserPrefs.getRoomType() != null);
        return form;
    }

    /** Taps the facility icon at the index of the grid. */
    private static void toggleFacility(PublishHouseActivity form, int index) {
        GridView grid = form.findViewById(R.id.gv_house_config);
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
        ((EditText) location.findViewById(R.id.et_addr)).setText("北京市海淀区五道口东升园");
        click(location.findViewById(R.id.rv_save_commit));
        back(form, location);
        pick(form, R.id.layout_house, "两居");
        pick(form, R.id.layout_room, "次卧");
        ((EditText) form.findViewById(R.id.et_budget)).setText("3900");
        chooseDate(form, 2026, 5, 15);
        form.findViewById(R.id.rb_girl).performClick();
        toggleFacility(form, 0);
        toggleFacility(form, 1);
        ((EditText) form.findViewById(R.id.et_more_info)).setText("限女生");
        selectImages(form, R.id.gv_house_photo, 0, 0, 1);
        selectImages(form, R.id.gv_my_photo, 0, 2);

        click(form.findViewById(R.id.btn_publish));
        waitFor(form::isFinishing);
        assertEquals("发布成功", toast());
        final PublishSuccessActivity success = next(form, PublishSuccessActivity.class);
        waitFor(() -> success.findViewById(R.id.lottery_layout).getVisibility() == View.VISIBLE);

        MainActivity again = launch();
        final View list = again.getWindow().getDecorView();
        waitFor(() -> shows(list, "3900"));
        tapRow(list, "3900");
        final RentDetailActivity detail = next(again, RentDetailActivity.class);
        waitFor(() -> shows(detail.getWindow().getDecorView(), "2026-06-15"));
        assertTrue(shows(detail.getWindow().getDecorView(), "1/3"));
        JsonObject stored = backend("rent/info", "id=" + detail.getIntent().getStringExtra("typeValueId"));
        assertEquals("北京市海淀区五道口东升园 39.99 116.33 2 2 2 [\"1\",\"2\"] 限女生", stored.get("address").getAsString()
                + " " + stored.get("latitude").getAsString() + " " + stored.get("longitude").getAsString() + " "
                + stored.get("bedroomId").getAsString() + " " + stored.get("bedroomTypeId").getAsString() + " "
                + stored.get("sexId").getAsString() + " " + stored.get("facility") + " " + stored.get("extMessage").getAsString());
    }

    @Test
    public void editedFlatIsFilledInAndSaved() throws Exception {
        signIn("13800000003", "123456");
        MainActivity main = launch();
        IntentUtils.openRentDetail(main, "3", "1", false, null);
        final RentDetailActivity detail = next(main, RentDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.tv_edit) != null);
        detail.findViewById(R.id.tv_edit).performClick();
        final PublishHouseActivity form = next(detail, PublishHouseActivity.class);
        waitFor(() -> row(form, R.id.layout_room).length() > 0);
        assertEquals("北京市朝阳区建国路88号 两居 次卧 2025-02-20", row(form, R.id.layout_district) + " "
                + row(form, R.id.layout_house) + " " + row(form, R.id.layout_room) + " " + row(form, R.id.layout_move_hourse_date));
        assertEquals("4500", ((EditText) form.findViewById(R.id.et_budget)).getText().toString());
        assertEquals("限一人", ((EditText) form.findViewById(R.id.et_more_info)).getText().toString());
        assertEquals(3, ((GridView) form.findViewById(R.id.gv_house_photo)).getAdapter().getCount());
        assertEquals(2, ((GridView) form.findViewById(R.id.gv_my_photo)).getAdapter().getCount());

        // one house photo and the own photo removed, a facility dropped, the rent and the gender changed
        deleteCell(form, R.id.gv_house_photo, 0);
        deleteCell(form, R.id.gv_my_photo, 0);
        toggleFacility(form, 0);
        ((EditText) form.findViewById(R.id.et_budget)).setText("4800");
        form.findViewById(R.id.rb_boy).performClick();
        click(form.findViewById(R.id.btn_publish));
        waitFor(form::isFinishing);
        assertEquals("修改成功", toast());
        JsonObject stored = backend("rent/info", "id=3");
        assertEquals("4800 1 1 6", stored.get("money").getAsString() + " " + stored.get("sexId").getAsString() + " "
                + stored.getAsJsonArray("picHouse").size() + " " + stored.getAsJsonArray("picHouse").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("[] [\"2\",\"3\",\"11\"]", stored.get("picRoomie") + " " + stored.get("facility"));
    }

    @Test
    public void missingFieldsAreAskedFor() throws Exception {
        signIn("13800000003", "123456");
        PublishHouseActivity form = openForm(launch());
        View button = form.findViewById(R.id.btn_publish);
        click(button);
        assertEquals(form.getString(R.string.tips_plz_select_city), toast());
        chooseCity(form, 0);
        click(button);
        assertEquals("请先选择地址", toast());
        form.findViewById(R.id.layout_district).performClick();
        ChooseLocationActivity location = next(form, ChooseLocationActivity.class);
        click(location.findViewById(R.id.rv_save_commit));
        assertEquals(location.getString(R.string.tips_addr_error), toast());
        assertFalse(location.isFinishing());
        ((EditText) location.findViewById(R.id.et_addr)).setText("北京市朝阳区望京SOHO");
        click(location.findViewById(R.id.rv_save_commit));
        back(form, location);
        click(button);
        assertEquals("请先选房屋类型", toast());
        pick(form, R.id.layout_house, "一居");
        click(button);
        assertEquals("请先出租的房间类型", toast());
        pick(form, R.id.layout_room, "主卧");
        click(button);
        assertEquals(form.getString(R.string.tips_plz_input_money), toast());
        ((EditText) form.findViewById(R.id.et_budget)).setText("5000");
        click(button);
        assertEquals(form.getString(R.string.tips_plz_select_live_in_date), toast());
        chooseDate(form, 2026, 6, 1);
        click(button);
        assertEquals("请上传房子照片", toast());
        assertFalse(form.isFinishing());
    }
}
