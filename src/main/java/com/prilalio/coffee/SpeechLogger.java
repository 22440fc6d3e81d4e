/*
 * Logs each speech synthesis callback by name at debug level; only onBufferProgress adds its info
 * text, and every other argument is ignored.
 */
package com.prilalio.coffee;

import android.os.Bundle;

import prilalio.common.util.log.ErrorLogger;

import com.iflytek.cloud.SpeechError;

public class SpeechLogger implements com.minonix.aisdk.base.SpeechListener {
    @Override public void onSpeakBegin() {
        ErrorLogger.debug("--onSpeakBegin--");
    }

    @Override public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        ErrorLogger.debug("--onBufferProgress--:" + info);
    }

    @Override public void onSpeakPaused() {
        ErrorLogger.debug("--onSpeakPaused--");
    }

    @Override public void onSpeakResumed() {
        ErrorLogger.debug("--onSpeakResumed--");
    }

    @Override public void onSpeakProgress(int percent, int beginPos, int endPos) {
        ErrorLogger.debug("--onSpeakProgress--");
    }

    /**
     * The error passed to onCompleted is not logged, so a failed session logs the same line as a
     * finished one.
     */
    @Override public void onCompleted(SpeechError error) {
        ErrorLogger.debug("--onCompleted--");
    }

    @Override public void onEvent(int i, int i1, int i2, Bundle bundle) {
        ErrorLogger.debug("--onEvent--");
    }
}
