package com.lansatro.hezuba.model;

/**
 * Envelope whose value is a plain string (captcha token, zmScore...).
 */
public class SimpleModel extends BaseJsonModel {

    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "SimpleModel{" +
                "errorCode=" + getErrorCode() +
                ", value='" + value + '\'' +
                '}';
    }
}
