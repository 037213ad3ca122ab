package com.lansatro.hezuba.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.aspsine.irecyclerview.IRecyclerView;
import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.location.LocationManager;
import com.lansatro.hezuba.model.filter.RegionModel;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.TopicActivity;
import com.lansatro.hezuba.ui.fragment.HouseFragment;
import com.lansatro.hezuba.ui.fragment.MainBaseFragment;
import com.lansatro.hezuba.ui.fragment.RoommateFragment;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The home tab: what to look for, the city, the two filtered lists and the banner. */
public class HomeTest extends AppTest {

    /** Each test starts as a first run in a new process (the app's prefs and statics outlive a test). */
    @Before
    public void firstRun() throws Exception {
        UserPrefs.saveBoolean("first_into_main", true);
        UserPrefs.saveInt("default_rent_type", 0);
        UserPrefs.saveInt("cityId", 1);
        field(MainBaseFragment.class, "filterMode").set(null, 0);
    }

    /** The app from its launcher intent up to the home tab, its two lists there. */
    static MainActivity openHome() throws Exception {
        final MainActivity main = launch();
        waitFor(() -> page(main, RoommateFragment.class) != null && page(main, HouseFragment.class) != null);
        runFor(500);
        return main;
    }

    static MainBaseFragment home(MainActivity main) {
        return (MainBaseFragment) main.getMainFragment();
    }

    /** Taps a row of a list in the open popup. */
    static void pick(int listId, int position) {
        ListView list = (ListView) popupView(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        runFor(300);
    }

    /** Taps a filter label, then a row of the list it opens. */
    static void filter(MainActivity main, int labelId, int position) throws InterruptedException {
        click(main, labelId);
        pick(R.id.sort_lv_rank, position);
    }

    /** Waits until the list shows the text, or (text null) its no-result tips. */
    static void waitList(final View page, final String text) throws Exception {
        waitFor(() -> text == null ? page.findViewById(R.id.tv_error_tips).getVisibility() == View.VISIBLE
                : shows(page, text));
    }

    static RecyclerView rows(View page) {
        return (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    /** The list's own rows (it adds two header rows and the footer). */
    static int count(View page) {
        return rows(page).getAdapter().getItemCount() - 3;
    }

    static ViewPager banner(MainActivity main) {
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
    }

    /** Taps the banner page of that index; returns the screen it starts. */
    static Intent tapBanner(MainActivity main, int index) {
        ViewPager pager = banner(main);
        pager.setCurrentItem(index, false);
        runFor(100);
        currentPage(pager).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** The location library reports a position in that city to its listeners (location 3.8.0's list "d"). */
    @SuppressWarnings("unchecked")
    static void locate(String city) throws Exception {
        AMapLocation location = new AMapLocation("lbs");
        location.setCity(city);
        Object manager = field(AMapLocationClient.class, "b").get(field(LocationManager.class, "client").get(LocationManager.getInstance()));
        for (AMapLocationListener listener : (List<AMapLocationListener>) field(manager.getClass(), "d").get(manager)) {
            listener.onLocationChanged(location);
        }
        runFor(100);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void firstRunChoiceSetsTheListShown() throws Exception {
        MainActivity main = openHome();
        popupView(R.id.find_house_layout).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, UserPrefs.getInt("default_rent_type", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.switch_mode_layout).getVisibility());

        // the next start shows the flats at once, asking nothing
        main = openHome();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        waitList(page(main, HouseFragment.class), "国贸");
    }

    @Test
    public void firstRunOtherChoices() throws Exception {
        MainActivity main = openHome();
        popupView(R.id.find_roommate_layout).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, UserPrefs.getInt("default_rent_type", 0));

        // the mode switch asks again, hiding the city and publish controls meanwhile
        click(main, R.id.switch_mode_layout);
        assertEquals(View.GONE, main.findViewById(R.id.rv_publish).getVisibility());
        // the publish choice opens the publish menu; signed out, publishing asks to sign in first
        popupView(R.id.published_need_layout).performClick();
        popupView(R.id.pop_iv_wz).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchCityReloadsListsFiltersAndBanner() throws Exception {
        final MainActivity main = openHome();
        popupView(R.id.find_house_layout).performClick();
        waitFor(() -> banner(main).getAdapter() != null && banner(main).getAdapter().getCount() == 5);
        // the area filter left on its subway tab
        click(main, R.id.tv_sort_area);
        popupView(R.id.tv_subway).performClick();
        pick(R.id.lv_item_3, 0);

        click(main, R.id.rv_citys);
        popupView(R.id.iv_sh).performClick();
        final View flats = page(main, HouseFragment.class);
        waitFor(() -> count(flats) == 1 && shows(flats, "陆家嘴"));
        waitList(page(main, RoommateFragment.class), null);
        assertEquals("上海", text(main, R.id.tv_citys));
        assertEquals(3, UserPrefs.getInt("cityId", 1));
        waitFor(() -> banner(main).getAdapter().getCount() == 1);
        click(main, R.id.tv_sort_area);
        assertEquals("浦东", ((RegionModel) ((ListView) popupView(R.id.lv_item_2)).getAdapter().getItem(1)).getName());
        // the new city's filter is back on its areas
        pick(R.id.lv_item_2, 1);
        pick(R.id.lv_item_3, 1);
        assertEquals("陆家嘴", text(main, R.id.tv_sort_area));
    }

    @Test
    public void locationSuggestsTheCityOrLeavesIt() throws Exception {
        MainActivity main = openHome();
        popupView(R.id.find_house_layout).performClick();
        // the location library finds no position here (no location permission): the app's callback
        // keeps the stored city and asks nothing (the app's request made again, the test listening too)
        final AMapLocation[] reported = new AMapLocation[1];
        LocationManager.getInstance().requestLocation(
                (LocationManager.LocationCallback) field(MainBaseFragment.class, "locationListener").get(home(main)));
        ((AMapLocationClient) field(LocationManager.class, "client").get(LocationManager.getInstance()))
                .setLocationListener(location -> reported[0] = location);
        waitFor(() -> reported[0] != null);
        assertTrue(reported[0].getErrorCode() != 0);
        // a position in a city the app doesn't serve, or in the city shown: nothing is asked either
        locate("杭州市");
        locate("北京市");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("北京", text(main, R.id.tv_citys));

        locate("上海市");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("当前城市是北京"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitList(page(main, HouseFragment.class), "陆家嘴");
        assertEquals("上海", text(main, R.id.tv_citys));
    }

    @Test
    public void browseRoommatesWithFilters() throws Exception {
        MainActivity main = openHome();
        popupView(R.id.find_roommate_layout).performClick();
        final View list = page(main, RoommateFragment.class);
        waitFor(() -> shows(list, "小王") && shows(list, "小李"));

        // area: 海淀, all of it
        click(main, R.id.tv_sort_area);
        pick(R.id.lv_item_2, 2);
        pick(R.id.lv_item_3, 0);
        waitFor(() -> count(list) == 1 && shows(list, "小李"));
        assertEquals("海淀", text(main, R.id.tv_sort_area));
        // men only: none in 海淀
        filter(main, R.id.tv_gender_house_source, 1);
        waitList(list, null);
        assertEquals("限男生", text(main, R.id.tv_gender_house_source));
        filter(main, R.id.tv_gender_house_source, 0);
        waitList(list, "小李");
        // rent under 1000: none
        filter(main, R.id.tv_rent_money_range, 1);
        waitList(list, null);
        filter(main, R.id.tv_rent_money_range, 3);
        waitList(list, "小李");
        // no pets: 小李's tags don't say so
        click(main, R.id.tv_more);
        click(popupView(R.id.tv_no_pet));
        popupView(R.id.btn_ok).performClick();
        waitList(list, null);
    }

    @Test
    public void subwayFilter() throws Exception {
        MainActivity main = openHome();
        popupView(R.id.find_roommate_layout).performClick();
        final View list = page(main, RoommateFragment.class);
        waitList(list, "小李");
        click(main, R.id.tv_sort_area);
        popupView(R.id.tv_subway).performClick();
        // a station before a line is chosen does nothing
        pick(R.id.lv_item_3, 1);
        assertEquals("区域范围", text(main, R.id.tv_sort_area));
        assertEquals(2, count(list));
        // 13号线, 望京西: the posts around 望京
        click(main, R.id.tv_sort_area);
        pick(R.id.lv_item_2, 1);
        pick(R.id.lv_item_3, 2);
        waitFor(() -> count(list) == 1 && shows(list, "小王"));
        assertEquals("望京西", text(main, R.id.tv_sort_area));
    }

    @Test
    public void roommatePagesEndAtError1000() throws Exception {
        String sid = session("13800000003");
        for (int i = 0; i < 11; i++) {
            assertEquals(0, api("want/publish", sid, "cityId", "4", "markId", "9", "money", "2000", "checkinDate", "2025-05-01")
                    .getInt("errorCode"));
        }
        MainActivity main = openHome();
        popupView(R.id.find_roommate_layout).performClick();
        click(main, R.id.rv_citys);
        popupView(R.id.iv_gz).performClick();
        final View list = page(main, RoommateFragment.class);
        waitFor(() -> count(list) == 10);
        scrollToEnd(rows(list));
        waitFor(() -> count(list) == 11);
        scrollToEnd(rows(list));
        final LoadMoreFooterView footer = (LoadMoreFooterView) ((IRecyclerView) rows(list)).getLoadMoreFooterView();
        waitFor(() -> footer.getStatus() == LoadMoreFooterView.Status.THE_END);
        assertEquals(11, count(list));
    }

    @Test
    public void browseFlatsBySourceAndOpenOne() throws Exception {
        MainActivity main = openHome();
        popupView(R.id.find_house_layout).performClick();
        final View flats = page(main, HouseFragment.class);
        waitFor(() -> count(flats) == 3);
        filter(main, R.id.tv_gender_house_source, 2);
        waitFor(() -> count(flats) == 1 && shows(flats, "五道口"));
        assertEquals("公寓", text(main, R.id.tv_gender_house_source));

        rows(flats).findViewHolderForLayoutPosition(2).itemView.performClick();
        Intent detail = Shadows.shadowOf(main).peekNextStartedActivity();
        assertEquals("5", detail.getStringExtra("typeValueId"));
        assertEquals("4", detail.getStringExtra("typeId"));
        final View shown = next(main, RentDetailActivity.class).getWindow().getDecorView();
        waitFor(() -> shows(shown, "五道口青年公寓"));
    }

    @Test
    public void flatSourcesAndMoreFilters() throws Exception {
        MainActivity main = openHome();
        popupView(R.id.find_house_layout).performClick();
        final View flats = page(main, HouseFragment.class);
        waitFor(() -> count(flats) == 3);
        filter(main, R.id.tv_gender_house_source, 3);
        waitFor(() -> count(flats) == 1 && shows(flats, "三里屯"));
        // the source is the flats' alone: the roommate page, reloaded with it, still lists its posts
        final View roommates = page(main, RoommateFragment.class);
        waitFor(() -> !((SwipeRefreshLayout) roommates.findViewById(R.id.swipe_layout)).isRefreshing());
        assertEquals(2, count(roommates));
        // "any" takes the source off again
        filter(main, R.id.tv_gender_house_source, 0);
        waitFor(() -> count(flats) == 3);
        assertEquals("房源类型", text(main, R.id.tv_gender_house_source));

        // on the flats page the more-filters offer gender too
        click(main, R.id.tv_more);
        assertEquals(View.VISIBLE, popupView(R.id.gender_layout).getVisibility());
        click(popupView(R.id.tv_no_smoking));
        popupView(R.id.btn_ok).performClick();
        waitList(flats, null);
    }

    @Test
    public void bannerOpensWhatItNames() throws Exception {
        final MainActivity main = openHome();
        popupView(R.id.find_roommate_layout).performClick();
        waitFor(() -> banner(main).getAdapter() != null);
        Intent detail = tapBanner(main, 0);
        assertEquals(RentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("typeId"));
        assertEquals("1", detail.getStringExtra("typeValueId"));
        assertEquals("1", tapBanner(main, 1).getStringExtra("circleId"));
        assertTrue(tapBanner(main, 2).getStringExtra("url").endsWith("/lottery/page1"));
        assertEquals("2", tapBanner(main, 3).getStringExtra("userId"));
        Intent topic = tapBanner(main, 4);
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("id"));

        // a city with no promotions keeps the banner as it was
        click(main, R.id.rv_citys);
        popupView(R.id.iv_sz).performClick();
        waitList(page(main, RoommateFragment.class), null);
        runFor(500);
        assertEquals(5, banner(main).getAdapter().getCount());
    }
}
