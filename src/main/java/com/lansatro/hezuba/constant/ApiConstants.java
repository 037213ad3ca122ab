package com.lansatro.hezuba.constant;

import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ServerConfig;

/**
 * Older names of endpoints of ApiUrls, used by HezuFragment2 and MyCollectionActivity.
 * URL_MY_COLLECTION is the one list of all my favourites (houses and roommates mixed).
 */
public class ApiConstants {

    public static final String HEZU_LIST_URL = ApiUrls.TOPIC_SEARCH_URL;
    public static final String VALID_CITY_URL = ApiUrls.APARTMENT_VALID_CITY_URL;
    public static final String BANNER_URL = ApiUrls.APARTMENT_BANNER_URL;
    public static final String LOTTERY_STATUS_URL = ApiUrls.LOTTERY_TERMINATED_URL;
    public static final String FILTER_URL = ApiUrls.SPHERE_SUBWAY_DICT_URL;
    public static final String CITY_LIST_URL = ApiUrls.CITY_DICT_URL;
    public static final String URL_MY_COLLECTION = ServerConfig.getBaseUrl() + "user/favorite/list";
    public static final String URL_CANCEL_COLLECTION = ApiUrls.USER_DEFAVORITE_URL;

    public static String getLotteryUrl() {
        return ApiUrls.getLotteryPage1Url();
    }
}
