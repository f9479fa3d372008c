/*
 * Wraps an iFlytek SpeechSynthesizer so text can be spoken aloud. The constructor registers the
 * utility and creates the synthesizer with mTtsInitListener. On success that listener sets the
 * engine to local when the speech service is installed and to cloud otherwise. paly then speaks
 * through the empty-bodied mTtsListener, and onExit stops and destroys the synthesizer.
 */
package com.mibetra.entranceguard.logic;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class Tts {
	private static String TAG = Tts.class.getSimpleName();
	private String voicer = "xiaoyan";
	private Context mContext;
	private SpeechSynthesizer mTts;

	/**
	 *  初始化对象
	 */
	public Tts(Context context) {
		SpeechUtility.createUtility(context, "appid=YOUR_APPID");
		// 1.创建 SpeechSynthesizer 对象 , 第二个参数： 本地合成时传 InitListener
		mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
		mContext = context;
	}

	/**
	 * 初始化监听。 InitListener
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
			if (code == ErrorCode.SUCCESS) {
				// mTts is assigned only after createSynthesizer returns, so this check skips
				// parameter setup if the callback arrives before then.
				if (mTts != null) {
					/**
					 * 判断语音合成技术是否已经在当前设备上下载安装
					 */
					if (SpeechUtility.getUtility().checkServiceInstalled()) {
						// 设置参数。 例如： 声音设定，背景、 等。
						setParam("local");
					} else {
						setParam("cloud");
					}
				}
			}
		}
	};


	/**
	 * Speaks at once; parameters are set only from the init callback, so a call before a
	 * successful init runs without them. The returned code is only logged.
	 */
	public void paly(String text) {
		//语音合成监听器
		int result = mTts.startSpeaking(text, mTtsListener);
		Log.d("result", result+"");
	}

	/**
	 *  合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError speechError) {

		}
	};

	/**
	 * 设置合成参数
	 */
	private void setParam(String type) {
		// 根据合成引擎设置相应参数
		if (type.equals("local")) {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, "local");
		} else {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
		}

		// 设置发音人
		mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
		// 设置合成语速
		mTts.setParameter(SpeechConstant.SPEED, "45");
		// 设置合成音调
		mTts.setParameter(SpeechConstant.PITCH, "50");
		// 设置合成音量
		mTts.setParameter(SpeechConstant.VOLUME,"99");
		// 设置播放器音频流类型
		mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
		mTts.setParameter("params", "rdn=2");
	}

	
	/**
	 * 退出时释放连接
	 */
	public void onExit() {
		// Stopping comes before destroy so that speech in progress ends first.
		mTts.stopSpeaking();
		// 退出时释放连接
		mTts.destroy();
	}

}
