// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: an IM message.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * 一条消息。from 有两种写法（setForm/setFrom）写同一字段。
 */
public class ECMessage implements Parcelable {

    public enum Type { NONE, TXT, FILE, IMAGE, VOICE, VIDEO, CALL }

    public enum Direction { SEND, RECEIVE, DRAFT }

    public enum MessageStatus { SENDING, FAILED, SUCCESS, RECEIVE }

    private long id;
    private String msgId, from, to, sessionId, userData;
    private long msgTime;
    private int version;
    private Type type;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus;
    private ECMessageBody body;

    /** 新消息带一个唯一的 msgId */
    public static ECMessage createECMessage(Type type) {
        ECMessage msg = new ECMessage();
        msg.type = type;
        msg.msgId = UUID.randomUUID().toString();
        return msg;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getForm() {
        return from;
    }

    public void setForm(String from) {
        this.from = from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeStringArray(new String[]{msgId, from, to, sessionId, userData});
        dest.writeLong(msgTime);
        dest.writeInt(version);
        dest.writeSerializable(type);
        dest.writeSerializable(direction);
        dest.writeSerializable(msgStatus);
        dest.writeSerializable(body);
    }

    public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
        @Override
        public ECMessage createFromParcel(Parcel in) {
            ECMessage m = new ECMessage();
            m.id = in.readLong();
            String[] s = in.createStringArray();
            m.msgId = s[0];
            m.from = s[1];
            m.to = s[2];
            m.sessionId = s[3];
            m.userData = s[4];
            m.msgTime = in.readLong();
            m.version = in.readInt();
            m.type = (Type) in.readSerializable();
            m.direction = (Direction) in.readSerializable();
            m.msgStatus = (MessageStatus) in.readSerializable();
            m.body = (ECMessageBody) in.readSerializable();
            return m;
        }

        @Override
        public ECMessage[] newArray(int size) {
            return new ECMessage[size];
        }
    };
}
