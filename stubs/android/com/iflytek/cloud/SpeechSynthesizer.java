// Replacement for the cloud speech SDK's synthesizer: hands the text on to android.speech.tts.TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	private TextToSpeech tts;
	private Map<String, String> params = new HashMap<String, String>();

	private SpeechSynthesizer(Context context, final InitListener listener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				listener.onInit(status == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : status);
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				listener.onSpeakBegin();
			}

			@Override
			public void onDone(String utteranceId) {
				listener.onCompleted(null);
			}

			@Override
			public void onError(String utteranceId) {
				listener.onCompleted(new SpeechError());
			}
		});
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
	}

	public void stopSpeaking() {
		tts.stop();
	}

	public boolean destroy() {
		tts.shutdown();
		return true;
	}
}
