package com.lansatro.hezuba.model;

/**
 * The signed request handed to the credit authorisation SDK.
 */
public class ZmAuthorizationModel {

    private String appid;
    private String param;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getParam() {
        return param;
    }

    public String getSign() {
        return sign;
    }
}
