package com.lansatro.hezuba.model;

/**
 * A roommate-match message: who, what, when, and the post it is about.
 */
public class RoommateMsgModel {

    private UserInfoModel user;
    private String message;
    private String createTime;
    private String typeId;
    private PublishedValueModel data;

    public UserInfoModel getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTypeId() {
        return typeId;
    }

    public PublishedValueModel getData() {
        return data;
    }
}
