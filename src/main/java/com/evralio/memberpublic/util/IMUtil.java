/*
 * Logs the user into the Yuntongxun IM/VoIP SDK and routes what it delivers. initSdk initializes
 * ECDevice once and calls login, either from the init callback or directly when the SDK is already
 * initialized. login registers notification options, the incoming-call pending intent, and the
 * connection, chat and VoIP listeners, sets ring tones, chooses a login mode and calls
 * ECDevice.login. Live and offline messages both pass through optionECMessage, which opens the
 * chat database when needed and then hands each message to the registered receiver or stores it
 * locally.
 */
package com.evralio.memberpublic.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.ExceptionUtil;
import com.evralio.kangscore.util.IMReceiveMessageUtil;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.activity.VoIPCallInActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IMUtil {
    //历史消息 数量
    private static int mHistoryMsgCount = 0;
    //是否已获取历史消息
    private static boolean isGetHistoryMsg = false;
    /**
     * Assigned only in the first-initialization branch of initSdk, so it stays null if ECDevice
     * was already initialized when initSdk first ran. The offline-completion broadcast and the
     * database setup in optionECMessage both use it.
     */
    private static Context context = null;

    /**
     * Shared by every saveLogToFile call to stamp each log line with date and time to the second.
     */
    private static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 登录 容联云通讯
     */
    public static void imLogin(Context mContext, final String userId, final String appKey, final String appToken) {
        // Calling this again after the SDK is initialized goes straight to login, which registers
        // every listener and option again.
        initSdk(mContext, userId, appKey, appToken);
    }

    public static void initSdk(Context mContext, final String userId, final String appKey, final String appToken) {

        // When initialization is needed, login runs asynchronously from onInitialized. onError
        // only logs, so a failed init leaves the user logged out and notifies no listener.
        if (!ECDevice.isInitialized()) {
            context = mContext;
            ECDevice.initial(mContext, new ECDevice.InitListener() {
                @Override
                public void onInitialized() {
                    // 1.判断是否初始化成功
                    MLog.e("chatDebug", "SDK初始化成功");
                    saveLogToFile("IM SDK初始化成功");

                    // 2.根据自己的账号和密钥进行登录
                    login(userId, appKey, appToken);

                }

                @Override
                public void onError(Exception e) {

                    // 3.判断是否初始化失败
                    MLog.e("chatDebug", "SDK初始化失败");
                    saveLogToFile("IM SDK初始化失败:" + ExceptionUtil.getStackTraceInfo(e));
                    e.printStackTrace();
                }
            });
        } else {
            saveLogToFile("SDK已经初始化，无需再次初始化,直接登录。");
            MLog.e("chatDebug", "SDK已经初始化，无需再次初始化,直接登录。");
            login(userId, appKey, appToken);
        }
    }

    private static void login(String userId, String appKey, String appToken) {
        // appToken passes through mask, so the log shows "***" or the empty value, never the token
        // itself.
        saveLogToFile("开始登陆荣联：  userId:" + userId + "   appKey:" + appKey + "   appToken:" + mask(appToken));
        /**
         * 为ECDEvice的notification栏的图标配置intent 点击notification会进到这个intent
         */
        setNotifyOption();
        //点击通知进入来电页面
        Intent intent = new Intent(BaseMemberApplication.getInstance().getApplicationContext(), VoIPCallInActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every login reuse one pending intent and
        // update it in place.
        PendingIntent pi = PendingIntent.getActivity(BaseMemberApplication.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        ECDevice.setPendingIntent(pi);
        ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
            @Override
            public void onConnect() {
                MLog.e("chatDebug", "onConnect");
            }

            @Override
            public void onDisconnect(ECError ecError) {
                MLog.e("chatDebug", "onDisconnect");
            }

            @Override
            public void onConnectState(ECDevice.ECConnectState ecConnectState, ECError ecError) {

                // Failure code 175004 goes to the user-downline listener instead of the IM state
                // listener. Any other failure reports state 2 and success reports state 1. Each
                // listener is optional and is skipped when null, and other connect states are
                // ignored.
                if (ecConnectState == ECDevice.ECConnectState.CONNECT_FAILED) {
                    if (ecError.errorCode == 175004) {//无权登录时被踢
                        if (KangsListenerManager.getInstence().getUserDownLineListener() != null) {
                            KangsListenerManager.getInstence().getUserDownLineListener().onDownLine();
                        }
                    } else {
                        MLog.e("chatDebug", "IM账号登录失败");
                        saveLogToFile("IM账号登录失败");

                        if (MemberPublicListenerManager.getIntence().getOnIMConnectStateListener() != null) {
                            MemberPublicListenerManager.getIntence().getOnIMConnectStateListener().onIMConnectState(2);
                        }

                    }
                } else if (ecConnectState == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                    MLog.e("chatDebug", "IM登录成功");
                    saveLogToFile("IM登录成功");
                    if (MemberPublicListenerManager.getIntence().getOnIMConnectStateListener() != null) {
                        MemberPublicListenerManager.getIntence().getOnIMConnectStateListener().onIMConnectState(1);

                    }
                }
            }
        });


        // 设置消息监听——实现OnChatReceiveListener监听
        ECDevice.setOnChatReceiveListener(new OnChatReceiveListener() {
            @Override
            public void OnReceivedMessage(ECMessage ecMessage) {
                saveLogToFile("接收到新消息   【SessionId:" + ecMessage.getSessionId() + "】【MsgId:" + ecMessage.getMsgId() + "】" + "【FROM:" + ecMessage.getForm() + "】【TO:" + ecMessage.getTo() + "】【MY:" + UserInfo.getInstance().getUserID() + "】");
                // 进行入库或分发
                optionECMessage(ecMessage);
            }

            @Override
            public void onReceiveMessageNotify(ECMessageNotify ecMessageNotify) {
                MLog.e("chatDebug", "收到新的消息命令通知");
            }

            @Override
            public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage ecGroupNoticeMessage) {
                MLog.e("chatDebug", "收到新的群组通知消息");
            }

            @Override
            public void onOfflineMessageCount(int i) {
                MLog.e("chatDebug", "当前账户离线消息数量:" + i);
                // The stored count is what onGetOfflineMessage returns, so the SDK is asked to
                // fetch exactly as many offline messages as it announced. The count stays 0 until
                // the first report.
                mHistoryMsgCount = i;
            }

            @Override
            public int onGetOfflineMessage() {
                MLog.e("chatDebug", "当前账户需要获取离线消息的数量");
                return mHistoryMsgCount;
            }

            @Override
            public void onReceiveOfflineMessage(List<ECMessage> list) {

                MLog.e("chatDebug", "接收到离线消息回调:" + (list == null || list.isEmpty() ? "0" : list.size()));
                // A null or empty batch is only logged. Otherwise each offline message follows the
                // same path as a live one.
                if (list == null || list.isEmpty()) return;

                for (ECMessage msg : list) {
                    optionECMessage(msg);
                }

            }

            @Override
            public void onReceiveOfflineMessageCompletion() {
                // Once offline fetching finishes, the sync action is broadcast through the static
                // context set in initSdk.
                MLog.e("chatDebug", "离线消息拉取完成");
                //发送同步消息广播
                context.sendBroadcast(new Intent("com.yuntongxun.kitsdk_sync_message"));
            }

            @Override
            public void onServicePersonVersion(int i) {
                MLog.e("chatDebug", "个人信息版本号:" + i);
            }

            @Override
            public void onReceiveDeskMessage(ECMessage ecMessage) {
                MLog.e("chatDebug", "onReceiveDeskMessage:");
            }

            @Override
            public void onSoftVersion(String s, int i) {
                MLog.e("chatDebug", "onSoftVersion:" + i);
            }
        });

        ECVoIPCallManager callInterface = ECDevice.getECVoIPCallManager();
        // The VoIP listener is registered only when the SDK returns a call manager. Of its
        // callbacks, only onCallEvents and onVideoRatioChanged are forwarded to the app listener;
        // the rest just log.
        if (callInterface != null) {
            callInterface.setOnVoIPCallListener(new ECVoIPCallManager.OnVoIPListener() {
                @Override
                public void onDtmfReceived(String s, char c) {
                    MLog.e("chatDebug", "onDtmfReceived:");
                }

                @Override
                public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
                    MLog.e("chatDebug", "onCallEvents:" + voipCall.callState.ordinal());
                    if (KangsListenerManager.getInstence().getOnIMReceiveVoipListener() != null) {
                        KangsListenerManager.getInstence().getOnIMReceiveVoipListener().onCallEvents(voipCall);
                    }
                }

                @Override
                public void onMediaDestinationChanged(VoipMediaChangedInfo voipMediaChangedInfo) {
                    MLog.e("chatDebug", "onMediaDestinationChanged:");
                }

                @Override
                public void onSwitchCallMediaTypeRequest(String s, ECVoIPCallManager.CallType callType) {
                    MLog.e("chatDebug", "onSwitchCallMediaTypeRequest:");
                }

                @Override
                public void onSwitchCallMediaTypeResponse(String s, ECVoIPCallManager.CallType callType) {
                    MLog.e("chatDebug", "onSwitchCallMediaTypeResponse:");
                }

                @Override
                public void onVideoRatioChanged(VideoRatio videoRatio) {
                    MLog.e("chatDebug", "onVideoRatioChanged:");
                    if (KangsListenerManager.getInstence().getOnIMReceiveVoipListener() != null) {
                        KangsListenerManager.getInstence().getOnIMReceiveVoipListener().onVideoRatioChanged(videoRatio);
                    }
                }
            });
        }

        /**
         * 为ECDevice.ECVoIPSetupManager 配置来电、去电和忙音铃声
         */
        ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
        if (setupManager != null) {
            setupManager.setInComingRingUrl(true, "assets://" + "phonering.mp3");
            setupManager.setOutGoingRingUrl(true, "assets://" + "phonering.mp3");
            setupManager.setBusyRingTone(true, "assets://" + "playend.mp3");
        }
        //如果是第一次登陆的话，需设置加载方式为强制登陆。
        ECInitParams.LoginMode mode;
        // The stored flag defaults to true, so the first login uses FORCE_LOGIN. The flag is
        // cleared as soon as that mode is chosen, before ECDevice.login runs, so later calls that
        // read it use AUTO.
        if (PreferenceHelper.getInstance(BaseMemberApplication.getInstance()).getBoolean("is_first_login", true)) {
            //强制登陆
            mode = ECInitParams.LoginMode.FORCE_LOGIN;
            PreferenceHelper.getInstance(BaseMemberApplication.getInstance()).putBoolean("is_first_login", false);
            MLog.e("chatDebug", "IM开始登录模式是:强制登陆");
        } else {
            //自动重连登陆
            mode = ECInitParams.LoginMode.AUTO;
            MLog.e("chatDebug", "IM开始登录模式是:自动重连");
        }
        // 构建登录对象ECInitParams
        ECInitParams params = ECInitParams.createParams();
        // reset clears any values left in the params object before the login fields and mode are
        // set.
        params.reset();
        params.setAppKey(appKey);
        params.setUserid(userId);
        params.setToken(appToken);
        params.setMode(mode);
        params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);

        MLog.e("chatDebug", "IM开始登录【相关的用户参数】  userId:" + userId + "   appKey:" + appKey + "    appToken:" + mask(appToken));
        // 判断参数是否正确
        if (!params.validate()) {
            saveLogToFile(String.format("参数不正确 userId = %s,  appKey = %s,  appToken = %s", userId, appKey, mask(appToken)));
        } else {
            saveLogToFile("执行ECDevice.login方法。");
            ECDevice.login(params);
        }
    }

    /**
     * 日志中隐藏密钥内容，只保留是否为空
     */
    private static String mask(String secret) {
        // A null secret gives "null", an empty one gives "", and anything else gives "***". The
        // log therefore shows only whether a value was present.
        return TextUtils.isEmpty(secret) ? String.valueOf(secret) : "***";
    }

    /**
     * 处理接受的IM消息
     */
    private static void optionECMessage(ECMessage ecMessage) {
        if (!MemberChatDBManager.getInstance().isInit()) {
            // Appending "" makes the tested text non-empty even for a null ID, since it becomes
            // "null". The database is therefore opened whenever UserInfo.getInstance() is
            // non-null, and it is keyed by getUserID().
            if (UserInfo.getInstance() != null && !TextUtils.isEmpty(UserInfo.getInstance().getMemberID() + "")) {

                MemberChatDBManager.getInstance().initDB(context.getApplicationContext(), UserInfo.getInstance().getUserID());
            } else {
                MLog.e("chatDebugDB","---[IMUtil]---->没有初始化数据库");
            }

        }
        // With no receiver registered, the message is saved locally using the voice cache path.
        // Otherwise it is delivered only to the receiver and is not saved here.
        if (KangsListenerManager.getInstence().getOnReceiveIMMessageListener() == null) {
            IMReceiveMessageUtil.saveMessageToLocal(ecMessage, PublicConstants.CACHE_FILE_VOICE_PATH, 0);
            MLog.e("chatDebugDB","接收到新消息 将消息保存到本地数据库(当前没人接收)");
        } else {
            MLog.e("chatDebugDB","接收到新消息 将消息发送到接收页面");
            KangsListenerManager.getInstence().getOnReceiveIMMessageListener().onReceiveMessage(ecMessage);
        }
    }

    /**
     * 设置消息推送提示查阅用户定义
     */
    private static void setNotifyOption() {
        ECNotifyOptions mOptions = new ECNotifyOptions();
        // 设置新消息来是否提示
        mOptions.setNewMsgNotify(true);

        // The small icon reuses the image loader's placeholder resource. The 23:00 to 8:00 quiet
        // period is stored but has no effect while silence is disabled.
        mOptions.setSmallIcon(GlideImageLoaderUtils.getInstance().getPlaceholderResId());
        // 是否开启静默时段（夜间防打扰时间）
        mOptions.setSilenceEnable(false);
        // 夜间防打扰起始时间
        mOptions.setSilenceTime(23, 0, 8, 0);
        // 收到消息是否震动
        mOptions.enableShake(true);
        // 收到消息是否响铃
        mOptions.enableSound(true);
        // 应用通知设置
        ECDevice.setNotifyOptions(mOptions);
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        // This only sets the flag; it does not log out of or release the IM SDK.
        isGetHistoryMsg = true;
    }

    private static void saveLogToFile(String log) {
        // Any exception while writing is swallowed, so a logging failure never interrupts an SDK
        // callback. Each line carries the error-information label even for success messages.
        try {
            LogInfo.saveToDayLogToFile("时间：" + sf.format(new Date(System.currentTimeMillis())) + "  错误信息:" + log);
        } catch (Exception e) {

        }


    }

}
