/*
 * Sums file sizes recursively and formats the total with 1024-based units.
 */
package com.lansatro.hezuba.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或目录大小
 */
public class FileSizeUtil {

    private static long getSize(File file) {
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, a missing path or an unreadable directory. All
        // of these fall back to length(), which is 0 for a missing path.
        if (children == null) {
            return file.length();
        }
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * 文件或目录（含子目录）的大小，格式如 "0B"、"12.50KB"、"3.20MB"、"1.05GB"
     */
    public static String getFormattedSize(String path) {
        long size = getSize(new File(path));
        // "#.00" keeps two decimals, so 12800 bytes gives 12.50KB.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 is 1,073,741,824, which still fits in an int.
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
