/*
 * Gathers the table names, column names and CREATE TABLE statements for the chat database: one
 * table of conversations and one of individual messages. The open helper runs the two statements
 * when the database file is first created; both use IF NOT EXISTS, so running them again against
 * existing tables changes nothing. Both tables take CN_ID as an auto-increment integer key;
 * counters and codes are INTEGER with default 0, while ids, names, times and paths are TEXT. No
 * foreign key is declared, so the link from a message to its session rests only on the values the
 * code writes.
 */
package com.evralio.database.chat.db;

/**
 * 聊天数据库常量
 */

public class MemberChatDBConstants {


    /**
     * 数据库表名称
     */
    public final static String TN_IM_SESSION = "tn_im_session";               // IM 会话表名
    /**
     * Each message row points to its conversation row in TN_IM_SESSION by the session table's
     * numeric id.
     */
    public final static String TN_IM_MESSAGE = "tn_im_message";               // IM 消息表名


    /**
     * 会话表
     * 列
     */

    public final static String CN_ID = "id";                              // 自增id
    /**
     * CN_ID is the key column name in both tables, so a query joining them must qualify it with
     * the table name.
     */
    public final static String CN_SESSION_ID = "session_id";              // 会话id
    public final static String CN_OTHER_PARTY_ID = "other_party_id";              // 对方的用户id
    public final static String CN_OTHER_PARTY_NAME = "other_party_name";              // 对方的昵称
    public final static String CN_OTHER_PARTY_AVATAR = "other_party_avatar";              // 对方的头像
    public final static String CN_UNREAD_NUM = "unread_num";              // 消息未读数
    public final static String CN_LAST_MESSAGE_TEXT = "last_message_text";              // 最后一条消息内容
    public final static String CN_LAST_MESSAGE_STATUS = "last_message_status";              // 最后一条消息的状态
    public final static String CN_LAST_MESSAGE_TIME = "last_message_time";              // 最后一条消息时间
    public final static String CN_LAST_MESSAGE_TYPE = "last_message_type";              // 最后一条消息类型


    /**
     * 消息表
     * 列
     */

    public final static String CN_SESSION_TABEL_ID = "session_tabel_id";              // 会话表id
    /**
     * Integer column holding a CN_ID value from the session table, not the text session id.
     */
    public final static String CN_MESSAGE_TYPE = "message_type";              // 消息类型
    public final static String CN_MESSAGE_IS_READ = "message_is_read";              // 是否已读
    public final static String CN_MESSAGE_TEXT = "message_text";              // 消息内容
    public final static String CN_MSG_ID = "msg_id";              // 消息id
    public final static String CN_FROM_ID = "from_id";              // 发送消息的用户id
    public final static String CN_FROM_NICKNAME = "from_nickname";              // 发送消息的用户昵称
    public final static String CN_FROM_AVATAR = "from_avatar";              // 发送消息的用户头像
    /**
     * Direction and status are integer codes with default 0; their meanings are not given in this
     * class.
     */
    public final static String CN_MESSAGE_DIRECTION = "message_direction";              // 消息方向
    public final static String CN_MESSAGE_STATUS = "message_status";              // 消息状态
    /**
     * Server and create times are TEXT columns, so sorting by them in SQL compares strings.
     */
    public final static String CN_MESSAGE_SERVER_TIME = "message_server_time";              // 消息服务器时间
    public final static String CN_MESSAGE_CREATE_TIME = "message_create_time";              // 消息创建时间
    public final static String CN_USER_DATA = "user_data";              // 携带的自定义属性
    public final static String CN_FILE_PATH = "file_path";              // 文件路径
    public final static String CN_FILE_LOCAL_PATH = "file_local_path";              // 文件在本地的路径
    /**
     * Stored as an INTEGER with default 0 under the column name duration, which differs from the
     * constant's name.
     */
    public final static String CN_VOICE_DURATION = "duration";              // 语音的时长
    public final static String CN_VERSION = "version";              // 版本号
    public final static String CN_REMARK = "remark";              // 备注


    //建表语句
    public final static String SQL_CREATE_TABEL_SESSION =
            "CREATE TABLE IF NOT EXISTS "+TN_IM_SESSION+" ( "
                    +CN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +CN_SESSION_ID+" TEXT,"
                    +CN_OTHER_PARTY_ID+" TEXT,"
                    +CN_OTHER_PARTY_NAME+" TEXT,"
                    +CN_OTHER_PARTY_AVATAR+" TEXT,"
                    +CN_UNREAD_NUM+" INTEGER DEFAULT 0,"
                    +CN_LAST_MESSAGE_TEXT+" TEXT,"
                    +CN_LAST_MESSAGE_STATUS+"  INTEGER DEFAULT 0,"
                    +CN_LAST_MESSAGE_TIME+"  TEXT,"
                    +CN_LAST_MESSAGE_TYPE+"  INTEGER DEFAULT 0 "
            +") ";

    //建表语句
    public final static String SQL_CREATE_TABEL_MESSAFGE =
            "CREATE TABLE IF NOT EXISTS "+TN_IM_MESSAGE+" ( "
                    +CN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +CN_SESSION_TABEL_ID+" INTEGER,"
                    +CN_MESSAGE_TYPE+" INTEGER DEFAULT 0,"
                    +CN_MESSAGE_IS_READ+" INTEGER DEFAULT 0,"
                    +CN_MESSAGE_TEXT+" TEXT,"
                    +CN_MSG_ID+" TEXT,"
                    +CN_FROM_ID+" TEXT,"
                    +CN_FROM_NICKNAME+" TEXT,"
                    +CN_FROM_AVATAR+" TEXT,"
                    +CN_MESSAGE_DIRECTION+" INTEGER DEFAULT 0,"
                    +CN_MESSAGE_STATUS+" INTEGER DEFAULT 0,"
                    +CN_MESSAGE_SERVER_TIME+" TEXT,"
                    +CN_MESSAGE_CREATE_TIME+" TEXT,"
                    +CN_USER_DATA+" TEXT,"
                    +CN_FILE_PATH+" TEXT,"
                    +CN_FILE_LOCAL_PATH+" TEXT,"
                    +CN_VOICE_DURATION+" INTEGER DEFAULT 0,"
                    +CN_VERSION+" INTEGER DEFAULT 0,"
                    +CN_REMARK+" TEXT "
                    +") ";
}
