/*
 * Drives the settings screen and the pages it opens through Robolectric, then checks the results
 * in preferences, the JPush stub, files on disk and the fake server. Each test builds its own
 * SettingsActivity with settings(). Dialogs are answered by title and button, and toasts are
 * awaited by their text, using helpers inherited from AppTest. Some state lives outside any
 * activity: UserPrefs, the JPush stopped flag, ToastUtils and ServerConfig. Changing it through a
 * switch or radio button therefore also affects every screen built afterwards.
 */
package com.lansatro.hezuba.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lansatro.hezuba.AppTest;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.config.ServerConfig;
import com.lansatro.hezuba.ui.activity.AboutActivity;
import com.lansatro.hezuba.ui.activity.FeedbackActivity;
import com.lansatro.hezuba.ui.activity.PrivateSetActivity;
import com.lansatro.hezuba.ui.activity.SettingsActivity;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

/** The settings screen, About and the developer settings, the update check, feedback. */
public class SettingsTest extends AppTest {

    /** The settings screen, as the me tab opens it. */
    static SettingsActivity settings() {
        // setup() takes the activity through create, start and resume, so views exist and
        // listeners are bound before a test touches them.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void pushSwitchClearCacheAndRate() throws Exception {
        // 5120 bytes is 5120 / 1024 = 5.00 KB. That is the size the screen must show and the
        // amount the clear-cache toast must name.
        File cached = new File(StorageUtils2.getImageCacheDir(), "picture");
        new FileOutputStream(cached).write(new byte[5120]);
        SettingsActivity settings = settings();
        // Polled rather than read once, so the check does not depend on when the screen fills the
        // field in.
        waitFor(() -> "5.00KB".equals(text(settings, R.id.tv_cache_size)));

        SwitchButton push = settings.findViewById(R.id.sb_message_push);
        // The switch starts checked on a fresh install. Turning it off must both store
        // jpush_status=false and stop the JPush stub.
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertFalse(UserPrefs.getBoolean("jpush_status", true));
        assertTrue(JPushInterface.isPushStopped(settings));
        // A second, fresh screen must read the stored false back. Turning that switch on resumes
        // push for the first activity too, because the stub keeps the flag in a static field.
        SwitchButton shown = settings().findViewById(R.id.sb_message_push);
        assertFalse(shown.isChecked());
        shown.setChecked(true);
        assertFalse(JPushInterface.isPushStopped(settings));

        // The confirmation is tried twice. The negative button must keep the file; the positive
        // one must delete it and reset the shown size to 0MB.
        click(settings, R.id.clear_cache_layout);
        answer("提示", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cached.exists());
        click(settings, R.id.clear_cache_layout);
        answer("提示", AlertDialog.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("0MB", text(settings, R.id.tv_cache_size));
        waitToast("已清除缓存5.00KB");

        // Rating opens the store listing through an ACTION_VIEW intent with a market: URI built
        // from the app's package id.
        click(settings, R.id.scores_layout);
        Intent rate = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lansatro.hezuba", rate.getDataString());
    }

    @Test
    public void aboutAndTheDeveloperSettings() throws Exception {
        // Signed in first, so that the later switch to the test environment can be seen to sign
        // the user out.
        signIn("13800000001", "123456");
        SettingsActivity settings = settings();
        click(settings, R.id.about_layout);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("当前版本：2.1.0", text(about, R.id.tv_version));
        click(about, R.id.ll_service_phone);
        Intent call = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals("tel:4000000000", call.getDataString());

        // Drains the dial intent and any other queued starts, so the later peek cannot see a stale
        // intent.
        while (Shadows.shadowOf(about).getNextStartedActivity() != null) {
            runFor(10);
        }
        // Nine taps leave one to go: the countdown toast reads 1 and no activity may start yet.
        // The tenth tap opens the developer page.
        for (int i = 0; i < 9; i++) {
            about.findViewById(R.id.iv_logo).performClick();
        }
        waitToast("距离打开开发者模式还差1次");
        assertNull(Shadows.shadowOf(about).peekNextStartedActivity());
        about.findViewById(R.id.iv_logo).performClick();
        PrivateSetActivity developer = next(about, PrivateSetActivity.class);
        // The status line must name the fake server's base URL. Merely opening the page must leave
        // online selected and the user signed in.
        assertTrue(text(developer, R.id.tv_current_status).contains(server.getBaseUrl()));
        // opening the page changes nothing
        assertTrue(((RadioButton) developer.findViewById(R.id.rb_online)).isChecked());
        assertTrue(UserPrefs.isLoggedIn());

        ((RadioButton) developer.findViewById(R.id.rb_test)).setChecked(true);
        waitToast("已设置为测试环境，重启后生效");
        assertEquals(1, UserPrefs.getInt("server_env", 0));
        assertEquals(System.getProperty("hezuba.server.testUrl", "http://127.0.0.1:8091/"), ServerConfig.getBaseUrl());
        assertFalse(UserPrefs.isLoggedIn());

        // The toast switch must flip the global ToastUtils flag in both directions.
        SwitchButton toasts = developer.findViewById(R.id.sb_toast);
        toasts.setChecked(false);
        assertFalse(ToastUtils.isEnabled());
        toasts.setChecked(true);
        assertTrue(ToastUtils.isEnabled());
    }

    @Test
    public void updateCheckDownloadsAndInstallsANewerVersion() throws Exception {
        SettingsActivity settings = settings();
        // 2.1.0 (code 210) is the version the About page shows, so only the already-newest toast
        // follows.
        server.setVersion("2.1.0", 210);
        click(settings, R.id.update_layout);
        waitToast("已是最新版本");

        // With 2.1.1 (211) the update dialog appears. Accepting it with storage removed must show
        // the no-SD-card message in a new dialog instead of downloading.
        server.setVersion("2.1.1", 211);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(settings, R.id.update_layout);
        answer("版本更新", AlertDialog.BUTTON_POSITIVE);
        assertEquals("当前设备无SD卡，数据无法下载",
                String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(settings, R.id.update_layout);
        answer("版本更新", AlertDialog.BUTTON_POSITIVE);
        // The install intent is awaited because it starts only once the download has finished.
        waitFor(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must be written to UPDATE_APK_DIR plus hezuba, and the install intent must point
        // at that file.
        File apk = new File(AppConstants.UPDATE_APK_DIR + "hezuba");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        InputStream served = getClass().getResourceAsStream("/stubserver/hezuba-2.1.1.apk");
        // The buffer is sized from the downloaded file. The served resource must fill it in one
        // read, and every byte must match.
        byte[] expected = new byte[(int) apk.length()];
        assertEquals(expected.length, served.read(expected));
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void feedbackNeedsContentAndContact() throws Exception {
        SettingsActivity settings = settings();
        click(settings, R.id.suggestion_layout);
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        // Empty content is refused before the contact field is checked.
        click(feedback, R.id.btn_feedback);
        waitToast("反馈内容不能为空");
        TextView content = feedback.findViewById(R.id.et_feedback_content);
        // 250 copies of one character: the field keeps only the first 200 and toasts the limit.
        content.setText(new String(new char[250]).replace('\0', '好'));
        waitToast("反馈内容不能超过200字");
        assertEquals(200, content.getText().length());
        // Once the content is present, a missing contact is refused next. With both filled in, the
        // page finishes and then thanks the user.
        click(feedback, R.id.btn_feedback);
        waitToast("联系方式不能为空");
        type(feedback, R.id.et_contact, "QQ 10001");
        click(feedback, R.id.btn_feedback);
        waitFor(feedback::isFinishing);
        waitToast("感谢你的反馈");
    }
}
