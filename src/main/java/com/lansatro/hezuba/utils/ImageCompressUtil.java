/*
 * Shrinks an image file by power-of-two sampling and writes it as JPEG. compress reads only the
 * bounds first, picks the sample size, decodes, then writes the file and recycles the bitmap. Any
 * exception is logged and returned as null.
 */
package com.lansatro.hezuba.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩：缩小到长边不超过 1280 像素，再以 JPEG 质量 80 写出
 */
public class ImageCompressUtil {

    private static final String TAG = ImageCompressUtil.class.getSimpleName();

    private static final int MAX_SIDE = 1280;

    /**
     * 返回压缩后的文件，失败时返回 null
     */
    public static File compress(String srcPath, String outPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled. For an
            // undecodable file they are -1, the loop does not run, and the full decode below
            // returns null.
            BitmapFactory.decodeFile(srcPath, options);
            int sampleSize = 1;
            // Doubles until the longer side divided by the sample size is at most 1280. For 4000
            // px: 4000, 2000, 1000, so sampleSize is 4 and the longer side becomes about 1000 px.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            // Undecodable input stops here, before any output file is created.
            if (bitmap == null) {
                return null;
            }
            File outFile = new File(outPath);
            FileOutputStream out = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            // Recycling after writing frees the pixel memory at once; the bitmap must not be used
            // afterwards.
            bitmap.recycle();
            return outFile;
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "compress", e);
            return null;
        }
    }
}
