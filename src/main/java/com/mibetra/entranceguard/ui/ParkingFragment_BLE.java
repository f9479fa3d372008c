/*
 * Runs a door-opening screen that keeps a stored list of doors, scans for Bluetooth LE devices
 * whose addresses match those doors, and opens a matched door when the phone is shaken. onCreate
 * reads the doors from preferences, onResume starts 4-second scan rounds, and mHandler reconciles
 * the results of each round. A shake connects through the bound BluetoothLeService and writes the
 * door's decrypted key. Replies arrive as broadcasts to mGattUpdateReceiver, which disconnects,
 * judges the reply, stores a successful open locally and posts it to the server. Server answers
 * come back through onSucceed and onError into handler, and the flags is_click, mConnected,
 * mScanning and issearch are shared across all these paths.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostClient;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.ibe.BluetoothLeService;
import com.mibetra.entranceguard.logic.DBLogic;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.model.DoorListAdapter_BLE;
import com.mibetra.entranceguard.utils.DesBase;
import com.mibetra.entranceguard.utils.Hex;
import com.mibetra.entranceguard.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kll.dod.rtk.br.AdSize;
import kll.dod.rtk.br.AdView;
import kll.dod.rtk.br.AdViewListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the HttpPostListener for its own open-door log uploads, so server results for those
 * uploads come back to this fragment.
 */
public  class ParkingFragment_BLE extends BaseFrament implements
		HttpPostListener {

	/**
	 * Set in onCreate only when a Bluetooth adapter exists and given to the door list adapter;
	 * cleared again in onDestroy.
	 */
	public static ParkingFragment_BLE instance;
	private static final String TAG = ParkingFragment_BLE.class.getSimpleName();

	/**
	 * Read from the yunyin_open preference, default true; when false no shake listener is created,
	 * so shaking does nothing.
	 */
	private boolean isShake;

	private static final int REQUEST_ENABLE_BT = 1;

	@SuppressLint("NewApi")
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True while this fragment has an LE scan running; scanLeDevice refuses to start a second scan
	 * while it is set, and each stop path clears it.
	 */
	private boolean mScanning;

	private BluetoothLeService mBluetoothLeService;

	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private RelativeLayout rl_shake;
	Vibrator mVibrator;

	/**
	 * Most recently matched door from a scan, or the only stored door when exactly one exists; a
	 * shake connects to this door.
	 */
	private Door searchedDoor;
	private Door listerDoor;

	/**
	 * Doors loaded in onCreate and shared by reference with the list adapter, so each status
	 * change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<Door> mCarList;

	/**
	 * Devices seen during the current 4-second scan round; emptied after each reconciliation in
	 * mHandler.
	 */
	private ArrayList<BluetoothDevice> mLeDevices;
	private DoorListAdapter_BLE doorListAdapter;
	/**
	 * Door of the last connect attempt; the reply handler records and resets this door, not
	 * searchedDoor.
	 */
	private Door clickDoor;

	private String pid;
	private String userName;
	private TextView tv_parkname;
	private TextView tv_name;
	private ListView mListView;
	private String parkname;

	// 用于连接成功之后写入的值，以字符串形式类似：01020304050607080910111213141617
	private String doorkey_16;

	/**
	 * Start time of the current scan round; mHandler compares it with the clock to drop stale
	 * end-of-round signals.
	 */
	private long starttime;

	private final String mPageName = "ParkingActivity";

	/**
	 * Set after the key is written and cleared as soon as any reply arrives.
	 */
	private boolean is_questing = false;
	// 防止多次点击，在收到了回复后或者没有收到回复后需要设置false,
	private boolean is_click = false;
	/**
	 * Set when GATT services are discovered and cleared on disconnect; while it is set, a shake
	 * writes the key straight away instead of reconnecting.
	 */
	private boolean mConnected = false;

	private LinearLayout bannerLayout;

	ShakeListener mShakeListener = null;

	/**
	 * Becomes true once any stored door is seen in a scan; on the device model checked in
	 * scanLeDevice it blocks further scans until onResume resets it.
	 */
	private boolean issearch = false;

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The service can only be used after this callback, so the list adapter receives it
			// here; a failed initialize is logged, but the service is still handed over.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}

			doorListAdapter.setBLE(mBluetoothLeService);
			Log.e(TAG, "mBluetoothLeService is okay");

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.MsgConfig.MSG_FAILED:
				String fanhui = (String) msg.obj;
				// Any error text containing "timed out" gets a fixed timeout toast; other error
				// text is shown unchanged.
				if (fanhui.contains("timed out")) {
					toast("网络连接超时");
				} else {

					toast(fanhui);
				}
				break;
			case Config.MsgConfig.MSG_LOG:
				// Only a non-"0" status whose msg is "-100" leads to action: the login flag is
				// cleared, all activities are finished and the login screen is opened. Status "0"
				// and other failures are ignored.
				Map<String, Object> map2 = JsonPaser.getdayFee((String) msg.obj);
				String result2 = (String) map2.get("status");
				String message2 = (String) map2.get("msg");
				if (result2 != null && "0".equals(result2)) {
				} else {
					if ("-100".equals(message2)) {// 设备在别处登陆，您被迫下线
						toast("设备在别处登陆，您被迫下线");
						preferences.edit().putBoolean("islogin", false)
								.commit();
						ParkManagerApplication app = ParkManagerApplication
								.getmyAPP();
						app.finishAllActivity();
						Intent intent5 = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent5);
						getActivity().finish();
					}

				}
				break;

			case 10008:
				// Fires 4000 ms after a connect attempt. If is_click is still true, no reply has
				// cleared it, so the user is told and the link is dropped. Example: shake at t=0
				// and no reply by t=4000, so the toast shows and disconnect runs.
				if (is_click) {
					is_click = false;
					toast("开门超时，可能没处在可开门的范围之内!");
					mBluetoothLeService.disconnect();
				}

				break;
			}

		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bluetooth is switched on without asking the user. If there is no adapter, the rest of
		// onCreate is skipped, so the service is never bound and no doors are loaded.
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), "您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else {
            // Turns Bluetooth on if it is disabled.
        	if(!mBluetoothAdapter.isEnabled()){
        		mBluetoothAdapter.enable();
        	}
		
		instance = this;

		// BIND_AUTO_CREATE creates the service if needed; the boolean result of bindService is
		// only logged.
		Intent gattServiceIntent = new Intent(getActivity(),
				BluetoothLeService.class);
		Log.d(TAG, "Try to bindService="
				+ getActivity().bindService(gattServiceIntent,
						mServiceConnection, Context.BIND_AUTO_CREATE));
		
	    Log.d("result", "registerReceiver");
		// Registered on the activity, so onDestroy must unregister it from that same activity.
		getActivity().registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
		
		 mCarList = new ArrayList<Door>();
		 
		 doorListAdapter = new DoorListAdapter_BLE(mCarList, getActivity(),
				instance);
		 mLeDevices = new ArrayList<BluetoothDevice>();
		 
				if (!mCarList.isEmpty()) {
					mCarList.clear();
				}
				// Park names are gathered alongside the doors into an array at least 60 long.
				// Slots beyond the door count stay null, and StringUtil.array_unique turns the
				// array into the park title.
				String[] parkNames = new String[60];
				try {
					// Each door needs every listed key. A missing key or an absent preference
					// throws, the exception is caught, and doors parsed before that point stay in
					// the list. Every door starts with status 0, meaning not yet seen.
					JSONArray jsonObjs = new JSONArray(preferences.getString(
							"doorsArrayToString", null));
					parkNames = new String[Math.max(parkNames.length, jsonObjs.length())];

					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj1 = (JSONObject) jsonObjs.opt(i);
						Door door = new Door();
						door.setDoorID(jsonObj1.getString("doorid"));
						door.setDoorkeys(jsonObj1.getString("doorkeys"));
						door.setDoorname(jsonObj1.getString("doorname"));
						door.setPid(jsonObj1.getString("pid"));
						door.setDoorstatue(0);
						door.setParkname(jsonObj1.getString("parkname"));
						door.setDeviceID(jsonObj1.getString("deviceID"));
						door.setWifiKey(jsonObj1.getString("wifiKey"));
						door.setEndDate(jsonObj1.getString("endDate"));
						mCarList.add(door);
						parkNames[i] = jsonObj1.getString("parkname");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// With a single stored door, a shake can open it before any scan has found it.
				if(mCarList.size()==1){
					searchedDoor=mCarList.get(0);
				}

				if (parkNames.length != 0) {
					parkname = StringUtil.array_unique(parkNames);
				}
        }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.parkmain, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		init(view);

		isShake = preferences.getBoolean("yunyin_open", true);

		if (isShake) {
			mShakeListener = new ShakeListener(getActivity());
			// On a shake, the overlay and animation are shown and shake detection pauses. Then the
			// code either rewrites the key on an open link, connects to the last matched door, or
			// tells the user that no door was found.
			mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					rl_shake.setVisibility(View.VISIBLE);
					startAnim();
					mShakeListener.stop();
					
					if(mConnected){
						mBluetoothLeService.WriteValue(Hex
								.hexStringToBytes(doorkey_16));
					}else if(searchedDoor!=null){
						// Must run before connect, because it decrypts the key into doorkey_16,
						// which getWrite reads; it also stops scanning and arms the timeout.
						changeStatuesConnect(searchedDoor);
						mBluetoothLeService.connect(searchedDoor.getDeviceID(),
								getWrite());
						searchedDoor.setIscontected(true);
					}else{
						Toast mtoast = null;
						mtoast = Toast
								.makeText(getActivity().getApplicationContext(),
										"没有找到你可以开的门，请靠近后重试！", 10);
						mtoast.show();
					}
					
					startVibrato();
					// After 1000 ms the vibration is cancelled, shake detection resumes and the
					// overlay is hidden. The view check keeps this from touching views released in
					// onDestroyView.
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
	        // Stops shake detection together with the view, so later shakes cannot act on released
	        // views.
	        if(mShakeListener!=null){
	        	mShakeListener.stop();
	        }
	        
	    }  

	public byte[] getWrite() {
		// Meaningful only after changeStatuesConnect has filled doorkey_16.
		return Hex.hexStringToBytes(doorkey_16);
	}

	@SuppressLint("NewApi")
	public void changeStatuesConnect(Door door) {
		is_click=true;
		if(mBluetoothAdapter!=null){
			  mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		// Removing the old timeout first keeps only one pending, so repeated shakes restart the
		// 4-second window instead of stacking timeouts.
		if (handler.hasMessages(10008)) {
			handler.removeMessages(10008);
		}
		handler.sendEmptyMessageDelayed(10008, 4000);		
		
		try {
			doorkey_16 = DesBase.decryptDES(door.getDoorkeys(), "YOUR_KEY");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		clickDoor=door;

		Iterator<Door> iterator = mCarList.iterator();
		while (iterator.hasNext()) {
			Door doortype = iterator.next();
			if (door.getDeviceID().equals(doortype.getDeviceID())) {
				doortype.setIscontected(true);
				doorListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clears the connected mark on each entry with the same device address; the door's scan status
	 * is left unchanged.
	 */
	public void changeStatuesDisConnect(Door door) {
		Iterator<Door> iterator = mCarList.iterator();
		while (iterator.hasNext()) {
			Door doortype = iterator.next();
			if (door.getDeviceID().equals(doortype.getDeviceID())) {
				doortype.setIscontected(false);
				doorListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint({ "UseSparseArrays", "NewApi" })
	private void init(View view) {
		pid = preferences.getString("pid", null);
		userName = preferences.getString("username", null);
		String name = preferences.getString("name", null);
		tv_parkname = (TextView) view.findViewById(R.id.tv_parkname);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		mListView = (ListView) view.findViewById(R.id.lv_doors);
		if (name != null) {
			tv_name.setText(name + "");
		}
		tv_parkname.setText(parkname + "");

		mVibrator = ((Vibrator) getActivity().getApplication().getSystemService(
				Context.VIBRATOR_SERVICE));
		mImgUp = (RelativeLayout) view.findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) view.findViewById(R.id.shakeImgDown);
		rl_shake = (RelativeLayout) view.findViewById(R.id.rl_shake);
		bannerLayout = (LinearLayout) view.findViewById(R.id.adLayout);
		mListView.setAdapter(doorListAdapter);
		
		setupBannerAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the application-wide fangke_reciver flag is set, scanning keeps running through a
		// pause, and mGattUpdateReceiver ignores all broadcasts.
		if (!ParkManagerApplication.fangke_reciver) {
			scanLeDevice(false);
		}
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing issearch lets the model-specific branch in scanLeDevice run one new scan per
		// resume.
		issearch = false;
		scanLeDevice(true);
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(getActivity());
	}

	/**
	 * The upper panel moves up by half its own height over 1000 ms, and a second translation
	 * starting at 1000 ms moves it back by the same amount. The lower panel mirrors this downward.
	 */
	public void startAnim() {
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	/**
	 * Plays the kaimen sound once and releases the player when it completes. The vibration pattern
	 * alternates off and on times in milliseconds (2000 off, 200 on, twice), and -1 means no
	 * repeat.
	 */
	public void startVibrato() {
		MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.kaimen);
		player.setLooping(false);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
		mVibrator.vibrate(new long[] { 2000, 200, 2000, 200 }, -1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding and unregistering happen only when an adapter exists, which matches onCreate,
		// where binding and registering happen only in that case.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
		if (mBluetoothAdapter != null) {
			instance = null;
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
		}
		// Clearing both handlers stops pending scan rounds and the open timeout from firing after
		// the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSucceed(int action, String resp) {
		// Forwards the response to handler with the request action as msg.what; httprizhi uses
		// MSG_LOG, so upload answers reach the logout check.
		Message msg = new Message();
		msg.what = action;
		msg.obj = resp;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String errorMsg) {
		// Null or empty error text is replaced with a fixed message, so the MSG_FAILED branch
		// always has a string to check.
		if (errorMsg == null || "".equals(errorMsg)) {
			Message msg = new Message();
			msg.what = Config.MsgConfig.MSG_FAILED;
			msg.obj = "数据为空或连接超时";
			handler.sendMessage(msg);

		} else {
			Message msg = new Message();
			msg.what = Config.MsgConfig.MSG_FAILED;
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (mBluetoothAdapter == null || (enable && mScanning)) {
			return;
		}
		String model = Build.MODEL;
		if (issearch && model.contains("HM NOTE")) {
			// HM NOTE devices do not rescan once a door has been found
		} else {
			if (enable && mCarList.size() > 0) {
				// Only message 2 is removed, so a stop runnable from an earlier round can still
				// fire; mHandler checks starttime for that reason.
				if (mHandler.hasMessages(2)) {
					mHandler.removeMessages(2);
				}
				starttime = System.currentTimeMillis();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (mBluetoothAdapter != null && mScanning) {
							mScanning = false;
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
						}
						mHandler.sendEmptyMessage(2);

					}
				}, 4000);
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Iterator<Door> iterator = mCarList.iterator();
					while (iterator.hasNext()) {
						if (!mLeDevices.contains(device)) {
							mLeDevices.add(device);
						}
						Door door = iterator.next();
						if (door.getDeviceID().equals(device.getAddress())) {
							Log.d("result", "搜索到一个");
							searchedDoor = door;

							issearch = true;

							ParkManagerApplication app = ParkManagerApplication
									.getInstance();
							if (door.getDoorstatue() == 0) {
								door.setDoorstatue(1);
								mHandler.sendEmptyMessage(1);
								listerDoor = door;
							}

							app.setDoor(door);
						}
					}
				}
			});
		}
	};

	public final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refreshes the list after a door is seen for the first time.
			case 1:
				doorListAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Ends of rounds less than 1200 ms after starttime are dropped. Example: a round
				// starts at t=0 and a new one at t=3500; the first round's message arrives at
				// t=4000, sees 500 ms elapsed, and returns without reconciling.
				if (System.currentTimeMillis() - starttime < 1200) {
					Log.d("result", "搜索时间短，放弃");
					return;
				}
				Log.d("result", "结算");
				// Any door whose address was not seen this round goes back to status 0 and is
				// pushed to the application, so a door out of range shows as absent after one
				// round.
				Iterator<Door> iterator = mCarList.iterator();
				while (iterator.hasNext()) {
					// 每个在搜索列表里的进来结算
					Door door = iterator.next();
					String add = door.getDeviceID();
					boolean isesist = false;
					Iterator<BluetoothDevice> iterator2 = mLeDevices.iterator();
					while (iterator2.hasNext()) {
						BluetoothDevice device = iterator2.next();
						if (device.getAddress().equals(add)) {
							isesist = true;
						}
					}
					if (!isesist) {
						door.setDoorstatue(0);

						ParkManagerApplication app = ParkManagerApplication
								.getInstance();
						app.setDoor(door);

						doorListAdapter.notifyDataSetChanged();

					}
				}
				// Clearing the seen devices and rescanning makes each reconciled round start the
				// next one, so scanning repeats in 4-second cycles.
				mLeDevices.clear();

				if (!mScanning) {
					scanLeDevice(true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Drives the open exchange. Services discovered marks the link as connected and writes the
	 * key. Data available disconnects, converts the reply to hex without spaces, and compares it
	 * against two reply markers.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(ParkManagerApplication.fangke_reciver){
				return;
			}
			
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				Log.e(TAG, "Only gatt, just wait");
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				mConnected = true;

				mBluetoothLeService.WriteValue(Hex
						.hexStringToBytes(doorkey_16));
				is_questing = true;
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				is_questing = false;
				Log.e(TAG, "RECV DATA");
				String data = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");

				data = Hex.str2HexStr(data);

				// The link is dropped before the reply is judged, so the next shake sets up a new
				// connection.
				mBluetoothLeService.disconnect();

				data = data.replace(" ", "");

				// A reply containing this marker counts as success: the click is cleared, the
				// connected mark is removed from clickDoor, and the open is stored through DBLogic
				// and uploaded by httprizhi.
				if (data.contains("7E00030100")) {
					is_click = false;
					toast("开门成功!");
					String thistime = StringUtil.getdatetime();
					if (searchedDoor == null) {
						changeStatuesDisConnect(clickDoor);
						DBLogic.insertOpenDoor(
								preferences.getString(
										"username",
										""),
								clickDoor.getDoorID(),
								clickDoor.getDoorname(), thistime, "0",
								clickDoor.getParkname(),
								getActivity());
						httprizhi(thistime, clickDoor);
					} else {
						changeStatuesDisConnect(clickDoor);
						DBLogic.insertOpenDoor(
								preferences.getString(
										"username",
										""),
								clickDoor.getDoorID(),
								clickDoor.getDoorname(), thistime, "0",
								clickDoor.getParkname(),
								getActivity());
						httprizhi(thistime, clickDoor);
					}

				} else if (data.contains("7E00030102")) {
					toast("开门失败,您的号码已过期!");
					is_click = false;

				} else {
					if (is_click) {
						is_click = false;
						toast("开门失败!");
					}

				}
				// Every reply restarts scanning, which changeStatuesConnect had stopped.
				scanLeDevice(true);
			}
		}
	};

	/**
	 * The first four actions must match the strings the service broadcasts, because
	 * mGattUpdateReceiver compares these exact strings.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction(BluetoothDevice.ACTION_UUID);
		return intentFilter;
	}

	/**
	 * Uploads an open-door record on a new thread only when a network is available. The answer
	 * comes back through onSucceed as MSG_LOG. With no network, the open is kept only in the local
	 * database.
	 */
	private void httprizhi(String thistime, Door door) {
		if (!isNetworkConnected(getActivity()))
			return;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("logdate", thistime));
		params.add(new BasicNameValuePair("doorid", door.getDoorID()));
		params.add(new BasicNameValuePair("isvisitor", "0"));
		params.add(new BasicNameValuePair("master", ""));
		params.add(new BasicNameValuePair("deviceID", "9"));

		params.add(new BasicNameValuePair("vebnum", getResources().getString(
				R.string.veb)));

		final HttpPostClient conn = new HttpPostClient(Config.URL_INOUTMESSAGE,
				params, this, Config.MsgConfig.MSG_LOG);
		new Thread(conn).start();
	}

	/**
	 * Requests a new scan round; scanLeDevice ignores the request while a scan is running.
	 */
	void searchAgain() {
		scanLeDevice(true);
	}

	@SuppressLint("NewApi")
	void stopcan(){
	
		if (mBluetoothAdapter != null) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	/**
	 * Adds a 320x50 banner view to adLayout; its listener only logs ad switches, successes and
	 * failures.
	 */
	private void setupBannerAd() {

		// 广告条要添加到这个容器里面
		AdView adView = new AdView(getActivity(), AdSize.SIZE_320x50);

		bannerLayout.addView(adView);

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
	}
}
