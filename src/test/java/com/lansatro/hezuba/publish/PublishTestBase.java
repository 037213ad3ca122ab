package com.lansatro.hezuba.publish;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.AppConfig;
import com.lansatro.hezuba.ui.activity.ChooseCityActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.PublishSuccessActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Helpers of the publish tests: the form's rows and dialogs, the device's images, what the backend stores. */
abstract class PublishTestBase extends AppTest {

    @After
    public void endEdit() {
        // what the detail screen's onDestroy does
        AppConfig.reset();
    }

    /** Taps the form's publish button and waits until the form has closed. */
    static void publish(Activity form) throws Exception {
        click(form, R.id.btn_publish);
        waitFor(form::isFinishing);
    }

    /**
     * After a new post: the success screen offering the lottery, then the next start's list showing
     * the post's rent, and the post's detail opened from there.
     */
    static RentDetailActivity detailAfterNewPost(Activity form, String rent) throws Exception {
        waitToast("发布成功");
        final PublishSuccessActivity success = next(form, PublishSuccessActivity.class);
        waitFor(() -> success.findViewById(R.id.lottery_layout).getVisibility() == View.VISIBLE);
        MainActivity again = launch();
        final View list = again.getWindow().getDecorView();
        waitFor(() -> shows(list, rent));
        tapRow(list, rent);
        return next(again, RentDetailActivity.class);
    }

    /** The publish form of one's own post, from the edit mark in its detail's poster row. */
    static <T extends Activity> T edit(final RentDetailActivity detail, Class<T> form) throws Exception {
        waitFor(() -> detail.findViewById(R.id.tv_edit) != null);
        detail.findViewById(R.id.tv_edit).performClick();
        return next(detail, form);
    }

    /** Taps a form row and picks the named item of the list dialog it opens. */
    static void pick(Activity activity, int rowId, String item) {
        activity.findViewById(rowId).performClick();
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(java.util.Arrays.asList(dialog.getItems()).indexOf(item));
    }

    static String row(Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_right_text)).getText().toString();
    }

    /** Picks the city at the index in ChooseCityActivity, opened from the form's city row. */
    static void chooseCity(Activity form, int index) throws Exception {
        form.findViewById(R.id.layout_city).performClick();
        ChooseCityActivity city = next(form, ChooseCityActivity.class);
        final RecyclerView list = city.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.getChildAt(index)).getChildAt(0).performClick();
        returnResult(form, city);
    }

    static void chooseDate(Activity form, int year, int month, int day) {
        form.findViewById(R.id.layout_move_hourse_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(0);
    }

    /** The device's images (MediaStore), as the image selector lists them: small files img0, img1, ... */
    static void deviceImages(int count) throws Exception {
        final String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".png");
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
            paths[i] = file.getPath();
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor images = new MatrixCursor(new String[]{"_data"});
                for (String path : paths) {
                    images.addRow(new Object[]{path});
                }
                return images;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
    }

    /** Taps the grid cell, ticks the device images at the indexes in the selector it opens and confirms. */
    static void selectImages(Activity form, int gridId, int cell, int... images) {
        AdapterView<?> grid = form.findViewById(gridId);
        grid.performItemClick(null, cell, cell);
        MultiImageSelectorActivity selector = next(form, MultiImageSelectorActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int image : images) {
            list.performItemClick(null, image, image);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        returnResult(form, selector);
    }

    /** Taps the delete mark of the grid cell. */
    static void deleteCell(Activity form, int gridId, int cell) {
        AdapterView<?> grid = form.findViewById(gridId);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(cell).findViewById(R.id.iv_delete).performClick();
    }

    /** Taps the row (list item) that shows the text. */
    static void tapRow(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** What the backend stores for a post: the value of its answer to the info path. */
    static JSONObject stored(String path, String id) throws Exception {
        return api(path, null, "id", id).getJSONObject("value");
    }
}
