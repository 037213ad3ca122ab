/*
 * Covers BasicInfoActivity and UpdateTagsActivity against dictionaries that CacheService stores in
 * DatabaseHelper's tables. The helpers act as a user would. choose and pick answer the last
 * AlertDialog the screen opened, and turn moves a NumberPicker and calls its private value-change
 * listener by reflection. png writes a small image to the cache directory, and tapTag clicks a tag
 * by its text. The tests check what a save leaves in FilterCache and the database and what a
 * restart reads back, plus refusals for a long nickname, an empty dictionary and a missing gender.
 */
package com.lansatro.hezuba.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.GenderValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.service.CacheService;
import com.lansatro.hezuba.ui.activity.BasicInfoActivity;
import com.lansatro.hezuba.ui.activity.LaunchActivity;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.activity.UpdateFiledActivity;
import com.lansatro.hezuba.ui.activity.UpdateTagsActivity;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Editing the profile with the cached dictionaries, tags and habits. */
public class EditProfileTest extends ProfileTest {

    /** Runs the CacheService the app has started, as the system would. */
    static void runCacheService() throws Exception {
        // Only after CacheService has been started by the app and run here are the dictionary
        // tables filled.
        assertTrue(runStartedServices().contains(CacheService.class.getName()));
    }

    static DatabaseHelper db() {
        return DatabaseHelper.getInstance();
    }

    static String png(String name) throws Exception {
        // Calls with the same name overwrite the same file in the application's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A 40 by 30 bitmap; PNG is lossless, so the quality of 100 is ignored.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Picks the item of the dialog the screen opened last. */
    static void choose(Activity activity, int row, int item) throws Exception {
        click(activity, row);
        // ShadowAlertDialog reports the latest dialog shown, so the row click must open its dialog
        // first; item is a zero-based index into that dialog's list.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Turns the two wheels of the province dialog the row opens to these rows, then confirms. */
    static void pick(Activity activity, int row, int province, int item) throws Exception {
        click(activity, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        turn(dialog.findViewById(R.id.np_province), province);
        turn(dialog.findViewById(R.id.np_university), item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running for 50 ms lets the confirmation reach the row's text before the caller reads it.
        runFor(50);
    }

    /** A user's turn of the wheel: the new value, reported to the picker's listener. */
    static void turn(NumberPicker picker, int value) throws Exception {
        int old = picker.getValue();
        // setValue does not notify the listener, so the listener is called next with the old and
        // new values.
        picker.setValue(value);
        // Reflection fetches whatever listener the dialog set on the private field; with none set,
        // the call below throws NullPointerException.
        Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        listener.setAccessible(true);
        ((NumberPicker.OnValueChangeListener) listener.get(picker)).onValueChange(picker, old, value);
    }

    static void tapTag(Activity activity, String name) {
        ViewGroup cloud = activity.findViewById(R.id.tag_cloud_view_default);
        for (int i = 0; i < cloud.getChildCount(); i++) {
            // Each child of the tag cloud is cast to TextView, so a child of another type would
            // throw ClassCastException.
            if (((TextView) cloud.getChildAt(i)).getText().toString().equals(name)) {
                cloud.getChildAt(i).performClick();
                return;
            }
        }
        // A missing tag fails the test at once instead of leaving the selection unchanged.
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void profileIsUploadedSavedAndSeenAfterARestart() throws Exception {
        signInFully("13800000003");
        runCacheService();
        // Waits for 8 professions, 12 constellations, 4 tag values, 3 province cities, 6
        // university provinces and 2 genders, so every dialog below has its list.
        waitFor(() -> db().professionDao.findAll().size() == 8 && db().constellationDao.getAll().size() == 12
                && db().tagValueDao.findAll().size() == 4 && db().provinceCityDao.findAll().size() == 3
                && db().universityProvinceDao.findAll().size() == 6 && db().genderDao.getAll().size() == 2);
        BasicInfoActivity info = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        assertEquals("张先生", text(info, R.id.tv_nickname));

        click(info, R.id.rl_nickname);
        UpdateFiledActivity field = next(info, UpdateFiledActivity.class);
        type(field, R.id.et_desc, "新名字");
        click(field, R.id.tv_custom_commit);
        returnResult(info, field);
        choose(info, R.id.rl_my_gender, 1);
        choose(info, R.id.rl_my_constellation, 2);
        choose(info, R.id.rl_my_company, 2);
        // The hometown takes province row 2 and city row 1, and the school takes province row 1
        // and university row 1, all zero-based.
        pick(info, R.id.rl_my_hometown, 2, 1);
        pick(info, R.id.rl_my_school, 1, 1);
        // Before saving, the hometown shows province/city; after the restart below it shows only
        // the province.
        assertEquals("新名字 女 双子座 教育 广东省/深圳市 同济大学", text(info, R.id.tv_nickname) + " "
                + text(info, R.id.tv_my_gender) + " " + text(info, R.id.tv_my_constellation) + " "
                + text(info, R.id.tv_my_company) + " " + text(info, R.id.tv_hometown) + " " + text(info, R.id.tv_my_school));
        // the avatar from the gallery, a photo from the image selector
        click(info, R.id.gv_house_pic);
        // The gallery pick is answered by feeding the screen a result for the activity it started,
        // with the PNG's file URI as data.
        Shadows.shadowOf(info).receiveResult(Shadows.shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(png("avatar.png")))));
        GridView photos = info.findViewById(R.id.gv_peronal_photo);
        photos.performItemClick(null, 0, 0);
        // The image selector's result is a string list under select_result, here holding one path.
        Shadows.shadowOf(info).receiveResult(started(info, MultiImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png("photo.png")))));
        click(info, R.id.btn_into_app);
        waitFor(info::isFinishing);
        waitToast("资料修改成功");
        // Row 3 is the signed-in account's, and the new nickname there shows the save also reached
        // the database.
        waitFor(() -> "新名字".equals(db().rawSqlDao.queryById(3).getNickname()));
        UserInfoModel saved = FilterCache.getUserInfo();
        assertEquals("女 双子座 广东省 深圳市 同济大学 教育", saved.getSexName() + " " + saved.getConstellationName() + " "
                + saved.getPositionProvinceName() + " " + saved.getPositionCityName() + " " + saved.getCollegeName()
                + " " + saved.getProfessionName());
        // The avatar becomes a URL under the server's pic/ path, so the local file was uploaded.
        assertTrue(saved.getAvatar().startsWith(server.getBaseUrl() + "pic/"));
        // One album picture, the photo chosen above.
        assertEquals(1, saved.getPicture().size());

        // a restart: statics gone, the launch screen opens the database again
        DatabaseHelper.closeDB();
        FilterCache.clearUserInfo();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        BasicInfoActivity again = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        // After the restart the hometown row shows only the province, though the saved model kept
        // province and city separately.
        assertEquals("新名字 女 双子座 教育 广东省 同济大学", text(again, R.id.tv_nickname) + " "
                + text(again, R.id.tv_my_gender) + " " + text(again, R.id.tv_my_constellation) + " "
                + text(again, R.id.tv_my_company) + " " + text(again, R.id.tv_hometown) + " " + text(again, R.id.tv_my_school));
    }

    @Test
    public void longNicknamesAndEmptyDictionariesAreRefused() throws Exception {
        signInFully("13800000001");
        BasicInfoActivity info = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        click(info, R.id.rl_nickname);
        UpdateFiledActivity field = next(info, UpdateFiledActivity.class);
        // Thirteen characters, one over the limit of twelve, are refused, and the field screen
        // stays open.
        type(field, R.id.et_desc, "一二三四五六七八九十一二三");
        click(field, R.id.tv_custom_commit);
        waitToast("昵称最多12个字");
        assertFalse(field.isFinishing());

        // nothing cached yet: the choice asks to wait and starts the cache service
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            runFor(10);
        }
        click(info, R.id.rl_my_company);
        waitToast("数据加载中，请稍后再试");
        // a table that is not empty is left alone
        db().genderDao.insertOrUpdate(GsonHelper.parseModel("{\"id\":\"9\",\"name\":\"其他\"}", GenderValueModel.class));
        runCacheService();
        // The tables that were empty are filled: 8 professions, 4 commons and 13 house configs.
        waitFor(() -> db().professionDao.findAll().size() == 8 && db().commonDao.getAll().size() == 4
                && db().houseConfigValueDao.findAll().size() == 13);
        // The gender table already held the inserted row, so it was skipped, leaving one row
        // instead of the two a fresh fill gives.
        assertEquals(1, db().genderDao.getAll().size());
    }

    @Test
    public void tagsAndHabitsAreSavedAndShownOnTheHomepage() throws Exception {
        signInFully("13800000001");
        // the tag table is empty: the dictionary comes from the backend
        UpdateTagsActivity mine = Robolectric.buildActivity(UpdateTagsActivity.class, new Intent().putExtra("TAG_TYPE", 1)).setup().get();
        // 18 rows in userInfoDao mark the tag dictionary as loaded from the backend.
        waitFor(() -> db().userInfoDao.findAll().size() == 18);
        tapTag(mine, "宅男");
        click(mine, R.id.btn_commit_tag_info_update);
        waitFor(mine::isFinishing);
        waitToast("修改成功");

        UpdateTagsActivity roommate = Robolectric.buildActivity(UpdateTagsActivity.class, new Intent().putExtra("TAG_TYPE", 2)).setup().get();
        tapTag(roommate, "爱运动");
        click(roommate, R.id.tv_no_smoking);
        click(roommate, R.id.tv_no_sleep_late);
        click(roommate, R.id.btn_commit_tag_info_update);
        waitFor(roommate::isFinishing);
        // Finishing is not enough; the test waits until the cached user's roommate tags count two.
        waitFor(() -> FilterCache.getUserInfo().getTagRoomie().size() == 2);

        PersonalCenterActivity home = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.tag_details)).getChildCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.tcv_roommate_tag_details)).getChildCount());
        // Before these edits the account's homepage had no smoking pressed and no sleeping late
        // normal, so each of the two clicks above flipped its toggle.
        assertEquals(R.drawable.icon_no_smoking_normal, topIcon(home, R.id.tv_no_smoking));
        assertEquals(R.drawable.icon_no_pet_pressed, topIcon(home, R.id.tv_no_pet));
        assertEquals(R.drawable.icon_no_sleep_late_pressed, topIcon(home, R.id.tv_no_sleep_late));
    }

    @Test
    public void tagsWaitForAGender() throws Exception {
        signInFully(newMobile()); // a new account has no gender yet
        UpdateTagsActivity mine = Robolectric.buildActivity(UpdateTagsActivity.class, new Intent().putExtra("TAG_TYPE", 1)).setup().get();
        waitFor(() -> db().userInfoDao.findAll().size() == 18);
        tapTag(mine, "宅男");
        click(mine, R.id.btn_commit_tag_info_update);
        // Without a gender the commit is refused and the screen stays open.
        waitToast("请先设置性别");
        assertFalse(mine.isFinishing());
    }

    @Test
    public void aRemovedAlbumPhotoLeavesTheAlbum() throws Exception {
        signInFully("13800000001");
        assertEquals(1, FilterCache.getUserInfo().getPicture().size());
        BasicInfoActivity info = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        GridView photos = info.findViewById(R.id.gv_peronal_photo);
        // The grid has one cell more than the one album photo.
        assertEquals(2, photos.getCount());
        // Deleting the first cell leaves one adapter item, and after saving the cached user has no
        // pictures.
        photos.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, photos.getAdapter().getCount());
        click(info, R.id.btn_into_app);
        waitFor(info::isFinishing);
        waitFor(() -> FilterCache.getUserInfo().getPicture().isEmpty());
    }
}
