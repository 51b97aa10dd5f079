/*
 * Speaks text through one shared synthesizer. Each speech call stops any speech in progress,
 * creates a new synthesizer with a fixed voice, speed 10, volume 80 and the cloud engine, then
 * starts speaking with the caller's listener.
 */
package com.evralio.demo.member.util;

import android.content.Context;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class SpeechUtils {

    /**
     * Holds the most recently created synthesizer so that stopSpeaking can reach it; it stays null
     * until speech first runs.
     */
    private static SpeechSynthesizer mTts = null;

    public static void speech(Context context, String speechContent, SynthesizerListener listener) {
        if (mTts != null && mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
        mTts = SpeechSynthesizer.createSynthesizer(context,
                null);
        mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");

        mTts.setParameter(SpeechConstant.SPEED, "10");

        mTts.setParameter(SpeechConstant.VOLUME, "80");

        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

        mTts.startSpeaking(speechContent, listener);
    }

    public static void stopSpeaking() {
        if (mTts != null && mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
    }
}
