/*
 * Resolves the app's storage folders. init picks one root once, in the external app files or else
 * the internal files, and each getter makes a named subfolder under it when first asked. init must
 * run before any getter, because getDir builds on the static rootDir. The image-cache folder alone
 * comes from the image loader library rather than from rootDir.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;

import com.lansatro.hezuba.HezubaApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 应用的存储目录：缓存、图片、临时文件、压缩图片、语音
 */
public class StorageUtils2 {

    private static final String TAG = StorageUtils2.class.getSimpleName();

    private static File rootDir;

    /**
     * 初始化根目录：优先使用外部存储中应用自己的目录，没有外部存储时使用内部存储
     */
    public static void init() {
        Context context = HezubaApplication.getInstance().getApplicationContext();
        // getExternalFilesDir gives null when external storage is unavailable, which is what
        // triggers the internal fallback.
        rootDir = context.getExternalFilesDir(null);
        if (rootDir == null) {
            rootDir = context.getFilesDir();
        }
        LogUtils.logVerbose(TAG, "rootDir:" + rootDir);
    }

    /**
     * Creates the directory when missing; null when it cannot be created.
     */
    private static File getDir(String name) {
        File dir = new File(rootDir, name);
        // mkdirs is tried only when the folder is absent, so callers see null only when a create
        // fails.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.logError(TAG, "无法创建目录：" + dir);
            return null;
        }
        return dir;
    }

    public static File getCacheDir() {
        return getDir("cache");
    }

    /**
     * 图片加载组件的磁盘缓存目录（与 HezubaApplication.initImageLoader 相同）
     */
    public static File getImageCacheDir() {
        return StorageUtils.getOwnCacheDirectory(HezubaApplication.getInstance().getApplicationContext(), "Hezuba/cache");
    }

    public static File getImageDir() {
        return getDir("image");
    }

    public static File getTempDir() {
        return getDir("temp");
    }

    public static File getCompressDir() {
        return getDir("compress");
    }

    public static File getVoiceDir() {
        return getDir("voice");
    }
}
