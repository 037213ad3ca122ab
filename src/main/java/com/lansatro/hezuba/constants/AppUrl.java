/*
 * Maps the names used by the first find and publish screens onto ApiUrls fields, so they follow
 * its base URL and paths. APP_PUBLISHED_URL alone builds its own string from ServerConfig.
 */
package com.lansatro.hezuba.constants;

import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ServerConfig;

/**
 * Older names of endpoints of ApiUrls, used by the first find/publish screens. APP_PUBLISHED_URL
 * is the list of my own posts.
 */
public class AppUrl {

    public static final String APP_FINDHOUSE_URL = ApiUrls.RENT_SEARCH_ALT_URL;
    public static final String APP_FINDROOMMATE_URL = ApiUrls.WANT_SEARCH_ALT_URL;
    public static final String APP_FIND_DETAIL_URL = ApiUrls.RENT_INFO_URL;
    public static final String APP_ROOMMATE_DETAIL_URL = ApiUrls.WANT_INFO_URL;
    public static final String APP_REPLYLIST_URL = ApiUrls.COMMENT_LIST_URL;
    public static final String APP_REPLY_URL = ApiUrls.TOPIC_REPLY_URL;
    public static final String APP_UPLOAD_PIC_URL = ApiUrls.PICTURE_UPLOAD_URL;
    public static final String APP_PUBLISH_ROOMMATE_URL = ApiUrls.WANT_PUBLISH_URL;
    /**
     * APP_RENT_PUBLISH_URL and APP_WANT_PUBLISH_URL resolve to the update endpoints, not the
     * publish ones, while APP_PUBLISH_ROOMMATE_URL resolves to want/publish.
     */
    public static final String APP_RENT_PUBLISH_URL = ApiUrls.RENT_UPDATE_URL;
    public static final String APP_WANT_PUBLISH_URL = ApiUrls.WANT_UPDATE_URL;
    public static final String APP_HOUSE_TYPE_URL = ApiUrls.HOUSE_TYPE_DICT_URL;
    public static final String APP_ROOM_TYPE_URL = ApiUrls.ROOM_TYPE_DICT_URL;
    /**
     * Like ApiUrls.BASE_URL, this is read once at class load and keeps the environment chosen
     * then.
     */
    public static final String APP_PUBLISHED_URL = ServerConfig.getBaseUrl() + "user/published";
}
