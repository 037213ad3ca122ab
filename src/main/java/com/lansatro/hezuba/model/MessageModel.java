/*
 * Links one chat message across the messaging SDK, the local database and intents. The ECMessage
 * constructor maps an SDK message onto the columns. updateMessage copies the values the SDK fills
 * in on send or receive. The two user constructors start an empty conversation through a private
 * constructor. userId and toId are set equal by each constructor and by setToId. Parcelable is
 * done with Gson JSON, so every field, including the local row id, crosses an intent.
 */
package com.lansatro.hezuba.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.util.Date;

/**
 * 私信消息。Rows are stored in the tb_message table. userId (= toId) is the other party of the
 * conversation. msgType: 1 text, 2 voice, 4 image, 5 location. sendType: 1 sent by me, 2 received.
 * sendStatus: 1 sending, 6 sent to the SDK, 8 delivered, 7 or 4 failed. It travels in intents as
 * its JSON text.
 */
@DatabaseTable(tableName = "tb_message")
public class MessageModel implements Parcelable {

    /**
     * Local auto-increment key, 0 until the row is inserted. It is separate from the SDK's
     * messageId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Taken from the SDK in updateMessage. It stays null for a conversation started through a user
     * constructor.
     */
    @DatabaseField(index = true)
    private String messageId;
    /**
     * Indexed conversation key. It is always set together with toId to the same value.
     */
    @DatabaseField(index = true)
    private String userId;
    @DatabaseField
    private String toId;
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
    private String message;
    @DatabaseField
    private String title;
    @DatabaseField
    private int msgType;
    @DatabaseField
    private int sendType;
    @DatabaseField
    private int sendStatus;
    /**
     * The message time. updateMessage sets it to the current time when the SDK gives none.
     */
    @DatabaseField
    private Date messageDate;
    @DatabaseField
    private String path;
    @DatabaseField
    private String picUrl;
    @DatabaseField
    private String voiceUrl;
    @DatabaseField
    private String voiceLocalUrl;
    /**
     * The duration reported by the SDK voice body, copied in updateMessage.
     */
    @DatabaseField
    private long voiceDuration;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    /** My own messages are read; IMChattingHelper marks a received one unread. */
    @DatabaseField
    private boolean isRead = true;
    @DatabaseField
    private String reason;

    public MessageModel() {
    }

    /**
     * A message of the SDK. The sender's nickname and avatar travel in its userData (kept for a
     * received message).
     */
    public MessageModel(ECMessage msg) {
        // SEND gives 1; any other direction counts as received and gives 2.
        sendType = msg.getDirection() == ECMessage.Direction.SEND ? 1 : 2;
        // The other party: the recipient of a sent message, or the sender of a received one.
        userId = sendType == 1 ? msg.getTo() : msg.getForm();
        toId = userId;
        // userData that is not JSON names no sender
        BaseInfo sender = msg.getUserData() == null || !msg.getUserData().startsWith("{") ? null
                : new Gson().fromJson(msg.getUserData(), BaseInfo.class);
        // only a received message names the other party there; a sent one carries my own
        if (sender != null && sendType == 2) {
            // fromLogo and avatarUrl both get the sender's avatar.
            fromName = sender.getNickname();
            fromLogo = sender.getAvatar();
            avatarUrl = sender.getAvatar();
        }
        // A type other than these four leaves msgType at 0 and message null; updateMessage still
        // runs.
        if (msg.getType() == ECMessage.Type.TXT) {
            msgType = 1;
            // Only a text message keeps its real content; the other types store a fixed label in
            // message.
            message = ((ECTextMessageBody) msg.getBody()).getMessage();
        } else if (msg.getType() == ECMessage.Type.VOICE) {
            msgType = 2;
            message = "[语音]";
        } else if (msg.getType() == ECMessage.Type.IMAGE) {
            msgType = 4;
            message = "[图片]";
            // The local image file. The remote url is filled in by updateMessage.
            path = ((ECImageMessageBody) msg.getBody()).getLocalUrl();
        } else if (msg.getType() == ECMessage.Type.LOCATION) {
            msgType = 5;
            message = "[位置]";
            ECLocationMessageBody body = (ECLocationMessageBody) msg.getBody();
            // Coordinates and title are taken only for a location message and stay 0 or null
            // otherwise.
            latitude = body.getLatitude();
            longitude = body.getLongitude();
            title = body.getTitle();
        }
        // Runs last, so the id, time and remote file data are filled in for every type.
        updateMessage(msg);
    }

    /**
     * A new conversation with the given user.
     */
    public MessageModel(UserInfoModel user) {
        // Both user types pass their id, nickname and avatar into toId, toName and toLogo, not
        // into the from fields.
        this(user.getId(), user.getNickname(), user.getAvatar());
    }

    public MessageModel(HzUserModel user) {
        this(user.getId(), user.getNickname(), user.getAvatar());
    }

    private MessageModel(String userId, String toName, String toLogo) {
        this.userId = userId;
        this.toId = userId;
        this.toName = toName;
        this.toLogo = toLogo;
        // Only the time is set here. msgType, sendType and sendStatus stay 0, and messageId stays
        // null, until the caller sets them.
        this.messageDate = new Date();
    }

    /**
     * Takes over what the SDK filled in on sending or receiving: message id, time and the remote
     * urls of a picture or voice.
     */
    public void updateMessage(ECMessage msg) {
        // Overwrites any earlier id, so it can be called again once the SDK assigns or changes the
        // id.
        messageId = msg.getMsgId();
        // A time of 0 or less means the SDK gave none, so the current time is used. A positive
        // value is taken as milliseconds, as new Date expects.
        messageDate = msg.getMsgTime() > 0 ? new Date(msg.getMsgTime()) : new Date();
        // Only image and voice bodies carry remote files. Text and location bodies leave these
        // fields unchanged.
        if (msg.getBody() instanceof ECImageMessageBody) {
            picUrl = ((ECImageMessageBody) msg.getBody()).getRemoteUrl();
        } else if (msg.getBody() instanceof ECVoiceMessageBody) {
            ECVoiceMessageBody body = (ECVoiceMessageBody) msg.getBody();
            voiceUrl = body.getRemoteUrl();
            // The local voice path is replaced with the SDK's value on every update, even if
            // setVoiceLocalUrl set it before.
            voiceLocalUrl = body.getLocalUrl();
            voiceDuration = body.getDuration();
        }
    }

    public int getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToId() {
        return toId;
    }

    /**
     * The other party of a conversation opened from the message list; it is also the userId.
     */
    public void setToId(String toId) {
        this.toId = toId;
        this.userId = toId;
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

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToLogo() {
        return toLogo;
    }

    public void setToLogo(String toLogo) {
        this.toLogo = toLogo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public String getPath() {
        return path;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getVoiceLocalUrl() {
        return voiceLocalUrl;
    }

    public void setVoiceLocalUrl(String voiceLocalUrl) {
        this.voiceLocalUrl = voiceLocalUrl;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object is written as a single JSON string, so createFromParcel must read
        // exactly that one string; flags are not used.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel source) {
            // Reads back the one JSON string written by writeToParcel and rebuilds every field
            // from it.
            return new Gson().fromJson(source.readString(), MessageModel.class);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    @Override
    public String toString() {
        return "MessageModel{" +
                "id=" + id +
                ", messageId='" + messageId + '\'' +
                ", userId='" + userId + '\'' +
                ", msgType=" + msgType +
                ", sendType=" + sendType +
                ", sendStatus=" + sendStatus +
                ", message='" + message + '\'' +
                ", messageDate=" + messageDate +
                '}';
    }
}
