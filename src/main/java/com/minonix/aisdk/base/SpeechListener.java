/*
 * Callbacks for speech synthesis, handed to the synthesizer through MinonixApi.setSpeechListener.
 * onCompleted receives the library's SpeechError.
 */
package com.minonix.aisdk.base;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;

public interface SpeechListener {

    void onCompleted(SpeechError error);


    void onSpeakBegin();


    void onSpeakPaused();


    void onSpeakResumed();


    void onSpeakProgress(int percent, int beginPos, int endPos);


    void onBufferProgress(int percent, int beginPos, int endPos,
                          String info);


    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
