package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

/**
 * The user returned by login. tag maps a tag group (1 my tags, 2 the others' view) to tag ids;
 * the parsers copy them into myTag and hisTag. isNew marks a user who still has to fill in the
 * basic info.
 */
public class LoginUserInfoModel {

    private String id;
    private String sid;
    private String nickname;
    private String avatar;
    private boolean isNew;
    private Map<Integer, List<Integer>> tag;
    private List<Integer> myTag;
    private List<Integer> hisTag;

    public String getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isNew() {
        return isNew;
    }

    public Map<Integer, List<Integer>> getTag() {
        return tag;
    }

    public List<Integer> getMyTag() {
        return myTag;
    }

    public void setMyTag(List<Integer> myTag) {
        this.myTag = myTag;
    }

    public List<Integer> getHisTag() {
        return hisTag;
    }

    public void setHisTag(List<Integer> hisTag) {
        this.hisTag = hisTag;
    }

    @Override
    public String toString() {
        return "LoginUserInfoModel{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isNew=" + isNew +
                ", tag=" + tag +
                '}';
    }
}
