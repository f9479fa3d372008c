// Replacement for the cloud speech SDK's synthesis callbacks, as Tts implements them.
package com.iflytek.cloud;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onCompleted(SpeechError speechError);
}
