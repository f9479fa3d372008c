/*
 * Shows a visitor the doors granted to them, which arrive as a JSON array extra, and opens one
 * over Bluetooth LE when the phone is shaken. Bluetooth scan results arrive in onHas, which copies
 * door status into the list and picks searchedDoor. A shake calls changeStatuesConnect to decrypt
 * that door's key into doorkey_16, then the bound BluetoothLeService connects using those bytes.
 * GATT broadcasts, received only between onResume and onPause, track mConnected and deliver the
 * door's reply, after which the door is marked used, saved locally and logged to the server. HTTP
 * callbacks and a 4-second open timeout pass through handler, so toasts and navigation happen in
 * handleMessage.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostClient;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.ibe.BLESearchListener;
import com.mibetra.entranceguard.ibe.BluetoothLeService;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.logic.Tts;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.model.FangkeDoorListAdapter;
import com.mibetra.entranceguard.utils.DesBase;
import com.mibetra.entranceguard.utils.Hex;
import com.mibetra.entranceguard.utils.StringUtil;
import com.mibetra.entranceguard.wifi.WifiAutoConnectManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FangkeActivity_Wifi extends BaseActivity implements HttpPostListener, BLESearchListener {

	/**
	 * The log tag comes from ParkingFragment_BLE, so this screen's log lines carry that class's
	 * name.
	 */
	private final static String TAG = ParkingFragment_BLE.class.getSimpleName();
	private ArrayList<Door> mCarList;
	private FangkeDoorListAdapter doorListAdapter;
	private Button bt_back;
	private TextView title;
	private String master;
	private String content;
	private final String mPageName = "FangkeActivity";
	/**
	 * Set when a connection attempt starts and cleared when the door replies; message 10008 shows
	 * its timeout toast only while this is still true.
	 */
	private boolean is_click = false;
	/**
	 * True only between a services-discovered broadcast and a disconnect broadcast; the shake
	 * handler reads it to decide whether to connect.
	 */
	private boolean mConnected = false;
	/**
	 * Hex text from decrypting the clicked door's key; getWrite turns it into the bytes sent on
	 * connect, so it must be filled before connect is called.
	 */
	private String doorkey_16 = "";
	/**
	 * Door of the latest connection attempt; the reply handler marks, stores and logs this one.
	 */
	private Door clickDoor;
	/**
	 * Door a shake will try to open: the only door when the list holds exactly one, otherwise the
	 * last door onHas reported with status 1.
	 */
	private Door searchedDoor;
	private ListView mListView;
	Vibrator mVibrator;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private RelativeLayout rl_shake;
	private boolean isShake;
	private Tts tts;
	ShakeListener mShakeListener = null;
	private BluetoothLeService mBluetoothLeService;

	// 与ParkingFragment_BLE一样绑定蓝牙服务，交给门列表
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The service is handed to the adapter even when initialize fails; only a log line
			// records the failure.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
			doorListAdapter.setBLE(mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	/** wifi */
	WifiAutoConnectManager wcm;
	WifiManager wifiManager;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangke_activity);
		// Stays true for the life of this screen and is cleared in onDestroy.
		ParkManagerApplication.fangke_reciver = true;
		mCarList = new ArrayList<Door>();
		doorListAdapter = new FangkeDoorListAdapter(mCarList, this);
		tts = new Tts(this);
		bindService(new Intent(this, BluetoothLeService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
		ParkManagerApplication.getInstance().setLister(this);
		init();
		// Asks the scanning fragment, if one exists, to scan again so onHas can report the doors
		// listed here.
		if (ParkingFragment_BLE.instance != null)
			ParkingFragment_BLE.instance.searchAgain();

		content = getIntent().getStringExtra("content");
		master = getIntent().getStringExtra("master");
		if (!mCarList.isEmpty()) {
			mCarList.clear();

		}
		// content must be a JSON array of objects each holding doorid, doorkeys, doorname, pid,
		// parkname and deviceID; bad JSON or a missing key throws, is printed, and leaves only the
		// doors parsed before the error.
		JSONArray jsonObjs;
		try {
			jsonObjs = new JSONArray(content);

			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj1 = (JSONObject) jsonObjs.opt(i);
				Door door = new Door();
				door.setDoorID(jsonObj1.getString("doorid"));
				door.setDoorkeys(jsonObj1.getString("doorkeys"));
				door.setDoorname(jsonObj1.getString("doorname"));
				door.setPid(jsonObj1.getString("pid"));
				// Each door starts with status 0 and Disalbed true; here Disalbed true means the
				// door may still be opened, and a successful open sets it to false.
				door.setDoorstatue(0);
				door.setDisalbed(true);
				door.setParkname(jsonObj1.getString("parkname"));
				door.setDeviceID(jsonObj1.getString("deviceID"));
				mCarList.add(door);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 只有一扇门时默认选中它
		if (mCarList.size() == 1) {
			searchedDoor = mCarList.get(0);
		}

		// Shake handling is set up only when preference yunyin_open is true, which is the default;
		// otherwise mShakeListener stays null.
		isShake = preferences.getBoolean("yunyin_open", true);
		if (isShake) {
			mShakeListener = new ShakeListener(FangkeActivity_Wifi.this);
			mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					rl_shake.setVisibility(View.VISIBLE);
					startAnim();
					// Stopped so another shake cannot fire during the one-second feedback; the
					// delayed runnable restarts it.
					mShakeListener.stop();
					startVibrato();
					// Cases: a found, connected, still usable door does nothing; a found door that
					// is not connected is connected if usable, else the expired toast shows;
					// anything else, including a found door that is connected but no longer
					// usable, shows the no-door toast.
					if (searchedDoor != null && mConnected&& searchedDoor.isDisalbed()) {
						// 已连接可用的门，无需再次连接
					} else if (searchedDoor != null && !mConnected) {
						if (searchedDoor.isDisalbed()) {
							// Must run before connect: it fills doorkey_16, which getWrite
							// converts into the bytes passed to connect.
							changeStatuesConnect(searchedDoor);
							mBluetoothLeService.connect(searchedDoor.getDeviceID(),
									getWrite());
							searchedDoor.setIscontected(true);

						} else {
							Toast mtoast = Toast
									.makeText(getApplicationContext(),
											"此门开门已失效！", 10);
							mtoast.show();
						}

					} else {
						Toast mtoast = Toast.makeText(getApplicationContext(),
								"没有找到你可以开的门，请靠近后重试！", 10);
						mtoast.show();
					}

					// After 1000 ms vibration is cancelled, shake detection resumes and the
					// overlay is hidden, unless the activity is finishing.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) {
								return; // leaving: its shake listener stays stopped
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

	/**
	 * Bytes written to the door on connect; they only match a door after changeStatuesConnect has
	 * decrypted that door's key.
	 */
	public byte[] getWrite() {
		return Hex.hexStringToBytes(doorkey_16);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map = null;
			String msgString = "";
			String result = "";
			String message = "";
			switch (msg.what) {
			// 网络环境差
			case Config.MsgConfig.MSG_FAILED:
				String fanhui = (String) msg.obj;
				// Matched by substring: text containing "timed out" or "refused" gets fixed
				// wording, anything else is shown as received.
				if (fanhui.contains("timed out")) {
					toast("网络连接超时");
				} else if (fanhui.contains("refused")) {
					toast("服务器拒绝您的请求");
				} else {
					toast(fanhui);
				}
				break;
			case Config.MsgConfig.MSG_AGRESSVISITORPOST:
				map = JsonPaser.negotiation((String) msg.obj);
				result = (String) map.get("status");
				message = (String) map.get("msg");
				if (result != null && "0".equals(result)) {
					toast("回复成功！");
				} else {
					// A msg of "-100" means the account logged in elsewhere: the login flag is
					// cleared, all activities are finished and the login screen opens.
					if ("-100".equals(message)) {
						toast("设备在别处登陆，您被迫下线");
						preferences.edit().putBoolean("islogin", false)
								.commit();
						ParkManagerApplication app = ParkManagerApplication
								.getmyAPP();
						app.finishAllActivity();
						Intent intent = new Intent(FangkeActivity_Wifi.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						msgString = (String) map.get("msg");
						toast(msgString);
					}
				}
				break;
			// Posted 4 s after a connection attempt; if the door has replied by then, is_click is
			// already false and nothing is shown.
			case 10008:
				if (is_click) {
					is_click = false;
					toast("开门超时，可能没处在可开门的范围之内!");
				}
				break;
			case Config.MsgConfig.MSG_VISITORPOST:
				map = JsonPaser.negotiation((String) msg.obj);
				result = (String) map.get("status");
				message = (String) map.get("msg");
				if (result != null && "0".equals(result)) {
					toast("请求成功，请等待应答");
				} else {
					if ("-100".equals(message)) {
						toast("设备在别处登陆，您被迫下线");
						preferences.edit().putBoolean("islogin", false)
								.commit();
						ParkManagerApplication app = ParkManagerApplication
								.getmyAPP();
						app.finishAllActivity();
						Intent intent = new Intent(FangkeActivity_Wifi.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						msgString = (String) map.get("msg");
						toast(msgString);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSucceed(int action, String resp) {
		// The request's action code becomes msg.what, so handleMessage picks its branch by the
		// code given to HttpPostClient.
		Message msg = new Message();
		msg.what = action;
		msg.obj = resp;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String errorMsg) {
		// Null or empty error text is replaced with a default message, so the MSG_FAILED branch
		// always gets a non-null string to match.
		if (errorMsg != null && !"".equals(errorMsg)) {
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

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 刷新门列表
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				doorListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 蓝牙搜索到门：同一deviceID的门取其状态，在范围内的门作为searchedDoor
	 */
	@Override
	public void onHas(Door doors) {
		Iterator<Door> iterator = mCarList.iterator();
		while (iterator.hasNext()) {
			Door door = iterator.next();
			// Every door with the scanned deviceID takes its status; if several end up with status
			// 1, the last in list order becomes searchedDoor, and a later scan with another status
			// does not clear it.
			if (door.getDeviceID().equals(doors.getDeviceID())) {
				door.setDoorstatue(doors.getDoorstatue());
				if (door.getDoorstatue() == 1) {
					searchedDoor = door;
				}
			}
		}
		// The list refresh goes through mHandler rather than calling the adapter here.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Posts an open-door record on a new thread; the reply comes back through onSucceed as
	 * MSG_LOG, which handleMessage drops in its default branch.
	 */
	private void httprizhi(String thistime, Door door) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("logdate", thistime));
		params.add(new BasicNameValuePair("doorid", door.getDoorID()));
		params.add(new BasicNameValuePair("isvisitor", "1"));
		params.add(new BasicNameValuePair("master", master));
		params.add(new BasicNameValuePair("deviceID", "9"));
		params.add(new BasicNameValuePair("vebnum", getResources().getString(
				R.string.veb)));

		HttpPostClient conn = new HttpPostClient(
				Config.URL_INOUTMESSAGE, params,
				this, Config.MsgConfig.MSG_LOG);
		new Thread(conn).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ParkManagerApplication.fangke_reciver = false;
		// Unbinding pairs with bindService in onCreate; the shake listener is stopped only if it
		// was created.
		unbindService(mServiceConnection);
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param door
	 */
	public void changeStatuesConnect(Door door) {
		// Any pending 10008 is removed first, so only the latest attempt's 4-second timer can
		// fire.
		is_click = true;
		if (ParkingFragment_BLE.instance != null)
			ParkingFragment_BLE.instance.stopcan();
		if (handler.hasMessages(10008)) {
			handler.removeMessages(10008);
		}
		handler.sendEmptyMessageDelayed(10008, 4000);
		clickDoor = door;
		try {
			// If decryption throws, the trace is printed and doorkey_16 keeps its previous value.
			doorkey_16 = DesBase.decryptDES(door.getDoorkeys(), "YOUR_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Iterator<Door> iterator = mCarList.iterator();
		while (iterator.hasNext()) {
			Door doortype = iterator.next();
			// Every list entry sharing the door's deviceID is marked connected, not just the
			// passed object.
			if (door.getDeviceID().equals(doortype.getDeviceID())) {
				doortype.setIscontected(true);
				doorListAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 断开连接
	 * 
	 * @param door
	 */
	public void changeStatuesDisConnect(Door door) {
		// Iterator建立在mCarList这个集合之上的一个迭代器
		// Iterator接口内含有 hasNext()和next()方法
		Iterator<Door> iterator = mCarList.iterator();
		while (iterator.hasNext()) {
			Door doortype = iterator.next();
			// Matches by deviceID as in changeStatuesConnect; setting Disalbed false makes the
			// shake handler refuse this door from then on.
			if (door.getDeviceID().equals(doortype.getDeviceID())) {
				doortype.setIscontected(false);
				doortype.setDisalbed(false);
				doorListAdapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressLint("NewApi")
	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("业主已同意您的访客请求");
		bt_back = (Button) findViewById(R.id.btn_back);
		mListView = (ListView) findViewById(R.id.lv_doors);
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		rl_shake = (RelativeLayout) findViewById(R.id.rl_shake);
		mListView.setAdapter(doorListAdapter);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertFangke();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with registration in onResume, so GATT broadcasts arriving while the screen is
		// paused are not seen.
		unregisterReceiver(mGattUpdateReceiver);
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void startAnim() {

		// The upper panel slides up half its own height over 1 s, then back down over the next
		// second; the lower panel does the mirror image.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);

		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);

		mImgDn.startAnimation(animdn);
	}

	// 震动提示
	public void startVibrato() {

		// The player releases itself when playback completes.
		MediaPlayer player = MediaPlayer.create(this, R.raw.kaimen);
		player.setLooping(false);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个参数是节奏数组，
																	// 第二个参数是重复次数，-1为不重复，0为一直震动
	}

	/**
	 * Maps 0 to 9 to '0' to '9' and 10 to 15 to 'A' to 'F'; callers pass masked nibbles 0 to 15,
	 * so the add-16 branch applies only to negative input.
	 */
	private static char findHex(byte b) {
		int t = new Byte(b).intValue();
		t = t < 0 ? t + 16 : t;

		if ((0 <= t) && (t <= 9)) {
			return (char) (t + '0');
		}

		return (char) (t - 10 + 'A');
	}

	/**
	 * Two characters per byte, high nibble first: 0x3C gives '3' then 'C', so "3C"; the byte -1
	 * gives "FF" because the masks drop the sign bits.
	 */
	public static String ByteToString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(findHex((byte) ((bytes[i] & 0xF0) >> 4)));
			sb.append(findHex((byte) (bytes[i] & 0x0F)));
		}

		return sb.toString();
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A bare connection is not treated as ready; mConnected waits for service discovery.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

				Log.e(TAG, "Only gatt, just wait");

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				mConnected = true;
				Log.e(TAG, "In what we need");
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.e(TAG, "RECV DATA");
				is_click = false;

				// 处理发来的数据
				Log.e(TAG, "RECV DATA");
				String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
				// The reply is hex-encoded with spaces removed and compared with the single value
				// that means refused; any other reply is treated as success.
				data = Hex.str2HexStr(data).replace(" ", "");
				if ("7E000301017E0D".equals(data)) {
					toast("开门失败,您没有权限!");
				} else {

					toast("开门成功!");

					String thistime = StringUtil.getdatetime();
					// Both branches do the same work: clickDoor is marked used, saved to the local
					// open records under the stored username, and logged to the server.
					if (searchedDoor == null) {
						changeStatuesDisConnect(clickDoor);
						DBLogic.insertOpenDoor(
								preferences.getString("username", ""),
								clickDoor.getDoorID(), clickDoor.getDoorname(),
								thistime, "1", clickDoor.getParkname(),
								FangkeActivity_Wifi.this);

						FangkeActivity_Wifi.this.httprizhi(thistime, clickDoor);
					} else {
						changeStatuesDisConnect(clickDoor);
						DBLogic.insertOpenDoor(
								preferences.getString("username", ""),
								clickDoor.getDoorID(),
								clickDoor.getDoorname(), thistime, "1",
								clickDoor.getParkname(),
								FangkeActivity_Wifi.this);
						FangkeActivity_Wifi.this
								.httprizhi(thistime, clickDoor);
					}
				}
				// Scanning restarts after each reply so door status is reported again.
				if (ParkingFragment_BLE.instance != null)
					ParkingFragment_BLE.instance.searchAgain();
			}
		}
	};

	/**
	 * Action strings must match the ones the Bluetooth service broadcasts; ACTION_UUID is
	 * registered too, but onReceive has no branch for it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction(BluetoothDevice.ACTION_UUID);
		return intentFilter;
	}

	public void alertFangke() {
		// Confirm here finishes the screen and ends the whole process, while the back-key dialog
		// only finishes this activity; the dialog cannot be cancelled, and Cancel does nothing.
		tts.paly("退出后将失去开门机会");
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FangkeActivity_Wifi.this);
		builder.setTitle("提示");
		builder.setMessage("确认退出吗，退出之后将失去这次获得的开门机会");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				FangkeActivity_Wifi.this.finish();
				System.exit(0);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, shows the dialog; returning true stops
		// the default back handling, and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FangkeActivity_Wifi.this);
			builder.setTitle("提示");
			builder.setMessage("确认退出吗，退出之后将失去这次获得的开门机会");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FangkeActivity_Wifi.this.finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
