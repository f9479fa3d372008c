/*
 * Lets the user open an entrance gate over Wi‑Fi. The door list comes from JSON stored in
 * preferences. A self-reposting task rescans Wi‑Fi every 5 seconds while the fragment is resumed,
 * and the first door WifiLogic matches becomes searchedDoor, the door shown on screen. Both the
 * button and a shake go through changeStatuesConnect. If the phone is already on the door's
 * network, it checks the door and sends the decrypted key over UDP. Otherwise it asks
 * WifiAutoConnectManager to join that network and relies on the handler's MSG_OPENDOOR case to
 * send the key once the SSID matches. All UI updates and results run through the one handler,
 * which shares chooseDoor, searchedDoor and isfirstIn with the scan and click paths.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.http.WifiChangeListener;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.logic.WifiLogic;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.model.DoorListAdapter_WIFI;
import com.mibetra.entranceguard.udp.UDPClient;
import com.mibetra.entranceguard.utils.DesBase;
import com.mibetra.entranceguard.utils.StringUtil;
import com.mibetra.entranceguard.wifi.WifiAutoConnectManager;
import com.mibetra.entranceguard.wifi.WifiStateReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingFragment_WiFi extends BaseFrament implements
		HttpPostListener {

	private final String mPageName = "ParkingActivity";
	/**
	 * Set to the fragment on each onCreate and passed to the list adapter.
	 */
	public static ParkingFragment_WiFi instance;
	private TextView tv_name;
	private TextView tv_parkname;
	private TextView tv_doortishi;
	private TextView tv_expiry_date;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private Button bt_click_opendoor;
	private DoorListAdapter_WIFI doorListAdapter;
	private ArrayList<Door> mCarList;
	private ArrayList<Door> mAroundCarList;
	private String pid, userName, parkname;
	/**
	 * The door an open was last requested for; the MSG_OPENDOOR and MSG_OPENDOOR_SUCCESS cases act
	 * on it.
	 */
	private Door chooseDoor;
	private Door searchedDoor;// 根据当前附近的wifi查找到的门
	private ListView mListView;
	/**
	 * True from onCreate until a 10019 update finds a door. While it stays true, each 10019 either
	 * auto-opens the found door or, with no door nearby, schedules another reconnect to the last
	 * saved network.
	 */
	private boolean isfirstIn = false;
	/**
	 * Written by the worker threads in changeStatuesConnect and opendoorCmd just before being
	 * handed to the UDP client.
	 */
	private String doorkey_16;
	private UDPClient client;
	private boolean is_click = false;
	// 摇一摇
	Vibrator mVibrator;

	WifiStateReceiver wifiStateReceiver;
	ShakeListener mShakeListener = null;
	private boolean isShake;
	WifiManager wifiManager;
	WifiAutoConnectManager wcm;
	private TextView title;
	private Button btn_right;
	/**
	 * Gates the 5-second scan task; set in onResume and cleared in onPause.
	 */
	private boolean isonresume = false;
	private ProgressDialog progressDialog = null;
	private RelativeLayout rl_shake;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.MsgConfig.MSG_FAILED:
				String result = (String) msg.obj;
				// Only failures whose text contains "timed out" reach the user. For example,
				// onError's fallback text for an empty message does not contain it, so nothing is
				// shown.
				if (result.contains("timed out")) {
					toast("网络连接超时");
				}
				break;
			case Config.MsgConfig.MSG_LOG:
				String dayfee = (String) msg.obj;
				Map<String, Object> feeMap = JsonPaser.getdayFee(dayfee);
				String status2 = (String) feeMap.get("status");
				String msg2 = (String) feeMap.get("msg");
				// Status "0" needs no action. A msg of "-100" forces a logout: the login flag is
				// cleared, every activity is finished and the login screen is started.
				if (status2 != null && "0".equals(status2)) {

				} else if ("-100".equals(msg2)) {
					toast("设备在别处登陆，您被迫下线");
					preferences.edit()
							.putBoolean("islogin", false).commit();
					ParkManagerApplication app = ParkManagerApplication
							.getmyAPP();
					app.finishAllActivity();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
				break;
			case Config.MsgConfig.MSG_OPENDOOR:// 连接上门禁wifi后开门，未连接则3秒后再检查
				Log.d("result", "MSG_OPENDOOR");
				// isneed_opendoor is raised in changeStatuesConnect when a connect is started.
				// Clearing it after the command is sent ends the polling loop below.
				if (chooseDoor != null
						&& ParkManagerApplication.isneed_opendoor) {
					WifiInfo wifiInfo = wifiManager
							.getConnectionInfo();
					String wifiSSID = wifiInfo.getSSID();
					// Android reports a UTF‑8 SSID wrapped in double quotes, so "\"ABC\"" becomes
					// ABC before the comparison with the door's deviceID.
					if (wifiSSID != null
							&& wifiSSID.replace("\"", "").equals(
									chooseDoor.getDeviceID())) {
						opendoorCmd(chooseDoor);
						Log.d("result", "opendoorCmd");
						ParkManagerApplication.isneed_opendoor = false;
					} else {
						// Reposting the same message polls every 3 seconds until the SSID matches
						// or the flag is cleared.
						handler.sendEmptyMessageDelayed(Config.MsgConfig.MSG_OPENDOOR,
								3000);
					}
				}
				break;
			// Posted 2500 ms after the connect dialog is shown. It closes the dialog whether or
			// not the connection has succeeded.
			case 10014:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case Config.MsgConfig.MSG_OPENDOOR_SUCCESS:
				Toast.makeText(getActivity(), "开门成功", Toast.LENGTH_SHORT)
						.show();
				// Full date-time, used as the open time in the database record below.
				String thistime = StringUtil.getdatetime();

				// The saved date is what timeCharge later compares with today.
				preferences.edit()
						.putString("lasttime", StringUtil.getDate())
						.commit();
				// The door's network name and key are saved so that message 10021 can rejoin them
				// on a later first entry.
				preferences.edit()
						.putString("last_chooseDoor_wifiname",
								chooseDoor.getDeviceID()).commit();
				preferences.edit()
						.putString("last_chooseDoor_wifipwd",
								chooseDoor.getWifiKey()).commit();
				if (chooseDoor != null) {
					DBLogic.insertOpenDoor(
							preferences.getString("username",
									""), chooseDoor.getDoorID(),
							chooseDoor.getDoorname(), thistime, "0",
							chooseDoor.getParkname(),
							getActivity());
				}
				boolean wifi_set = preferences.getBoolean(
						"wifi_set", false);
				// With the wifi_set preference on, the phone leaves the door's network after a
				// successful open.
				if (wifi_set) {
					wifiManager.disconnect();
				}
				break;
			case 10008:// 开门超时
				if (is_click) {
					is_click = false;
					toast("开门超时，可能没处在可开门的范围之内!");
				}

				break;
			case 10019:// wifi发生变化，更新UI
				// Fills the header from the nearest door and enables the button. Without a door,
				// the header shows the no-door text and the button is disabled.
				if (searchedDoor != null) {
					bt_click_opendoor
							.setBackgroundResource(R.drawable.btn_open_door);
					bt_click_opendoor.setClickable(true);

					tv_parkname.setText(searchedDoor
							.getDoorname());
					tv_name
							.setText(searchedDoor.getParkname());
					tv_expiry_date.setText("有效期至："
							+ searchedDoor.getEndDate());

					tv_name.setVisibility(View.VISIBLE);
					tv_expiry_date.setVisibility(View.VISIBLE);

					// Auto-open happens only on the first update after onCreate; after that,
					// opening needs the button or a shake.
					if (isfirstIn) {
						changeStatuesConnect(searchedDoor);
						isfirstIn = false;
					}
				} else {
					searchedDoor = null;
					tv_parkname.setText("附近没有可以开的门~");
					tv_name.setVisibility(View.GONE);
					tv_expiry_date.setVisibility(View.GONE);
					bt_click_opendoor
							.setBackgroundResource(R.drawable.button_disable);
					bt_click_opendoor.setClickable(false);

					// 首次进入且附近没有门时，尝试连接上次记录的门禁wifi
					if (isfirstIn) {
						// Delays the reconnect 1.5 s so the rest of this update can finish first.
						handler.sendEmptyMessageDelayed(
								10021, 1500);
					}

				}

				break;
			case 10021:// 连接上次记录的门禁wifi
				// Rejoins only when Wi‑Fi is on and a name was saved by an earlier successful
				// open; WPA is always assumed.
				if (wifiManager.isWifiEnabled()) {
					String wifiname = preferences.getString(
							"last_chooseDoor_wifiname", "");
					String wifikey = preferences.getString(
							"last_chooseDoor_wifipwd", "");
					if (!wifiname.equals("")) {
						wcm.connect(wifiname, wifikey,
								WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 定时任务：5秒扫一次wifi
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isonresume) {
				openWifi();
				wifiManager.startScan();
				getScanList();
			}
			// The task reposts itself even while paused, so scanning resumes by itself after
			// onResume; only onDestroy removes it.
			handler.postDelayed(this, 5000);
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		isfirstIn = true;
		client = new UDPClient(handler);
		wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		wcm = new WifiAutoConnectManager(wifiManager);
		openWifi();

		mCarList = new ArrayList<Door>();
		mAroundCarList = new ArrayList<Door>();
		doorListAdapter = new DoorListAdapter_WIFI(mCarList, getActivity(),
				instance);

		// Zero delay makes the first run happen on the next loop of the handler.
		handler.postDelayed(runnable, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.parkmain_wifi, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		// The door list must be loaded before getScanList, because the scan is matched against
		// mCarList.
		getDoors();
		doorListAdapter.notifyDataSetChanged();
		getScanList();
		Log.d("result", "view");

		// Shake-to-open is on unless the yunyin_open preference is false.
		isShake = preferences.getBoolean("yunyin_open", true);
		if (isShake) {
			mShakeListener = new ShakeListener(getActivity());
			mShakeListener
					.setOnShakeListener(new ShakeListener.OnShakeListener() {
						public void onShake() {
							rl_shake.setVisibility(View.VISIBLE);
							WifiLogic.startAnim(mImgUp, mImgDn);
							// Further shakes are ignored until the delayed task below restarts the
							// listener 1000 ms later.
							mShakeListener.stop();
							if (searchedDoor != null) {
								changeStatuesConnect(searchedDoor);
							} else {
								@SuppressWarnings("static-access")
								Toast mtoast = Toast
										.makeText(
												getActivity()
														.getApplicationContext(),
												"没有找到你可以开的门，请靠近后重试！",
												10);
								mtoast.show();
							}
							startVibrato(); // 开始 震动
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (getView() == null) {
										return; // view gone: its shake listener stays stopped
									}
									mVibrator.cancel();
									mShakeListener.start();
									rl_shake.setVisibility(View.GONE);
								}
							}, 1000);
						}
					});

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	public void onStart() {
		// Registered here and unregistered in onStop, so the receiver lives only while the
		// fragment is started. The listener's onScanSuccess is empty, so scan results reach the UI
		// only through the timed task.
		wifiStateReceiver = new WifiStateReceiver(listener);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		getActivity().registerReceiver(wifiStateReceiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(wifiStateReceiver);
		super.onStop();
	}


	/**
	 * Returns StringUtil.compare_date with today first and the door's end date second. Callers
	 * treat true as an expired door and refuse to open.
	 */
	private Boolean guoqi(Door door) {
		String today = StringUtil.getDate();
		return StringUtil.compare_date(today, door.getEndDate());
	}

	/**
	 * Compares the date of the last successful open with today; callers treat true as a wrong
	 * phone clock. With nothing saved, the default is today, so today is compared with itself.
	 */
	private Boolean timeCharge() {
		String shangci = preferences
				.getString("lasttime", StringUtil.getDate());
		Boolean bl = StringUtil.compare_date(shangci, StringUtil.getDate());
		if (bl) {
			return true;
		}
		return false;
	}

	// 用于wifi状态变化时监听
	WifiChangeListener listener = new WifiChangeListener() {

		@Override
		public void onScanSuccess(ArrayList<ScanResult> reslist) {
			// 摇一摇，不在这更新
		}
	};

	@SuppressLint("NewApi")
	public void changeStatuesConnect(final Door door) {
		// Recorded before any branch so the handler's MSG_OPENDOOR and success cases know which
		// door is in play.
		chooseDoor = door;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiSSID = wifiInfo.getSSID();
		if (wifiSSID != null
				&& wifiSSID.replace("\"", "").equals(door.getDeviceID())) {
			if (guoqi(chooseDoor)) {
				toast("开门失败，有效期已过！");
			} else if (timeCharge()) {
				toast("开门失败，手机时间不正确！");
			} else {
				// Decryption and the UDP send run on a new thread to keep network work off the
				// handler's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							doorkey_16 = DesBase.decryptDES(door.getDoorkeys(),
									"YOUR_KEY");
						} catch (Exception e) {
							e.printStackTrace();
						}
						client.setMsg(doorkey_16);
						client.send();
					}
				}).start();
			}
		} else {
			// Raising the flag lets the MSG_OPENDOOR case send the command once the connection to
			// this door's network is seen. The dialog gets closed 2500 ms later by message 10014.
			ParkManagerApplication.isneed_opendoor = true;
			progressDialog = getLoadingDialog("正在连接门禁开门...");
			progressDialog.show();
			handler.sendEmptyMessageDelayed(10014, 2500);
			wcm.connect(door.getDeviceID(), door.getWifiKey(),
					WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
		}
	}

	/**
	 * Used once the door's network is joined. It checks only expiry; the phone-clock check from
	 * changeStatuesConnect is not repeated here.
	 */
	private void opendoorCmd(final Door door) {
		if (guoqi(chooseDoor)) {
			toast("开门失败，有效期已过！");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						doorkey_16 = DesBase.decryptDES(door.getDoorkeys(),
								"YOUR_KEY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					client.setMsg(doorkey_16);
					client.send();
				}
			}).start();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void init(View view) {
		// Read from preferences for this fragment.
		pid = preferences.getString("pid", null);
		userName = preferences.getString("username", null);
		parkname = preferences.getString("name", null);

		tv_parkname = (TextView) view.findViewById(R.id.tv_parkname);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_expiry_date = (TextView) view.findViewById(R.id.tv_expiry_date);
		tv_doortishi = (TextView) view.findViewById(R.id.tv_doortishi);
		title = (TextView) view.findViewById(R.id.title);
		mListView = (ListView) view.findViewById(R.id.lv_doors);
		bt_click_opendoor = (Button) view.findViewById(R.id.bt_click_opendoor);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		title.setText("手机开门");

		// 响应摇一摇
		mVibrator = (Vibrator) getActivity().getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) view.findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) view.findViewById(R.id.shakeImgDown);
		rl_shake = (RelativeLayout) view.findViewById(R.id.rl_shake);

		mListView.setAdapter(doorListAdapter);

		bt_click_opendoor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button always targets the nearest scanned door, never a list selection.
				if (searchedDoor != null) {
					chooseDoor = searchedDoor;
					changeStatuesConnect(searchedDoor);
				} else {
					@SuppressWarnings("static-access")
					Toast mtoast = Toast.makeText(getActivity()
							.getApplicationContext(), "没有找到你可以开的门，请靠近后重试！",
							10);
					mtoast.show();
				}

			}
		});

		// Manual rescan: the same three steps the timed task runs.
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWifi();
				wifiManager.startScan();
				getScanList();
			}
		});

	}

	private void getScanList() {
		// searchedDoor becomes the first entry of the list WifiLogic builds from the scan and
		// mCarList.
		mAroundCarList = WifiLogic.getAroundCarList(mCarList, mAroundCarList,
				wifiManager);
		// 需要在这里更新可以开的门  getAroundCarList
		if (!mAroundCarList.isEmpty()) {
			searchedDoor = mAroundCarList.get(0);
			tv_doortishi.setText("搜索到的最近的门，下面为您全部的门");
		} else {
			searchedDoor = null;
			tv_doortishi.setText("没有搜索到附近的门，下面为您全部的门");
		}

		// The view update is done in the handler's 10019 case, which also drives the first-entry
		// auto-open or reconnect.
		handler.sendEmptyMessage(10019);
	}

	@Override
	public void onPause() {
		super.onPause();
		isonresume = false;
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		isonresume = true;
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(getActivity());
	}

	// 摇一摇震动
	public void startVibrato() {
		MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.kaimen);
		mp.setLooping(false);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				// Each player releases itself when playback ends, so a new one can be created on
				// every shake.
				player.release();
			}
		});
		mp.start();
		// Pattern: wait 2000 ms, vibrate 200 ms, wait 2000 ms, vibrate 200 ms; -1 plays it once
		// without repeating.
		mVibrator.vibrate(new long[] { 2000, 200, 2000, 200 }, -1);
	}

	@Override
	public void onDestroy() {
		// Stops the 5-second scan loop before the UDP client is closed.
		handler.removeCallbacks(runnable);
		client.closeUDP();
		super.onDestroy();
	}

	/**
	 * The HTTP action code becomes the message's what, so a reply for MSG_LOG lands in that
	 * handler case.
	 */
	@Override
	public void onSucceed(int action, String result) {
		Message msg = new Message();
		msg.what = action;
		msg.obj = result;
		handler.sendMessage(msg);

	}

	@Override
	public void onError(String errorMsg) {
		// A null or empty error is replaced by a fixed text, so the handler always receives a
		// non-null string.
		if (errorMsg != null && !("".equals(errorMsg))) {
			Message msg = new Message();
			msg.what = Config.MsgConfig.MSG_FAILED;
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = Config.MsgConfig.MSG_FAILED;
			msg.obj = "数据为空或连接超时";
			handler.sendMessage(msg);
		}
	}

	private boolean openWifi() {
		boolean bRet = true;
		if (!wifiManager.isWifiEnabled()) {
			// Returns the platform's result for the enable request; it is true when Wi‑Fi was
			// already on.
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}

	private void getDoors() {
		if (mCarList != null && !mCarList.isEmpty()) {
			mCarList.clear();
		}
		try {
			// With no saved list the string is null and parsing throws. The exception is caught,
			// so the list stays empty. A missing key in any entry also stops the loop, keeping
			// only the doors added before it.
			JSONArray jsonObjs = new JSONArray(preferences.getString(
					"doorsArrayToString", null));
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Door door = new Door();
				door.setDoorID(jsonObj.getString("doorid"));
				door.setDeviceID(jsonObj.getString("deviceID"));
				door.setWifiKey(jsonObj.getString("wifiKey"));
				door.setDoorkeys(jsonObj.getString("doorkeys"));
				door.setDoorname(jsonObj.getString("doorname"));
				door.setEndDate(jsonObj.getString("endDate"));
				door.setPid(jsonObj.getString("pid"));
				// Every loaded door starts with status 0.
				door.setDoorstatue(0);
				door.setParkname(jsonObj.getString("parkname"));
				mCarList.add(door);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
