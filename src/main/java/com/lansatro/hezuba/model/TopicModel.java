/*
 * Holds one circle topic and also serves as a row of the topic screen list. The copy constructor
 * clones a topic field by field, after which setItemType and setReplyModel can turn the clone into
 * a picture row or a reply row. The copy is shallow: pic, contentPic, user, share and replyModel
 * are the same objects in the source and in every copy, so changing one of those lists shows in
 * all rows built from it.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * A circle topic. In the topic screen a copy of it is also a list row: itemType 0 the topic, 1 one
 * of its pictures, 2 a reply (replyModel).
 */
public class TopicModel {

    private String id;
    private String circleId;
    private String title;
    private String content;
    private List<String> pic;
    private List<PicModel> contentPic;
    private UserInfoModel user;
    /**
     * replyNum, publishTime and lastReplyTime are Strings, so any arithmetic or date comparison on
     * them needs parsing first.
     */
    private String replyNum;
    private String publishTime;
    private String lastReplyTime;
    private boolean isFavorite;
    private boolean isJoined;
    private ShareModel share;
    /**
     * Defaults to 0, so a topic that is never given a row kind is shown as the topic row itself.
     */
    private int itemType;
    private TopicReplyModel replyModel;

    public TopicModel() {
    }

    public TopicModel(TopicModel model) {
        this.id = model.id;
        this.circleId = model.circleId;
        this.title = model.title;
        this.content = model.content;
        this.pic = model.pic;
        this.contentPic = model.contentPic;
        this.user = model.user;
        this.replyNum = model.replyNum;
        this.publishTime = model.publishTime;
        this.lastReplyTime = model.lastReplyTime;
        this.isFavorite = model.isFavorite;
        this.isJoined = model.isJoined;
        this.share = model.share;
        this.itemType = model.itemType;
        // replyModel is copied as well, so a clone made from a reply row keeps that reply unless
        // setReplyModel replaces it.
        this.replyModel = model.replyModel;
    }

    public String getId() {
        return id;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPic() {
        return pic;
    }

    public List<PicModel> getContentPic() {
        return contentPic;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getLastReplyTime() {
        return lastReplyTime;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public ShareModel getShare() {
        return share;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public TopicReplyModel getReplyModel() {
        return replyModel;
    }

    public void setReplyModel(TopicReplyModel replyModel) {
        this.replyModel = replyModel;
    }
}
