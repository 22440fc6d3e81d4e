/*
 * Recognizer contract: init with a config, then start with a listener, stop, and finally release.
 */
package com.minonix.aisdk.speech;

import com.minonix.aisdk.base.RecognitionListener;

public interface Recognizer {
	public Recognizer init(RecognizerConfig config);
	/**
	 * 开始语音识别
	 * @param listener
	 */
	public int start(RecognitionListener listener);
	public void stop();
	public void release();
}
