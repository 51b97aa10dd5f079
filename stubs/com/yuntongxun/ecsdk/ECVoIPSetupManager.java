// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: VoIP audio/video setup.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.media.AudioManager;

import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

/**
 * 铃声与视频视图只记下；免提走系统 AudioManager，通话音频流为 STREAM_VOICE_CALL。
 */
public class ECVoIPSetupManager {
    private String inComingRing, outGoingRing, busyRing;
    private ECCaptureView captureView;
    private ECOpenGlView localView, remoteView;

    ECVoIPSetupManager() {
    }

    public void setInComingRingUrl(boolean enable, String url) {
        inComingRing = enable ? url : null;
    }

    public void setOutGoingRingUrl(boolean enable, String url) {
        outGoingRing = enable ? url : null;
    }

    public void setBusyRingTone(boolean enable, String url) {
        busyRing = enable ? url : null;
    }

    public void setCaptureView(ECCaptureView view) {
        captureView = view;
    }

    public void setGlDisplayWindow(ECOpenGlView local, ECOpenGlView remote) {
        localView = local;
        remoteView = remote;
    }

    public void enableLoudSpeaker(boolean enable) {
        AudioManager am = audio();
        if (am != null) am.setSpeakerphoneOn(enable);
    }

    public boolean getLoudSpeakerStatus() {
        AudioManager am = audio();
        return am != null && am.isSpeakerphoneOn();
    }

    public int getStreamType() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    private static AudioManager audio() {
        Context c = ECDevice.context();
        return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }
}
