/*
 * Puts a circle header and its topics into one row type for a single list. The header row comes
 * from the no-argument constructor plus setItemType and setCircleModel. A topic row comes from the
 * TopicModel constructor, which copies the topic's fields. Topic fields have no setters, so that
 * constructor is the only place in this class that fills them.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * A row of the circle screen: the circle header (itemType 0, circleModel) or a topic of it
 * (itemType 1 pinned, 2 normal).
 */
public class CircleDetailModel {

    /**
     * Defaults to 0, the header kind, so a row built from a topic must still get 1 or 2 through
     * setItemType.
     */
    private int itemType;
    private CircleModel circleModel;
    private String id;
    private String title;
    private List<String> pic;
    private UserInfoModel user;
    private String replyNum;
    private String lastReplyTime;

    public CircleDetailModel() {
    }

    /**
     * Copies references, so pic is the same List object as the topic's. It leaves itemType at 0
     * and circleModel null.
     */
    public CircleDetailModel(TopicModel topic) {
        this.id = topic.getId();
        this.title = topic.getTitle();
        this.pic = topic.getPic();
        this.user = topic.getUser();
        this.replyNum = topic.getReplyNum();
        this.lastReplyTime = topic.getLastReplyTime();
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public CircleModel getCircleModel() {
        return circleModel;
    }

    public void setCircleModel(CircleModel circleModel) {
        this.circleModel = circleModel;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getPic() {
        return pic;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getLastReplyTime() {
        return lastReplyTime;
    }
}
