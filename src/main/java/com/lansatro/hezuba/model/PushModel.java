package com.lansatro.hezuba.model;

/**
 * The extra of a push message: its type and the value (id or url) it opens.
 */
public class PushModel {

    private int type;
    private String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PushModel{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }
}
