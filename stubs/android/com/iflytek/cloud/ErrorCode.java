// Replacement for the cloud speech SDK's error codes: only SUCCESS, which Tts checks.
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;
}
