/*
 * Holds string helpers: emptiness tests, MD5 hex digests, locating the digit span in a text model,
 * and marking photo lists with an "add" entry. The photo helpers share one convention. An entry
 * containing "#" counts as the add entry, and any other entry not starting with http counts as a
 * local file.
 */
package com.lansatro.hezuba.utils;

import android.text.TextUtils;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.StringModel;

import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 照片列表中的“添加”项：以 "#" 开头，后面是添加按钮的图片资源id
     */
    private static final String ADD_ITEM = "#" + R.drawable.selector_choose_photo_bg_new;

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * null、空白或字符串 "null" 都算空
     */
    public static boolean isNullStr(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 32位小写 md5
     */
    public static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so %02x always yields two
                // hex digits; for example, byte -1 gives "ff". Sixteen digest bytes give 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 找出文字中金额（第一个数字到最后一个数字）的位置，例如 "1500-2000元" 得 0 到 9；没有数字时为 0 到 0
     */
    public static StringModel parseRange(StringModel model) {
        String text = model.getText() == null ? "" : model.getText();
        int start = 0;
        int end = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                // end stays 0 until the first digit, so start is set only once, and end then
                // follows every later digit. For example, "约1500元" gives start 1 and end 5.
                if (end == 0) {
                    start = i;
                }
                end = i + 1;
            }
        }
        model.setStartIndex(start);
        model.setEndIndex(end);
        return model;
    }

    public static StringModel findMoneyRange(StringModel model) {
        return parseRange(model);
    }

    public static StringModel findMatchRange(StringModel model) {
        return parseRange(model);
    }

    public static void addAddItem(List<String> photos) {
        photos.add(ADD_ITEM);
    }

    public static void appendAddItem(List<String> photos) {
        addAddItem(photos);
    }

    public static void addPlaceholder(List<String> photos) {
        addAddItem(photos);
    }

    public static boolean hasAddItem(List<String> photos) {
        for (String photo : photos) {
            // Any entry containing "#" matches, not just ADD_ITEM itself.
            if (photo.contains("#")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有本地图片（既不是“添加”项，也不是 http 地址）
     */
    public static boolean hasLocalImage(List<String> photos) {
        for (String photo : photos) {
            if (!photo.contains("#") && !photo.startsWith("http")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 注册后默认的昵称，例如 "合租用户583920"
     */
    public static String generateRandomNickname() {
        // nextInt(900000) is 0..899999, so the suffix is always six digits, from 100000 to 999999.
        return "合租用户" + (100000 + new Random().nextInt(900000));
    }

    /**
     * 视频的封面与视频同名，扩展名为 jpg，例如 ".../a.mp4" 的封面为 ".../a.jpg"
     */
    public static String getCoverUrl(String videoUrl) {
        int dot = videoUrl.lastIndexOf('.');
        return (dot > videoUrl.lastIndexOf('/') ? videoUrl.substring(0, dot) : videoUrl) + ".jpg";
    }

    public static String getVideoUrl(String videoUrl) {
        return videoUrl;
    }
}
