/*
 * A comment that can hold a nested reply of the same type. The chain is followed through getReply
 * until it returns null. Every field except id has a setter, so the app can build a comment
 * itself; in that case id stays null. toString also prints the nested reply.
 */
package com.lansatro.hezuba.model;

/**
 * A comment on a listing. replyTime is in Unix seconds; reply is the comment it answers.
 */
public class LocalCommentModel {

    private String id;
    private String userId;
    private String avatar;
    private String nickname;
    private String content;
    /**
     * Seconds, not milliseconds: to build a Date, multiply by 1000. For example, 1500000000
     * becomes 1500000000000 ms.
     */
    private long replyTime;
    private LocalCommentModel reply;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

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

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public LocalCommentModel getReply() {
        return reply;
    }

    public void setReply(LocalCommentModel reply) {
        this.reply = reply;
    }

    /**
     * Prints reply through its own toString, so a chain of replies is printed recursively.
     */
    @Override
    public String toString() {
        return "LocalCommentModel{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", content='" + content + '\'' +
                ", replyTime=" + replyTime +
                ", reply=" + reply +
                '}';
    }
}
