package com.lansatro.hezuba.model;

/**
 * The user data handed to the lottery page: app version, session id and page type.
 */
public class LotteryUserModel {

    private String appVersion;
    private String sid;
    private int type;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
