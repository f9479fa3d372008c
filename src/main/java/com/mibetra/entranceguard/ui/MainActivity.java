/*
 * Shows a screen with a button that opens a spot ad and a banner ad laid over the layout. While
 * the activity lives, it repeatedly hands the records from DBLogic.get_no_update to
 * DBLogic.zaoParkOut on background threads. onCreate starts a runnable that reposts itself on the
 * handler, running at once and then every 10 seconds until onDestroy removes it. The SpotManager
 * singleton is set up in onCreate and is also called from onStop, onDestroy and back presses.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.model.DoorOpen;

import java.util.ArrayList;

import kll.dod.rtk.br.AdSize;
import kll.dod.rtk.br.AdView;
import kll.dod.rtk.br.AdViewListener;
import kll.dod.rtk.st.SpotDialogListener;
import kll.dod.rtk.st.SpotManager;

public class MainActivity extends BaseActivity  {
	private static final String TAG = "youmi-demo";
	private Context mContext;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				
				break;
			
			}
		}
	};
	
	

	// 每 10 秒上传一次未同步的开门记录
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MainActivity.this.update_opendoorlog();
			// Reposting after each run keeps the 10000 ms loop going until onDestroy removes it.
			MainActivity.this.handler.postDelayed(this, 10000);
		}
	};
	
	@Override    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		mContext = this;
		// A delay of 0 runs the first upload as soon as the main queue reaches it, rather than
		// after 10 seconds.
		handler.postDelayed(runnable, 0);
		
		
		setupSpotAd();

		setupBannerAd();
	}


	private void setupSpotAd() {
		// 预加载插屏广告
		SpotManager.getInstance(mContext).loadSpotAds();
		
		SpotManager.getInstance(mContext).setSpotOrientation(1);

		// 设置插屏动画类型
		SpotManager.getInstance(mContext).setAnimationType(
				SpotManager.ANIM_ADVANCE);

		// The layout activity_main2 must contain btn_show_spot, or the calls below fail on a null
		// view.
		final Button btnShowSpot = (Button) findViewById(R.id.btn_show_spot);

		// Forces the button visible even if the layout starts it hidden.
		if (btnShowSpot.getVisibility() == View.GONE)
			btnShowSpot.setVisibility(View.VISIBLE);

		btnShowSpot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SpotManager.getInstance(mContext).showSpotAds(mContext,
						new SpotDialogListener() {

							@Override
							public void onShowSuccess() {
								Log.i(TAG, "插屏展示成功");
							}

							@Override
							public void onShowFailed() {
								Log.i(TAG, "插屏展示失败");
							}

							@Override
							public void onSpotClosed() {
								Log.i(TAG, "插屏被关闭");
							}

							@Override
							public void onSpotClick(boolean isWebPath) {
								Log.i(TAG, "插屏被点击，isWebPath = " + isWebPath);
							}
						});
			}
		});
	}



	private void setupBannerAd() {
		// 实例化LayoutParams(重要)
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);


		// Pins the content-sized banner to the top-right corner; addContentView layers it above
		// the layout set in onCreate.
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

		// 实例化广告条
		AdView adView = new AdView(mContext, AdSize.FIT_SCREEN);
		
		// 监听广告条接口
		adView.setAdListener(new AdViewListener() {

			@Override
			public void onSwitchedAd(AdView arg0) {
				Log.i(TAG, "广告条切换");
			}

			@Override
			public void onReceivedAd(AdView arg0) {
				Log.i(TAG, "请求广告成功");
				
			}

			@Override
			public void onFailedToReceivedAd(AdView arg0) {
				Log.i(TAG, "请求广告失败");
			}

		});
		// 调用Activity的addContentView函数
		((Activity) mContext).addContentView(adView, layoutParams);
	}


	@Override
	public void onBackPressed() {
		// When disMiss returns true the back press is used up and the activity stays; only false
		// lets normal back handling run.
		if (!SpotManager.getInstance(mContext).disMiss()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		SpotManager.getInstance(mContext).onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SpotManager.getInstance(mContext).onDestroy();
		// Stops further reposts; an upload thread already started still runs to its end.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume(); 
	}
	
	/**
	 * Each call starts a fresh thread, so if one upload takes longer than the 10 second period,
	 * two runs can overlap.
	 */
	private void update_opendoorlog(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// preferences is inherited rather than declared here; a missing "username" key
				// passes null to get_no_update.
				ArrayList<DoorOpen> noupdate = DBLogic.get_no_update(MainActivity.this.preferences.getString("username", null),MainActivity.this);
				// The empty check needs get_no_update to return a list, never null; zaoParkOut is
				// reached only when at least one record exists.
				if(!noupdate.isEmpty()){
					DBLogic.zaoParkOut(noupdate,MainActivity.this);
				}
			}
		}).start();;
	}
}
