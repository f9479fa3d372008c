/*
 * Hosts the home screen as six tabs on a FragmentTabHost and reacts to visitor notifications
 * carried by the launching intent. The int extra "tab" picks the case and the "content" extra
 * carries JSON. With 1, a visitor asks this user for entry; a dialog collects the answer and
 * httpfangke posts it to the server. With 2, the JSON holds the owner's reply to this user's own
 * request; it is shown as an alert or, when accepted, opened in FangkeActivity_Wifi. initView
 * handles this on creation and onNewIntent when the activity is reused; each resume also starts a
 * background upload of records from DBLogic.get_no_update.
 */
package com.mibetra.entranceguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostClient;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.logic.AllLogic;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.logic.Tts;
import com.mibetra.entranceguard.model.DoorOpen;
import com.mibetra.entranceguard.ui.menu.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//首页

public class MainTabActivity extends FragmentActivity {

	/**
	 * Tabs are built from three parallel arrays: index i takes fragmentArray[i],
	 * mImageViewArray[i] and mTextviewArray[i], and the text doubles as the tab tag. The loop in
	 * initView counts fragmentArray, so the other two arrays must be at least as long. Index 1 is
	 * the key tab that the visitor dialogs switch to.
	 */
	private FragmentTabHost mTabHost;

	// 定义数组来存放Fragment界面
	protected Class fragmentArray[] = { ParkingFragment_WiFi.class,
	                KeyFragment.class, FangkeFragment.class,
			HistoryFragment.class, SetFragment.class, ParkingFragment_BLE.class };

	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.tab_opendoor,
			R.drawable.tab_key, R.drawable.tab_fangke,
			R.drawable.tab_doorlist, R.drawable.tab_set, R.drawable.tab_opendoor };

	// Tab选项卡的文字
	private String mTextviewArray[] = { "手机开门", "钥匙库", "访客", "开门记录","设置","蓝牙开门"};

	private LayoutInflater layoutInflater;
	/**
	 * Holds the newest intent's "tab" extra; the default 0 triggers no visitor handling.
	 */
	private int tab;
	/**
	 * Raw JSON from the "content" extra, parsed by JsonPaser.fangke when tab is 1 and by
	 * fangke_huifu when tab is 2.
	 */
	public String content;
	private MainTabActivity ins;
	private Tts tts;
	
	/**
	 * The private "parkConfig" store, holding "bindServer", "islogin" and "username"; the upload
	 * thread started in onResume reads it.
	 */
	public SharedPreferences preferences;

	private Vibrator vibrator;

	/**
	 * tts and vibrator must exist before initView, because initView may call alertFangke or alert
	 * immediately. preferences must be loaded before the bind check and before onResume reads
	 * "username".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_layout);
		
		ins = MainTabActivity.this;
		tts = new Tts(MainTabActivity.this);
		ShareSDK.initSDK(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		preferences = getSharedPreferences(
				"parkConfig", MODE_PRIVATE);
		//------------绑定服务器----------
		if (!preferences.getBoolean("bindServer", false)) {
			// The bind request is sent on every creation until something stores "bindServer" as
			// true; an absent key counts as false.
			AllLogic.sendBindtoServer_getui(preferences,MainTabActivity.this);
		}
		
		// 初始化组件
		
		initView();
	}


	

	/**
	 * 初始化组件
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);// 实例化TabHost对象，得到TabHost
		// setup must run before any addTab; fragments are placed in R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		tab = getIntent().getIntExtra("tab", 0);// 初始化页面, 默认0
		content = getIntent().getStringExtra("content");

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景
			 mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.home_btn_bg);
		}
		
		
		if (tab == 1) {	
			alertFangke(content);
		} else if (tab == 2) {
			Map<String, Object> map_fangke = JsonPaser
					.fangke_huifu(content);
			// agress "0" means refused and "1" accepted; within accepted, only status "0" opens
			// the doors screen. For example, agress "1" with status "2" falls through to the third
			// branch and shows "msg". Any other agress, including null, shows nothing.
			String agress = (String) map_fangke.get("agress");
			String status = (String) map_fangke.get("status");
			String doorsArrayToString = (String) map_fangke
					.get("doorsArrayToString");
			if ("0".equals(agress)) {
				this.alert("业主不同意您的访客请求");
			} else if ("1".equals(agress) && "0".equals(status)) {
				tts.paly("业主同意了您的访客请求");
				// Android reads the pattern as off/on pairs: wait 200 ms, vibrate 2000, pause
				// 2000, vibrate 200, pause 200, vibrate 200, for 4800 ms in total; -1 plays it
				// once without repeating.
				long[] pattern = { 200, 2000, 2000, 200, 200, 200 };
				vibrator.vibrate(pattern, -1);
				String master = (String) map_fangke.get("master");
				Intent intent = new Intent();
				intent.setClass(MainTabActivity.this,
						FangkeActivity_Wifi.class);
				intent.putExtra("content", doorsArrayToString);
				intent.putExtra("master", master);
				startActivity(intent);
			} else if ("1".equals(agress)) {
				this.alert((String) map_fangke.get("msg"));
			}
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		// The view is inflated with a null parent; the tab widget supplies layout params when the
		// indicator is attached.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	/**
	 * The JSON must provide "tel" and "serialno", which are sent back unchanged. Both buttons
	 * switch to tab 1 and post the answer, "1" for allow and "0" for refuse.
	 */
	public void alertFangke(String contents) {
		tts.paly("有访客请求进入，您是否允许？");
		long[] pattern = { 200, 2000, 2000, 200, 200, 200 };
		vibrator.vibrate(pattern, -1);// 震动 手机震动
		Map<String, Object> map_fangke = JsonPaser.fangke(contents);
		final String tel = (String) map_fangke.get("tel");
		String requestDate = (String) map_fangke.get("requestDate");
		final String serialno = (String) map_fangke.get("serialno");
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				MainTabActivity.this);
		customBuilder
				.setTitle("提示")
				.setMessage(
						"有访客请求进入，您是否允许？" + "\n请求者手机号:" + tel + "\n请求时间:"
								+ requestDate)
				.setPositiveButton("允许",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mTabHost.setCurrentTab(1);
								httpfangke(tel, serialno, "1");
								dialog.dismiss();
							}

						})

				.setNegativeButton("拒绝",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mTabHost.setCurrentTab(1);
								httpfangke(tel, serialno, "0");
								dialog.dismiss();
							}
						});
		customBuilder.create().show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Overwrites tab and content with the new intent's values; the branches below repeat the
		// initView handling in nested form.
		tab = intent.getIntExtra("tab", 0);// 初始化页面, 默认0
		content = intent.getStringExtra("content");
		if (tab == 1) {
			this.alertFangke(content);
		} else if (tab == 2) {
			Map<String, Object> map_fangke = JsonPaser
					.fangke_huifu(content);
			String agress = (String) map_fangke.get("agress");
			String status = (String) map_fangke.get("status");
			String message = (String) map_fangke.get("msg");
			String doorsArrayToString = (String) map_fangke
					.get("doorsArrayToString");
			if ("0".equals(agress)) {
				this.alert("业主不同意您的访客请求");
			} else if ("1".equals(agress)) {
				if ("0".equals(status)) {
					tts.paly("业主同意了您的访客请求");
					long[] pattern = { 200, 2000, 2000, 200, 200, 200 };
					vibrator.vibrate(pattern, -1);
					String master = (String) map_fangke.get("master");
					Intent intent2 = new Intent();
					intent2.setClass(MainTabActivity.this,
							FangkeActivity_Wifi.class);
					intent2.putExtra("content", doorsArrayToString);
					intent2.putExtra("master", master);
					startActivity(intent2);
				} else {
					this.alert(message);
				}
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * Posts the owner's answer with tel, serialno, agress, a fixed deviceID "9" and the vebnum
	 * string resource to Config.URL_AGRESSVISITORPOST.
	 */
	private void httpfangke(String tel, String serialno, String agress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("serialno", serialno));
		params.add(new BasicNameValuePair("agress", agress));
		params.add(new BasicNameValuePair("deviceID", "9"));
		params.add(new BasicNameValuePair("vebnum", this
				.getResources().getString(R.string.veb)));
		HttpPostClient conn = new HttpPostClient(Config.URL_AGRESSVISITORPOST,
				params, new HttpPostListener() {
					@Override
					public void onSucceed(int action, String result) {
						Map<String, Object> map2 = JsonPaser
								.negotiation(result);
						String result2 = (String) map2.get("status");
						String message2 = (String) map2.get("msg");
						// Status "0" is only logged. If the status is anything else and msg is
						// "-100", the user is signed out: "islogin" is cleared, every activity
						// tracked by the application is finished and LoginActivity opens. All
						// other replies and errors are ignored.
						if (result2 != null && "0".equals(result2)) {
							Log.d("result", "回复成功！");
						} else if ("-100".equals(message2)) {
							preferences.edit()
									.putBoolean("islogin", false).commit();
							ParkManagerApplication app = ParkManagerApplication
									.getmyAPP();
							app.finishAllActivity();
							Intent intent5 = new Intent(
									MainTabActivity.this,
									LoginActivity.class);
							startActivity(intent5);
						}
					}

					@Override
					public void onError(String error) {
					}
				}, Config.MsgConfig.MSG_AGRESSVISITORPOST);
		// The request runs on its own thread, so the dialog click returns at once.
		new Thread(conn).start();
	}

	public MainTabActivity getIns() {
		return ins;
	}

	/**
	 * Speaks and vibrates like the other notices. The dialog cannot be cancelled with back or an
	 * outside tap, so only its button closes it, switching to tab 1.
	 */
	private void alert(String mess) {
		tts.paly(mess);
		long[] pattern = { 200, 2000, 2000, 200, 200, 200 };
		vibrator.vibrate(pattern, -1);// 震动 手机震动

		AlertDialog.Builder build = new AlertDialog.Builder(
				MainTabActivity.this);
		build.setTitle("提示");
		build.setMessage(mess);
		build.setPositiveButton("知道了", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTabHost.setCurrentTab(1);
			}
		});
		build.setCancelable(false);
		AlertDialog alert = build.create();
		alert.show();
	}
	@Override
	public void onResume(){

		// Starts a new upload thread on every resume, including the first one after onCreate,
		// before the superclass resume runs.
		update_opendoorlog();
		super.onResume(); 
	}
	
	private void update_opendoorlog(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread; a missing "username" passes null, and get_no_update
				// must return a list, never null.
				ArrayList<DoorOpen> noupdate = DBLogic.get_no_update(MainTabActivity.this.preferences.getString("username", null),MainTabActivity.this);
				if(!noupdate.isEmpty()){
					DBLogic.zaoParkOut(noupdate,MainTabActivity.this);
				}
			}
		}).start();;
	}
	
}
