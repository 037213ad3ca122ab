package com.yuntongxun.ecsdk;

/**
 * Stand-in for the cloud IM SDK's error object (yuntongxun ECSDK): a code and its description.
 * Code 200 means success, as the app's send callbacks read it.
 */
public class ECError {

    public static final int SUCCESS = 200;

    public int errorCode;
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ECError{" + errorCode + ", " + errorMsg + "}";
    }
}
