/*
 * Holds just the errorCode of a response envelope for subclasses and callers to test; toString
 * prints only that code.
 */
package com.lansatro.hezuba.model;

/**
 * 接口返回数据的外层: {"errorCode": int, "value": ...}。errorCode 为 0 表示成功。
 * value 的类型由各子类自己声明，这里不声明。
 */
public class BaseJsonModel {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "BaseJsonModel{" +
                "errorCode=" + errorCode +
                '}';
    }
}
