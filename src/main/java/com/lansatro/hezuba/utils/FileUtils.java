/*
 * Helpers for taking the last segment of a path, resolving a Uri to a filesystem path, deleting
 * recursively, and getting the voice and photo directories from StorageUtils2.
 */
package com.lansatro.hezuba.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lansatro.hezuba.HezubaApplication;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 路径或URL的最后一段，例如 "http://a/b/c.amr" 得 "c.amr"
     */
    public static String getFileName(String path) {
        // Without a slash, lastIndexOf gives -1 and the whole string is returned, so "c.amr" stays
        // "c.amr".
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * content:// 从媒体库查出文件路径，file:// 直接取路径；查不到时返回 null
     */
    public static String getPath(Uri uri) {
        // file URIs skip the resolver; every other scheme is queried through the application's
        // ContentResolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the media DATA column is requested. A provider that lacks it gives index -1, and
        // the method returns null.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = HezubaApplication.getInstance().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading throws.
                cursor.close();
            }
        }
        return path;
    }

    public static String getPathFromUri(Uri uri) {
        return getPath(uri);
    }

    /**
     * 删除文件；目录连同其中的内容一起删除
     */
    public static void deleteFile(String path) {
        // Children are deleted depth-first, so each directory is emptied before its own delete is
        // attempted.
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    public static void deleteDirectory(String path) {
        deleteFile(path);
    }

    /**
     * Returns whatever StorageUtils2 gives; MessageUtils treats a null result as having no voice
     * directory.
     */
    public static File getVoiceDir() {
        return StorageUtils2.getVoiceDir();
    }

    public static File getPhotoDir() {
        return StorageUtils2.getImageDir();
    }
}
