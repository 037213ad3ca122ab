package com.lansatro.hezuba.publish;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.AppConfig;
import com.lansatro.hezuba.service.CacheService;
import com.lansatro.hezuba.ui.activity.ChooseCityActivity;
import com.lansatro.hezuba.ui.activity.GuideActivity;
import com.lansatro.hezuba.ui.activity.LaunchActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Helpers of the publish tests: the start, popups, dialogs, results, the device's images. */
abstract class PublishTestBase extends AppTest {

    @After
    public void endEdit() {
        // what the detail screen's onDestroy does
        AppConfig.reset();
    }

    /** The program's start from its launcher intent (the guide on a first run), then the cache service it starts. */
    static MainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lansatro.hezuba", LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        runFor(2500);
        Intent next = Shadows.shadowOf(launch).peekNextStartedActivity();
        MainActivity main;
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = next(launch, GuideActivity.class);
            guide.findViewById(R.id.btn_open_app).performClick();
            main = next(guide, MainActivity.class);
        } else {
            main = next(launch, MainActivity.class);
        }
        Intent service;
        while ((service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(CacheService.class.getName())) {
                Robolectric.buildService(CacheService.class, service).create().startCommand(0, 1);
            }
        }
        runFor(1000);
        return main;
    }

    /** A view of the popup window that is showing over the activity. */
    static View popupView(Activity activity, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("no popup view " + id);
    }

    /** Hands the result the finished callee set back to the caller that started it, parcelled as the system does. */
    static void back(Activity caller, Activity callee) {
        Parcel parcel = Parcel.obtain();
        Shadows.shadowOf(callee).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
                Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    /** Taps a form row and picks the named item of the list dialog it opens. */
    static void pick(Activity activity, int rowId, String item) {
        activity.findViewById(rowId).performClick();
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(java.util.Arrays.asList(dialog.getItems()).indexOf(item));
    }

    /** The text of the last toast, once the main looper has shown it. */
    static String toast() {
        runFor(0);
        return ShadowToast.getTextOfLatestToast();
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
        back(form, city);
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
        back(form, selector);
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

    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main looper run for a while, for answers that change nothing on screen. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** What the backend stores: the value of its JSON answer to a POST to one of its paths. */
    static JsonObject backend(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("value");
        }
    }
}
