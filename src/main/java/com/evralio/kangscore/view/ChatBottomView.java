/*
 * Builds the bottom input bar of a chat screen, which switches between a text mode with an emoji
 * keyboard and mixed text-and-emoji input, and a hold-to-talk voice mode. Text and emoji leave
 * through the BQMM send callbacks or the send button as strings handed to
 * ChatBottomClickListener.onClickSend, emoji content as JSON built from the MSG_DATA, TXT_MSGTYPE
 * and EMOJI_TEXT keys. While the speak button is held, the chat SDK records into the ECMessage
 * kept in mECMessage, and on release that message goes to onSendVoice if it lasted a second and
 * was not slid into the cancel zone. The caller must set the sender and receiver IDs and the voice
 * folder before any recording, and call onDestory when done.
 */
package com.evralio.kangscore.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.bqmm.UnicodeToEmoji;
import com.evralio.core.BaseApplication;
import com.evralio.core.logger.MLog;
import com.evralio.kangscore.R;
import com.evralio.kangscore.logger.LogInfo;
import com.evralio.kangscore.util.EmoticonUtil;
import com.evralio.kangscore.util.ExceptionUtil;
import com.evralio.kangscore.util.IMVoiceUtil;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBottomView extends LinearLayout implements View.OnClickListener {

    private View rootView = null;


    private Button switchVoiceAndText = null;
    /**
     * Read by onClick, the send button and switchVoiceAndTextMode; each toggle flips it between 0
     * and 1 and then reapplies the layout.
     */
    private int currentInputMode = 0; //0表示文本模式，1表示语音模式

    //图文混排用到的元素
    //输入框
    private BQMMEditView chatting_content_et = null;
    // 表情按键
    private Button showEmojiBtn = null;
    // 语音输入按键
    private TextView pressSpeakBtn = null;
    //表情键盘
    private BQMMKeyboard chat_msg_input_box = null;

    //发送按钮
    private BQMMSendButton chatting_send_btn = null;


    private InputMethodManager mInputMethodManager = null;

    /**
     * Hold-to-talk popup; its status, RECODING or CACEL, is set by finger movement and decides in
     * stopRecoding whether the finished recording is sent.
     */
    private SpeakPopupWindow speakPopupWindow = null;

    /**
     * Voice message being recorded; created in startRecoding and read again in stopRecoding, so a
     * stop relies on a preceding start.
     */
    private ECMessage mECMessage = null;

    /**
     * Set fresh on each touch-down to the uppercase MD5 hex of the current millisecond time plus
     * ".amr", that is 32 hex digits and the extension; stays null when external storage is not
     * mounted.
     */
    private String recordingFileName = null; // 录音文件名称

    /**
     * Cached digest reused by md5; digest() resets it after each call, so every hash starts clean.
     */
    private MessageDigest md = null;

    /**
     * Keys and type values of the JSON sent for emoji: TXT_MSGTYPE holds EMOJITYPE for mixed text
     * and emoji or FACETYPE for a single large face, MSG_DATA holds the BQMM code array and
     * EMOJI_TEXT a plain-text rendering.
     */
    public static final String MSG_DATA = "msg_data";
    public static final String TXT_MSGTYPE = "txt_msgType";
    public static final String EMOJITYPE = "emojitype";
    public static final String FACETYPE = "facetype";
    public static final String EMOJI_TEXT = "emoji_text";

    private ToneGenerator mToneGenerator;
    /**
     * Guards creation and use of mToneGenerator in playTone; stopTone reads the field without
     * taking it.
     */
    private Object mToneGeneratorLock = new Object();
    /**
     * Scale for initToneGenerator: the tone volume is this value times the music stream's current
     * fraction of its maximum.
     */
    private static final float TONE_RELATIVE_VOLUME = 100.0F;
    private static final int TONE_LENGTH_MS = 200;
    /**
     * Screen height in pixels, read once during initView and used by the touch-move test that
     * chooses between recording and cancel.
     */
    private int windowHeight = 0;

    private String receiveIMId = null;
    private String sendIMId = null;
    /**
     * Folder the recordings go into; startRecoding creates it if absent and needs it set to a
     * non-null path first.
     */
    private String voicPath = null;
    /**
     * 振幅
     */
    private static final  int  [] ampValue = new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 80, 88, 96, 100};
    /**
     * Each ampIcon[i] is shown for amplitudes in [ampValue[i], ampValue[i+1]), the last one for 100
     * and above; both arrays hold 14 entries, so the two must stay the same length.
     */
    private static final  int  [] ampIcon = new int [] {R.drawable.record_animate_01, R.drawable.record_animate_02, R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05, R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08, R.drawable.record_animate_09, R.drawable.record_animate_10, R.drawable.record_animate_11, R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14};

    public ChatBottomClickListener getOnChatBottomClickListener() {
        return onChatBottomClickListener;
    }


    public void setOnChatBottomClickListener(ChatBottomClickListener onChatBottomClickListener) {
        this.onChatBottomClickListener = onChatBottomClickListener;
    }

    /**
     * The BQMM send callbacks call this without a null check, so it has to be set before the user
     * can send text or emoji.
     */
    private ChatBottomClickListener onChatBottomClickListener = null;

    public ChatBottomView(Context context) {
        this(context, null);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here; any exception during inflation or SDK setup is printed and
     * written to the day log instead of propagating, so the view can come up only partly
     * initialized.
     */
    public ChatBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initView(context); // 初始化布局
        } catch (Exception e) {
            e.printStackTrace();
            try{
                LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
            }catch (Exception e1){

            }
        }
    }

    /**
     * Inflates the layout into this view and binds the edit view, emoji keyboard and send button
     * to the BQMM singleton before load(), then applies text mode, measures the window and
     * attaches listeners; initListener needs bqmm and every view already set.
     */
    private void initView(Context context) throws Exception {
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = inflate(context, R.layout.chat_bottom_view, this);


        switchVoiceAndText = (Button) rootView.findViewById(R.id.switchVoiceAndText);
        chatting_content_et = (BQMMEditView) rootView.findViewById(R.id.chatting_content_et);
        showEmojiBtn = (Button) rootView.findViewById(R.id.showEmojiBtn);
        pressSpeakBtn = (TextView) rootView.findViewById(R.id.pressSpeakBtn);
        chatting_send_btn = (BQMMSendButton) rootView.findViewById(R.id.chatting_send_btn);
        chat_msg_input_box = (BQMMKeyboard) rootView.findViewById(R.id.chat_msg_input_box);

        speakPopupWindow = new SpeakPopupWindow(getContext());
        // 图文混排兼容
        bqmm = BQMM.getInstance();
        bqmm.setEditView(chatting_content_et);
        bqmm.setKeyboard(chat_msg_input_box);
        bqmm.setSendButton(chatting_send_btn);
        // 兼容图文混排android系统版本+集成表情键盘
        UnicodeToEmoji.initPhotos(context);
        // 初始化表情键盘
        EmoticonUtil.initEmoji(BaseApplication.getInstance());
        bqmm.load();

        // currentInputMode is still 0 here, so the bar starts in text mode with the emoji keyboard
        // and speak button hidden.
        switchVoiceAndTextMode();
        getWindowHeight();
        initListener();
    }

    private BQMM bqmm = null;

    /**
     * Wires the BQMM send callbacks, emoji suggestions while typing, the mode and emoji buttons,
     * and the hold-to-talk touch handling.
     */
    private void initListener() throws Exception {
        chatting_send_btn.setOnClickListener(this);
        chatting_content_et.setOnTouchListener(mEditTextTouchListener);
        // BQMM监听
        bqmm.setBqmmSendMsgListener(new IBqmmSendMessageListener() {

            @Override
            public void onSendMixedMessage(List<Object> emojis, boolean isMixedMessage) {
                // 获取图文混排消息成功回调
                String content = chatting_content_et.getText().toString().trim();
                // Whitespace-only input sends nothing and just empties the box.
                if (TextUtils.isEmpty(content)) {
                    chatting_content_et.getText().clear();
                    chatting_content_et.setText("");
                } else {
                    String msgString = BQMMMessageHelper.getMixedMessageString(emojis);
                    // Example: typing "hi" and then an emoji whose emoText is "smile" gives
                    // EMOJI_TEXT "hi[smile]" next to the BQMM code array in MSG_DATA; only objects
                    // whose class is exactly Emoji are bracketed, anything else goes in through
                    // toString. Text without emoji is sent as the helper's string, not as JSON.
                    if (isMixedMessage) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < emojis.size(); i++) {
                            if (emojis.get(i).getClass().equals(Emoji.class)) {
                                Emoji item = (Emoji) (emojis.get(i));
                                String tempText = "[" + item.getEmoText() + "]";
                                sb.append(tempText);
                            } else {
                                sb.append(emojis.get(i).toString());
                            }
                        }
                        // 混合消息：包含文字+表情
                        JSONArray msgCodes = BQMMMessageHelper.getMixedMessageData(emojis);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(TXT_MSGTYPE, EMOJITYPE);
                            jsonObject.put(MSG_DATA, msgCodes);
                            jsonObject.put(EMOJI_TEXT, sb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onChatBottomClickListener.onClickSend(jsonObject.toString());
                    } else {
                        // 文本消息
                        onChatBottomClickListener.onClickSend(msgString);
                    }
                }
            }

            @Override
            public void onSendFace(Emoji face) {
                // 单个大表情消息
                JSONArray msgCodes = BQMMMessageHelper.getFaceMessageData(face);
                // A single large face goes out as JSON typed FACETYPE, with its emoText in
                // brackets as the readable text.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(TXT_MSGTYPE, FACETYPE);
                    jsonObject.put(MSG_DATA, msgCodes);
                    jsonObject.put(EMOJI_TEXT, "[" + face.getEmoText() + "]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onChatBottomClickListener.onClickSend(jsonObject.toString());
            }
        });

        // BQMM表情联想监听
        chatting_content_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 调用联想接口
                BQMM mm = BQMM.getInstance();
                // Every text change asks BQMM for matching emoji shortcuts with the whole current
                // text, anchoring the popup at the emoji button 4 dp down.
                mm.startShortcutPopupWindowByoffset(getContext(), s.toString(),
                        showEmojiBtn, 0, DensityUtils.dip2px(4));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        switchVoiceAndText.setOnClickListener(this);
        showEmojiBtn.setOnClickListener(this);

        // Returns true for every event so the button keeps receiving MOVE, UP and CANCEL for the
        // press; any exception is printed and logged and the gesture continues.
        pressSpeakBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: // 按下动作
                            recordingFileName = null;
                            // Without mounted external storage nothing is prepared or recorded.
                            if (isExistExternalStore()) {
                                String time = System.currentTimeMillis()+"";
                                recordingFileName = md5(time)+".amr";
                                // Order: beep and vibrate, stop any voice playback, show the
                                // popup, start recording, and only then take the start time that
                                // ACTION_UP subtracts.
                                readyOperation();
                                IMVoiceUtil.getInstans(getContext()).stopVoice();
                                speakPopupWindow.showAtLocation(pressSpeakBtn, Gravity.CENTER, 0, 0);
                                startRecoding();
                                startRecordingTime = System.currentTimeMillis();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL: // 手势被系统取消：停止录音，不发送
                            speakPopupWindow.dismiss();
                            // Passing 0 falls below the one-second minimum, so the recorder stops
                            // and nothing is sent.
                            stopRecoding(0);
                            break;
                        case MotionEvent.ACTION_UP: // 抬起动作
                            speakPopupWindow.dismiss();
                            // Held time in milliseconds; a 2.6 s press gives 2600 and a message of
                            // duration 2.
                            stopRecoding(System.currentTimeMillis()-startRecordingTime);
                            break;
                        case MotionEvent.ACTION_MOVE:// 滑动手指
                            // Threshold in raw screen pixels: on a 1920 px screen at density 3, 44
                            // dp is 132 px, so windowH is 960 + (132 + 111) / 2 = 960 + 121 = 1081
                            // with integer division; a finger below it keeps RECODING, one at or
                            // above it switches to CACEL.
                            int windowH = windowHeight/2+(dp2px(getContext(),44)+111)/2;
                            if(windowH<event.getRawY()){
                                speakPopupWindow.setStatusValue(SpeakPopupWindow.SpeakStatus.RECODING);
                            }else{
                                speakPopupWindow.setStatusValue(SpeakPopupWindow.SpeakStatus.CACEL);
                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try{
                        LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
                    }catch (Exception e1){

                    }
                }
                return true;
            }
        });
    }

    private long startRecordingTime = 0;
    /**
     * 开始录音
     */
    private void startRecoding(){
        speakPopupWindow.setStatusValue(SpeakPopupWindow.SpeakStatus.RECODING);
        mECMessage = ECMessage.createECMessage(ECMessage.Type.VOICE);
        mECMessage.setFrom(sendIMId);
        mECMessage.setTo(receiveIMId);
        mECMessage.setSessionId(receiveIMId);
        mECMessage.setDirection(ECMessage.Direction.SEND);
        mECMessage.setMsgTime(System.currentTimeMillis());
        File file = new File(voicPath);
        if(!file.exists()){
            file.mkdirs();
        }

        MLog.e("chatDebug", "   我自己的ID:"+sendIMId+"   receiveIMId:"+receiveIMId+"      语音文件路径:"+voicPath+"/"+recordingFileName);
        ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(voicPath, recordingFileName), 0);
        ECChatManager mChatManager = ECDevice.getECChatManager();
        // 设置消息体
        mECMessage.setBody(messageBody);
        mChatManager.startVoiceRecording( messageBody, new ECChatManager.OnRecordTimeoutListener() {
            @Override
            public void onRecordingTimeOut(long time) {
                // On the SDK's timeout the popup closes and recording stops as if held 60000 ms,
                // which stores 60 seconds and sends it if the status still reads RECODING.
                speakPopupWindow.dismiss();
                stopRecoding(60000);

            }

            @Override
            public void onRecordingAmplitude(double amplitude) {
                // Example: amplitude 20 fails the test for i 0 and 1, matches i 2 because 16 <= 20
                // < 24, and shows record_animate_03; from 100 upward only the last entry matches.
                for(int i = 0 ; i < ampIcon.length; i++){
                    if(amplitude < ampValue[i] || (i + 1 < ampValue.length && amplitude >= ampValue[i+1])){
                        continue;
                    }
                    speakPopupWindow.setAmpDrable(ampIcon[i]);
                }
            }
        });
    }

    /**
     * At least 1000 ms stores the duration in whole seconds by truncation, so 1999 ms gives 1; on
     * completion the message goes to onSendVoice only if the popup still reads RECODING at that
     * moment.
     */
    private void stopRecoding(long duringTime){
        // 满1秒才发送给对方
        if (duringTime >= 1000) {
            ECVoiceMessageBody messageBody = (ECVoiceMessageBody) mECMessage.getBody();
            messageBody.setDuration((int)(duringTime/1000));
            ECDevice.getECChatManager().stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                @Override
                public void onRecordingComplete() {
                    // 发送录音信息给对方
                    if (speakPopupWindow.getStatusValue() == SpeakPopupWindow.SpeakStatus.RECODING) {
                        MLog.e("speakDebug", "------>发送语音文件");
                        if(onChatBottomClickListener!=null){
                            onChatBottomClickListener.onSendVoice(mECMessage);
                        }
                    }else{
                        MLog.e("speakDebug", "------>不需要发送语音文件");
                    }
                }
            });
        } else {
            // A press under one second still stops the recorder, so its 60-second timeout cannot
            // send the recording later.
            ECDevice.getECChatManager().stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                @Override
                public void onRecordingComplete() {
                }
            });
        }
    }

    /**
     * Pixel height of the default display, measured once when the view is built.
     */
    private void getWindowHeight(){
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Beep plus vibration marking the start of recording; the Handler belongs to the calling
     * thread, the UI thread for touch events, and stops the tone after the same 200 ms.
     */
    protected void readyOperation(){
        playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTone();
            }
        }, TONE_LENGTH_MS);

        vibrate(50);
    }

    /**
     * Returns the uppercase hex MD5 of the string's default-charset bytes, or an empty string if
     * hashing throws.
     */
    public String md5(String s) {
        try {
        	if(md == null){
        		md = MessageDigest.getInstance("MD5");
        	}
        	if(md != null){
        		md.update(s.getBytes());
        		return byte2hex(md.digest());
        	}
            
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Masks each byte with 0xFF so negative bytes become 0 to 255, pads single digits with a
     * leading 0 and uppercases; a 16-byte digest gives 32 characters.
     */
    public static String byte2hex(byte[] bytes) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < bytes.length; n++) {
            stmp = (java.lang.Integer.toHexString(bytes[n] & 0XFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
            if (n < bytes.length - 1) {
                hs = new StringBuffer(hs).toString();
            }
        }
        return hs.toUpperCase();
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED; read-only or removed storage
     * counts as absent.
     */
    public static boolean isExistExternalStore() {
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            return false;
        }
        return true;
    }

    /**
     * Returns false so the edit text still handles the touch itself; the emoji keyboard is hidden
     * on every touch event of the box, not only on a tap.
     */
    private OnTouchListener mEditTextTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 点击输入框时隐藏表情键盘
            chat_msg_input_box.setVisibility(View.GONE);
            if (onChatBottomClickListener != null)
                onChatBottomClickListener.onClickEidtText();

            return false;
        }
    };

    /**
     * Any exception from a click is printed and logged rather than thrown.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.switchVoiceAndText) {
                if (currentInputMode == 0) {
                    currentInputMode = 1;
                } else {
                    currentInputMode = 0;
                }
                switchVoiceAndTextMode(); // 切换模式
                hidEmojiPlan(); // 切换声音输入模式时隐藏表情布局
            } else if (v.getId() == R.id.showEmojiBtn) {
                // Opening the emoji keyboard from voice mode also switches to text mode, where the
                // text box the emoji feed into is visible.
                showEmojiPlan(); // 显示表情布局
                if (currentInputMode != 0) {
                    currentInputMode = 0;
                    switchVoiceAndTextMode();
                }
            } else if (v.getId() == R.id.chatting_send_btn) {


                if (currentInputMode == 1) {
                    return; // 语音输入模式，返回
                }
                // Unlike the BQMM callback this path does not trim, so whitespace counts as
                // content; the box is cleared only when a listener received the text.
                if (chatting_content_et.getText() != null && !TextUtils.isEmpty(chatting_content_et.getText().toString())) {
                    String sendValue = chatting_content_et.getText().toString();
                    if (onChatBottomClickListener != null) {
                        onChatBottomClickListener.onClickSend(sendValue);
                        chatting_content_et.setText("");
                    }
                } else {
                    Toast.makeText(getContext(), "发送内容不能为空。", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            try{
                LogInfo.saveToDayLogToFile(ExceptionUtil.getStackTraceInfo(e));
            }catch (Exception e1){

            }
        }
    }

    private void hidEmojiPlan() throws Exception {
        chat_msg_input_box.hideKeyboard();
    }

    private void showEmojiPlan() throws Exception {
        chat_msg_input_box.showKeyboard();
    }

    /**
     * Implemented by the host screen: onClickSend gets plain text or emoji JSON, onClickEidtText
     * fires on each touch of the input box, onSendVoice gets the finished voice message.
     */
    public interface ChatBottomClickListener {

        void onClickSend(String sendValue);

        void onClickEidtText();

        void onSendVoice(ECMessage ecMessage);
    }


    /**
     * Text mode shows the input and emoji button and hides the keyboard and speak button; voice
     * mode hides the input and emoji button and leaves keyboard visibility to the caller.
     */
    private void switchVoiceAndTextMode() throws Exception {
        if (currentInputMode == 0) {
            switchVoiceAndText.setBackground(getResources().getDrawable(R.drawable.chat_text_mode_bj));
            chatting_content_et.setVisibility(View.VISIBLE);
            showEmojiBtn.setVisibility(View.VISIBLE);
            chat_msg_input_box.setVisibility(View.GONE);
            pressSpeakBtn.setVisibility(View.GONE);
        } else {
            switchVoiceAndText.setBackground(getResources().getDrawable(R.drawable.chat_voice_mode_bj));
            chatting_content_et.setVisibility(View.GONE);
            showEmojiBtn.setVisibility(View.GONE);
            pressSpeakBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts dp to pixels with the display metrics, dropping any fraction.
     */
    private int dp2px(Context context, float dpVal) throws Exception {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * The generator is made lazily under the lock; if creation failed the tone is only logged and
     * skipped.
     */
    public void playTone(int tone, int durationMs) {
        synchronized (mToneGeneratorLock) {
            initToneGenerator();
            if (mToneGenerator == null) {
                MLog.d("playDebug",
                        "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }
            mToneGenerator.startTone(tone, durationMs);
        }
    }

    public void stopTone() {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
    }

    /**
     * Created once and cached. Example: music volume 7 of a maximum 15 gives (int)(100 × 0.4667) =
     * 46 on the music stream; a RuntimeException leaves it null so a later call tries again.
     */
    private void initToneGenerator() {
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (mToneGenerator == null) {
            try {
                int stream = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = (int) (TONE_RELATIVE_VOLUME * (stream / (float) max));
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,
                        volume);
            } catch (RuntimeException e) {
                MLog.d("playDebug",
                        "Exception caught while creating local tone generator: "
                                + e);
                e.printStackTrace();
                mToneGenerator = null;
            }
        }
    }

    /**
     * Does nothing when no vibrator service is returned.
     */
    public synchronized void vibrate(long milliseconds) {
        Vibrator mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.vibrate(milliseconds);
        }
    }

    public String getReceiveIMId() {
        return receiveIMId;
    }

    public void setReceiveIMId(String receiveIMId) {
        this.receiveIMId = receiveIMId;
    }


    /**
     * Releases the BQMM singleton when the hosting screen is destroyed; relies on initView having
     * set bqmm.
     */
    public void onDestory(){
        bqmm.destroy();
    }


    public String getSendIMId() {
        return sendIMId;
    }

    public void setSendIMId(String sendIMId) {
        this.sendIMId = sendIMId;
    }

    public String getVoicPath() {
        return voicPath;
    }

    public void setVoicPath(String voicPath) {
        this.voicPath = voicPath;
    }

}
