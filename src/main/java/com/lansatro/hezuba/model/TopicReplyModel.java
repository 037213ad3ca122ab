/*
 * Holds one reply in a topic thread: its id, text, author, floor name and publish time, together
 * with the parent reply it answers. Plain getters and setters expose each field, and every field
 * stays null until set.
 */
package com.lansatro.hezuba.model;

public class TopicReplyModel {
    private String id;
    private String content;
    private ParentReplyModel parent;// 被回复的回复
    private UserInfoModel user;
    /**
     * Kept as display text rather than a number, so nothing here can order replies by it.
     */
    private String floorName;
    /**
     * Stored as a string in whatever format it arrives in; nothing here parses or compares it.
     */
    private String publishTime;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ParentReplyModel getParent() {
        return parent;
    }

    public void setParent(ParentReplyModel parent) {
        this.parent = parent;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public void setUser(UserInfoModel user) {
        this.user = user;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
