package com.lansatro.hezuba.model;

public class LoginValueModel {
    private String sid;
    private LoginUserInfoModel userInfo;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public LoginUserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginUserInfoModel userInfo) {
        this.userInfo = userInfo;
        // Copies the current sid into userInfo, so set sid first, because later setSid calls don't
        // reach it. A null userInfo is stored as is.
        if (this.userInfo != null) {
            this.userInfo.setSid(sid);
        }
    }

    @Override
    public String toString() {
        return "LoginValueModel{" +
                "sid='" + sid + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }
}
