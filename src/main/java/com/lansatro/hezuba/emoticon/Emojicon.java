/*
 * Holds one emoticon: emoji text built from a code point or a char, or an icon resource set later
 * with setIcon. type stays 1, because no member changes it.
 */
package com.lansatro.hezuba.emoticon;

/**
 * 一个表情：emoji 文字，或者图标资源（type 1: emoji表情, type 4: GIF表情）
 */
public class Emojicon {

    private String emoji;
    private int icon;
    private int type = 1;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // toChars returns two chars for a code point above U+FFFF, so such emoji are stored as a
        // surrogate pair.
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public String getEmoji() {
        return emoji;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Returns the same value as getIcon.
     */
    public int getIconRes() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }
}
