/*
 * Holds the id, nickname and avatar of a user. MessageModel parses it with Gson from a chat
 * message's userData JSON to learn who sent a message.
 */
package com.lansatro.hezuba.model;

/**
 * The basic user info shown beside a listing or carried with a chat message.
 */
public class BaseInfo {

    /**
     * Has a setter but no getter, so the id is only printed by toString.
     */
    private String id;
    private String nickname;
    private String avatar;

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "BaseInfo{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
