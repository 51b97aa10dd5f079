/*
 * Stores instant-messaging conversations and messages from the ECMessage SDK in a local SQLite
 * database through one shared manager. Callers get the instance with getInstance and open the
 * database with initDB. Until then, every data method logs an error and returns its failure value,
 * which is -1, false, 0 or null. tn_im_session holds per-party summary rows: last message text,
 * status, time and type, plus an unread count. tn_im_message holds individual messages linked to a
 * session row by session_tabel_id. Session methods lock the MemberChatSessionBean class monitor
 * and message methods lock a private object, so session and message work can run at the same time.
 */
package com.evralio.database.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evralio.database.chat.bean.MemberChatSessionBean;
import com.evralio.database.logger.MLog;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述: 数据库管理类
 */
public class MemberChatDBManager {

    /**
     * Created lazily by getInstance and cleared by releaseDb, so the next getInstance after a
     * release builds a fresh manager that needs initDB again.
     */
    private static MemberChatDBManager memberChatDBManager = null ;

    /**
     * Set by initDB; every data method checks it for null first and returns its failure value
     * while no helper exists.
     */
    private MemberChatDBOpenHelper memberChatDBOpenHelper = null;

    /**
     * Monitor for the tn_im_message methods, kept apart from the class-level lock of the session
     * methods so message reads and writes do not wait on session updates.
     */
    private Object messageSyn = new Object();

    /**
     * 数据库是否初始化过
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Private so instances come only from getInstance.
     */
    private MemberChatDBManager() {}

    /**
     * The check-and-create runs inside the class monitor on every call, so two threads cannot each
     * build a manager.
     */
    public static MemberChatDBManager getInstance(){
        synchronized (MemberChatDBManager.class){
            if (memberChatDBManager == null){
                memberChatDBManager = new MemberChatDBManager();
            }
        }
        return memberChatDBManager ;
    }

    /**
     * 释放数据库
     */
    public void releaseDb() {
        // Does nothing when initDB was never called or the database was already released.
        if (memberChatDBOpenHelper != null) {
            isInit.set(false);
            memberChatDBOpenHelper.closeDB();
            memberChatDBOpenHelper = null ;
            // Drops the singleton as well, so getInstance hands out a new manager, while a caller
            // still holding the old reference sees a null helper and gets failure values.
            memberChatDBManager = null ;
        }
    }

    /**
     * 初始化数据库
     */
    public void initDB(Context context, String dbNamePrefix) {
        // Locks the same class monitor as getInstance. Only the first call opens a helper; later
        // calls, even with a different dbNamePrefix, are ignored until releaseDb clears it.
        synchronized (MemberChatDBManager.class) {
            if (memberChatDBOpenHelper == null) {
                isInit.set(true);
                memberChatDBOpenHelper = MemberChatDBOpenHelper.getInstance(context, dbNamePrefix);
            }
        }
    }

    /******************************************************************************************************/
    /******************************************* 会话列表数据操作 *****************************************/
    /******************************************************************************************************/

    /*****************************************************************
     * 数据库功能描述 : 保存或者更新一个会话
     * 如果已经有了记录，便会更新，没有便会插入
     * @param ecMessage
     * @param messageIsRead 1代表已读,0代表未读
     * @return 返回会话表的id
     * 返回-1,表示失败
     ********************************************************************/
    public long saveOrUpdateSession(ECMessage ecMessage, int messageIsRead) {
        // The methods called below, querySessionByOtherPartyId and updateSessionById, lock this
        // same monitor again; Java monitors are reentrant, so the nested calls do not block.
        synchronized (MemberChatSessionBean.class) {
            // -1 is returned by both guards and by the skipped call or video case; only the two
            // branches at the end return a real row id.
            long id = -1;
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB", "数据库没有初始化");
                return id;
            }
            // The database is fetched from the helper on each call and checked with isOpen before
            // any statement runs.
            SQLiteDatabase db = memberChatDBOpenHelper.getWritableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB", "数据库没有打开");
                return id;
            }
            // Call and video messages never create or change a session row and always get -1.
            if (ecMessage.getType() == ECMessage.Type.CALL || ecMessage.getType() == ECMessage.Type.VIDEO) {
                return id;
            }
            // Sessions are keyed by the other party: the sender for received messages, the
            // recipient for every other direction. A received message from "A" to "B" and a sent
            // one from "B" to "A" both file under "A".
            String otherPartyId = (ecMessage.getDirection() == ECMessage.Direction.RECEIVE ? ecMessage.getForm() : ecMessage.getTo());

            // Null comes back for an empty id, which falls through to the insert branch below.
            List<MemberChatSessionBean> oldBeans = querySessionByOtherPartyId(otherPartyId);
            /**
             * 判断表里面是否有相同id
             */
            if (oldBeans != null && !oldBeans.isEmpty()) {
                /**
                 * 表示有，会话列表里面可能有多条相同的对方id
                 */
                MLog.e("chatDebug", "更新消息到会话列表【列表数量：" + oldBeans.size() + "】：" + oldBeans.toString());
                MemberChatSessionBean oldBean = null;
                // Several rows can share one other party; only the first with a non-empty
                // session_id and a positive row id is updated.
                for (MemberChatSessionBean temp : oldBeans) {
                    if (!TextUtils.isEmpty(temp.getSession_id()) && temp.getId() > 0) {
                        oldBean = temp;
                        break;
                    }
                }
                if (oldBean == null) {
                    /**
                     * 即使oldBeans不为空，也没有一条有效的会话，返回失败
                     */
                    return id;
                }

                // Name and avatar are reset to the placeholder text on every update, replacing
                // whatever the row held.
                oldBean.setOther_party_name("暂无");
                oldBean.setOther_party_avatar("暂无");
                // Only text, voice and image give a preview; any other type, such as file, stores
                // an empty preview text.
                String messageText = "";
                if (ecMessage.getType() == ECMessage.Type.TXT) {
                    messageText = ((ECTextMessageBody) ecMessage.getBody()).getMessage();
                } else if (ecMessage.getType() == ECMessage.Type.VOICE) {
                    messageText = "[语音]";
                } else if (ecMessage.getType() == ECMessage.Type.IMAGE) {
                    messageText = "[图片]";
                }
                oldBean.setLast_message_text(messageText);
                // A message with no status is stored as -22, the same marker the other converters
                // write.
                oldBean.setLast_message_status(ecMessage.getMsgStatus() == null ? -22 : ecMessage.getMsgStatus().ordinal());
                // The session time is the local clock at save time, not the message's server time,
                // so queryAllSession orders sessions by when messages were stored.
                oldBean.setLast_message_time(System.currentTimeMillis() + "");
                oldBean.setLast_message_type(ecMessage.getType().ordinal());
                // Only an unread message (0) raises the counter by one; a read message leaves it
                // unchanged. clearUnreadMessageNumBySessionId sets it back to 0.
                if (messageIsRead == 0) {
                    oldBean.setUnread_num(oldBean.getUnread_num() + 1);
                }
                // Rewrites all summary columns of the chosen row from the bean and returns that
                // row's id.
                return updateSessionById(oldBean);
            } else {
                /**
                 * 表示会话列表里面没有该用户信息,插入一条新的数据
                 */
                MLog.e("chatDebug", "插入消息到会话列表");
                // insertOrThrow throws SQLException when the insert fails instead of returning -1.
                // On success the new row id comes back, and callers pass it to saveECMessage as
                // sessionTabelId.
                return db.insertOrThrow("tn_im_session", null, ecMessageSwitchContentValue(ecMessage, messageIsRead));
            }

        }
    }

    /**
     * 更新会话列表信息
     *
     * @param sessionBean
     * @return
     */
    public long updateSessionById(MemberChatSessionBean sessionBean) {
        synchronized (MemberChatSessionBean.class) {
            long id = -1;
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB", "数据库没有初始化");
                return id;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getWritableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB", "数据库没有打开");
                return id;
            }
            String where = "id = ?";
            // The return value is the bean's id, taken without looking at the row count that
            // update reports.
            db.update("tn_im_session", sessionBeanSwitchContentValue(sessionBean), where, new String[]{sessionBean.getId() + ""});
            return sessionBean.getId();
        }
    }

    /**
     * 根据id,改变messageText和messageStatus
     *
     * @param messageText
     * @param sessionTabelId
     * @param status
     * @return
     */
    public boolean updateSessionMessageTextAndStatusById(String messageText, long sessionTabelId, int status) {
        synchronized (MemberChatSessionBean.class) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB", "数据库没有初始化");
                return false;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getWritableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB", "数据库没有打开");
                return false;
            }
            String where = "id = ?";

            ContentValues values = new ContentValues();
            values.put("last_message_text", messageText);
            values.put("last_message_status", status);
            // True only when at least one row with that id changed; an id with no row gives false.
            int result = db.update("tn_im_session", values, where, new String[]{sessionTabelId + ""});
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 根据id,改变status
     *
     * @param sessionTabelId
     * @param status
     * @return
     */
    public boolean updateSessionMessageStatusById(long sessionTabelId, int status) {
        synchronized (MemberChatSessionBean.class) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB", "数据库没有初始化");
                return false;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getWritableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB", "数据库没有打开");
                return false;
            }
            boolean result = false;
            String where = "id = ?";
            ContentValues values = new ContentValues();
            values.put("last_message_status", status);
            // A row id that matches nothing gives a count of 0 and so false.
            int count = db.update("tn_im_session", values, where, new String[]{sessionTabelId + ""});
            if (count > 0) {
                result = true;
            }
            return result;
        }
    }

    /**
     * 根据sessionId查询用信息
     *
     * @param sessionId
     * @return
     */
    public List<MemberChatSessionBean> querySessionBySessionId(String sessionId) {
        // Unlike the other-party lookup, there is no emptiness check here; the value goes straight
        // into the bound argument.
        String selection = "session_id = ?";
        String[] selectionArgs = new String[]{sessionId};
        return querySession(selection, selectionArgs, null, null, null, null);
    }

    /**
     * 根据otherPartyId查询用信息
     *
     * @param otherPartyId
     * @return
     */
    public List<MemberChatSessionBean> querySessionByOtherPartyId(String otherPartyId) {
        // Null or empty ids return null without querying, so callers must handle null as well as
        // an empty list.
        if (!TextUtils.isEmpty(otherPartyId)) {
            String selection = "other_party_id = ?";
            String[] selectionArgs = new String[]{otherPartyId};
            return querySession(selection, selectionArgs, null, null, null, null);
        }
        return null;
    }

    /**
     * 根据会话表id查询otherPartyId
     *
     * @param sessionTabelId
     * @return
     */
    public String queryOtherPartyIdBySessionTabelId(long sessionTabelId) {
        String result = null;
        String selection = "id = ?";
        String[] selectionArgs = new String[]{sessionTabelId + ""};
        // querySession leaves out rows whose last type is call or video, so such a row yields null
        // here.
        List<MemberChatSessionBean> sessionBeans = querySession(selection, selectionArgs, null, null, null, null);
        if (sessionBeans != null && !sessionBeans.isEmpty()) {
            for (MemberChatSessionBean sessionBean : sessionBeans) {
                // The first row with a non-empty other_party_id wins; null when none has one.
                if (!TextUtils.isEmpty(sessionBean.getOther_party_id())) {
                    result = sessionBean.getOther_party_id();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 查询所有会话，按最后消息时间倒序
     *
     * @return
     */
    public List<MemberChatSessionBean> queryAllSession() {
        // last_message_time holds millisecond timestamps written as text, and DESC puts the latest
        // stored session first.
        String orderBy = "last_message_time DESC";
        return querySession(null, null, null, null, orderBy, null);
    }

    /**
     * 查询会话表所有未读消息条数
     * @return
     */
    public int queryAllUnreadMessageNum() {
        int result = 0;
        synchronized (MemberChatSessionBean.class) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB","数据库没有初始化");
                return result;
            }
            // Only reads, so the readable database is enough here.
            SQLiteDatabase db = memberChatDBOpenHelper.getReadableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB","数据库没有打开");
                return result;
            }
            // An aggregate with no GROUP BY gives one row with the sum of unread_num over all
            // sessions; the column is read back by the expression text "SUM(unread_num)" as its
            // name.
            Cursor cursor = db.query("tn_im_session", new String[]{"SUM(unread_num)"},null,null,null,null,null,null);
            // With no row to read, the result stays at 0.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("SUM(unread_num)"));
                }
                cursor.close();
            }
            return result;
        }
    }

    /**
     *  清除会话列表未读条数
     * @param sessionId 会话表id
     * @return
     */
    public boolean clearUnreadMessageNumBySessionId(String sessionId) {
        boolean result = false ;
        synchronized (MemberChatSessionBean.class) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB","数据库没有初始化");
                return result;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getWritableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB","数据库没有打开");
                return result ;
            }
            ContentValues values = new ContentValues() ;
            values.put("unread_num", 0);
            // The match is on the row id column, not session_id, so sessionId must carry the
            // session table id as text, e.g. "5" for row 5.
            int count = db.update("tn_im_session", values, "id = ?", new String[]{ sessionId });
            if (count > 0){
                result = true ;
            }
            return result ;
        }
    }

    /**
     * 根据otherPartyId查询回话ID
     *
     * @param otherPartyId
     * @return
     */
    public long querySessionIdByOtherPartyId(String otherPartyId) {
        long result = -1L;
        synchronized (MemberChatSessionBean.class) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB","数据库没有初始化");
                return result;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getReadableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB","数据库没有打开");
                return result ;
            }
            // Reenters querySession under the same monitor. An empty otherPartyId gives null
            // there, which leaves the result at -1.
            List<MemberChatSessionBean> sessionBeans = querySessionByOtherPartyId(otherPartyId);
            if (sessionBeans != null && !sessionBeans.isEmpty()) {
                for (MemberChatSessionBean sessionBean : sessionBeans) {
                    // The first row with a positive id is returned; -1 means no session exists yet
                    // for that party.
                    if (sessionBean.getId() > 0) {
                        result = sessionBean.getId();
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查询会话列表，所有条件都为null,表示查询所有数据
     *
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return
     */
    public List<MemberChatSessionBean> querySession(String selection, String[] selectionArgs, String groupBy, String having,
                                                    String orderBy, String limit) {
        synchronized (MemberChatSessionBean.class) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB","数据库没有初始化");
                return null ;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getReadableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB","数据库没有打开");
                return null ;
            }

            String[] columns = new String[]{
                    "id",
                    "session_id",
                    "other_party_id",
                    "other_party_name",
                    "other_party_avatar",
                    "unread_num",
                    "last_message_text",
                    "last_message_status",
                    "last_message_time",
                    "last_message_type"

            };
            // Builds one log line from the selection and its arguments, e.g. "查询条件：other_party_id
            // = ?    过滤数据的值:A". A null selection prints as "null".
            StringBuffer stringBuffer = new StringBuffer() ;
            stringBuffer.append("查询条件：") ;
            stringBuffer.append(selection) ;
            if (selectionArgs != null && selectionArgs.length > 0) {
                stringBuffer.append("    过滤数据的值:") ;
                int index = 1 ;
                for (String selectArgsString : selectionArgs){
                    if (index > 1){
                        stringBuffer.append(" , ");
                    }
                    stringBuffer.append(selectArgsString) ;
                    index++ ;
                }
            }else{
                stringBuffer.append("    过滤数据的值:无") ;
            }
            MLog.e("chatDebug","===[查询会话列表条件]===>" + stringBuffer.toString());

            // All filter arguments pass straight to SQLiteDatabase.query; when every one is null,
            // all rows in the table are read.
            Cursor cursor = db.query("tn_im_session", columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (cursor != null) {
                List<MemberChatSessionBean> sessionBeans = new ArrayList<>();
                MemberChatSessionBean sessionBean = null;
                while (cursor.moveToNext()) {
                    sessionBean = new MemberChatSessionBean();
                    sessionBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    sessionBean.setSession_id(cursor.getString(cursor.getColumnIndex("session_id")));
                    sessionBean.setOther_party_id(cursor.getString(cursor.getColumnIndex("other_party_id")));
                    sessionBean.setOther_party_name(cursor.getString(cursor.getColumnIndex("other_party_name")));
                    sessionBean.setOther_party_avatar(cursor.getString(cursor.getColumnIndex("other_party_avatar")));
                    sessionBean.setUnread_num(cursor.getInt(cursor.getColumnIndex("unread_num")));
                    sessionBean.setLast_message_text(cursor.getString(cursor.getColumnIndex("last_message_text")));
                    sessionBean.setLast_message_status(cursor.getInt(cursor.getColumnIndex("last_message_status")));
                    sessionBean.setLast_message_time(cursor.getString(cursor.getColumnIndex("last_message_time")));
                    sessionBean.setLast_message_type(cursor.getInt(cursor.getColumnIndex("last_message_type")));
                    MLog.e("chatDebug", "消息Type：" + sessionBean.toString());
                    // Rows whose last type is call or video are read but dropped, so the list can
                    // be shorter than the cursor or empty.
                    if (sessionBean.getLast_message_type() != ECMessage.Type.CALL.ordinal() && sessionBean.getLast_message_type() != ECMessage.Type.VIDEO.ordinal()) {
                        sessionBeans.add(sessionBean);
                    }
                }
                cursor.close();
                // An empty list means nothing matched. Null is returned only for a missing helper,
                // a closed database or a null cursor.
                return sessionBeans;
            }
            return null;
        }
    }

    /******************************************************************************************************/
    /******************************************* 消息表数据操作 *******************************************/
    /******************************************************************************************************/
    /**
     * 保存一条消息
     *
     * @param ecMessage
     * @param sessionTabelId session表里面的id
     * @param isRead         是否已读 1代表已读,0代表未读
     * @return 返回插入行的id
     * 返回-1,表示失败
     */
    public long saveECMessage(ECMessage ecMessage, long sessionTabelId, int isRead) {
        synchronized (messageSyn) {
            long id = -1;
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB","数据库没有初始化");
                return id;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getWritableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB","数据库没有打开");
                return id;
            }
            // Because insertOrThrow throws on failure, -1 comes back only from the two guards
            // above.
            id = db.insertOrThrow("tn_im_message", null, ecMessageSwitchContentValue(ecMessage, sessionTabelId, isRead));
            return id;
        }
    }

    /**
     * 更改消息状态
     *
     * @param sessionTabelId
     * @param status         message的状态
     * @param messageSendTime 消息的服务器时间
     */
    public void updateMessageStatus(long sessionTabelId, int status, long messageSendTime) {
        synchronized (messageSyn) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB","数据库没有初始化");
                return;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getWritableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB","数据库没有打开");
                return;
            }
            // A message is found by its session row plus the server time text written by
            // saveECMessage. Every message in that session with the same server time gets the new
            // status.
            String where = "session_tabel_id = ? AND message_server_time = ?";
            String[] args = new String[]{sessionTabelId + "", messageSendTime + ""};
            ContentValues values = new ContentValues();
            values.put("message_status", status);
            db.update("tn_im_message", values, where, args);
        }
    }

    /**
     * 根据数量和时间点，获取聊天数据
     *
     * @param sessionTabelId
     * @param size
     * @param currentSystemTime
     * @return
     */
    public List<ECMessage> queryMessageList(long sessionTabelId, int size, String currentSystemTime) {
        StringBuffer whereCondition = new StringBuffer();
        String[] selectionArgs = null;
        // An empty time or "0" asks for the first page, so there is no time bound and no bound
        // arguments.
        if (TextUtils.isEmpty(currentSystemTime) || currentSystemTime.equals("0")) {
            whereCondition.append("1 = 1");
        } else {
            // Later pages fetch only messages with a server time below the given value, for
            // example the oldest time on the page already shown.
            whereCondition.append("message_server_time").append(" < ?");
            selectionArgs = new String[]{currentSystemTime};
        }

        // The session id and the draft ordinal are written into the SQL as literals, so
        // selectionArgs holds at most the one time value. Draft messages never come back from this
        // query.
        whereCondition.append(" AND ").append("session_tabel_id").append(" = ").append(sessionTabelId)
                .append(" AND ").append("message_direction").append(" != ").append(ECMessage.Direction.DRAFT.ordinal());
        MLog.e("chatDebug", "--------【查询消息SQL】------->" + whereCondition.toString() + "          数量：" + size);
        // SQL returns the newest rows first, and the limit keeps the latest size of them;
        // queryMessage then reverses the order. For example, size 20 over creation times 1..50
        // fetches 50..31 and returns 31..50. A size of 0 or less removes the limit.
        return queryMessage(whereCondition.toString(), selectionArgs, null, null, "message_create_time DESC", size <= 0 ? null : String.valueOf(size));
    }

    /**
     * 查询表里面的消息
     *
     * @param selection     查询条件
     * @param selectionArgs 还有一种方法，selection直接传where = ?，selectionArgs = new String[]{}   是过滤问号的
     * @return
     */
    public List<ECMessage> queryMessage(String selection, String[] selectionArgs, String groupBy, String having,
                                        String orderBy, String limit) {
        synchronized (messageSyn) {
            if (memberChatDBOpenHelper == null) {
                MLog.e("chatDebugDB","数据库没有初始化");
                return null;
            }
            SQLiteDatabase db = memberChatDBOpenHelper.getReadableDatabase();
            if (!db.isOpen()) {
                MLog.e("chatDebugDB","数据库没有打开");
                return null;
            }
            String[] columns = new String[]{
                    "id",
                    "session_tabel_id",
                    "message_type",
                    "message_is_read",
                    "message_text",
                    "message_direction",
                    "message_status",
                    "message_server_time",
                    "message_create_time",
                    "user_data",
                    "file_path",
                    "file_local_path",
                    "duration",
                    "version",
                    "remark",
                    "msg_id",
                    "from_id",
                    "from_nickname",
                    "from_avatar",

            };
            Cursor cursor = db.query("tn_im_message", columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (cursor != null) {
                List<ECMessage> ecMessages = new ArrayList<>();
                ECMessage tempEcMessage = null;
                while (cursor.moveToNext()) {
                    tempEcMessage = packageMessage(cursor);
                    if (tempEcMessage != null) {
                        // Inserting at index 0 reverses the cursor order, so a DESC query comes
                        // back oldest first. Rows that packageMessage cannot rebuild return null
                        // and are left out.
                        ecMessages.add(0, tempEcMessage);
                    }
                }
                cursor.close();
                return ecMessages;
            }
            return null;
        }
    }

    /**
     * 把光标指向的内容组装成ECMessage对象
     *
     * @param cursor
     * @return
     */
    public ECMessage packageMessage(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        cursor.getLong(cursor.getColumnIndex("session_tabel_id"));
        int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
        cursor.getInt(cursor.getColumnIndex("message_is_read"));
        String messageText = cursor.getString(cursor.getColumnIndex("message_text"));
        int direction = cursor.getInt(cursor.getColumnIndex("message_direction"));
        int status = cursor.getInt(cursor.getColumnIndex("message_status"));
        String fromId = cursor.getString(cursor.getColumnIndex("from_id"));
        cursor.getString(cursor.getColumnIndex("from_nickname"));
        cursor.getString(cursor.getColumnIndex("from_avatar"));

        String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        String serverTime = cursor.getString(cursor.getColumnIndex("message_server_time"));
        String userData = cursor.getString(cursor.getColumnIndex("user_data"));
        String tempFilePath = cursor.getString(cursor.getColumnIndex("file_path"));
        String tempFileLocalPath = cursor.getString(cursor.getColumnIndex("file_local_path"));
        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        int version = cursor.getInt(cursor.getColumnIndex("version"));
        cursor.getString(cursor.getColumnIndex("remark"));

        // Starts from an empty NONE message and sets the type from the stored ordinal. This relies
        // on the ordinals written at save time still matching the SDK enum.
        ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.NONE);
        if (messageType == ECMessage.Type.TXT.ordinal()) {
            ecMessage.setType(ECMessage.Type.TXT);
            ECTextMessageBody ecTextMessageBody = new ECTextMessageBody(messageText);
            ecMessage.setBody(ecTextMessageBody);
        } else if (messageType == ECMessage.Type.VOICE.ordinal()) {
            ecMessage.setType(ECMessage.Type.VOICE);
            // A null local path becomes a File with an empty path. The stored duration and remote
            // URL are then set on the body.
            ECVoiceMessageBody voiceMessageBody = new ECVoiceMessageBody(new File(tempFileLocalPath == null ? "" : tempFileLocalPath), 0);
            voiceMessageBody.setDuration(duration);
            voiceMessageBody.setRemoteUrl(tempFilePath);
            ecMessage.setBody(voiceMessageBody);
        } else if (messageType == ECMessage.Type.FILE.ordinal()) {
            ecMessage.setType(ECMessage.Type.FILE);
            ECFileMessageBody fileMessageBody = new ECFileMessageBody();
            fileMessageBody.setLocalUrl(tempFileLocalPath);
            fileMessageBody.setRemoteUrl(tempFilePath);
            // The file name comes from the text after "fileName=" in user_data, as
            // getFileNameFormUserdata cuts it.
            fileMessageBody.setFileName(getFileNameFormUserdata(userData));
            ecMessage.setBody(fileMessageBody);
        } else if (messageType == ECMessage.Type.IMAGE.ordinal()) {
            ecMessage.setType(ECMessage.Type.IMAGE);
            ECFileMessageBody imageBody = new ECFileMessageBody();
            imageBody.setLocalUrl(tempFileLocalPath);
            imageBody.setRemoteUrl(tempFilePath);
            imageBody.setFileName(getFileNameFormUserdata(userData));
            ecMessage.setBody(imageBody);
        } else {
            // Any other stored type, including call, video and none, gives null, and queryMessage
            // skips it.
            return null;
        }
        ecMessage.setId(id);
        ecMessage.setForm(fromId);
        ecMessage.setMsgId(msgId);
        // The stored server time must be a numeric string; a null or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        ecMessage.setMsgTime(Long.valueOf(serverTime));
        ecMessage.setUserData(userData);
        ecMessage.setVersion(version);

        // Stored ordinals are mapped back to SDK statuses. A value that matches none of them, such
        // as the -22 written for a missing status, keeps whatever status createECMessage gave.
        if (status == ECMessage.MessageStatus.SENDING.ordinal()) {
            ecMessage.setMsgStatus(ECMessage.MessageStatus.SENDING);
        } else if (status == ECMessage.MessageStatus.RECEIVE.ordinal() || status == 4) {
            //状态值4也按接收处理
            ecMessage.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        } else if (status == ECMessage.MessageStatus.SUCCESS.ordinal()) {
            ecMessage.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
        } else if (status == ECMessage.MessageStatus.FAILED.ordinal()) {
            ecMessage.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }

        // Only the receive ordinal becomes RECEIVE; every other stored direction, drafts included,
        // is rebuilt as SEND.
        ecMessage.setDirection(direction == ECMessage.Direction.RECEIVE.ordinal() ? ECMessage.Direction.RECEIVE : ECMessage.Direction.SEND);

        return ecMessage;
    }

    /**
     * Returns everything after the first "fileName=" in userdata. If the marker is missing,
     * indexOf gives -1, so the substring starts at index 8 ("fileName=".length() - 1), or at the
     * end for shorter text. For
     * "abcdefghijk" that gives "ijk" and not an empty string. An empty value, null, or the literal
     * text "null" gives "".
     */
    public static String getFileNameFormUserdata(String userdata) {
        String result = "";
        if (!TextUtils.isEmpty(userdata) && !"null".equals(userdata)) {
            result = userdata.substring(Math.min(userdata.indexOf("fileName=") + "fileName=".length(), userdata.length()), userdata.length());
        }
        return result;
    }

    /**
     * 把SessionBean转换成可插入数据库的格式
     *
     * @param sessionBean
     * @return
     */
    private ContentValues sessionBeanSwitchContentValue(MemberChatSessionBean sessionBean) {
        // Every summary column except id is written, so an update replaces all of them with the
        // bean's values.
        ContentValues values = new ContentValues();
        values.put("session_id", sessionBean.getSession_id());
        values.put("other_party_id", sessionBean.getOther_party_id());
        values.put("other_party_name", sessionBean.getOther_party_name());
        values.put("other_party_avatar", sessionBean.getOther_party_avatar());
        values.put("unread_num", sessionBean.getUnread_num());
        values.put("last_message_text", sessionBean.getLast_message_text());
        values.put("last_message_status", sessionBean.getLast_message_status());
        values.put("last_message_time", sessionBean.getLast_message_time());
        values.put("last_message_type", sessionBean.getLast_message_type());
        MLog.e("chatDebug", "修改会话信息:" + values.toString());
        return values;
    }

    /**
     * 把一个ECMessage包装成一个会话，用来插入新的会话消息
     * 采用的是不关心旧的会话数据
     *
     * @param ecMessage
     * @return
     */
    private ContentValues ecMessageSwitchContentValue(ECMessage ecMessage, int isRead) {
        ContentValues values = new ContentValues();
        values.put("session_id", ecMessage.getSessionId());
        // Uses the same other-party rule as saveOrUpdateSession, so later lookups by
        // other_party_id find this row.
        values.put("other_party_id", ecMessage.getDirection() == ECMessage.Direction.RECEIVE ? ecMessage.getForm() : ecMessage.getTo());
        values.put("other_party_name", "暂无");
        values.put("other_party_avatar", "暂无");

        // A new session starts with 1 unread for an unread message and 0 for a read one.
        values.put("unread_num", isRead == 0 ? 1 : 0);

        String messageText = "";
        if (ecMessage.getType() == ECMessage.Type.TXT) {
            messageText = ((ECTextMessageBody) ecMessage.getBody()).getMessage();
        } else if (ecMessage.getType() == ECMessage.Type.VOICE) {
            messageText = "[语音]";
        } else if (ecMessage.getType() == ECMessage.Type.IMAGE) {
            messageText = "[图片]";
        }
        // -22 marks a message with no status, matching the value written in the update path.
        int status = ecMessage.getMsgStatus() == null ? -22 : ecMessage.getMsgStatus().ordinal();

        values.put("last_message_text", messageText);
        values.put("last_message_status", status);
        // The local clock at insert time, which queryAllSession later sorts on.
        values.put("last_message_time", System.currentTimeMillis() + "");
        values.put("last_message_type", ecMessage.getType().ordinal());
        MLog.e("chatDebugDB", "会话信息:" + values.toString());
        return values;
    }

    /**
     * 把ECMessage包装成可插入表的信息
     *
     * @param ecMessage     消息
     * @param sessionTabelId 会话的id
     * @param isRead         是否已读 1代表已读,0代表未读
     * @return
     */
    private ContentValues ecMessageSwitchContentValue(ECMessage ecMessage, long sessionTabelId, int isRead) {
        ContentValues values = new ContentValues();
        values.put("session_tabel_id", sessionTabelId);
        // The type is stored as its enum ordinal; packageMessage compares against the same
        // ordinals to rebuild the body.
        values.put("message_type", ecMessage.getType().ordinal());
        values.put("msg_id", ecMessage.getMsgId());
        values.put("message_is_read", isRead);

        // The sender id is stored from getForm; nickname and avatar get the placeholder text.
        values.put("from_id", ecMessage.getForm());
        values.put("from_avatar", "暂无");
        values.put("from_nickname", "暂无");

        String messageText = "";
        String tempFilePath = "";
        String tempFileLocalPath = "";
        int duration = 0;

        if (ecMessage.getType() == ECMessage.Type.TXT) {
            messageText = ((ECTextMessageBody) ecMessage.getBody()).getMessage();
        } else if (ecMessage.getType() == ECMessage.Type.VOICE) {
            messageText = "[语音]";
            // The voice body is read as an ECFileMessageBody for its URLs and then cast to
            // ECVoiceMessageBody for the duration. This relies on the voice body being a subtype
            // of the file body.
            ECFileMessageBody fileMessageBody = (ECFileMessageBody) ecMessage.getBody();
            tempFilePath = fileMessageBody.getRemoteUrl();
            tempFileLocalPath = fileMessageBody.getLocalUrl();
            duration = ((ECVoiceMessageBody) fileMessageBody).getDuration();

        } else if (ecMessage.getType() == ECMessage.Type.IMAGE) {
            messageText = "[图片]";
            // Image bodies give only URLs, and duration stays 0. Other types, such as file, keep
            // empty text and empty paths.
            ECFileMessageBody fileMessageBody = (ECFileMessageBody) ecMessage.getBody();
            tempFilePath = fileMessageBody.getRemoteUrl();
            tempFileLocalPath = fileMessageBody.getLocalUrl();
        }

        values.put("message_text", messageText);
        values.put("message_direction", ecMessage.getDirection().ordinal());
        values.put("message_status", ecMessage.getMsgStatus() == null ? -22 : ecMessage.getMsgStatus().ordinal());
        // The server time is stored as text. updateMessageStatus and queryMessageList match
        // against this value, and packageMessage parses it back into a long.
        values.put("message_server_time", ecMessage.getMsgTime() + "");
        // The local save time, which sets the paging order in queryMessageList.
        values.put("message_create_time", System.currentTimeMillis() + "");
        values.put("user_data", ecMessage.getUserData());
        values.put("file_path", tempFilePath);
        values.put("file_local_path", tempFileLocalPath);
        values.put("duration", duration);
        MLog.e("chatDebug", "--------【保存消息】---->" + values.toString());
        return values;
    }

    /**
     * True from the call to initDB that creates a helper until releaseDb; the flag by itself does
     * not show whether the database is still open.
     */
    public boolean isInit() {
        return isInit.get();
    }
}
