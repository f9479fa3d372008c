// Replacement for the cloud speech SDK's entry point: the speech service is Android's own TextToSpeech engine.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

public class SpeechUtility {

	private static SpeechUtility utility;
	private Context context;

	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility();
		utility.context = context.getApplicationContext();
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	// 是否装有 Android 语音合成引擎
	public boolean checkServiceInstalled() {
		return !context.getPackageManager().queryIntentServices(
				new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty();
	}
}
