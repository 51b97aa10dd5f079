/*
 * Shows the chat sessions stored in the local chat database and adds a doctor's name and avatar to
 * each doctor session. Each resume reloads the sessions and posts a list refresh through the
 * Handler. It then requests doctor details for every doctor session not yet in userData. Each
 * reply is copied into a SessionListDoctorMessageBean, stored under the session ID read back from
 * the request tag, and triggers another refresh. The adapter is created on the first refresh with
 * mData and userData, which are afterward only changed in place.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.database.chat.bean.MemberChatSessionBean;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.SessionListAdapter;
import com.evralio.memberpublic.bean.SessionListDoctorMessageBean;
import com.evralio.memberpublic.bean.VoipDoctorMessageBean;
import com.evralio.memberpublic.memberHttpProvider.ChatProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表：本地聊天库中的会话，医生的姓名、头像从服务器获取
 */
public class SessionListActivity extends BaseMemberActivity {

    /**
     * Doctor lookups are sent one per session; the tag carries the session ID so each reply can
     * be put under its own key.
     */
    private static final String GET_DOCTOR_DETAIL = "getDoctorDetail_";
    /**
     * The only message code that mHandler acts on.
     */
    private static final int UPDATE_LIST = 0;

    private ListView mListView = null;
    private View noSourceLayout = null;
    private SessionListAdapter mAdapter = null;
    private ChatProvider chatProvider = null;
    private List<MemberChatSessionBean> mData = new ArrayList<>();
    /**
     * 会话ID -> 医生信息，供适配器显示与跳转聊天页
     */
    private Map<String, SessionListDoctorMessageBean> userData = new HashMap<>();

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's looper. The refresh therefore runs on the UI thread after loadSessions
     * returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_LIST:
                        // The adapter is created lazily, so it exists only once the first
                        // UPDATE_LIST message has been handled.
                        if (mAdapter == null) {
                            mAdapter = new SessionListAdapter(SessionListActivity.this, mData, R.layout.layout_session_list_item, userData);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        noSourceLayout.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                        mListView.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        chatProvider = new ChatProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("消息");
        mListView = F(R.id.mListView);
        noSourceLayout = F(R.id.noSourceLayout);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        if (v.getId() == R.id.rl_back) {
            finishActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloaded on every resume, so unread counts cleared in the chat screen show at once.
            loadSessions();
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 读取本地会话，并为还没有医生信息的会话请求医生信息
     */
    private void loadSessions() throws Exception {
        // mData is cleared and refilled in place. userData is kept across resumes, so doctors
        // already fetched are not requested again.
        mData.clear();
        List<MemberChatSessionBean> sessions = MemberChatDBManager.getInstance().queryAllSession();
        if (sessions != null) {
            mData.addAll(sessions);
        }
        mHandler.sendEmptyMessage(UPDATE_LIST);
        for (MemberChatSessionBean session : mData) {
            // Session IDs up to 2000 are customer service (see SessionListAdapter) and have no
            // doctor to look up.
            long sessionIdInt = 2008;
            // A session ID that is not a number keeps the default 2008, which is above 2000, so it
            // is still looked up as a doctor.
            try {
                sessionIdInt = Long.valueOf(session.getSession_id());
            } catch (Exception e) {
            }
            if (sessionIdInt > 2000 && !userData.containsKey(session.getSession_id())) {
                // Requests go out in a loop without waiting, and replies may arrive in any order
                // because each tag names its own session. If the screen resumes before a reply
                // arrives, that session is requested again.
                chatProvider.getDoctorDetail(GET_DOCTOR_DETAIL + session.getSession_id(), session.getOther_party_id());
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if (httpTag != null && httpTag.startsWith(GET_DOCTOR_DETAIL)) {
                // A null or empty list adds nothing and triggers no refresh.
                List<VoipDoctorMessageBean> doctors = (List<VoipDoctorMessageBean>) object;
                if (doctors != null && !doctors.isEmpty()) {
                    // Both beans carry the same reply fields (realName, title, headIcon, objectID).
                    Gson gson = new Gson();
                    SessionListDoctorMessageBean bean = gson.fromJson(gson.toJson(doctors.get(0)), SessionListDoctorMessageBean.class);
                    // For example, the tag getDoctorDetail_3012 gives the key 3012.
                    userData.put(httpTag.substring(GET_DOCTOR_DETAIL.length()), bean);
                    mHandler.sendEmptyMessage(UPDATE_LIST);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        // A failed doctor lookup leaves that row without name and avatar; no toast for each one.
        if (httpTag == null || !httpTag.startsWith(GET_DOCTOR_DETAIL)) {
            super.handleActionError(httpTag, object);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_session_list;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }
}
