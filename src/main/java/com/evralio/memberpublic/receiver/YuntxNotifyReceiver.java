/*
 * Relays Yuntongxun IM SDK callbacks into a nested service that acts on them. Each SDK callback
 * builds an explicit Intent for NotifyService with SERVICE_OPT_CODE set to 1 for a call or 2 for a
 * message. Message intents also carry a MESSAGE_SUB_TYPE and the SDK object under
 * "sdk_im_message", and each intent is then passed to startService. NotifyService reads the codes
 * back, logs in again through IMUtil if ECDevice is not initialized, then opens VoIPCallInActivity
 * for calls or routes messages by sub-type. The integer codes and extra keys are the contract
 * between the two halves. A notification click opens the package's LoginActivity, and showToast
 * reports another device's login state.
 */
package com.evralio.memberpublic.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.activity.VoIPCallInActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.IMUtil;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 容联添加的回调
 */

public class YuntxNotifyReceiver extends ECNotifyReceiver {
    /**
     * Both event codes are non-zero because receiveImp treats 0, the getIntExtra default, as a
     * missing code.
     */
    public static final int EVENT_TYPE_CALL = 1;
    public static final int EVENT_TYPE_MESSAGE = 2;
    /**
     * dispatchOnReceiveMessage reads this key with a default of -1 and returns when it is absent.
     */
    public static final String MESSAGE_SUB_TYPE = "message_type";

    /**
     * service事件常量
     */
    public static final String SERVICE_OPT_CODE = "service_opt_code";

    /**
     * 构建启动NotifyService的IntentAction。
     *
     * @param optCode 启动服务事件类型
     */
    public Intent buildServiceAction(int optCode) {
        // The Intent is explicit, naming NotifyService, and is built from the receiver's
        // getContext().
        Intent intent = new Intent(getContext(), NotifyService.class);
        intent.putExtra(SERVICE_OPT_CODE, optCode);
        return intent;
    }

    public Intent buildMessageServiceAction(int msgOptCode) {
        // For example, buildMessageServiceAction(17) yields an intent with service_opt_code 2 and
        // message_type 17.
        Intent mIntent = buildServiceAction(EVENT_TYPE_MESSAGE);
        mIntent.putExtra(MESSAGE_SUB_TYPE, msgOptCode);
        return mIntent;
    }

    /**
     * 提示账号在其它设备上登录或下线
     */
    public void showToast(ECMultiDeviceState deviceState) {
        // A null state shows nothing.
        if (deviceState != null) {
            StringBuilder builder = new StringBuilder();
            String deviceName = null;
            if (deviceState.getDeviceType() == ECDeviceType.ANDROID_PAD) {
                deviceName = "安卓pad端";
            } else if (deviceState.getDeviceType() == ECDeviceType.IPAD) {
                deviceName = "ipad设备端";
            } else if (deviceState.getDeviceType() == ECDeviceType.PC) {
                deviceName = "pc电脑端";
            } else if (deviceState.getDeviceType() == ECDeviceType.WEB) {
                deviceName = "web浏览器端";
            } else if (deviceState.getDeviceType() == ECDeviceType.IPHONE) {
                deviceName = "苹果手机端";
            } else if (deviceState.getDeviceType() == ECDeviceType.ANDROID_PHONE) {
                deviceName = "安卓手机端";
            } else if (deviceState.getDeviceType() == ECDeviceType.UN_KNOW) {
                deviceName = "未知设备上";
            }
            String state;
            // The online flag selects between the login and logout wording.
            if (deviceState.isOnline()) {
                state = "登录";
            } else {
                state = "下线";
            }
            // If the device type matches none of the branches above, deviceName stays null and
            // StringBuilder appends the text "null".
            builder.append("您的账号在另外的");
            builder.append(deviceName);
            builder.append(state);
            Toast.makeText(BaseMemberApplication.getInstance().getApplicationContext(), builder.toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static class NotifyService extends Service {

        public static final String TAG = "ECSDK_Demo.NotifyService";

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients can start this service but cannot bind to it.
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // onStartCommand arrived with Eclair, and its default implementation calls onStart.
            // Because of that check, each event is handled once: through onStartCommand on Eclair
            // and later, and here only on older platforms.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                receiveImp(intent);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MLog.v(TAG,
                    String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId,
                            intent));
            receiveImp(intent);
            // The default return value asks the platform to restart the service. A restart can
            // deliver a null intent, which receiveImp logs and ignores.
            return super.onStartCommand(intent, flags, startId);
        }

        private void receiveImp(Intent intent) {
            // 接收系统回调事件通知

            if (intent == null) {
                MLog.e(TAG, "receiveImp receiveIntent == null");
            } else {
                MLog.i(TAG, "intent:action " + intent.getAction());

                // A missing extra reads as 0, which is rejected before any login or dispatch
                // happens.
                int opCode = intent.getIntExtra(SERVICE_OPT_CODE, 0);
                if (opCode == 0) {
                    MLog.e(TAG, "receiveImp invalid opcode.");
                    return;
                }

                // 未初始化或已释放则重新初始化
                if (!ECDevice.isInitialized()) {
                    // The SDK is re-initialized with the stored account ID, app ID and token
                    // before the event is handled.
                    UserInfo ecAccount = UserInfo.getInstance();
                    IMUtil.imLogin(NotifyService.this,ecAccount.getUserID(),
                            ecAccount.getAppID(),ecAccount.getAppToken());
                }

                switch (opCode) {
                    case EVENT_TYPE_CALL:
                        MLog.d(TAG, "receive call event ");
                        MLog.e("chatDebug","通过广播 启动VoipCallActivity");
                        Intent mIntent = new Intent(NotifyService.this, VoIPCallInActivity.class);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context, not from an Activity.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // All extras are copied, including the SDK call data that onCallArrived
                        // forwarded.
                        mIntent.putExtras(intent);
                        startActivity(mIntent);
                        break;
                    case EVENT_TYPE_MESSAGE:
                        dispatchOnReceiveMessage(intent);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 处理消息接收类型
         *
         * @param intent
         */
        private void dispatchOnReceiveMessage(Intent intent) {
            if (intent == null) {
                MLog.e(TAG, "dispatch receive message fail.");
                return;
            }
            int msgOpCode = intent.getIntExtra(MESSAGE_SUB_TYPE, -1);
            // A message intent without a sub-type is dropped.
            if (msgOpCode == -1)
                return;

            switch (msgOpCode) {
                // 收到的是普通消息通知
                case 17:
                    // Each case reads "sdk_im_message" as the type stored by its matching
                    // callback: 17 from onReceivedMessage, 19 from onReceiveGroupNoticeMessage and
                    // 20 from onReceiveMessageNotify.
                    ECMessage arg = intent.getParcelableExtra("sdk_im_message");
                    break;
                // 收到的是群组消息通知
                case 19:
                    ECGroupNoticeMessage groupArg = intent.getParcelableExtra("sdk_im_message");
                    break;
                // 收到的是消息状态通知
                case 20:
                    ECMessageNotify notify = intent.getParcelableExtra("sdk_im_message");
                    break;
                default:
                    break;
            }
        }

    }

    //  ****************************************** 以下是收到消息的各种回调

    /**
     * 收到消息回调
     * 收到类型为TXTMESSAGE、IMAGEMESSAGE、VOICEMESSAGE、location、file、video消息
     */
    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
        // Sub-type 17 pairs with the ECMessage case in dispatchOnReceiveMessage.
        Intent mIntent = buildMessageServiceAction(17);
        mIntent.putExtra("sdk_im_message", msg);
        context.startService(mIntent);
    }

    /**
     * 通话呼叫回调
     */
    @Override
    public void onCallArrived(Context context, Intent intent) {
        Intent msgIntent = buildServiceAction(EVENT_TYPE_CALL);
        // The SDK's call extras are copied onto the service intent so they reach
        // VoIPCallInActivity.
        msgIntent.putExtras(intent);
        context.startService(msgIntent);
    }

    /**
     * 收到消息通知
     */
    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify notify) {
        // Sub-type 20 marks an ECMessageNotify payload.
        Intent intent = buildMessageServiceAction(20);
        intent.putExtra("sdk_im_message", notify);
        context.startService(intent);
    }

    /**
     * 收到群组通知消息
     */
    @Override
    public void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice) {
        // Sub-type 19 marks an ECGroupNoticeMessage payload.
        Intent intent = buildMessageServiceAction(19);
        intent.putExtra("sdk_im_message", notice);
        context.startService(intent);
    }

    /**
     * 通知点击需要跳转到相应的Activity且在清单文件配置
     */
    @Override
    public void onNotificationClicked(Context context, int type, String content) {
        try {
            MLog.d("ECSDK_Demo.YuntxNotifyReceiver", "onNotificationClicked notifyType " + type + " ,sender " + content);
            // The target class is resolved by name from the package name. If it cannot be loaded,
            // the catch below prints the trace and no activity starts.
            Intent mIntent = new Intent(context, Class.forName(context.getPackageName() + ".activity.LoginActivity"));
            // The content string is passed under "Main_Session".
            mIntent.putExtra("Main_Session",content);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SINGLE_TOP together with CLEAR_TOP reuses an existing LoginActivity instance by
            // delivering through onNewIntent instead of creating a new one.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本更新
     */
    @Override
    public void onSoftVersion(Context context, String targetVersion, String content, boolean isForce) {
        // The superclass handling runs first, and then the version, content and force flag are
        // logged together.
        super.onSoftVersion(context, targetVersion, content, isForce);
        Log.e("aaaa", targetVersion + content + isForce);
    }
}
