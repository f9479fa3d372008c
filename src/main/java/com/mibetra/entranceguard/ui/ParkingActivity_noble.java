/*
 * Shows a list of doors rebuilt from a JSON array saved in preferences, plus one fixed door, and
 * answers phone shakes with an animation, a sound, a vibration pattern and a success toast.
 * onCreate builds the shared door list and its adapter, and onViewCreated binds the views through
 * init before it registers the shake callback that uses them. Door connection and scan results
 * change the same list through changeStatuesConnect, changeStatuesDisConnect and mHandler, and
 * each change refreshes the adapter. Network callbacks arrive through onSucceed and onError, which
 * wrap them in messages for handler, where errors become toasts or a forced logout.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.logic.UpdateVeb;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.model.DoorListAdapter_noble;
import com.mibetra.entranceguard.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingActivity_noble extends BaseFrament implements HttpPostListener{
	private static final String TAG = ParkingActivity_noble.class.getSimpleName();
	private final String mPageName = "ParkingActivity";
	public boolean mConnected = false;
    
    private ListView mListView;
    /**
     * The last door marked connected by changeStatuesConnect; a disconnect does not clear it.
     */
    private Door connectingDoor;
	private DoorListAdapter_noble doorListAdapter;
    private RelativeLayout mImgUp;
    private RelativeLayout mImgDn;
    private RelativeLayout rl_shake;
    Vibrator mVibrator;
    ShakeListener mShakeListener = null;
    /**
     * The same list object is given to the adapter, so changes made here show in the ListView only
     * after notifyDataSetChanged.
     */
    private ArrayList<Door> mCarList;
    private TextView tv_parkname;
    private String parkname;
    
    private ParkingActivity_noble instance;
    
    private String userName;
    private String pid;
    
 	private static final int REQUEST_ENABLE_BT = 1;
    private boolean mScanning;
    /**
     * Read and then emptied by mHandler message 2, which compares its addresses with the doors'
     * device IDs.
     */
    private ArrayList<BluetoothDevice> mLeDevices;

    private boolean isShake;
    
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCarList = new ArrayList<Door>(); 
    	// The adapter keeps a reference to mCarList and does not take a copy, which is why the
    	// list is filled after this line.
    	doorListAdapter = new DoorListAdapter_noble(mCarList ,getActivity());
    	mLeDevices = new ArrayList<BluetoothDevice>();
    	if (!mCarList.isEmpty()) {
			mCarList.clear();
		}
		// The array has at least 10 slots, so unfilled entries stay null when fewer parks are
		// saved.
		String[] parkNames = new String[10];
		try {
			// A missing preference falls back to "[]", which gives an empty loop and only the
			// fixed door below.
			JSONArray jsonObjs = new JSONArray(preferences.getString("doorsArrayToString", "[]"));
			parkNames = new String[Math.max(parkNames.length, jsonObjs.length())];
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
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
				parkNames[i] = jsonObj1.getString("parkname");
				mCarList.add(door);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(parkNames.length != 0){			
			// StringUtil.array_unique turns the park names, null slots included, into the single
			// label shown in tv_parkname.
			parkname = StringUtil.array_unique(parkNames);
		}
		// The fixed door is always added last and has no device ID, so the device ID matching
		// below never selects it.
		Door door = new Door();
		door.setDoorname("小区楼门");
		door.setDoorstatue(0);
		door.setIscontected(false);
		door.setDoorkeys("00:0E:0B:04:DD:4E");
		mCarList.add(door);
		new UpdateVeb(getActivity(),false);
		MobclickAgent.updateOnlineConfig(getActivity());
    	
    }   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager attaches the returned view itself.
    	return inflater.inflate(R.layout.parkmain, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        // init must run first, since onShake uses rl_shake, mImgUp, mImgDn and mVibrator, which
        // init assigns.
        init(view);
        /*******************摇一摇开门******************/
        isShake = preferences.getBoolean("yunyin_open", true);
        if(isShake){
        	mShakeListener = new ShakeListener(getActivity());
        	// ShakeList视觉中可能加了音效或者震动效果  
        	// 注意开启震动权限：<uses-permission android:name="android.permission.VIBRATE" />  
        	mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
        		
        		public void onShake() {	
        			rl_shake.setVisibility(View.VISIBLE);
        			startAnim(); // 开始 摇一摇手掌动画
        			// Stopping the listener ignores further shakes during the one-second feedback,
        			// and the delayed task starts it again.
        			mShakeListener.stop();
        			startVibrato(); // 开始 震动
        			// new Handler() binds to the looper of the thread that calls onShake, and the
        			// task runs there about 1000 ms later.
        			new Handler().postDelayed(new Runnable(){

        				public void run() {
        					if (getView() == null) {
        						return; // view gone: its shake listener stays stopped
        					}
        					Toast mtoast =null;
        					mtoast= Toast.makeText(getActivity().getApplicationContext(), "开门成功~！", 10);
        					mtoast.show();
        					// The pattern below lasts about 1400 ms (500 off, 200 on, 500 off, 200
        					// on), so cancelling at about 1000 ms falls in the second pause and
        					// the second pulse never plays.
        					mVibrator.cancel();
        					mShakeListener.start();
        					rl_shake.setVisibility(View.GONE);
        				}

        			}, 1000);
        		}

        	});
        }
    	Log.d("result","onViewCreated");
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// The null check covers the case where shaking was disabled and no listener was made.
    	if(mShakeListener != null){
    		mShakeListener.stop();
    	}
    	Log.d("result","onDestroyView");
    }
    
    /**
     * Every door whose device ID equals the argument's is marked connected, and the last match
     * becomes connectingDoor. The argument must have a non-null device ID, or the equals call
     * throws.
     */
    public void changeStatuesConnect(Door door){
    	for (Iterator<Door> iterator = mCarList.iterator(); iterator
				.hasNext();) {
			Door doortype = iterator.next();
			if(door.getDeviceID().equals(doortype.getDeviceID())){
				doortype.setIscontected(true);
				connectingDoor = doortype;
				doorListAdapter.notifyDataSetChanged();
			}
		}
    }
    
    /**
     * Clears the connected flag on matching doors in the same way but leaves connectingDoor
     * unchanged.
     */
    public void changeStatuesDisConnect(Door door){
    	for (Iterator<Door> iterator = mCarList.iterator(); iterator
				.hasNext();) {
			Door doortype = iterator.next();
			if(door.getDeviceID().equals(doortype.getDeviceID())){
				doortype.setIscontected(false);
				doorListAdapter.notifyDataSetChanged();
			}
		}
    }
    
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @SuppressLint("NewApi")
	private void init(View view) {
    	pid = preferences.getString("pid", null);
    	userName = preferences.getString("username", null);
    	tv_parkname = (TextView)view.findViewById(R.id.tv_parkname);
    	mListView = (ListView)view.findViewById(R.id.lv_doors);
    	tv_parkname.setText(parkname+"");																							
    	//摇一摇
        mVibrator = (Vibrator) getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        mImgUp = (RelativeLayout) view.findViewById(R.id.shakeImgUp);
        mImgDn = (RelativeLayout) view.findViewById(R.id.shakeImgDown);
        rl_shake = (RelativeLayout) view.findViewById(R.id.rl_shake);
        // The adapter was built in onCreate, so the list shows the loaded doors as soon as it is
        // attached.
        mListView.setAdapter(doorListAdapter);
    }
    
    public void onPause(){
    	super.onPause();
        // onPause ends the analytics page that onResume started under the same mPageName, so the
        // two calls stay paired.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }
    
	public void onResume(){
    	super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }
	
	// 开启 摇一摇手掌动画
	public void startAnim() {
		// Each AnimationSet plays two translations in turn. The upper image moves up by half its
		// own height in 1 s, then moves back down over the next 1 s, and the lower image does the
		// mirror motion.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		// The 1000 ms offset makes the return move start after the first move ends, so the whole
		// set lasts 2 s.
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	// 手机震动
	public void startVibrato() {
		// A new player is created on every shake and released when it has played.
		MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.awe);
		mPlayer.setLooping(false);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Releasing the player here frees it once the sound ends, because each shake
				// creates a new one.
				mp.release();
			}
		});
		mPlayer.start();
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
																// 第二个参数是重复起始位置，-1为不重复
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 10008://获取当日收入
				
				Map<String, Object> map = JsonPaser.getdayFee(((String)msg.obj));
    			String status = (String) map.get("status");//状态
    			String msg_str = (String) map.get("msg");
    			if(status!=null && "0".equals(status)){
    				String daymoney = (String)map.get("daymoney");//今日总收入
    				String daycash = (String)map.get("daycash");//今日现金收入
    				String daymobilepay = (String)map.get("daymobilepay");//今日移动支付
    			}else{
    				// A message of "-100" forces a logout: islogin is set false, all activities
    				// finish and the login screen opens.
    				if("-100".equals(msg_str)){
    					toast("设备在别处登陆，您被迫下线");
    					preferences.edit().putBoolean("islogin", false).commit();
            			ParkManagerApplication app = ParkManagerApplication.getmyAPP();
            			app.finishAllActivity();
            			Intent intent = new Intent(getActivity(), LoginActivity.class);
            			startActivity(intent);
            			getActivity().finish();
    				}
    			}
				break;
			case Config.MsgConfig.MSG_FAILED://网络错误
				String backinfo = (String) msg.obj;
				// Errors are matched by text, so "timed out" and "refused" get their own toasts
				// and any other text is shown as it is.
				if(backinfo.contains("timed out")){
					toast("网络连接超时");
				}else if(backinfo.contains("refused")){
					toast("服务器拒绝您的请求");
				}else{					
					toast(backinfo+"");
				}
			} 
			
		}
	};
	
	/**
	 * Message 1 only refreshes the list, and message 2 checks the doors against the devices
	 * gathered in mLeDevices.
	 */
	public final Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
					doorListAdapter.notifyDataSetChanged();
                    break;
                case 2:
                	String add = null;
                
						// Example: a door with device ID A, scanned devices [B], not connected,
						// gets its status reset to 0. With [A], or while connected, it keeps its
						// status.
						for (Door door : mCarList) {
							add = door.getDeviceID();
							boolean isesist = false;
							for (BluetoothDevice bluetoothDevice : mLeDevices) {
								if(bluetoothDevice.getAddress().equals(add)){
									isesist = true;
								}
							}
							if(isesist||door.isIscontected()){
								
							}else{
								door.setDoorstatue(0);
								doorListAdapter.notifyDataSetChanged();
							}
						}
					
					// Emptying the list lets the next message 2 judge only the devices gathered
					// since this one.
					mLeDevices.clear();
					break;
                }
        }
	};
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onSucceed(int action, String resp) {
		Log.d("result", resp);
		Message msg = new Message();
		msg.what = action;
		msg.obj = resp;
		// The action code becomes msg.what, so handler's switch picks the case by the request that
		// answered.
		handler.sendMessage(msg);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onError(String errorMsg) {
		// Null or empty errors are replaced with a fixed message, so handler never gets a null
		// text from this path.
		if(errorMsg != null && !"".equals(errorMsg)){
			Message msg = new Message();
			msg.what = Config.MsgConfig.MSG_FAILED;
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = Config.MsgConfig.MSG_FAILED;
			msg.obj = "数据为空或连接超时";
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Maps one nibble value to an upper-case hex digit: 0 to 9 give '0' to '9' and 10 to 15 give
	 * 'A' to 'F'.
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
	 * Writes two upper-case hex digits per byte, high nibble first. For example, 0x3C becomes
	 * "3C", and an empty array gives "".
	 */
	public static String ByteToString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append( findHex((byte) ((bytes[i] & 240) >> 4)));// 先取高四位转换成Hex,再取低四位转换成Hex
			sb.append( findHex((byte) (bytes[i] & 15)));
		}
		return sb.toString();
	}
  
}
