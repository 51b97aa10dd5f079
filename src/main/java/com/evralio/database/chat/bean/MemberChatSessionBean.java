/*
 * Holds one row of the chat session table as a Serializable object, with one field per session
 * column defined in MemberChatDBConstants and plain getters and setters. The integer fields start
 * at 0, matching the column defaults, so an unfilled bean and a freshly inserted row agree;
 * toString lists every field for logging.
 */
package com.evralio.database.chat.bean;

import java.io.Serializable;

/**
 * 聊天会话实体
 */

public class MemberChatSessionBean implements Serializable{

    /**
     * The table's auto-increment key; messages refer to a session by this number through their
     * session table id column, unlike session_id, which is a text identifier.
     */
    private long id ;
    private String session_id;          //会话id
    private String other_party_id;          //对方的用户id
    private String other_party_name;          //对方的昵称
    private String other_party_avatar;          //对方的头像
    private int unread_num = 0;          //消息未读数
    private String last_message_text;          //最后一条消息内容
    /**
     * Status and type are integer codes whose meanings are not defined in this class; 0 is both
     * the field and the column default.
     */
    private int last_message_status = 0 ;  //最后一条消息的状态
    /**
     * Kept as a String because the column is TEXT; any ordering by time depends on the format the
     * writer uses.
     */
    private String last_message_time;          //最后一条消息时间
    private int last_message_type  = 0;          //最后一条消息类型


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getOther_party_id() {
        return other_party_id;
    }

    public void setOther_party_id(String other_party_id) {
        this.other_party_id = other_party_id;
    }

    public String getOther_party_name() {
        return other_party_name;
    }

    public void setOther_party_name(String other_party_name) {
        this.other_party_name = other_party_name;
    }

    public String getOther_party_avatar() {
        return other_party_avatar;
    }

    public void setOther_party_avatar(String other_party_avatar) {
        this.other_party_avatar = other_party_avatar;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public String getLast_message_text() {
        return last_message_text;
    }

    public void setLast_message_text(String last_message_text) {
        this.last_message_text = last_message_text;
    }

    public int getLast_message_status() {
        return last_message_status;
    }

    public void setLast_message_status(int last_message_status) {
        this.last_message_status = last_message_status;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }

    public int getLast_message_type() {
        return last_message_type;
    }

    public void setLast_message_type(int last_message_type) {
        this.last_message_type = last_message_type;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and a null field prints as 'null', so an empty
        // value ('') and a missing one can be told apart in logs.
        return "MemberChatSessionBean{" +
                "id=" + id +
                ", session_id='" + session_id + '\'' +
                ", other_party_id='" + other_party_id + '\'' +
                ", other_party_name='" + other_party_name + '\'' +
                ", other_party_avatar='" + other_party_avatar + '\'' +
                ", unread_num=" + unread_num +
                ", last_message_text='" + last_message_text + '\'' +
                ", last_message_status=" + last_message_status +
                ", last_message_time='" + last_message_time + '\'' +
                ", last_message_type=" + last_message_type +
                '}';
    }
}
