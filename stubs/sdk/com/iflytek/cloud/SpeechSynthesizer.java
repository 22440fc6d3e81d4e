/* Stand-in for the iFlytek speech SDK: the speech synthesizer (a device: text in, text out). */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * It "speaks" by reporting begin, progress and completion on the main looper, and keeps the last text spoken for tests
 * (getLastSpoken).
 */
public class SpeechSynthesizer {
    private static String lastSpoken;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private SpeechSynthesizer() {
    }

    /** Test hook: the last text given to startSpeaking. */
    public static String getLastSpoken() {
        return lastSpoken;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        lastSpoken = text;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakBegin();
                    // Progress comes once, at 100, with no onBufferProgress, unlike the iFlytek
                    // SDK, which reports both while it plays.
                    listener.onSpeakProgress(100, 0, text.length());
                    listener.onCompleted(null);
                }
            });
        }
        return 0;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }
}
