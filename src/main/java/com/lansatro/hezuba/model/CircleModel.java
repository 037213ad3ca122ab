/*
 * One class carries both the circle data and the topic row data. Only isJoined and itemType can be
 * changed after parsing, through setJoined and setItemType. A change of joined state is therefore
 * written back into the same instance. All other fields are read-only here.
 */
package com.lansatro.hezuba.model;

/**
 * A circle (with its newest topic), or, in the topic lists, a topic row carrying its circle.
 * itemType is the row kind in MyCircleFragment's list.
 */
public class CircleModel {

    private String id;
    private String name;
    private String iconUrl;
    private String desc;
    private boolean isJoined;
    private TopicModel lastTopic;
    /**
     * A nested instance of this same class, used when the object is a topic row; it is null when
     * the data has none.
     */
    private CircleModel circle;
    private String title;
    private String replyNum;
    private String publishTime;
    /**
     * Defaults to 0 until setItemType is called.
     */
    private int itemType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public void setJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    public TopicModel getLastTopic() {
        return lastTopic;
    }

    public CircleModel getCircle() {
        return circle;
    }

    public String getTitle() {
        return title;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
