/*
 * Settings a recognizer reads in init: the pause mode and where recorded audio goes.
 */
package com.minonix.aisdk.speech;

public interface RecognizerConfig {
	boolean isShortPauseMode();
	String getAudioPath();
}
