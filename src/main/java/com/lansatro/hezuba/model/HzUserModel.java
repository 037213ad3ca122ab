package com.lansatro.hezuba.model;

import java.util.Map;

/**
 * The poster of a listing in the detail screens. tags and tag map a tag group ("1", "2") to the
 * tags of that group, tag id to tag name.
 */
public class HzUserModel {

    private String id;
    private String nickname;
    private String avatar;
    private String sexId;
    private String age;
    private String wordsRoomie;
    private String profession;
    private String constellation;
    private Map<String, Map<String, String>> tags;
    private Map<String, Map<String, String>> tag;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSexId() {
        return sexId;
    }

    public String getAge() {
        return age;
    }

    public String getWordsRoomie() {
        return wordsRoomie;
    }

    public String getProfession() {
        return profession;
    }

    public String getConstellation() {
        return constellation;
    }

    public Map<String, Map<String, String>> getTags() {
        return tags;
    }

    public Map<String, Map<String, String>> getTag() {
        return tag;
    }
}
