package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share library's (com.umeng.socialize) platform list.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
