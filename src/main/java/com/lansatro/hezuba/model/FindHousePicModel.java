/*
 * A read-only holder: every field has a getter and none has a setter, so values come only from
 * parsing. Counts, money and age are kept as strings, so a caller that needs to do arithmetic must
 * parse them first. sexId is an id string, not a label.
 */
package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

/**
 * A house item of the old find-house list, with the poster's info flattened into it. pic maps a
 * picture group (1 house, 2 roommate) to picture urls.
 */
public class FindHousePicModel {

    private String id;
    private boolean isDouban;
    /**
     * Keyed by the Integer group. get returns null for a group with no pictures, and the whole map
     * is null when the data has none.
     */
    private Map<Integer, List<String>> pic;
    private String replyNum;
    private String favoriteNum;
    private String address;
    private String content;
    private String money;
    private String nickname;
    private String age;
    private String sexId;
    private String avatar;
    private String doubanTitle;
    private String publishTime;

    public String getId() {
        return id;
    }

    public boolean isDouban() {
        return isDouban;
    }

    public Map<Integer, List<String>> getPic() {
        return pic;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getFavoriteNum() {
        return favoriteNum;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getMoney() {
        return money;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAge() {
        return age;
    }

    public String getSexId() {
        return sexId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDoubanTitle() {
        return doubanTitle;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
