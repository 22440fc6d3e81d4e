/*
 * A single shared facade that ties a query engine, a speech recognizer and a speech synthesizer
 * together. Callers get it from getInstance and must call init with a valid app id before most
 * other methods, because those methods call checkInitialized and throw otherwise. release clears
 * the flag and drops the recognizer and engine, so init can build them again.
 */
package com.minonix.aisdk.base;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import com.minonix.aisdk.AppKeys;
import com.minonix.aisdk.BlmEngine;
import com.minonix.aisdk.EngineFactory;
import com.minonix.aisdk.QueryEngine;
import com.minonix.aisdk.speech.Recognizer;
import com.minonix.aisdk.speech.RecognizerFactory;
import com.minonix.aisdk.speech.recognition.DefaultRecognizerConfig;
import com.minonix.aisdk.speech.tts.AndroidSynthesizer;
import com.minonix.aisdk.speech.tts.Synthesizer;

public class MinonixApi {
    static private MinonixApi instance = null;
    /**
     * Volatile so that methods outside the synchronized init and release see the new value.
     */
    private volatile boolean initialized = false;

    private QueryEngine speechEngine = null;

    private Recognizer recognizer = null;
    private Synthesizer synthesizer = null;
    private DefaultRecognizerConfig recognizerConfig = null;
    private static JSONObject config = null;

    public enum ServerMode {
        TEST, DEV, ONLINE
    }

    /**
     * Kept even before init so that setMode can be called early and applied once the engine
     * exists.
     */
    private ServerMode mode = ServerMode.TEST;

    private MinonixApi() {
    }

    public static MinonixApi getInstance() {
        if (instance == null) {
            instance = new MinonixApi();
        }
        return instance;
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new RuntimeException("The MinonixApi object must be initialized before you set or use Method on it");
        }
    }

    public static JSONObject getConfig() {
        return config;
    }

    public int startRecognition(RecognitionListener listener) {
        checkInitialized();
        return recognizer.start(listener);
    }

    public void setMode(ServerMode mode) {
        this.mode = mode;
        // Only a BlmEngine takes the mode. Before init, speechEngine is null, so the mode is only
        // stored.
        if (speechEngine != null && speechEngine instanceof BlmEngine) {
            ((BlmEngine) speechEngine).setEnvironment(mode);
        }
    }

    public void request(String speech, List<KeyValue> keyValueList, ResponseHandler handler) {
        checkInitialized();
        speechEngine.query(speech, "123456", keyValueList, handler);
    }

    public synchronized MinonixApi init(Context context, String appId, boolean shortPauseMode) {
        // An invalid key is logged and null is returned instead of an exception, so callers must
        // check the result.
        if (!AppKeys.isValidKey(context, appId)) {
            Logger.e("MinonixApi", "init", new IllegalAccessException("invalid appid " + appId));
            return null;
        }
        // A repeated init returns the existing instance without rebuilding anything, so a new
        // shortPauseMode is ignored.
        if (initialized) {
            return instance;
        }

        speechEngine = EngineFactory.getEngine(context, appId);
        recognizer = RecognizerFactory.create(context, RecognizerFactory.EngineType.iflytek);
        recognizerConfig = new DefaultRecognizerConfig();
        recognizerConfig.setShortPauseMode(shortPauseMode);
        // The config is filled in first because recognizer.init reads the pause mode from it.
        recognizer.init(recognizerConfig);
        synthesizer = new AndroidSynthesizer(context);
        synthesizer.init();
        initialized = true;
        // Pushes a mode set before init onto the engine just created.
        setMode(mode);
        return instance;
    }

    public void setSpeechListener(SpeechListener listener) {
        checkInitialized();
        synthesizer.setCallback(listener);
    }

    public void setVoice(String voiceName) {
        checkInitialized();
        synthesizer.setVoice(voiceName);
    }

    public void speakText(String text) {
        checkInitialized();
        synthesizer.play(text);
    }

    /**
     * Same as speakText: both forward the text to synthesizer.play.
     */
    public void playText(String text) {
        checkInitialized();
        synthesizer.play(text);
    }

    public void setConfig(JSONObject config) {
        MinonixApi.config = config;
    }

    public synchronized void release() {
        initialized = false;
        recognizer.release();
        recognizer = null;
        speechEngine = null;
        recognizerConfig = null;
    }

    public void stopSpeaking() {
        synthesizer.stop();
    }

    public void stopRecognition() {
        checkInitialized();
        recognizer.stop();
    }
}
