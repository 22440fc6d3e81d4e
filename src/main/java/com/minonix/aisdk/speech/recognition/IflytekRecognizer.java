/*
 * Implements Recognizer on the iflytek SpeechRecognizer library. init creates the utility and the
 * library recognizer and sets its parameters. After that, isReady lets start, stop, cancel and
 * release act; before it they only log, and start returns -1. Each start wraps the listener in a
 * new RecognizerCallback, which forwards events and joins the partial results. release destroys
 * the recognizer, so init must run again before the next start.
 */
package com.minonix.aisdk.speech.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.minonix.aisdk.base.Logger;
import com.minonix.aisdk.base.RecognitionListener;
import com.minonix.aisdk.speech.Recognizer;
import com.minonix.aisdk.speech.RecognizerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekRecognizer implements Recognizer {
	private static String appId = "YOUR_IFLYTEK_APP_ID";
	private Context context;
	private SpeechRecognizer speechRecognizer = null;
	/**
	 * Passed as engine_type in init.
	 */
	private String engineType = "cloud";
	private boolean initialized = false;

	private boolean isReady() {
		return initialized && speechRecognizer != null;
	}

	public IflytekRecognizer(Context context) {
		this.context = context;
	}

	@Override
	public Recognizer init(RecognizerConfig config) {
		Logger.d("IflytekRecognition", "init: start");
		// Off the main thread the utility is created with force_login=true; on the main thread
		// only the appid is passed.
		boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();

		if (isMainThread) {
			SpeechUtility.createUtility(context, "appid=" + appId);

		} else {
			SpeechUtility.createUtility(context, "appid=" + appId + ",force_login=true");
		}
		// initListener is a field initialized before the constructor body runs, so it already
		// exists here. Its result is only logged, and init marks itself ready without waiting for
		// it.
		speechRecognizer = SpeechRecognizer.createRecognizer(context, initListener);
		//设置识别参数
		speechRecognizer.setParameter("params", null);
		speechRecognizer.setParameter("engine_type", engineType);// 设置引擎
		speechRecognizer.setParameter("result_type", "json");// 设置结果返回格式
		// With the value fixed at mandarin, the else branch runs and sets language zh_cn and
		// accent mandarin.
		String language = "mandarin";// 设置语言区域
		if ("en_us".equals(language)) {
			speechRecognizer.setParameter("language", "en_us");
		} else {
			speechRecognizer.setParameter("language", "zh_cn");
			speechRecognizer.setParameter("accent", language);
		}

		// vad_bos bounds the silence allowed before speech starts and vad_eos the silence after
		// it. Short pause mode picks 2000 instead of 20000 for the end.
		speechRecognizer.setParameter("vad_enable", "1");
		speechRecognizer.setParameter("vad_bos", "2000");
		speechRecognizer.setParameter("vad_eos", config.isShortPauseMode()?"2000":"20000");
		speechRecognizer.setParameter("asr_ptt", "1");

		speechRecognizer.setParameter("audio_format", "pcm");
		// Recorded audio is saved as PCM at the path from the config.
		speechRecognizer.setParameter("asr_audio_path", config.getAudioPath());

		initialized = true;
		Logger.d("IflytekRecognition", "init: mIat " + speechRecognizer);
		Logger.d("IflytekRecognition", "init: end ");
		return this;
	}


	/** 初始化监听。 **/
	private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != 0) {
				Logger.e("IflytekRecognition", "onInit: 初始化失败，错误码：" + code);
			} else {
				Logger.e("IflytekRecognition", "onInit: 初始化成功");
			}
		}
	};

	@Override
	public void stop() {
		Logger.d("IflytekRecognition", "speakFinish: call");
		// Acts only while listening; when not ready it just logs.
		if (!isReady()) {
			Logger.d("IflytekRecognition", "stopVoiceRecognition: initialization failed");
		} else if (speechRecognizer.isListening()) {
			speechRecognizer.stopListening();
		}
	}

	private class RecognizerCallback implements RecognizerListener {

		private RecognitionListener listener = null;
		/**
		 * One buffer per start call, since start creates a new callback each time.
		 */
		private StringBuffer resultBuffer = new StringBuffer();

		public RecognizerCallback(RecognitionListener listener) {
			this.listener = listener;
		}

		/**
		 * Appends ws[i].cw[0].w for every word, keeping only the first candidate. For example, ws
		 * [{cw:[{w:ni}]},{cw:[{w:hao}]}] gives nihao. A parse error prints the stack trace and
		 * returns whatever was joined so far, possibly an empty string.
		 */
		String parseResult(String result) {
			StringBuffer ret = new StringBuffer();
			try {
				JSONTokener tokener = new JSONTokener(result);
				JSONObject joResult = new JSONObject(tokener);

				JSONArray words = joResult.getJSONArray("ws");
				for (int i = 0; i < words.length(); i++) {
					JSONArray items = words.getJSONObject(i).getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					ret.append(obj.getString("w"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret.toString();
		}

		@Override
		public void onBeginOfSpeech() {
			if (listener != null) {
				listener.onBeginOfSpeech();
			}
		}

		@Override
		public void onEndOfSpeech() {
			if (listener != null) {
				listener.onEndOfSpeech();
			}
		}

		@Override
		public void onError(SpeechError error) {
			if (listener != null) {
				// SpeechError is passed on as the Exception the listener expects.
				listener.onError(error);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			Logger.d("IflytekRecognition", "onResult() called with: result = [" + result + "], isLast = [" + isLast + "]");

			String temp = parseResult(result.getResultString());
			// An empty part is not appended, but the last part still delivers the joined text.
			if (!TextUtils.isEmpty(temp)) {
				resultBuffer.append(temp);
			}
			// Earlier parts are only buffered, so the listener hears once, with all of the text.
			if (listener != null && isLast) {
				listener.onResult(resultBuffer.toString());
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			if (listener != null) {
				listener.onVolumeChanged(volume, data);
			}
		}
	};

	@Override
	public int start(RecognitionListener listener) {
		if (!isReady()) {
			Logger.d("IflytekRecognition", "startVoiceRecognition: initialization failed");
			return -1;
		}

		// A null listener is allowed; the callback checks it before every forward.
		int ret = speechRecognizer.startListening(new RecognizerCallback(listener));
		Logger.e("IflytekRecognition", "startVoiceRecognition ret:" + ret);

		// Returns the code reported by startListening, 0 on success.
		return ret;
	}

	@Override
	public void release() {
		Logger.d("IflytekRecognition", "releaseInstance: call ");
		if (!isReady()) {
			Logger.d("IflytekRecognition", "releaseInstance: initialization failed");

		} else {
			// cancel runs before destroy and nulling, because isReady would fail once
			// speechRecognizer is null.
			cancel();
			speechRecognizer.destroy();
			speechRecognizer = null;
			initialized = false;
		}
	}

	/**
	 * Ends the current session through the library's cancel; when not ready it only logs.
	 */
	public void cancel() {
		Logger.d("IflytekRecognition", "stopVoiceRecognition: call");
		if (!isReady()) {
			Logger.d("IflytekRecognition", "stopVoiceRecognition: initialization failed");
		} else {
			speechRecognizer.cancel();
		}
	}
}
