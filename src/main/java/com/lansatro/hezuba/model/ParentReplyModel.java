package com.lansatro.hezuba.model;

/**
 * The reply a topic reply answers: its author's nickname and its text.
 */
public class ParentReplyModel {

    private String userNickname;
    private String content;

    public String getUserNickname() {
        return userNickname;
    }

    public String getContent() {
        return content;
    }
}
