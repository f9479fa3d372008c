// Replacement for the cloud speech SDK's error: handed to SynthesizerListener.onCompleted when speaking fails.
package com.iflytek.cloud;

public class SpeechError {
}
