// Stand-in for the iFlytek speech SDK (cloud TTS), which no registry serves: reads text out silently, reporting begin, progress and completion.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 朗读：在主线程上先报 onSpeakBegin，再按每字 {@value #MS_PER_CHAR}ms 报 onSpeakProgress，读完报 onCompleted(null)。
 * stopSpeaking 停止且不再回调。最后朗读的文本可用 {@link #getLastSpokenText()} 读取。
 */
public class SpeechSynthesizer {
    private static final long MS_PER_CHAR = 200;
    private static String lastSpokenText;
    private final Map<String, String> params = new HashMap<>();
    private Handler handler;
    private boolean speaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
        return new SpeechSynthesizer();
    }

    public static String getLastSpokenText() {
        return lastSpokenText;
    }

    public boolean setParameter(String key, String value) {
        // Stored but never read, so voice and speed change nothing here.
        params.put(key, value);
        return true;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * Plays no audio and reports progress at a fixed rate per character, whereas iFlytek's
     * synthesizer plays synthesized speech and reports progress as the audio plays.
     */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        lastSpokenText = text;
        speaking = true;
        final int len = text == null ? 0 : text.length();
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int pos = -1;

            @Override
            public void run() {
                if (pos < 0) {
                    listener.onSpeakBegin();
                } else if (pos < len) {
                    listener.onSpeakProgress((pos + 1) * 100 / len, pos, pos + 1);
                } else {
                    speaking = false;
                    listener.onCompleted(null);
                    return;
                }
                pos++;
                handler.postDelayed(this, pos < len ? MS_PER_CHAR : 0);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        speaking = false;
    }
}
