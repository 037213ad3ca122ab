/*
 * Gives each early screen its own name for error text. Each method forwards the code to
 * config.ErrorMessages.getErrorMessage, so one code gives the same text from any of them, and an
 * unknown code gets the generic fallback.
 */
package com.lansatro.hezuba.constants;

import com.lansatro.hezuba.config.ErrorMessages;

/**
 * The first screens' names for the error texts of config.ErrorMessages.
 */
public class ErrorCodeHelper {

    /**
     * Example: getGlobalErrorDesc(1007) and getFindHouseErrorCodeDesc(1007) both return the
     * wrong-phone-or-password text.
     */
    public static String getGlobalErrorDesc(int code) {
        return ErrorMessages.getErrorMessage(code);
    }

    public static String getFindHouseErrorCodeDesc(int code) {
        return ErrorMessages.getErrorMessage(code);
    }

    public static String getFindRoommateErrorCodeDesc(int code) {
        return ErrorMessages.getErrorMessage(code);
    }

    public static String getFindhouseDetailErrorCodeDesc(int code) {
        return ErrorMessages.getErrorMessage(code);
    }

    public static String getdetailReplyListErrorCodeDesc(int code) {
        return ErrorMessages.getErrorMessage(code);
    }

    public static String getUploadPicErrorCodeDesc(int code) {
        return ErrorMessages.getErrorMessage(code);
    }

    public static String getPublishHouseCodeDesc(int code) {
        return ErrorMessages.getErrorMessage(code);
    }
}
