package com.lansatro.hezuba.model;

/**
 * Envelope whose value is a boolean: the action succeeded (errorCode 0 and value true).
 */
public class SuccessBooleanModel extends BaseJsonModel {

    private boolean value;

    public boolean isValue() {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "errorCode=" + getErrorCode() +
                ", value=" + value +
                '}';
    }
}
