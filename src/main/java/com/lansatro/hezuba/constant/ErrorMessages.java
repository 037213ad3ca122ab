/*
 * getMessage(1003) returns exactly what config.ErrorMessages.getErrorMessage(1003) does, generic
 * fallback included.
 */
package com.lansatro.hezuba.constant;

/**
 * Other name of config.ErrorMessages.getErrorMessage.
 */
public class ErrorMessages {

    public static String getMessage(int code) {
        return com.lansatro.hezuba.config.ErrorMessages.getErrorMessage(code);
    }
}
