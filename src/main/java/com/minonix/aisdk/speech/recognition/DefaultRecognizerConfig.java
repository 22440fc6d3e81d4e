/*
 * RecognizerConfig whose audio path is fixed and whose only adjustable setting is the short pause
 * mode, false by default.
 */
package com.minonix.aisdk.speech.recognition;

import android.os.Environment;

import com.minonix.aisdk.speech.RecognizerConfig;

public class DefaultRecognizerConfig implements RecognizerConfig {
	/**
	 * Built once per instance under the external storage directory; there is no setter for it.
	 */
	private String audioPath = Environment.getExternalStorageDirectory()+"/msc/blmsdk_sud.pcm";

	private boolean shortPauseMode;

	public DefaultRecognizerConfig() {
	}

	@Override
	public String getAudioPath() {
		return audioPath;
	}

	public void setShortPauseMode(boolean shortPauseMode) {
		this.shortPauseMode = shortPauseMode;
	}

	@Override
	public boolean isShortPauseMode() {
		return shortPauseMode;
	}
}
