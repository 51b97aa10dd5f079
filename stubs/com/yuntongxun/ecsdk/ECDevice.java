// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: the device entry point, an in-process service.
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;

/**
 * 云通讯入口：初始化、登录、登出和回调注册。回调都在主线程上投递，如同服务推送。
 * 测试入口：{@link #receiveMessage(ECMessage)} 投递来信，{@link #receiveCall} 投递来电，{@link #refuseNextLogin} 让下次登录失败。
 */
public class ECDevice {

    public enum ECConnectState { CONNECT_FAILED, CONNECT_SUCCESS }

    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    private static final ECChatManager chatManager = new ECChatManager();
    private static final ECVoIPCallManager callManager = new ECVoIPCallManager();
    private static final ECVoIPSetupManager setupManager = new ECVoIPSetupManager();
    private static Context context;
    private static boolean initialized;
    private static boolean connected;
    private static OnECDeviceConnectListener connectListener;
    private static OnChatReceiveListener chatListener;
    private static PendingIntent pendingIntent;
    private static ECNotifyOptions notifyOptions;
    private static int refuseNextLogin;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initial(Context ctx, final InitListener listener) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        initialized = true;
        post(listener::onInitialized);
    }

    /** 参数齐全即登录成功（连上），否则报登录失败；结果交给 setOnDeviceConnectListener 注册的监听。 */
    public static void login(ECInitParams params) {
        final OnECDeviceConnectListener l = connectListener;
        final int refused = refuseNextLogin;
        refuseNextLogin = 0;
        // Login never contacts a server. It succeeds whenever the SDK is initialised, the params
        // validate and no refusal is queued, while the ECSDK authenticates against its cloud.
        connected = initialized && params != null && params.validate() && refused == 0;
        if (l == null) return;
        if (connected) {
            post(() -> {
                l.onConnect();
                l.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200));
            });
        } else {
            post(() -> l.onConnectState(ECConnectState.CONNECT_FAILED, new ECError(refused != 0 ? refused : -1)));
        }
    }

    /** 测试入口：云端拒绝下一次登录，以该错误码报登录失败（如 175004 为被踢）。 */
    public static void refuseNextLogin(int errorCode) {
        refuseNextLogin = errorCode;
    }

    /** 登出并释放 SDK（之后 isInitialized 为 false），然后回调 onLogout。 */
    public static void logout(final OnLogoutListener listener) {
        initialized = false;
        connected = false;
        connectListener = null;
        chatListener = null;
        if (listener != null) post(listener::onLogout);
    }

    public static void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    /**
     * Kept but never read, so no notification settings take effect here, unlike in the ECSDK.
     */
    public static void setNotifyOptions(ECNotifyOptions options) {
        notifyOptions = options;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatListener = listener;
    }

    public static ECChatManager getECChatManager() {
        return initialized ? chatManager : null;
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return initialized ? callManager : null;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return initialized ? setupManager : null;
    }

    /**
     * 测试入口：云端推来一条消息。消息标为接收方向/已接收，在主线程交给已登录账号注册的
     * OnChatReceiveListener.OnReceivedMessage；未登录时不投递，返回 false。
     */
    public static boolean receiveMessage(final ECMessage msg) {
        final OnChatReceiveListener l = chatListener;
        if (!connected || l == null) return false;
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        if (msg.getMsgTime() == 0) msg.setMsgTime(System.currentTimeMillis());
        post(() -> l.OnReceivedMessage(msg));
        return true;
    }

    /**
     * 测试入口：云端推来一通来电。来电带 callId/主叫/类型（com.ccp.phone.* 附加项），在主线程交给清单里
     * 注册的 ECNotifyReceiver 子类的 onCallArrived；之后 acceptCall/releaseCall 产生通话事件。
     */
    public static void receiveCall(Context ctx, String callId, String caller, ECVoIPCallManager.CallType type) throws Exception {
        callManager.incoming(callId);
        final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        final Intent intent = new Intent().putExtra(ECNotifyReceiver.EXTRA_CALL_ID, callId)
                .putExtra("com.ccp.phone.caller", caller).putExtra("com.ccp.phone.call_type", type);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
        if (info.receivers == null) return;
        for (ActivityInfo r : info.receivers) {
            Class<?> c = Class.forName(r.name);
            if (ECNotifyReceiver.class.isAssignableFrom(c)) {
                final BroadcastReceiver receiver = (BroadcastReceiver) c.getDeclaredConstructor().newInstance();
                post(() -> receiver.onReceive(app, intent));
            }
        }
    }

    static boolean isConnected() {
        return connected;
    }

    static Context context() {
        return context;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
