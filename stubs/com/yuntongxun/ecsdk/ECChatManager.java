// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: sending messages and voice-message recording (MediaRecorder, AMR).
package com.yuntongxun.ecsdk;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

/**
 * 发送：消息先标为发送中，随后在主线程交给调用方的监听（已登录则成功 200、已发送，未登录则失败）。
 * 录音：写入消息体的本地文件，每 100ms 报一次音量（0-100），满 60 秒报超时，停止后报完成。
 */
public class ECChatManager {

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long time);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    private static final long MAX_RECORD_MS = 60000, TICK_MS = 100;
    private Handler handler;
    private MediaRecorder recorder;
    private Runnable ticker;

    ECChatManager() {
    }

    public String sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        message.setMsgStatus(ECMessage.MessageStatus.SENDING);
        // Success depends only on this process's login flag, and nothing reaches a server, unlike
        // the ECSDK, which delivers the message through its cloud.
        final boolean sent = ECDevice.isConnected();
        ECDevice.post(() -> {
            message.setMsgStatus(sent ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
            if (listener != null) listener.onSendMessageComplete(new ECError(sent ? 200 : 171139), message);
        });
        return message.getMsgId();
    }

    public void startVoiceRecording(ECVoiceMessageBody body, final OnRecordTimeoutListener listener) {
        stopRecorder();
        handler = new Handler(Looper.getMainLooper());
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(body.getLocalUrl());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecorder();
        }
        ticker = new Runnable() {
            private long elapsed;

            @Override
            public void run() {
                elapsed += TICK_MS;
                if (elapsed >= MAX_RECORD_MS) {
                    ticker = null;
                    listener.onRecordingTimeOut(elapsed);
                    return;
                }
                listener.onRecordingAmplitude(recorder == null ? 0 : recorder.getMaxAmplitude() * 100.0 / 32768);
                handler.postDelayed(this, TICK_MS);
            }
        };
        handler.postDelayed(ticker, TICK_MS);
    }

    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        stopRecorder();
        ECDevice.post(listener::onRecordingComplete);
    }

    private void stopRecorder() {
        if (ticker != null) handler.removeCallbacks(ticker);
        ticker = null;
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
        recorder = null;
    }
}
