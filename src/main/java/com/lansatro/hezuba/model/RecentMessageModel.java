/*
 * Keeps one conversation per tb_recent_message row through ORMLite. The MessageModel constructor
 * copies the sender, receiver, avatar, text, date and send type from one message, fixes the row
 * kind and turns the message's read flag into a starting unread count. The setters can then change
 * the text, date, names, logos and count in place, and isRedDot derives the unread marker from the
 * count.
 */
package com.lansatro.hezuba.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 会话列表的一项: the newest message of a conversation with userId and its unread count. Rows are
 * stored in the tb_recent_message table. itemType is the row kind of the message list (1 a
 * conversation).
 */
@DatabaseTable(tableName = "tb_recent_message")
public class RecentMessageModel {

    /**
     * generatedId lets the database assign this key when the row is inserted, so objects built by
     * either constructor hold 0 here until they are stored.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * unique = true allows at most one row per userId, so the database rejects a second row for
     * the same conversation and an existing row has to be updated instead.
     */
    @DatabaseField(unique = true)
    private String userId;
    @DatabaseField
    private String fromName;
    @DatabaseField
    private String fromLogo;
    @DatabaseField
    private String toName;
    @DatabaseField
    private String toLogo;
    @DatabaseField
    private String avatarUrl;
    @DatabaseField
    private String recentMsg;
    @DatabaseField
    private Date recentMsgDate;
    @DatabaseField
    private int sendType;
    @DatabaseField
    private int itemType;
    /**
     * Number of unread messages in the conversation; any value above 0 makes isRedDot return true,
     * and 0 clears it.
     */
    @DatabaseField
    private int unReadCount;

    /**
     * ORMLite builds each row read from the table through this no-argument constructor and then
     * fills the annotated fields.
     */
    public RecentMessageModel() {
    }

    public RecentMessageModel(MessageModel message) {
        this.userId = message.getUserId();
        this.fromName = message.getFromName();
        this.fromLogo = message.getFromLogo();
        this.toName = message.getToName();
        this.toLogo = message.getToLogo();
        this.avatarUrl = message.getAvatarUrl();
        this.recentMsg = message.getMessage();
        this.recentMsgDate = message.getMessageDate();
        this.sendType = message.getSendType();
        // Every row built from a message gets row kind 1, the conversation kind of the message
        // list.
        this.itemType = 1;
        // A message already read starts the conversation at 0 unread, any other at 1; for example,
        // an unread incoming message gives unReadCount 1 and isRedDot true.
        this.unReadCount = message.isRead() ? 0 : 1;
    }

    public String getUserId() {
        return userId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromLogo() {
        return fromLogo;
    }

    public void setFromLogo(String fromLogo) {
        this.fromLogo = fromLogo;
    }

    public String getToName() {
        return toName;
    }

    public String getToLogo() {
        return toLogo;
    }

    public void setToLogo(String toLogo) {
        this.toLogo = toLogo;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRecentMsg() {
        return recentMsg;
    }

    public void setRecentMsg(String recentMsg) {
        this.recentMsg = recentMsg;
    }

    public Date getRecentMsgDate() {
        return recentMsgDate;
    }

    public void setRecentMsgDate(Date recentMsgDate) {
        this.recentMsgDate = recentMsgDate;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * A red dot marks a conversation with unread messages.
     */
    public boolean isRedDot() {
        return unReadCount > 0;
    }

    @Override
    public String toString() {
        return "RecentMessageModel{" +
                "userId='" + userId + '\'' +
                ", fromName='" + fromName + '\'' +
                ", toName='" + toName + '\'' +
                ", recentMsg='" + recentMsg + '\'' +
                ", sendType=" + sendType +
                ", itemType=" + itemType +
                ", unReadCount=" + unReadCount +
                '}';
    }
}
