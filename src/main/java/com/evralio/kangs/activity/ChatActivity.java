/*
 * Shows a two-party chat thread. Messages are read from a local store page by page, arrive live
 * from an IM listener, and are sent through the IM SDK. Setup reads both parties from the
 * launching intent and looks up the local session row; initData then clears unread counts and
 * loads the newest page on a worker thread. Every change to the list ends by sending
 * UPDATE_CHAT_LIST to mHandler, which builds the adapter once and then scrolls to lookPosition and
 * redraws. Pulling down loads older pages, and isQuerying keeps only one query running at a time.
 */
package com.evralio.kangs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.kangs.R;
import com.evralio.kangscore.adapter.ChatListAdapter;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.listener.OnSaveMessageListener;
import com.evralio.kangscore.listener.ReceiveIMMessageListener;
import com.evralio.kangscore.util.IMReceiveMessageUtil;
import com.evralio.kangscore.view.ChatBottomView;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseKangsActivity implements ReceiveIMMessageListener, ChatBottomView.ChatBottomClickListener, OnSaveMessageListener {

    /**
     * The message code mHandler switches on; it is the only case it handles.
     */
    private static final int UPDATE_CHAT_LIST = 0;
    private SwipeRefreshLayout refreshView = null;

    private RecyclerView messageListView = null;

    /**
     * Ordered oldest first: older pages are inserted at index 0 and new sent or received messages
     * are appended, so index 0 serves as the paging cursor in getLastTime.
     */
    private List<ECMessage> mData = new ArrayList<ECMessage>();

    private ChatListAdapter mAdapter = null;

    private LinearLayoutManager linearLayoutManager = null;

    /**
     * Stays -1 until the lookup in initViewFromXML. Any value at or below zero means there is no
     * stored session yet, and saveMessageToLocal checks for that to create one.
     */
    private long sessionTabelId = -1;

    private ChatBottomView mChatBottomView = null;

    /**
     * The index the next list update scrolls to: the last item after an append, or the last item
     * of a page that was just prepended.
     */
    private int lookPosition = 0;

    /**
     * The largest number of rows that one page query returns.
     */
    private static final int PAGE_NUM = 50;

    /**
     * True while a page query is running, so only one page is loaded at a time.
     */
    private volatile boolean isQuerying = false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Worker threads and send callbacks reach the views only by posting here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_CHAT_LIST:
                        // The adapter and layout manager are created on the first update only, so
                        // the identities and session id are passed to them once; later updates
                        // only scroll and notify. Until that first update, mAdapter is null.
                        if (mAdapter == null) {
                            mAdapter = new ChatListAdapter(ChatActivity.this, mData, receiveUserAvatar, receiveUserName, receiveIMId, receiveIdentity, sendUserAvatar, sendUserName, sendIMId, sendIdentity);
                            mAdapter.setSessionTabelId(sessionTabelId);
                            mAdapter.setReceiveUserId(receiveUserId);
                            mAdapter.setSendUserId(sendUserId);
                            linearLayoutManager = new LinearLayoutManager(ChatActivity.this);
                            messageListView.setLayoutManager(linearLayoutManager);
                            messageListView.setAdapter(mAdapter);
                        }
                        linearLayoutManager.scrollToPosition(lookPosition);
                        // Stopping the spinner here also ends a pull that onRefresh dropped
                        // because a query was already running.
                        refreshView.setRefreshing(false);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };


    private String voicPath = null;

    private String receiveUserAvatar = null;

    private String receiveUserName = null;

    private String receiveUserId = null;

    private String receiveIMId = null;

    private String receiveIdentity = null;

    private String sendUserAvatar = null;

    private String sendUserName = null;

    private String sendUserId = null;

    private String sendIMId = null;

    private String sendIdentity = null;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_activity;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_doctor_title;
    }

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        voicPath = getIntent().getStringExtra("voicPath");

        sendUserAvatar = getIntent().getStringExtra("sendUserAvatar");
        sendUserName = getIntent().getStringExtra("sendUserName");
        sendUserId = getIntent().getStringExtra("sendUserId");
        sendIMId = getIntent().getStringExtra("sendIMId");
        sendIdentity = getIntent().getStringExtra("sendIdentity");

        receiveUserAvatar = getIntent().getStringExtra("receiveUserAvatar");
        receiveUserName = getIntent().getStringExtra("receiveUserName");
        receiveUserId = getIntent().getStringExtra("receiveUserId");
        receiveIMId = getIntent().getStringExtra("receiveIMId");
        receiveIdentity = getIntent().getStringExtra("receiveIdentity");

        MLog.e("chatDebug", "ChatActivity接收到的数据【voicPath：" + voicPath + "】\n"
                + "【sendUserAvatar：" + sendUserAvatar + "】\n"
                + "【sendUserName：" + sendUserName + "】\n"
                + "【sendUserId：" + sendUserId + "】\n"
                + "【sendIMId：" + sendIMId + "】\n"
                + "【sendIdentity：" + sendIdentity + "】\n"
                + "【receiveUserAvatar：" + receiveUserAvatar + "】\n"
                + "【receiveUserName：" + receiveUserName + "】\n"
                + "【receiveUserId：" + receiveUserId + "】\n"
                + "【receiveIMId：" + receiveIMId + "】\n"
                + "【receiveIdentity：" + receiveIdentity + "】");

        // The session is looked up by the other party's IM id; a result at or below zero is
        // treated later as no session.
        sessionTabelId = MemberChatDBManager.getInstance().querySessionIdByOtherPartyId(receiveIMId);

        refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
        refreshView.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        messageListView = (RecyclerView) findViewById(R.id.messageListView);
        TextView tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        tv_title_text.setText(receiveUserName);
        mChatBottomView = (ChatBottomView) findViewById(R.id.mChatBottomView);
        mChatBottomView.setReceiveIMId(receiveIMId);
        mChatBottomView.setSendIMId(sendIMId);

        mChatBottomView.setVoicPath(voicPath);
    }

    @Override
    public void initData() throws Exception {
        // Set before the thread starts, so a pull made during the first load is dropped by
        // onRefresh.
        isQuerying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears the unread count for this session and then loads the newest page,
                    // both off the main thread.
                    MemberChatDBManager.getInstance().clearUnreadMessageNumBySessionId(sessionTabelId + "");
                    queryChatMessage();
                } catch (Exception e) {
                    // Cleared on failure so that a later pull can retry; on success, the runnable
                    // posted by queryChatMessage clears it.
                    isQuerying = false;
                    exception(e);
                }
            }
        }).start();
    }

    private void queryChatMessage() throws Exception {
        // Fetches up to PAGE_NUM rows for the session, using the oldest shown time as the cursor;
        // on the first call that cursor is the current time.
        final List<ECMessage> tmp = MemberChatDBManager.getInstance().queryMessageList(sessionTabelId, PAGE_NUM, getLastTime());
        // The list is changed on the handler's thread, so the adapter never sees mData change from
        // the worker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tmp != null && !tmp.isEmpty()) {
                    // The page is placed in front of the rows already shown. Setting lookPosition
                    // to size minus 1 lands on its newest row, just above what was on top before;
                    // for example, 50 older rows give position 49.
                    mData.addAll(0, tmp);
                    lookPosition = tmp.size() - 1;
                    MLog.e("chatDebug", "聊天数据条数：" + tmp.size() + "     M_DATA:" + mData.size());
                } else {
                    // An empty page means there are no older rows, so the view goes to the top.
                    lookPosition = 0;
                }
                isQuerying = false;
                mHandler.sendEmptyMessage(UPDATE_CHAT_LIST);
            }
        });
    }

    /**
     * Returns the timestamp cursor as a string: the current time when the list is empty, otherwise
     * the time of index 0, the oldest row loaded, so each pull asks for rows before it.
     */
    public String getLastTime() throws Exception {
        if (mData == null || mData.isEmpty()) {
            return System.currentTimeMillis() + "";
        } else {
            return mData.get(0).getMsgTime() + "";
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        mChatBottomView.setOnChatBottomClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull made while a query is running is dropped; that query's update stops the
                // spinner.
                if (isQuerying) {
                    return;
                }
                isQuerying = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            queryChatMessage();
                        } catch (Exception e) {
                            isQuerying = false;
                            exception(e);
                        }
                    }
                }).start();

            }
        });
    }

    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // The back button is routed here because initListener registers this activity as its
            // click listener.
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onSaveSuccess(ECMessage message) {
        // Reached when an asynchronous save started in onReceiveMessage completes; the message is
        // shown only at that point.
        mData.add(message);
        lookPosition = mData.size() - 1;
        mHandler.sendEmptyMessage(UPDATE_CHAT_LIST);
    }

    @Override
    public void onReceiveMessage(ECMessage message) {
        try {
            MLog.e("chatDebugDB", "ChatActivity页面 接收到新消息 【FORM:" + message.getForm() + "】【receiveIMId:" + receiveIMId + "】");
            // Only messages from this chat's other party are shown. Messages from anyone else are
            // still stored, but with flag 0 instead of 1.
            if (message.getForm().equals(receiveIMId)) {
                if (message.getType() == ECMessage.Type.VOICE) {
                    ECVoiceMessageBody body = (ECVoiceMessageBody) message.getBody();
                    // A voice message with no duration yet is saved with this activity as the
                    // listener and is not added here; onSaveSuccess adds it once the save
                    // finishes.
                    if (body.getDuration() <= 0) {
                        IMReceiveMessageUtil.saveMessageToLocal(message, voicPath, 1, this);
                        return;
                    }
                }
                IMReceiveMessageUtil.saveMessageToLocal(message, voicPath, 1);
                mData.add(message);
                lookPosition = mData.size() - 1;
                mHandler.sendEmptyMessage(UPDATE_CHAT_LIST);
            } else {
                IMReceiveMessageUtil.saveMessageToLocal(message, voicPath, 0);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void userDownLine() {

    }

    @Override
    public void onClickSend(String sendValue) {
        try {
            sendMessage(createTxtMessage(sendValue));
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Builds an outgoing text message from sendIMId to receiveIMId, using receiveIMId as the
     * session id and the current time as the message time.
     */
    private ECMessage createTxtMessage(String sendValue) {

        ECMessage mECMessage = ECMessage.createECMessage(ECMessage.Type.TXT);

        mECMessage.setTo(receiveIMId);
        mECMessage.setFrom(sendIMId);
        mECMessage.setSessionId(receiveIMId);
        mECMessage.setDirection(ECMessage.Direction.SEND);
        mECMessage.setMsgTime(System.currentTimeMillis());

        boolean isBQMMMessage = false;
        String emojiNames = null;
        // A value like {"txt_msgType":"facetype","msg_data":...,"emoji_text":"[smile]"} is an
        // emoji message: the body gets the emoji_text value and the whole JSON string goes into
        // user data. Any other text, including text that fails to parse, is sent as it is.
        if (sendValue.contains("txt_msgType") && sendValue.contains("msg_data")) {
            try {
                JSONObject jsonObject = new JSONObject(sendValue);
                String emojiType = jsonObject.getString("txt_msgType");
                if (emojiType.equals("emojitype") || emojiType.equals("facetype")) {
                    isBQMMMessage = true;
                    emojiNames = jsonObject.getString("emoji_text");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ECTextMessageBody msgBody;
        if (isBQMMMessage) {
            msgBody = new ECTextMessageBody(emojiNames);
            mECMessage.setUserData(sendValue);
        } else {
            msgBody = new ECTextMessageBody(sendValue);
        }
        mECMessage.setBody(msgBody);
        return mECMessage;
    }

    @Override
    public void onSendVoice(ECMessage mECMessage) {
        try {
            sendMessage(mECMessage);
        } catch (Exception e) {
            exception(e);
        }

    }

    /**
     * Hands the message to the IM service, which marks it sending; the stored row and the list
     * take the sent or failed state it reports.
     */
    private void sendMessage(ECMessage mECMessage) throws Exception {
        // The SDK call comes first. The local save and list append below run right away, not after
        // the send completes.
        ECDevice.getECChatManager().sendMessage(mECMessage, new ECChatManager.OnSendMessageListener() {
            @Override
            public void onSendMessageComplete(ECError error, ECMessage message) {
                // The stored row is matched by session id and message time, and it takes the
                // status ordinal that the SDK reports.
                MemberChatDBManager.getInstance().updateMessageStatus(sessionTabelId, message.getMsgStatus().ordinal(), message.getMsgTime());
                mHandler.sendEmptyMessage(UPDATE_CHAT_LIST);
            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
            }
        });
        saveMessageToLocal(mECMessage);
    }

    private void saveMessageToLocal(ECMessage ecMessage) {
        // With no session yet, one is created from this message and its id is read back by the
        // other party's IM id.
        if (sessionTabelId <= 0) {
            MemberChatDBManager.getInstance().saveOrUpdateSession(ecMessage, 1);
            sessionTabelId = MemberChatDBManager.getInstance().querySessionIdByOtherPartyId(receiveIMId);
        } else {
            // Sets the session's preview text: the text body for text messages, a fixed marker for
            // voice, and empty for any other type.
            String messageText = "";
            if (ecMessage.getType() == ECMessage.Type.TXT) {
                ECTextMessageBody body = (ECTextMessageBody) ecMessage.getBody();
                messageText = body.getMessage();
            } else if (ecMessage.getType() == ECMessage.Type.VOICE) {
                messageText = "[语音]";
            }
            MemberChatDBManager.getInstance().updateSessionMessageTextAndStatusById(messageText, sessionTabelId, -0x16);
        }
        MemberChatDBManager.getInstance().saveECMessage(ecMessage, sessionTabelId, 1);
        // An adapter built before the session existed receives the new id here.
        if (mAdapter.getSessionTabelId() <= 0) {
            mAdapter.setSessionTabelId(sessionTabelId);
        }

        mData.add(ecMessage);
        lookPosition = mData.size() - 1;
        mHandler.sendEmptyMessage(UPDATE_CHAT_LIST);
    }

    @Override
    public void onClickEidtText() {
        // When the input box is tapped, the list scrolls to the newest message.
        if (mData != null && !mData.isEmpty()) {
            messageListView.smoothScrollToPosition(mData.size() - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground; between onPause and onResume it
        // receives no live messages.
        KangsListenerManager.getInstence().setOnReceiveIMMessageListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KangsListenerManager.getInstence().setOnReceiveIMMessageListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestory();
        }
        mChatBottomView.onDestory();
    }

}
