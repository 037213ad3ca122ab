/*
 * Turns a numeric server error code into user-facing text. A static block fills one HashMap when
 * the class loads: codes 1 to 5 cover request and session errors, and 1000 to 1016 cover errors of
 * individual features. getErrorMessage looks the code up. Every named get...Message method below
 * forwards to it unchanged, so a name implies no per-screen text.
 */
package com.lansatro.hezuba.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口错误码对应的提示文字。Every screen uses the one table below; a code not in it gets the
 * generic text with the code appended.
 */
public class ErrorMessages {

    /**
     * Written only by the static block below; a code added there becomes visible through every
     * accessor in this class and the classes that wrap it.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        // For example, 3 asks the user to log in first, and 4 says the login has expired and must
        // be repeated.
        MESSAGES.put(1, "请求参数有误");
        MESSAGES.put(2, "服务器繁忙，请稍后再试");
        MESSAGES.put(3, "请先登录");
        MESSAGES.put(4, "登录状态已失效，请重新登录");
        MESSAGES.put(5, "用户不存在");
        // 1000 means there is no more data, not a failure of the request.
        MESSAGES.put(1000, "没有更多数据了");
        MESSAGES.put(1001, "手机号格式不正确");
        MESSAGES.put(1002, "该账号尚未绑定手机号");
        MESSAGES.put(1003, "验证码错误");
        MESSAGES.put(1004, "验证码已过期，请重新获取");
        MESSAGES.put(1005, "该手机号已注册");
        MESSAGES.put(1006, "该手机号尚未注册");
        MESSAGES.put(1007, "手机号或密码错误");
        MESSAGES.put(1008, "密码格式不正确，请输入6-16位密码");
        MESSAGES.put(1009, "获取验证码太频繁，请稍后再试");
        MESSAGES.put(1010, "图片上传失败，请重试");
        MESSAGES.put(1011, "内容不存在或已被删除");
        MESSAGES.put(1012, "没有操作权限");
        MESSAGES.put(1013, "请先加入该圈子");
        MESSAGES.put(1014, "内容不能为空");
        MESSAGES.put(1015, "活动已结束");
        MESSAGES.put(1016, "暂无抽奖资格");
    }

    public static String getErrorMessage(int code) {
        String message = MESSAGES.get(code);
        // A null from the map is the only miss signal; no null value is ever stored. For example,
        // code 7 is absent and returns the generic text ending in (7), while 1003 returns the
        // wrong-captcha text.
        return message != null ? message : "操作失败，请稍后再试(" + code + ")";
    }

    /**
     * Each method from here down passes the code through unchanged. Text specific to one screen
     * would need code inside that method, because the table is keyed by code alone.
     */
    public static String getLoginMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getOpenLoginMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getOpenIdMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getLoginPasswordMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getRegisterCaptchaMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getRegisterMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getRegisterFormatMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getCaptchaMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getUnregisterMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getUploadPicMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getPublishRoommateMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getFindHouseMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getReplyTypeMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getReplyTypeIdMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getTopicReplyMessage(int code) {
        return getErrorMessage(code);
    }

    public static String getLotteryMessage(int code) {
        return getErrorMessage(code);
    }

    /**
     * As with the others, getCommentError(1000) and getDetailError(1000) both give the
     * no-more-data text.
     */
    public static String getCommentError(int code) {
        return getErrorMessage(code);
    }

    public static String getDetailError(int code) {
        return getErrorMessage(code);
    }
}
