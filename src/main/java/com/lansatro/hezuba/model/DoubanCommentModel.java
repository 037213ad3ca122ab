package com.lansatro.hezuba.model;

/**
 * A comment taken over from Douban. replyTime is a numeric time string.
 */
public class DoubanCommentModel {

    private String avatar;
    private String nickname;
    private String content;
    private String replyTime;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getReplyTime() {
        return replyTime;
    }
}
