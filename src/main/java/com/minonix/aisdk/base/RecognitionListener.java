package com.minonix.aisdk.base;

/**
 * Callbacks for a single recognition session started through Recognizer.start.
 */
public interface RecognitionListener {
	/**
	 * 开始
	 */
	void onBeginOfSpeech();
	
	/**
	 * 结束
	 */
	void onEndOfSpeech();

	/**
	 * Receives the engine's SpeechError, so callers may check its type.
	 */
	void onError(Exception e);

	/**
	 * 音量
	 * @param volume
	 * @param data
	 */
	void onVolumeChanged(int volume, byte[] data);

	/**
	 * 结果
	 * @param result
	 */
	void onResult(String result);
}
