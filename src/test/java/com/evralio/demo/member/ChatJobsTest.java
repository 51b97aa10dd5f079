/*
 * Drives the customer-service chat end to end under Robolectric. Each test signs in, opens the
 * chat from the delivery orders' button, then acts through the real views, the emoji listener and
 * ECDevice.receiveMessage. Results are checked in three places: the rows the RecyclerView lays
 * out, the messages MemberChatDBManager keeps for the service's session, and toasts. The helpers
 * at the bottom all work through the main looper: tap, hold and touch post work that idle or
 * idleFor must run, and row forces a layout so view holders exist before their text is read.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.demo.member.activity.DrugDeliveryListActivity;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Job 77: chat with customer service (the 联系客服 button of the delivery orders) through the IM stand-in. */
public class ChatJobsTest extends AppTestSupport {

    /**
     * IM id of customer service: openChat checks that the chat is opened with it, stored reads its
     * session, and replies are sent from it through textFrom.
     */
    private static final String SERVICE = "1000";

    @Before
    public void reset() throws Exception {
        // Reported as mounted before every test, so any check of the external storage state made
        // by the chat passes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Text, an emoji and a voice message go out through the IM service, are stored and shown; the reply appears live; history comes back. */
    @Test
    public void chatWithCustomerService() throws Exception {
        ChatActivity chat = openChat("13916000011");
        RecyclerView list = chat.findViewById(R.id.messageListView);
        assertTrue(((TextView) chat.findViewById(R.id.tv_title_text)).getText().toString().endsWith("客服"));

        String question = "血压偏高怎么办？".repeat(12); // longer than a row: it wraps inside the row
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText(question);
        tap(chat.findViewById(R.id.chatting_send_btn));
        // The emoji goes through the listener the keyboard would call rather than through a tap;
        // it is stored as a text message and shown as [微笑].
        bqmmListener().onSendFace(new Emoji("微笑"));
        // Switching to voice mode reveals the hold-to-talk button, which must be visible before it
        // is pressed.
        tap(chat.findViewById(R.id.switchVoiceAndText));
        View talk = chat.findViewById(R.id.pressSpeakBtn);
        assertTrue(talk.isShown());
        // A real 1.1 s between down and up gives a recording just past one second, shown as 1″ and
        // stored with duration 1. Down and up share the same y, so no upward slide is seen.
        hold(talk, 1100, 10000);
        // Sends may complete off the main thread, so the count is polled before the looper is
        // idled for the rows.
        waitFor("three sent messages", 5000, () -> list.getAdapter().getItemCount() == 3);
        idle();

        assertEquals(question, text(list, 0));
        // A text longer than the row must not push its bubble's container past the row's left
        // edge.
        assertTrue(((View) row(list, 0).findViewById(R.id.kangscore_chat_text).getParent()).getLeft() >= 0);
        assertEquals("[微笑]", text(list, 1));
        assertEquals("1″", ((TextView) row(list, 2).findViewById(R.id.kangscore_chat_voice_length)).getText().toString());
        for (int i = 0; i < 3; i++) {
            // The status icon stays hidden for all three rows, so none is shown as failed.
            assertEquals(View.GONE, row(list, i).findViewById(R.id.kangscore_chat_status).getVisibility());
        }
        List<ECMessage> stored = stored();
        assertEquals(3, stored.size());
        for (ECMessage m : stored) {
            assertEquals(ECMessage.MessageStatus.SUCCESS, m.getMsgStatus());
            assertEquals(ECMessage.Direction.SEND, m.getDirection());
        }
        // Only the txt_msgType field in the JSON user data tells the emoji message apart from
        // plain text.
        assertEquals("facetype", new JSONObject(stored.get(1).getUserData()).getString("txt_msgType"));
        assertEquals(1, ((ECVoiceMessageBody) stored.get(2).getBody()).getDuration());

        // A reply delivered while the screen is open must show up without reopening it, and it
        // becomes the fourth stored message.
        assertTrue(ECDevice.receiveMessage(textFrom(SERVICE, "您好，请多喝水，按时服药。", 0)));
        waitFor("the reply", 5000, () -> list.getAdapter().getItemCount() == 4);
        assertEquals("您好，请多喝水，按时服药。", text(list, 3));
        assertEquals(4, stored().size());

        // Opening the conversation again shows it from the local store.
        chat.finish();
        // A null tel skips signing in, so the reopened screen keeps the same session and has to
        // build its list from the local store.
        ChatActivity again = openChat(null);
        RecyclerView history = again.findViewById(R.id.messageListView);
        waitFor("the history", 5000, () -> history.getAdapter().getItemCount() == 4);
        assertEquals(question, text(history, 0));
        assertEquals("您好，请多喝水，按时服药。", text(history, 3));
    }

    /** History loads 50 at a time; a pull brings the older ones in front. */
    @Test
    public void historyLoadsOlderMessagesOnPull() throws Exception {
        signInAndConnect("13916000012");
        // Message times start an hour back and rise one second per message, so 消息1 is the oldest
        // and 消息55 the newest.
        long start = System.currentTimeMillis() - 3600_000;
        for (int i = 1; i <= 55; i++) {
            assertTrue(ECDevice.receiveMessage(textFrom(SERVICE, "消息" + i, start + i * 1000)));
            idle();
            Thread.sleep(2);
        }
        ChatActivity chat = openChat(null);
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // The newest page holds 50 messages, so with 55 stored it runs from 消息6 (55 − 50 + 1) to
        // 消息55.
        waitFor("the newest page", 5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        assertEquals("消息6", text(list, 0));
        assertEquals("消息55", text(list, 49));
        // The first pull puts the 5 older messages in front. A second pull, with nothing older
        // left, must keep the count at 55.
        pull(chat);
        waitFor("the older messages", 5000, () -> list.getAdapter().getItemCount() == 55);
        assertEquals("消息1", text(list, 0));
        assertEquals("消息55", text(list, 54));
        pull(chat);
        // idleFor is used instead of waitFor because nothing is expected to change; 300 ms of
        // looper time gives a late load the chance to appear.
        idleFor(300);
        assertEquals(55, list.getAdapter().getItemCount());
    }

    /** A message from someone else is kept for later, not shown here; one sent while the IM link is down is marked failed. */
    @Test
    public void otherPeersAndFailedSends() throws Exception {
        ChatActivity chat = openChat("13916000013");
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // A message from another peer is filed under that peer's own session and counted as
        // unread, while the service chat's list stays empty.
        assertTrue(ECDevice.receiveMessage(textFrom("doctor101", "复诊时间到了", 0)));
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        long doctorSession = MemberChatDBManager.getInstance().querySessionIdByOtherPartyId("doctor101");
        assertTrue(doctorSession > 0);
        assertEquals(1, MemberChatDBManager.getInstance().queryAllUnreadMessageNum());

        // After this sign-in with fresh params, the next send is expected to fail: its row shows
        // the failed icon and its stored status is FAILED.
        ECDevice.login(ECInitParams.createParams());
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText("在吗");
        tap(chat.findViewById(R.id.chatting_send_btn));
        waitFor("the message", 5000, () -> list.getAdapter().getItemCount() == 1);
        idle();
        ImageView status = row(list, 0).findViewById(R.id.kangscore_chat_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.msg_state_failed, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(ECMessage.MessageStatus.FAILED, stored().get(0).getMsgStatus());

        // Nothing typed: a toast, nothing sent.
        tap(chat.findViewById(R.id.chatting_send_btn));
        assertEquals("发送内容不能为空。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A received voice message whose file can't be fetched is still kept and shown. */
    @Test
    public void voiceMessageWithoutItsFileIsStillKept() throws Exception {
        ChatActivity chat = openChat("13916000015");
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // Starts from textFrom for sender, receiver and session, then becomes a voice message
        // whose empty local file and unreachable remote URL leave nothing to download.
        ECMessage voice = textFrom(SERVICE, "", 0);
        ECVoiceMessageBody body = new ECVoiceMessageBody(new File(""), 0);
        body.setRemoteUrl(System.getProperty("member.server") + "/no-such-voice.amr");
        voice.setType(ECMessage.Type.VOICE);
        voice.setBody(body);
        assertTrue(ECDevice.receiveMessage(voice));
        waitFor("the voice message", 5000, () -> list.getAdapter().getItemCount() == 1);
        assertEquals(ECMessage.Type.VOICE, stored().get(0).getType());
    }

    /** Hold to talk: under one second nothing is sent, not even when the recorder's 60 s run out; sliding up cancels. */
    @Test
    public void shortOrCancelledVoiceIsNotSent() throws Exception {
        ChatActivity chat = openChat("13916000014");
        RecyclerView list = chat.findViewById(R.id.messageListView);
        tap(chat.findViewById(R.id.switchVoiceAndText));
        View talk = chat.findViewById(R.id.pressSpeakBtn);
        // Released at once, so the recording is under one second. idleFor(61 s) then runs past the
        // recorder's limit to show that the timeout does not send it either.
        hold(talk, 0, 10000);
        idleFor(61_000);
        assertEquals(0, list.getAdapter().getItemCount());

        // Pressed low at y 10000, then moved to y 0, which is an upward slide. Holding for 1.1 s
        // makes the recording long enough that only the slide keeps it from being sent.
        touch(talk, MotionEvent.ACTION_DOWN, 10000);
        touch(talk, MotionEvent.ACTION_MOVE, 0);
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP, 0);
        idleFor(61_000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, stored().size());
    }

    /**
     * Waits until both the IM SDK and the chat database report ready, so messages received right
     * after sign-in land in the store.
     */
    private static void signInAndConnect(String tel) {
        signIn(tel, "abc123");
        waitFor("the IM sign-in", 10000, () -> ECDevice.isInitialized() && MemberChatDBManager.getInstance().isInit());
        idle();
    }

    /** Opens the chat with customer service from the delivery orders' 联系客服, signing in first when tel is given. */
    private static ChatActivity openChat(String tel) {
        if (tel != null) {
            signInAndConnect(tel);
        }
        // A fresh orders screen is built each time, and earlier started intents are cleared so
        // that nextStarted returns the one its button starts.
        DrugDeliveryListActivity orders = Robolectric.buildActivity(DrugDeliveryListActivity.class).setup().get();
        shadowOf(app()).clearNextStartedActivities();
        tap(orders.findViewById(R.id.linkCustomerService));
        Intent open = nextStarted(5000);
        assertEquals(SERVICE, open.getStringExtra("receiveIMId"));
        ChatActivity chat = launch(open);
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // The adapter is set asynchronously; callers get the activity only once the list has one.
        waitFor("the chat list", 5000, () -> list.getAdapter() != null);
        return chat;
    }

    /**
     * Looks up the service's session id, then reads that session's stored messages; tests check
     * their count, order, status and direction.
     */
    private static List<ECMessage> stored() {
        long session = MemberChatDBManager.getInstance().querySessionIdByOtherPartyId(SERVICE);
        return MemberChatDBManager.getInstance().queryMessageList(session, 0, "0");
    }

    /**
     * Builds an incoming text the way the IM SDK delivers one. The sender doubles as the session
     * id, so the app files it under that peer's conversation; the receiver is the signed-in app's
     * id.
     */
    private static ECMessage textFrom(String from, String text, long time) {
        ECMessage m = ECMessage.createECMessage(ECMessage.Type.TXT);
        m.setForm(from);
        m.setTo(UserInfo.getInstance().getAppID());
        m.setSessionId(from);
        m.setMsgTime(time);
        m.setBody(new ECTextMessageBody(text));
        return m;
    }

    /** The BQMM keyboard hands a picked emoji to the listener the chat bar registered. */
    private static IBqmmSendMessageListener bqmmListener() throws Exception {
        return (IBqmmSendMessageListener) field(BQMM.getInstance(), BQMM.class, "listener");
    }

    private static void pull(ChatActivity chat) throws Exception {
        // Invokes the listener held in SwipeRefreshLayout's private mListener, so the load runs
        // without simulating a pull gesture.
        SwipeRefreshLayout refresh = chat.findViewById(R.id.refreshView);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
    }

    private static void hold(View talk, long ms, float y) throws InterruptedException {
        // Presses, keeps the press for ms of real time, releases at the same y, then runs the
        // looper so the work triggered by the release completes.
        touch(talk, MotionEvent.ACTION_DOWN, y);
        Thread.sleep(ms);
        touch(talk, MotionEvent.ACTION_UP, y);
        idle();
    }

    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10, down time and event time are both now, and the event is recycled once
        // it has been dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.kangscore_chat_text)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first, then repeats a 1080×1920 measure and layout until a holder exists for the
        // position, because a holder appears only after the list lays that row out.
        list.scrollToPosition(position);
        waitFor("row " + position, 5000, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View v) {
        // Lets consecutive taps through the app's quick-click guard.
        allowQuickClick();
        v.performClick();
    }

    private static void idle() {
        // Runs only the tasks already due; idleFor also advances the looper clock, which timed
        // work such as the recorder's limit needs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
