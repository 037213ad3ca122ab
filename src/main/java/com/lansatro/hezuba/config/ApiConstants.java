/*
 * Each field holds the same string as the ApiUrls field it names, so editing a path in ApiUrls
 * also moves the detail, comment, reply and favourite calls that use these names.
 */
package com.lansatro.hezuba.config;

/**
 * Older names of endpoints of ApiUrls, used by RentDetailActivityOrigin.
 */
public class ApiConstants {

    public static final String URL_HOUSE_DETAIL = ApiUrls.RENT_INFO_URL;
    public static final String URL_ROOMMATE_DETAIL = ApiUrls.WANT_INFO_URL;
    public static final String URL_COMMENT_LIST = ApiUrls.COMMENT_LIST_URL;
    public static final String URL_REPLY = ApiUrls.TOPIC_REPLY_URL;
    public static final String URL_ADD_FAVORITE = ApiUrls.USER_FAVORITE_URL;
    public static final String URL_CANCEL_FAVORITE = ApiUrls.USER_DEFAVORITE_URL;
}
