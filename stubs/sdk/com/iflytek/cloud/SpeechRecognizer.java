/* Stand-in for the iFlytek speech SDK: the speech recognizer (a device: text in, text out). */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The microphone's text comes from setNextResult and is delivered in iFlytek's JSON result shape on the main looper;
 * with none set, nothing was said (error 10118).
 */
public class SpeechRecognizer {
    private static String nextResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private boolean listening;

    private SpeechRecognizer() {
    }

    /** Test hook: what the user says into the next session (used once). */
    public static void setNextResult(String text) {
        nextResult = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            if ("params".equals(key)) {
                parameters.clear();
            } else {
                parameters.remove(key);
            }
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final String text = nextResult;
        nextResult = null;
        listening = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listening = false;
                listener.onEndOfSpeech();
                if (text == null || text.isEmpty()) {
                    listener.onError(new SpeechError(SpeechError.NO_SPEECH, "no speech heard"));
                } else {
                    listener.onResult(new RecognizerResult(toJson(text)), true);
                }
            }
        });
        return 0;
    }

    /** iFlytek's result shape: {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"w":text,"sc":0}]}]}. */
    private static String toJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 0);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Empty in this stub: the end and result already posted by startListening still arrive. The
     * iFlytek recognizer stops recording on this call and then reports what it heard.
     */
    public void stopListening() {
    }

    public void cancel() {
        listening = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
