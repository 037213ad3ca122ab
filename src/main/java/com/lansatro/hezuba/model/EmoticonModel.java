package com.lansatro.hezuba.model;

/**
 * An emoticon tab (type only: 1 emoji, 4 gif) or an emoticon item (id, text, description).
 */
public class EmoticonModel {

    public int type;
    private String text;
    private String desc;

    public EmoticonModel(int type) {
        this.type = type;
    }

    public EmoticonModel(int type, String text, String desc) {
        this.type = type;
        this.text = text;
        this.desc = desc;
    }
}
