/*
 * Builds a Recognizer for an engine type. iflytek is the only type, and the default branch also
 * yields an IflytekRecognizer.
 */
package com.minonix.aisdk.speech;

import android.content.Context;

import com.minonix.aisdk.speech.recognition.IflytekRecognizer;

public class RecognizerFactory {
	public enum EngineType{iflytek}
	public static Recognizer create(Context context,EngineType type){
		Recognizer recognizer;
		switch (type) {
		case iflytek:
			recognizer = new IflytekRecognizer(context);
			break;
		default:
			recognizer = new IflytekRecognizer(context);
			break;
		}
		return recognizer;
	}
}
