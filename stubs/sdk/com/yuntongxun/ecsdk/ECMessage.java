/*
 * Holds a chat message as plain fields, with the id drawn from a random UUID when the object is
 * made. copy() round-trips the message through a Parcel using writeToParcel and CREATOR, which
 * must read the fields in the same order they are written. The body travels as a Serializable, so
 * the copy gets its own body object.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) message: sender ("form", the SDK's
 * spelling), receiver, session, time, user data, direction and body. The id is given
 * at creation, so the app sees the same id before and after sending.
 */
public class ECMessage implements Parcelable {

    public enum Type { TXT, VOICE, IMAGE, LOCATION }

    public enum Direction { SEND, RECEIVE }

    private String msgId = UUID.randomUUID().toString();
    private final Type type;
    private String form;
    private String to;
    private String sessionId;
    private long msgTime;
    private String userData;
    private Direction direction;
    private ECMessageBody body;

    private ECMessage(Type type) {
        this.type = type;
    }

    public static ECMessage createECMessage(Type type) {
        return new ECMessage(type);
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    /** A deep copy, the form in which the receiver gets the message. */
    ECMessage copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public String toString() {
        return "ECMessage{" + msgId + ", " + type + ", " + form + " -> " + to + ", " + body + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(msgId);
        dest.writeString(form);
        dest.writeString(to);
        dest.writeString(sessionId);
        dest.writeLong(msgTime);
        dest.writeString(userData);
        dest.writeSerializable(direction);
        dest.writeSerializable(body);
    }

    public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
        @Override
        public ECMessage createFromParcel(Parcel in) {
            ECMessage message = new ECMessage(Type.valueOf(in.readString()));
            message.msgId = in.readString();
            message.form = in.readString();
            message.to = in.readString();
            message.sessionId = in.readString();
            message.msgTime = in.readLong();
            message.userData = in.readString();
            message.direction = (Direction) in.readSerializable();
            message.body = (ECMessageBody) in.readSerializable();
            return message;
        }

        @Override
        public ECMessage[] newArray(int size) {
            return new ECMessage[size];
        }
    };
}
