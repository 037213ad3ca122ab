/*
 * A comment holder where every field has a setter but userId has no getter, so the id is only
 * stored. replyTime stays a string, so a caller must parse it before formatting it as a time.
 */
package com.lansatro.hezuba.model;

/**
 * A comment in the old detail screens. replyTime is a numeric time string.
 */
public class LvMsgModel {

    private String userId;
    private String avatar;
    private String nickname;
    private String content;
    private String replyTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
}
