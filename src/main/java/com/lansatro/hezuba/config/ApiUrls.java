/*
 * Builds each endpoint as a string constant from one base URL, read once from ServerConfig when
 * the class is first initialised. BASE_URL must stay declared above the fields that read it,
 * because a field initialiser that reads a later static field by simple name is rejected as an
 * illegal forward reference. A change of server environment is therefore seen only in a fresh
 * process, and the two lottery methods also reuse that cached base.
 */
package com.lansatro.hezuba.config;

/**
 * 接口地址。Every URL is the base URL of ServerConfig plus the path of the endpoint.
 */
public class ApiUrls {

    /**
     * Whatever getBaseUrl returns at class load is kept for the life of the process.
     */
    private static final String BASE_URL = ServerConfig.getBaseUrl();

    // 账号: 登录, 注册, 验证码, 绑定, 重置, 退出
    public static final String LOGIN_URL = BASE_URL + "user/login";
    /**
     * Account actions that need an SMS code come in pairs: a captcha path and the action path,
     * e.g. user/register/captcha with user/register.
     */
    public static final String LOGIN_CAPTCHA_URL = BASE_URL + "user/login/captcha";
    public static final String OPEN_LOGIN_URL = BASE_URL + "user/login/open";
    public static final String REGISTER_CAPTCHA_URL = BASE_URL + "user/register/captcha";
    public static final String REGISTER_URL = BASE_URL + "user/register";
    public static final String BIND_MOBILE_CAPTCHA_URL = BASE_URL + "user/bind/captcha";
    public static final String BIND_MOBILE_URL = BASE_URL + "user/bind";
    public static final String RESET_PASSWORD_CAPTCHA_URL = BASE_URL + "user/password/captcha";
    public static final String RESET_PASSWORD_URL = BASE_URL + "user/password/reset";
    public static final String RESET_MOBILE_CAPTCHA_URL = BASE_URL + "user/mobile/captcha";
    public static final String RESET_MOBILE_URL = BASE_URL + "user/mobile/reset";
    public static final String LOGOUT_URL = BASE_URL + "user/logout";

    // 个人信息, 收藏, 反馈, 芝麻信用, 消息
    public static final String USER_INFO_URL = BASE_URL + "user/info";
    public static final String USER_INFO_UPDATE_URL = BASE_URL + "user/info/update";
    /**
     * Adding and removing a favourite are two separate paths, not one toggle. config.ApiConstants
     * and constant.ApiConstants alias USER_DEFAVORITE_URL, so changing it moves them too.
     */
    public static final String USER_FAVORITE_URL = BASE_URL + "user/favorite";
    public static final String USER_DEFAVORITE_URL = BASE_URL + "user/defavorite";
    /**
     * Houses and roommates have separate favourite lists. The mixed list in constant.ApiConstants
     * builds user/favorite/list from ServerConfig itself, not from a field here.
     */
    public static final String FAVORITE_HOUSE_URL = BASE_URL + "user/favorite/house";
    public static final String FAVORITE_ROOMIE_URL = BASE_URL + "user/favorite/roomie";
    public static final String USER_REPORT_URL = BASE_URL + "user/report";
    public static final String ZMOP_SIGN_URL = BASE_URL + "user/zmop/sign";
    public static final String ZMOP_SCORE_URL = BASE_URL + "user/zmop/score";
    public static final String MESSAGE_LIST_URL = BASE_URL + "user/message/list";

    // 字典数据
    public static final String CITY_LIST_URL = BASE_URL + "city/list";
    public static final String CITY_DICT_URL = BASE_URL + "dict/city";
    public static final String SPHERE_SUBWAY_DICT_URL = BASE_URL + "dict/sphere_subway";
    public static final String POSITION_PROVINCE_CITY_DICT_URL = BASE_URL + "dict/province_city";
    public static final String COLLEGE_DICT_URL = BASE_URL + "dict/college";
    public static final String PROFESSION_DICT_URL = BASE_URL + "dict/profession";
    public static final String CONSTELLATION_DICT_URL = BASE_URL + "dict/constellation";
    public static final String SEX_DICT_URL = BASE_URL + "dict/sex";
    public static final String RENT_FACILITY_DICT_URL = BASE_URL + "dict/facility";
    public static final String TAG_DICT_URL = BASE_URL + "dict/tag";
    public static final String HOUSE_TYPE_DICT_URL = BASE_URL + "dict/house_type";
    public static final String ROOM_TYPE_DICT_URL = BASE_URL + "dict/room_type";

    // 房源和室友: 搜索, 详情, 评论, 发布, 更新
    public static final String RENT_SEARCH_ALT_URL = BASE_URL + "rent/search";
    public static final String WANT_SEARCH_ALT_URL = BASE_URL + "want/search";
    public static final String TOPIC_SEARCH_URL = BASE_URL + "topic/search";
    /**
     * config.ApiConstants.URL_HOUSE_DETAIL and AppUrl.APP_FIND_DETAIL_URL both resolve to this
     * path.
     */
    public static final String RENT_INFO_URL = BASE_URL + "rent/info";
    public static final String WANT_INFO_URL = BASE_URL + "want/info";
    public static final String RENT_DETAIL_DOUBAN_URL = BASE_URL + "rent/douban/info";
    public static final String RENT_PUBLISH_URL = BASE_URL + "rent/publish";
    public static final String RENT_UPDATE_URL = BASE_URL + "rent/update";
    /**
     * AppUrl.APP_PUBLISH_ROOMMATE_URL points here. AppUrl's APP_RENT_PUBLISH_URL and
     * APP_WANT_PUBLISH_URL point at the two update paths instead.
     */
    public static final String WANT_PUBLISH_URL = BASE_URL + "want/publish";
    public static final String WANT_UPDATE_URL = BASE_URL + "want/update";
    public static final String COMMENT_LIST_URL = BASE_URL + "comment/list";
    /**
     * config.ApiConstants.URL_REPLY and AppUrl.APP_REPLY_URL resolve to this path. Circle topics
     * reply through CIRCLE_TOPIC_REPLY_PUBLISH_URL.
     */
    public static final String TOPIC_REPLY_URL = BASE_URL + "topic/reply";
    /**
     * Root-level report path, separate from USER_REPORT_URL's user/report.
     */
    public static final String REPORT_URL = BASE_URL + "report";
    public static final String PICTURE_UPLOAD_URL = BASE_URL + "picture/upload";

    // 公寓
    public static final String APARTMENT_SEARCH_URL = BASE_URL + "apartment/search";
    public static final String APARTMENT_DETAIL_URL = BASE_URL + "apartment/detail";
    /**
     * constant.ApiConstants aliases this as BANNER_URL and APARTMENT_VALID_CITY_URL as
     * VALID_CITY_URL. TOOL_BANNER_URL below is the root banner path.
     */
    public static final String APARTMENT_BANNER_URL = BASE_URL + "apartment/banner";
    public static final String APARTMENT_VALID_CITY_URL = BASE_URL + "apartment/city";

    // 首页广告, 抽奖, 版本
    public static final String TOOL_BANNER_URL = BASE_URL + "banner";
    /**
     * constant.ApiConstants.LOTTERY_STATUS_URL names this field.
     */
    public static final String LOTTERY_TERMINATED_URL = BASE_URL + "lottery/terminated";
    public static final String LOTTERY_CHECK_PRIVILEGE_URL = BASE_URL + "lottery/privilege";
    public static final String CHECK_NEW_URL = BASE_URL + "app/version";

    // 圈子和话题
    public static final String CIRCLE_LIST_NEW_URL = BASE_URL + "circle/list";
    public static final String CIRCLE_MINE_URL = BASE_URL + "circle/mine";
    public static final String CIRCLE_DETAIL_URL = BASE_URL + "circle/detail";
    public static final String CIRCLE_JOIN_URL = BASE_URL + "circle/join";
    public static final String CIRCLE_QUIT_URL = BASE_URL + "circle/quit";
    public static final String CIRCLE_TOPIC_LIST_URL = BASE_URL + "circle/topic/list";
    /**
     * The pinned topics of a circle have their own path, next to the plain topic list above.
     */
    public static final String CIRCLE_TOPIC_LIST_TOP_URL = BASE_URL + "circle/topic/top";
    public static final String CIRCLE_TOPIC_DETAIL_URL = BASE_URL + "circle/topic/detail";
    public static final String CIRCLE_TOPIC_PUBLISH_URL = BASE_URL + "circle/topic/publish";
    public static final String CIRCLE_TOPIC_DELETE_URL = BASE_URL + "circle/topic/delete";
    public static final String CIRCLE_TOPIC_FAVORITE_URL = BASE_URL + "circle/topic/favorite";
    public static final String CIRCLE_TOPIC_MINE_URL = BASE_URL + "circle/topic/mine";
    public static final String CIRCLE_TOPIC_REPLIED_URL = BASE_URL + "circle/topic/replied";
    public static final String CIRCLE_TOPIC_REPLY_LIST_URL = BASE_URL + "circle/topic/reply/list";
    public static final String CIRCLE_TOPIC_REPLY_PUBLISH_URL = BASE_URL + "circle/topic/reply/publish";
    public static final String CIRCLE_TOPIC_REPLY_DELETE_URL = BASE_URL + "circle/topic/reply/delete";

    /**
     * 抽奖活动第一页 (网页)
     */
    public static String getLotteryPage1Url() {
        // Concatenated on each call, but from the cached BASE_URL, so the result never changes
        // within a process. constant.ApiConstants.getLotteryUrl returns it.
        return BASE_URL + "lottery/page1";
    }

    /**
     * 抽奖活动第二页, 发布成功后进入 (网页)
     */
    public static String getLotteryPage2Url() {
        // Same base as page 1; only the last path segment differs.
        return BASE_URL + "lottery/page2";
    }
}
