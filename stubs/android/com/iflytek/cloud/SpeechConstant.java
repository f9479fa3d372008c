// Replacement for the cloud speech SDK's parameter names: the keys Tts sets.
package com.iflytek.cloud;

public class SpeechConstant {

	public static final String ENGINE_TYPE = "engine_type";
	public static final String VOICE_NAME = "voice_name";
	public static final String SPEED = "speed";
	public static final String PITCH = "pitch";
	public static final String VOLUME = "volume";
	public static final String STREAM_TYPE = "stream_type";
}
