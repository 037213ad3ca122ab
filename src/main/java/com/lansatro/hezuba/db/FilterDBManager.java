/*
 * Opens the bundled area database. The first time, openDatabase copies area.db from assets into
 * the app's database path; it then opens that file, and getDatabase returns the handle until
 * closeDatabase. If the copy fails, the partial file is deleted and an empty in-memory database is
 * used, so queries find no tables instead of a null handle. getDatabase returns null until
 * openDatabase has run.
 */
package com.lansatro.hezuba.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lansatro.hezuba.utils.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 省市区数据库（assets 中的 area.db）：第一次打开时复制到应用的数据库目录
 */
public class FilterDBManager {
    private static final String TAG = FilterDBManager.class.getSimpleName();
    private static final String DB_NAME = "area.db";

    private Context context;
    private SQLiteDatabase database;

    public FilterDBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        // An existing file is reused as is, so a newer assets/area.db takes effect only after the
        // old file is removed.
        File dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // The database directory may not exist yet on a fresh install, and
                // FileOutputStream would fail without it.
                dbFile.getParentFile().mkdirs();
                in = context.getAssets().open(DB_NAME);
                out = new FileOutputStream(dbFile);
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream; the loop stops on that, and also on 0.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "复制省市区数据库失败", e);
                closeQuietly(out);
                // Deleting the partial copy makes the exists check fail again next time, so a
                // truncated file is never opened and the copy is retried.
                dbFile.delete();
                // create(null) opens a temporary in-memory database with no tables.
                database = SQLiteDatabase.create(null);
                return;
            } finally {
                // Closing again after the explicit closes does no harm; this covers an exception
                // thrown before those closes ran.
                closeQuietly(out);
                closeQuietly(in);
            }
        }
        database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }
}
