/*
 * Runs the incoming video-call screen. It reads the call id, caller number and call type from the
 * launching intent, then hands the remote and local OpenGL views and a 1x1 capture view to the
 * VoIP SDK, and asks the chat provider for the caller's profile. Answering goes through the
 * handler's RECEIVE_VIDEO message, which swaps layouts, resumes the camera, accepts the call and
 * then requests the visit time. The time response schedules a once-per-second countdown on the
 * same handler, which releases the call when it reaches zero. Call-state events arrive through the
 * listener registered in onResume and cleared in onPause, and the wake lock and keyguard are taken
 * on resume and given back on pause.
 */
package com.evralio.memberpublic.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.listener.OnIMReceiveVoipListener;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.bean.VoipDoctorMessageBean;
import com.evralio.memberpublic.memberHttpProvider.ChatProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.evralio.memberpublic.widget.ExitNetPhoneDialog;
import com.evralio.memberpublic.widget.IsNeedCheckPermissionDialog;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;
import com.yuntongxun.ecsdk.voip.video.OnCameraInitListener;

import java.util.List;

import org.json.JSONArray;

/**
 * 接听来电
 */
public class VoIPCallInActivity extends BaseMemberActivity implements OnIMReceiveVoipListener {

    private View receiveAfterLayout = null;
    private View receiveBeforeLayout = null;
    private ECOpenGlView mVideoView = null;
    private View mReceiveAfterBtnLayout = null;
    private ECOpenGlView localVideoView = null;
    private ImageButton camera_switch_before = null;
    private ImageView mReceiveAfterHookBtn = null;
    private ImageView mReceiveAfterHandfreeBtn = null;
    private TextView doctorName = null;
    private TextView doctorTitle = null;
    private ImageView doctorAvatar = null;
    private TextView videoFromTV = null;
    private TextView mChronometer = null;

    private ImageButton mReceiveBeforeHookBtn = null;
    private ImageButton mReceiveBeforeAnswerBtn = null;

    private boolean mIncomingCall = false;
    private ECVoIPCallManager.CallType mCallType = null;
    private String mCallId = null;
    private String mCallNumber = null;
    /**
     * When true, attachGlView passes mVideoView as the first display window and localVideoView as
     * the second; when false the order is reversed. Tapping the local view flips it.
     */
    private boolean mMaxSizeRemote = false;

    // 聊音视频自己view
    private ECCaptureView mCaptureView = null;
    // 视频根view
    private RelativeLayout rootView = null;

    /**
     * Created in initProwerManager and set to non-reference-counted in enterIncallMode, so one
     * release drops it however often acquire ran.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Created in initViewFromXML with this activity as both arguments; its success callbacks come
     * back to handleActionSuccess tagged with the strings passed to getDoctorDetail and
     * getDoctorVideoTime.
     */
    private ChatProvider chatProvider = null;

    // 视频时间
    private long visitTime = 0;
    /**
     * Built once on the first closeVideo call and reused by later back presses and hang-up taps.
     */
    private ExitNetPhoneDialog dialog = null;

    /**音量管理**/
    private AudioManager mAudioManager = null;

    @Override
    protected int getLayoutId() {
        return R.layout.voip_call_in_activity_layout;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // With no intent the activity finishes at once and the provider, audio manager, wake lock
        // and views all stay null.
        Intent intent = getIntent();
        if(intent == null) {
            finish();
        } else {
            chatProvider = new ChatProvider(this, this);
            mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // initProwerManager must run before onResume, because enterIncallMode and
            // releaseWakeLock dereference mWakeLock and mKeyguardManager without null checks.
            initProwerManager();
            // Must run before initVideo, which sends mCallNumber as the key of the doctor-detail
            // query.
            initIntentData(intent);
            initVideo();
        }

    }

    private void initVideo() throws Exception {
        // initView has to come first: setCaptureView needs rootView and the new mCaptureView, and
        // attachGlView needs both OpenGL views.
        initView();
        queryDoctorMessage();
        setCaptureView(mCaptureView);
        attachGlView();
        queryData();
    }

    /**
     * 获取医生详情，头像、名字、标题、医院
     */
    private void queryDoctorMessage() throws Exception {
        chatProvider.getDoctorDetail("getDoctorDetail", mCallNumber);
    }

    /**
     * 查询本次视频时间
     */
    private void queryDoctorPatientTime() throws Exception {
        chatProvider.getDoctorVideoTime("getDoctorVideoTime", mCallNumber);
    }

    private void initIntentData(Intent intent) throws Exception {
        // mCallId is the handle later passed to acceptCall, rejectCall and releaseCall;
        // mCallNumber is the caller id used for both server queries.
        mIncomingCall = intent.getBooleanExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", false);
        mCallType = (ECVoIPCallManager.CallType) intent.getSerializableExtra("com.ccp.phone.call_type");
        mCallId = intent.getStringExtra("com.ccp.phone.callId");
        mCallNumber = intent.getStringExtra("com.ccp.phone.caller");
        MLog.e("chatDebug", "接收到的参数      mCallId:" + mCallId + "      mCallNumber:" + mCallNumber +
                "      mIncomingCall:" + mIncomingCall);
    }

    private void initView() throws Exception {
        mChronometer = (TextView) findViewById(R.id.mChronometer);
        receiveAfterLayout = findViewById(R.id.receiveAfterLayout);
        receiveBeforeLayout = findViewById(R.id.receiveBeforeLayout);
        mVideoView = (ECOpenGlView) findViewById(R.id.mVideoView);
        // The remote view renders the other side's stream and the local view renders the camera
        // preview, both cropped to fill their bounds.
        mVideoView.setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
        mVideoView.setAspectMode(ECOpenGlView.AspectMode.CROP);
        localVideoView = (ECOpenGlView)findViewById(R.id.localVideoView);
        localVideoView.setGlType(ECOpenGlView.RenderType.RENDER_PREVIEW);
        localVideoView.setAspectMode(ECOpenGlView.AspectMode.CROP);
        // Each tap flips mMaxSizeRemote and re-registers the two views with the SDK in the swapped
        // order.
        localVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mMaxSizeRemote = !mMaxSizeRemote;
                    attachGlView();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        camera_switch_before = (ImageButton)findViewById(R.id.camera_switch_before);
        mReceiveAfterHookBtn = (ImageView)findViewById(R.id.mReceiveAfterHookBtn);
        mReceiveAfterHandfreeBtn = (ImageView) findViewById(R.id.mReceiveAfterHandfreeBtn);
        doctorName = (TextView) findViewById(R.id.doctorName);
        doctorTitle = (TextView) findViewById(R.id.doctorTitle);
        doctorAvatar = (ImageView) findViewById(R.id.doctorAvatar);
        videoFromTV = (TextView) findViewById(R.id.videoFromTV);

        mReceiveBeforeHookBtn = (ImageButton) findViewById(R.id.mReceiveBeforeHookBtn);
        mReceiveBeforeAnswerBtn= (ImageButton) findViewById(R.id.mReceiveBeforeAnswerBtn);
        mReceiveAfterBtnLayout = findViewById(R.id.mReceiveAfterBtnLayout);

        rootView = (RelativeLayout)findViewById(R.id.rootView);
        // A fresh capture view is created here; setCaptureView then registers it with the SDK and
        // adds it to rootView.
        mCaptureView = new ECCaptureView(this);
        mCaptureView.setOnCameraInitListener(new OnCameraInitListener() {
            @Override
            public void onCameraInit(boolean result) {
                // If the camera fails to start, the call is rejected, the app-details settings
                // page is opened so the user can grant camera access, and this screen finishes.
                if (!result) {
                    Toast.makeText(VoIPCallInActivity.this, "您的摄像头被占用,或者您禁止" + BaseMemberApplication.getInstance().getAppName() +  "使用摄像头。请先到设置/应用/康大白里面打开应用的摄像头权限和信任权限。", Toast.LENGTH_LONG).show();
                    ECDevice.getECVoIPCallManager().rejectCall(mCallId, 175486);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * The SDK registration is skipped when no setup manager is available, but the view is still
     * added to the layout either way.
     */
    public void setCaptureView(ECCaptureView captureView) throws Exception {

        ECVoIPSetupManager setUpMgr = ECDevice.getECVoIPSetupManager();
        if(setUpMgr != null) {
            setUpMgr.setCaptureView(captureView);
        }

        addCaptureView(captureView);
    }

    private void addCaptureView(ECCaptureView captureView) throws Exception {

        if (rootView == null || captureView == null) {
            return;
        }
        // The view held in the field is removed before the new one is added, so passing the same
        // instance (as initVideo does) never adds it twice. The 1x1 layout params keep it in the
        // hierarchy while taking no visible space.
        rootView.removeView(mCaptureView);
        mCaptureView = null;
        mCaptureView = captureView;
        rootView.addView(captureView, new RelativeLayout.LayoutParams(1, 1));
        mCaptureView.setVisibility(View.VISIBLE);
    }

    // 添加GL视图
    private void attachGlView() throws Exception {
        ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
        if (setupManager != null) {
            // Only the argument order changes; which window becomes the large one is up to the
            // SDK's setGlDisplayWindow.
            if (mMaxSizeRemote) { 
                setupManager.setGlDisplayWindow(mVideoView, localVideoView);
            } else {
                setupManager.setGlDisplayWindow(localVideoView, mVideoView);
            }
        }
    }

    private void queryData() {
    }

    @Override
    public void initData() throws Exception {
        
    }

    @Override
    public void fillView() throws Exception {
        
    }

    @Override
    public void initListener() throws Exception {
        // Every call and permission control registers this activity as its click listener.
        mReceiveBeforeHookBtn.setOnClickListener(this);
        mReceiveBeforeAnswerBtn.setOnClickListener(this);
        mReceiveAfterHookBtn.setOnClickListener(this);
        mReceiveAfterHandfreeBtn.setOnClickListener(this);
        camera_switch_before.setOnClickListener(this);

        findViewById(R.id.receiveAfterIsNeedCheckPermission).setOnClickListener(this);
        findViewById(R.id.receiveBeforeIsNeedCheckPermission).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);

        try {
            if (v.getId() == R.id.mReceiveBeforeHookBtn) {
                // Declining before answering rejects with the same code the camera-failure path
                // uses.
                ECDevice.getECVoIPCallManager().rejectCall(mCallId, 175486);
            } else if(v.getId() == R.id.mReceiveBeforeAnswerBtn) {
                showToast("视频接听大概需要30秒的时间,请耐心等待。");
                // The answer button is disabled right after the message is queued, so a second tap
                // cannot queue another RECEIVE_VIDEO and call acceptCall twice.
                mHandler.sendEmptyMessage(RECEIVE_VIDEO);
                mReceiveBeforeAnswerBtn.setEnabled(false);
            } else if (v.getId() == R.id.mReceiveAfterHookBtn) {
                closeVideo();
            } else if (v.getId() == R.id.camera_switch_before) {
                // The button is disabled only for the duration of the synchronous switchCamera
                // call.
                camera_switch_before.setEnabled(false);
                if(mCaptureView != null) {
                    mCaptureView.switchCamera();
                }
                camera_switch_before.setEnabled(true);
            } else if (v.getId() == R.id.mReceiveAfterHandfreeBtn) {
                // Toggles the loudspeaker from its current SDK state, then switchVoidMode redraws
                // the hands-free icon to match.
                if (ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus()) {
                    ECDevice.getECVoIPSetupManager().enableLoudSpeaker(false);
                } else {
                    ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
                }
                switchVoidMode();
            } else if(v.getId() == R.id.receiveAfterIsNeedCheckPermission || v.getId() == R.id.receiveBeforeIsNeedCheckPermission) {
                // The same permission dialog serves the before-answer and after-answer screens;
                // choosing settings opens the app-details page and closes the dialog.
                final IsNeedCheckPermissionDialog isNeedCheckPermissionDialog = new IsNeedCheckPermissionDialog(this);
                isNeedCheckPermissionDialog.setOnClickConfirmListener(new IsNeedCheckPermissionDialog.OnClickConfirmListener() {
                    @Override
                    public void onSetting() {
                        toPermissionSettingPage();
                        isNeedCheckPermissionDialog.dismiss();
                    }
                });
                isNeedCheckPermissionDialog.show();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
        try {

            if (voipCall == null) {
                MLog.e("chatDebug", "音视频错误 , voipCall 是空");
                return;
            }
            ECVoIPCallManager.ECCallState callState = voipCall.callState;
            switch (callState) {
                case ECCALL_PROCEEDING:
                    MLog.e("chatDebug", "【呼叫中】");
                    break;
                case ECCALL_ALERTING:
                    MLog.e("chatDebug", "【对方正在振铃】");
                    break;
                case ECCALL_ANSWERED:
                    MLog.e("chatDebug", "【对方接听本次呼叫】");
                    mCaptureView.setVisibility(View.VISIBLE);
                    // The speaker is switched on only when it is off, and the icon is refreshed in
                    // the same step, so an already-on speaker is left as it is.
                    if (ECDevice.getECVoIPSetupManager() != null && ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus() == false) {
                        ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
                        switchVoidMode();
                    }
                    break;
                case ECCALL_FAILED:
                    MLog.e("chatDebug", "【本次呼叫失败，根据失败原因播放提示音】");
                    break;
                case ECCALL_RELEASED:
                    MLog.e("chatDebug", "【呼叫暂停  通话释放[完成一次呼叫]】");
                    callReleased();
                    break;
                case ECCALL_PAUSED:
                    MLog.e("chatDebug", "【呼叫暂停】");
                    break;
                case ECCALL_PAUSED_BY_REMOTE:
                    MLog.e("chatDebug", "【此次通话被对端暂停】");
                    break;
                default:
                    MLog.e("chatDebug", "音视频错误 , callState:" + callState);
                    break;
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {
        try {
            MLog.e("chatDebug", "我已经收到了对方的分辨率");
            if (videoRatio == null) {
                return;
            }

            int width = videoRatio.getWidth();
            int height = videoRatio.getHeight();
            // A zero dimension is rejected here, which also keeps the divisions below from
            // dividing by zero.
            if (width == 0 || height == 0) {
                MLog.e("chatDebug", "invalid video width(" + width + ") or height(" + height + ")");
                return;
            }

            mVideoView.setVisibility(View.VISIBLE);
            if (width > height) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int mSurfaceViewWidth = dm.widthPixels;
                int mSurfaceViewHeight = dm.heightPixels;
                //以surfaceView的宽为基准 适配 宽高比
                int w = mSurfaceViewWidth * height / width;
                // Continuing the example with a 200-pixel button bar: margin = (1920 - 200 - 810)
                // / 2 = 455, and that value is applied to both the top and the bottom.
                int margin = (mSurfaceViewHeight - mReceiveAfterBtnLayout.getHeight() - w) / 2;
                MLog.d("chatDebug", "margin:" + margin);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, margin, 0, margin);
                mVideoView.setLayoutParams(lp);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 释放完成一次视频呼叫
     * @throws Exception
     */
    private void callReleased() throws Exception{
        // Pending doctor-info and countdown messages are dropped first, so no tick or UI update
        // fires against a finishing activity.
        mHandler.removeMessages(UPDATE_DOCTOR_MESSAGE);
        mHandler.removeMessages(START_CHRONOMETER);
        ECDevice.getECVoIPCallManager().releaseCall(mCallId);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the wake lock and keyguard are taken again after each
            // pause.
            enterIncallMode();                  // 进入通话模式
            // The listener is cleared in onPause, so call events that arrive while the screen is
            // paused are not handled here.
            KangsListenerManager.getInstence().setOnIMReceiveVoipListener(this); // 监听呼叫事件
            if (mCaptureView != null) {
                mCaptureView.onResume();        // 唤醒摄像头
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            releaseWakeLock();          // 释放常亮锁
            KangsListenerManager.getInstence().setOnIMReceiveVoipListener(null);
        } catch (Exception e) {
            exception(e);
        }
    }

    // 设置唤醒屏幕
    protected void enterIncallMode() throws Exception {
        // Acquires only when the lock is not already held. A new keyguard lock is created on each
        // resume and released again in releaseWakeLock.
        if (!mWakeLock.isHeld()) {
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
    }
    
    protected void initProwerManager() throws Exception{
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; SCREEN_DIM keeps it
        // on at dim brightness while the lock is held.
        mWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "CALL_ACTIVITY#" + super.getClass().getName());
        
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    }
    
    /**
     * 释放掉常亮锁
     */
    protected void releaseWakeLock() throws Exception {
        try {
            // The keyguard is re-enabled only while the wake lock is held, and its reference is
            // cleared so a later pause does not re-enable it twice.
            if (mWakeLock.isHeld()) {
                if (mKeyguardLock != null) {
                    mKeyguardLock.reenableKeyguard();
                    mKeyguardLock = null;
                }
                mWakeLock.release();
            }
        } catch (Exception e) {
            exception(e);
        }
    }
    
    /** 唤醒屏幕锁 **/
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private KeyguardManager mKeyguardManager = null;
    private static final int UPDATE_DOCTOR_MESSAGE = 0;
    private static final int START_CHRONOMETER = 1;
    private static final int RECEIVE_VIDEO = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so all
     * three message kinds update views there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                switch (msg.what) {

                    case UPDATE_DOCTOR_MESSAGE:         // 更新医生信息
                        VoipDoctorMessageBean bean = (VoipDoctorMessageBean) msg.obj;
                        updateDoctorMessage(bean);
                        break;
                    case START_CHRONOMETER:             // 每秒更新剩余的视频时间
                        // Each tick shows the current value, lowers it by 1000 and reschedules
                        // itself one second later; at zero or below it releases the call instead.
                        if (visitTime <= 0) {
                            MLog.e("chatDebug", "视频时间已到,停止视频");
                            callReleased();
                        } else {
                            int m = 0;
                            // Splits milliseconds into minutes and seconds. For example, 60000
                            // gives m = 1, s = 0 ("01分00秒"), and 59000 gives m = 0, s = 59
                            // ("00分59秒").
                            if (visitTime >= 60 * 1000) {
                                m = (int) (visitTime / (60 * 1000));
                            }
                            int s = (int) ((visitTime - (m * 60 * 1000)) / 1000);

                            String mValue = "00";
                            // Values below ten get a leading zero and zero stays "00", so both
                            // fields always show at least two digits.
                            if (m > 0) {
                                if (m < 10) {
                                    mValue = "0" + m;
                                } else {
                                    mValue = "" + m;
                                }
                            }
                            String sValue = "00";
                            if (s > 0) {
                                if (s < 10) {
                                    sValue = "0" + s;
                                } else {
                                    sValue = "" + s;
                                }
                            }
                        MLog.e("chatDebug","视频时间还剩:" + mValue + "分" + sValue + "秒        毫秒值:" + visitTime);
                            mChronometer.setVisibility(View.VISIBLE);
                            mChronometer.setText("视频时间还剩:" + mValue + "分" + sValue + "秒");

                            visitTime = visitTime - 1000;
                            mHandler.sendEmptyMessageDelayed(START_CHRONOMETER, 1000);
                        }
                        break;
                    case RECEIVE_VIDEO:     // 接听来电
                        MLog.e("chatDebug", "接听视频电话:" + mCallId);
                        receiveAfterLayout.setVisibility(View.VISIBLE);
                        receiveBeforeLayout.setVisibility(View.GONE);

                        // The camera is resumed before acceptCall so capture is running when the
                        // call connects.
                        mCaptureView.onResume();    // 唤醒摄像头
                        ECDevice.getECVoIPCallManager().acceptCall(mCallId); // 发送接听请求
                        // The visit time is requested only after accepting, so the countdown is
                        // measured from the moment of answering.
                        queryDoctorPatientTime();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    /**
     * 更新医生信息
     * @param bean
     * @throws Exception
     */
    private void updateDoctorMessage(VoipDoctorMessageBean bean) throws Exception{
        // An empty real name or title is shown as an empty string; a non-empty title is first
        // mapped through getDoctorTitle.
        if (bean == null) {
            return;
        }
        String nickName = "";
        if(TextUtils.isEmpty(bean.getRealName())) {
            nickName = "";
        } else {
            nickName = bean.getRealName();
        }
        doctorName.setText(nickName);

        String title = "";
        if (TextUtils.isEmpty(bean.getTitle())) {
            title = "";
        } else {
            title = MemberPubulicUtil.getDoctorTitle(bean.getTitle());
        }
        doctorTitle.setText(title);
        // The avatar URL carries the app id, a key derived from the secret key and the current
        // system time, the user's token, and the doctor's head-icon object id as the image to
        // fetch.
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        String doctorAvatarUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") +
                "?A=" + HttpMethodPublicConstants.getAppId() +
                "&S=" + secretKey +
                "&T=" + UserInfo.getInstance().getToken() +
                "&objectID=" + bean.getHeadIcon();
        GlideImageLoaderUtils.getInstance().loadUrlImage(VoIPCallInActivity.this, doctorAvatar, doctorAvatarUrl);
        // The invitation text reuses the name chosen above, so an empty name still produces the
        // surrounding text.
        videoFromTV.setText("来自" + nickName + "的视频邀请");
    }

    /**
     * Reads the SDK's current loudspeaker state, so it must be called after any enableLoudSpeaker
     * change to keep the icon in step.
     */
    private void switchVoidMode() {
        if (ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus()) {
            mReceiveAfterHandfreeBtn.setImageResource(R.drawable.handsfree_select_icon);
        } else {
            mReceiveAfterHandfreeBtn.setImageResource(R.drawable.handfree_selector);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {

            if ("getDoctorDetail".equals(httpTag)) {         // 医生信息
                if (object == null) return;
                // Only the first doctor record is used. It is posted to the handler instead of
                // being applied here, so the view update runs on the handler's looper.
                List<VoipDoctorMessageBean> tmp = (List<VoipDoctorMessageBean>) object;
                if (tmp == null || tmp.isEmpty()) return;
                VoipDoctorMessageBean bean = tmp.get(0);
                Message msg = mHandler.obtainMessage(UPDATE_DOCTOR_MESSAGE);
                msg.obj = bean;
                mHandler.sendMessage(msg);
            } else if ("getDoctorVideoTime".equals(httpTag)) {    // 获取医生设置的视频时间
                MLog.e("chatDebug", "医生设置的视频时间信息:" + object.toString());
                // Reads the minutes from the first element of the response and converts them to
                // milliseconds. For example, 15 minutes becomes 900000.
                JSONArray ja = new JSONArray(object.toString());
                if (ja == null || ja.length() <= 0) {
                    return;
                }
                visitTime = ja.getJSONObject(0).getLong("visitTime") * 60 * 1000;
                MLog.e("chatDebug", "视频时间(毫秒):" + visitTime);
                // With one minute or less (for example 60000), the countdown starts at once. With
                // 0 minutes the first tick sees zero and releases the call right away.
                if (visitTime <= 60 * 1000) {    // 视频时间小于一分钟
                    MLog.e("chatDebug", "视频时间【走2】");
                    mHandler.sendEmptyMessage(START_CHRONOMETER);
                } else {    // 视频时间大于一分钟
                    MLog.e("chatDebug", "视频时间【走1】");
                    // 剩余最后一分钟时开始倒计时
                    mHandler.sendEmptyMessageDelayed(START_CHRONOMETER, visitTime - 60 * 1000);
                    visitTime = 60 * 1000;
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 跳转到系统权限设置页面
     */
    private void toPermissionSettingPage() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rlt = true;

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closeVideo();
        } else {
            int streamType = ECDevice.getECVoIPSetupManager().getStreamType();
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                adjustStreamVolumeDown(streamType);
            } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                adjustStreamVolumeUo(streamType);
            } else {
                rlt = super.onKeyDown(keyCode, event);
            }
        }
        return rlt;
    }

    /**
     * 关闭视频
     */
    private void closeVideo() {
        // With no call id, confirming only finishes the activity; otherwise it releases the call
        // and dismisses the dialog, and this branch does not finish the activity itself.
        if (dialog == null) {
            dialog = new ExitNetPhoneDialog(this);
            dialog.setOnClickConfirmListener(new ExitNetPhoneDialog.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    if (TextUtils.isEmpty(mCallId)) {
                        finishActivity();
                    } else {
                        ECDevice.getECVoIPCallManager().releaseCall(mCallId);
                        dialog.dismiss();
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * 调节音量大 -
     * @param streamType
     */
    public final void adjustStreamVolumeDown(int streamType) {
        // Does nothing if the audio manager was never obtained. FLAG_SHOW_UI shows the system
        // volume panel while the level changes.
        if (mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 调节音量大 +
     * @param streamType
     */
    public final void adjustStreamVolumeUo(int streamType) {
        if (mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

}
