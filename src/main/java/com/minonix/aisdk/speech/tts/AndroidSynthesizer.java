/*
 * Wraps the speech SDK's SpeechSynthesizer behind the Synthesizer interface, so text can be spoken
 * and playback events reach a SpeechListener. init() must run before play() or setVoice(), because
 * both dereference the engine that only init() creates; stop() alone checks for a missing engine.
 * setCallback() should come before play(), because play() passes the current forwarder, which
 * stays null until the first setCallback(). Later setCallback() calls swap the target inside that
 * same forwarder. The forwarder reads its target at each event, so speech already started reports
 * to the new listener.
 */
package com.minonix.aisdk.speech.tts;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.minonix.aisdk.base.Logger;
import com.minonix.aisdk.base.SpeechListener;

public class AndroidSynthesizer implements Synthesizer {

	private Context context;

	// 语音合成对象
	private SpeechSynthesizer synthesizer = null;
	// 语音合成回调
	private CallbackForwarder listener;

	// 初始化监听器。
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != 0) {
				Logger.e("PlaySynthesisImpl", "onInit: 初始化失败，错误码：" + code);
			} else {
				// 初始化成功，之后可以调用startSpeaking方法
				Logger.e("PlaySynthesisImpl", "onInit: 初始化成功");
			}
		}
	};

	public AndroidSynthesizer(Context context) {
		this.context = context;
	}

	@Override
	public void play(String text) {
		// Logs the code returned by startSpeaking; the forwarder passed here is null until
		// setCallback has run once.
		Logger.d("mySynthesiezer start code:", synthesizer.startSpeaking(text, listener) + "");
	}

	@Override
	public void stop() {
		if (synthesizer != null) {
			synthesizer.stopSpeaking();
		}
	}

	/**
	 * Creates the forwarder once and afterwards only changes its target, so the object handed to
	 * the engine stays the same across calls.
	 */
	public void setCallback(SpeechListener callback) {
		if (listener == null) {
			listener = new CallbackForwarder(callback);
		} else {
			listener.setCallback(callback);
		}
	}

	@Override
	public void setVoice(String roleName) {
		// Replaces the default voice that init() sets; calling it before init() throws
		// NullPointerException.
		synthesizer.setParameter("voice_name", roleName);
	}

	public Synthesizer init() {
		Logger.d("PlaySynthesisImpl", "init: start");
		// Each call builds a new engine and resets voice, speed, pitch and volume to the defaults
		// below.
		synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
		// 根据合成引擎设置相应参数
		synthesizer.setParameter("voice_name", "xiaoyan");
		// 设置合成语速
		synthesizer.setParameter("speed", "50");
		// 设置合成音调
		synthesizer.setParameter("pitch", "50");
		// 设置合成音量
		synthesizer.setParameter("volume", "50");

		// 设置播放器音频流类型
		synthesizer.setParameter("stream_type", "3");
		// 设置播放合成音频打断音乐播放
		synthesizer.setParameter("request_audio_focus", "true");
		// Returns itself so construction and setup can be chained.
		return this;
	}

	/**
	 * Relays every SynthesizerListener event unchanged to the current SpeechListener and drops
	 * events while that listener is null.
	 */
	public class CallbackForwarder implements SynthesizerListener {
		private SpeechListener callback = null;

		public CallbackForwarder(SpeechListener c) {
			callback = c;
		}

		public void setCallback(SpeechListener c) {
			callback = c;
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
			if (callback != null) {
				callback.onBufferProgress(arg0, arg1, arg2, arg3);
			}
		}

		@Override
		public void onCompleted(SpeechError arg0) {
			if (callback != null) {
				callback.onCompleted(arg0);
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			if (callback != null) {
				callback.onEvent(arg0, arg1, arg2, arg3);
			}
		}

		@Override
		public void onSpeakBegin() {
			if (callback != null) {
				callback.onSpeakBegin();
			}
		}

		@Override
		public void onSpeakPaused() {
			if (callback != null) {
				callback.onSpeakPaused();
			}
		}

		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {
			if (callback != null) {
				callback.onSpeakProgress(arg0, arg1, arg2);
			}
		}

		@Override
		public void onSpeakResumed() {
			if (callback != null) {
				callback.onSpeakResumed();
			}
		}
	}
}
