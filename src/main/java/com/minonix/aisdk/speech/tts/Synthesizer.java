/*
 * Contract for a text-to-speech engine: set it up with init(), choose a voice, attach a listener,
 * then play or stop text.
 */
package com.minonix.aisdk.speech.tts;

import com.minonix.aisdk.base.SpeechListener;

public interface Synthesizer {

	public void stop();

	public void play(String text);

	public void setCallback(SpeechListener callback);

	public void setVoice(String roleName);

	public Synthesizer init();
}
