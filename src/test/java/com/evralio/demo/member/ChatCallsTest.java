/*
 * Checks the incoming video call screen, the IM notification receiver and the photo wall under
 * Robolectric. Calls and messages are injected through ECDevice. incomingCall has ECDevice deliver
 * a call, takes the service Intent that YuntxNotifyReceiver starts, runs NotifyService by hand,
 * and launches the activity it starts, checking the event code and call id on the way. The call's
 * countdown is driven by the main looper's clock in simulated seconds. The waits for the doctor's
 * data and the IM sign-in poll real conditions.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.demo.member.activity.LoginActivity;
import com.evralio.kangs.activity.PhotoWallActivity;
import com.evralio.memberpublic.activity.VoIPCallInActivity;
import com.evralio.memberpublic.receiver.YuntxNotifyReceiver;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 78–80: a doctor's video call, the IM notifications, and photos full screen. */
public class ChatCallsTest extends AppTestSupport {

    /** Job 78: the doctor's call rings with name, title and avatar; answered, hands-free, camera switch, the last minute counts down and ends it. */
    @Test
    public void answerADoctorsVideoCall() throws Exception {
        signInAndConnect("13916000021");
        VoIPCallInActivity call = incomingCall("call-21", "doctor101");
        // The doctor's name arrives after a lookup, so the test waits for it before checking the
        // title, the invitation text and the before-answer layout.
        waitFor("the doctor", 10000, () -> "张明".equals(text(call, R.id.doctorName)));
        assertEquals("主任医师", text(call, R.id.doctorTitle));
        assertEquals("来自张明的视频邀请", text(call, R.id.videoFromTV));
        assertTrue(call.findViewById(R.id.receiveBeforeLayout).isShown());

        // frontCamera is read by reflection before and after the switch; the tap must flip it and
        // leave the switch button enabled.
        ECCaptureView camera = captureView(call);
        boolean front = (Boolean) field(camera, ECCaptureView.class, "frontCamera");
        tap(call.findViewById(R.id.camera_switch_before));
        assertEquals(!front, field(camera, ECCaptureView.class, "frontCamera"));
        assertTrue(call.findViewById(R.id.camera_switch_before).isEnabled());

        tap(call.findViewById(R.id.mReceiveBeforeAnswerBtn));
        // The toast shows at once on answering; the idle then lets the screen swap to the
        // after-answer controls.
        assertEquals("视频接听大概需要30秒的时间,请耐心等待。", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(call.findViewById(R.id.receiveAfterLayout).isShown());
        assertFalse(call.findViewById(R.id.receiveBeforeLayout).isShown());
        ImageView handsFree = call.findViewById(R.id.mReceiveAfterHandfreeBtn);
        // The drawable resource stands for the hands-free state: handsfree_select_icon before the
        // tap, handfree_selector after it.
        assertEquals(R.drawable.handsfree_select_icon, shadowOf(handsFree.getDrawable()).getCreatedFromResId());
        tap(handsFree);
        assertEquals(R.drawable.handfree_selector, shadowOf(handsFree.getDrawable()).getCreatedFromResId());

        // doctor101 gives 15 minutes: nothing shows until the last minute, then it counts down to the end.
        TextView countdown = call.findViewById(R.id.mChronometer);
        // Each step advances one simulated second until the countdown shows. The loop fails after
        // 20 s of real time, so a countdown that never appears cannot hang the test.
        long end = System.currentTimeMillis() + 20000;
        while (countdown.getVisibility() != View.VISIBLE) {
            idleFor(1000);
            assertTrue("the countdown", System.currentTimeMillis() < end);
        }
        // At 60 s left the text reads 01分00秒 and one second later 00分59秒. After 59 more seconds it
        // reads 00分01秒, and the final second finishes the activity.
        assertEquals("视频时间还剩:01分00秒", countdown.getText().toString());
        idleFor(1000);
        assertEquals("视频时间还剩:00分59秒", countdown.getText().toString());
        assertFalse(call.isFinishing());
        idleFor(59_000);
        assertEquals("视频时间还剩:00分01秒", countdown.getText().toString());
        idleFor(1000);
        assertTrue(call.isFinishing());
    }

    /** Hanging up asks first and ends the call; refusing before answering ends it too. */
    @Test
    public void hangUpOrRefuse() throws Exception {
        signInAndConnect("13916000022");
        VoIPCallInActivity call = incomingCall("call-22", "doctor102");
        waitFor("the doctor", 10000, () -> "李华".equals(text(call, R.id.doctorName)));
        tap(call.findViewById(R.id.mReceiveBeforeAnswerBtn));
        idle();
        tap(call.findViewById(R.id.mReceiveAfterHookBtn));
        // The hang-up button opens a confirm dialog: down_line_relogin dismisses it and keeps the
        // call, and down_line_exit ends the call. The second hook tap must reopen this same dialog
        // object, because ask is reused.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        tap(ask.findViewById(R.id.down_line_relogin));
        assertFalse(ask.isShowing());
        assertFalse(call.isFinishing());
        tap(call.findViewById(R.id.mReceiveAfterHookBtn));
        tap(ask.findViewById(R.id.down_line_exit));
        idle();
        assertTrue(call.isFinishing());

        // A second call from the same doctor on the same signed-in account. Refusing it before
        // answering must finish the screen as well.
        VoIPCallInActivity refused = incomingCall("call-23", "doctor102");
        tap(refused.findViewById(R.id.mReceiveBeforeHookBtn));
        idle();
        assertTrue(refused.isFinishing());
    }

    /** With the camera denied, the call is refused, a toast explains it and the app's settings open. */
    @Test
    public void cameraDeniedRefusesTheCall() throws Exception {
        signInAndConnect("13916000023");
        // The camera is denied before the call arrives, so the screen refuses it at launch. It
        // shows a toast, starts the app-details settings for this package, and finishes after an
        // idle.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        VoIPCallInActivity call = incomingCall("call-25", "doctor101");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的摄像头被占用,或者您禁止"));
        Intent settings = nextStarted(2000);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        idle();
        assertTrue(call.isFinishing());
    }

    /** Job 79: messages are kept by the service (which signs IM in again), a notification opens login, another device's state is toasted. */
    @Test
    public void notificationsFromTheIMService() throws Exception {
        signInAndConnect("13916000024");
        // The receiver is created directly and given a text message. It must start NotifyService
        // with the message event code and the sub-type 17 the test expects, rather than opening
        // anything itself.
        YuntxNotifyReceiver receiver = new YuntxNotifyReceiver();
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setForm("doctor101");
        msg.setBody(new ECTextMessageBody("记得复诊"));
        shadowOf(app()).clearStartedServices();
        receiver.onReceive(app(), new Intent().putExtra("sdk_im_message", msg));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(YuntxNotifyReceiver.NotifyService.class.getName(), service.getComponent().getClassName());
        assertEquals(YuntxNotifyReceiver.EVENT_TYPE_MESSAGE, service.getIntExtra(YuntxNotifyReceiver.SERVICE_OPT_CODE, 0));
        assertEquals(17, service.getIntExtra(YuntxNotifyReceiver.MESSAGE_SUB_TYPE, 0));
        // IM is signed out first, so the service must sign it in again while handling the message,
        // and it must start no activity.
        ECDevice.logout(null);
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildService(YuntxNotifyReceiver.NotifyService.class, service).create().startCommand(0, 1);
        idle();
        assertTrue(ECDevice.isInitialized());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A notification click opens LoginActivity with the peer id in Main_Session and
        // FLAG_ACTIVITY_CLEAR_TOP set, so an existing login screen is brought forward rather than
        // stacked.
        receiver.onNotificationClicked(app(), 1, "doctor101");
        Intent login = nextStarted(2000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("doctor101", login.getStringExtra("Main_Session"));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A state object with no details still gives the unknown-device toast. A null state gives
        // no toast at all, which the reset just before makes visible.
        receiver.showToast(new ECMultiDeviceState());
        assertEquals("您的账号在另外的未知设备上下线", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        receiver.showToast(null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // An intent without an event code is ignored.
        Robolectric.buildService(YuntxNotifyReceiver.NotifyService.class, new Intent()).create().startCommand(0, 2);
        // An Intent without SERVICE_OPT_CODE starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Job 80: the photo wall pages through the images from the position given; without one it starts at the first. */
    @Test
    public void viewPhotosFullScreen() {
        // Three image addresses on the server named by the member.server system property; position
        // 1 must select the second one.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(System.getProperty("member.server") + "/images/article301.png",
                System.getProperty("member.server") + "/images/article302.png", System.getProperty("member.server") + "/images/article303.png"));
        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class,
                new Intent(app(), PhotoWallActivity.class).putExtra("position", 1).putExtra("mData", photos)).setup().get();
        ViewPager pager = wall.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pager.getChildCount() > 0);

        // Without position the wall starts at 0. Without mData it opens with an empty adapter.
        PhotoWallActivity first = Robolectric.buildActivity(PhotoWallActivity.class,
                new Intent(app(), PhotoWallActivity.class).putExtra("mData", photos)).setup().get();
        assertEquals(0, ((ViewPager) first.findViewById(R.id.mViewPager)).getCurrentItem());
        PhotoWallActivity none = Robolectric.buildActivity(PhotoWallActivity.class,
                new Intent(app(), PhotoWallActivity.class).putExtra("position", 2)).setup().get();
        assertEquals(0, ((ViewPager) none.findViewById(R.id.mViewPager)).getAdapter().getCount());
    }

    /**
     * Signs in with the shared password, waits until ECDevice reports initialised, then idles so
     * the posted sign-in work completes.
     */
    private static void signInAndConnect(String tel) {
        signIn(tel, "abc123");
        waitFor("the IM sign-in", 10000, ECDevice::isInitialized);
        idle();
    }

    /** The IM service hands in a call: the receiver starts its service, which opens the call screen. */
    private static VoIPCallInActivity incomingCall(String callId, String caller) throws Exception {
        // Both queues are cleared so that the service and activity taken afterwards come from this
        // call.
        shadowOf(app()).clearStartedServices();
        shadowOf(app()).clearNextStartedActivities();
        ECDevice.receiveCall(app(), callId, caller, ECVoIPCallManager.CallType.VIDEO);
        idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(YuntxNotifyReceiver.EVENT_TYPE_CALL, service.getIntExtra(YuntxNotifyReceiver.SERVICE_OPT_CODE, 0));
        Robolectric.buildService(YuntxNotifyReceiver.NotifyService.class, service).create().startCommand(0, 1);
        Intent screen = nextStarted(2000);
        assertEquals(VoIPCallInActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(callId, screen.getStringExtra("com.ccp.phone.callId"));
        return launch(screen);
    }

    /**
     * Only direct children of rootView are searched; a capture view nested deeper fails the test.
     */
    private static ECCaptureView captureView(VoIPCallInActivity call) {
        ViewGroup root = call.findViewById(R.id.rootView);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ECCaptureView) {
                return (ECCaptureView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no capture view");
    }

    /**
     * Reads a view's text by id, and throws ClassCastException if the view is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        allowQuickClick();
        v.performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
