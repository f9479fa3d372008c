/*
 * Lets a visitor get a six-digit door password or ask a unit owner for access, using the door list
 * cached in preferences. onViewCreated rebuilds that list from JSON and fills a spinner with the
 * door names. ClickEvent routes each button press. Requests run on worker threads through
 * HttpPostClient, and onSucceed and onError turn each reply into a Message for handler, which
 * updates the UI. The returned key is written into the same text field that holds the owner's
 * phone, and the share button reads it from there.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostClient;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.model.Door;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FangkeFragment extends BaseFrament implements HttpPostListener {

	/**
	 * fangke sends the owner request, bt_show_pwd fetches a door key, bt_fenxiang shares the key
	 * and clear empties usertel.
	 */
	private Button fangke, bt_fenxiang, bt_show_pwd, clear;
	private EditText usertel;
	private TextView title;
	/**
	 * userID holds the trimmed phone number from the last owner request; fxKey holds the text
	 * built for sharing.
	 */
	private String userID, fxKey;
	private ProgressDialog progressDialog;
	private Spinner sp_menjin;
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner entries, indexed the same way as the adapter, so a selected position maps straight
	 * to a door name.
	 */
	private String[] m;
	private ArrayList<Door> mCarList;;
	private final String mPageName = "FangkeActivity";
	/**
	 * Set while the countdown runs, so init can show the request button disabled if the view is
	 * rebuilt during the lock.
	 */
	private boolean isTicking = false;
	/**
	 * Name chosen in the spinner; it stays "" until a selection happens, which makes the key
	 * request show the choose-a-door toast.
	 */
	private String selectDoorname = "";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fangke, container, false);
	}
	
	@Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		// 从本地读出数据进行显示
		mCarList = new ArrayList<Door>();
		try {
			// Any failure while parsing or reading a field ends the loop in the catch block, and
			// the list keeps only the doors read before it.
			JSONArray jsonObjs = new JSONArray(preferences.getString(
					"doorsArrayToString", null));
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Door door = new Door();
				door.setDoorID(jsonObj.getString("doorid"));
				door.setDoorkeys(jsonObj.getString("doorkeys"));
				door.setDoorname(jsonObj.getString("doorname"));
				door.setPid(jsonObj.getString("pid"));
				// Status is reset to 0 and not read from the stored JSON.
				door.setDoorstatue(0);
				door.setParkname(jsonObj.getString("parkname"));
				door.setDeviceID(jsonObj.getString("deviceID"));
				door.setWifiKey(jsonObj.getString("wifiKey"));
				door.setEndDate(jsonObj.getString("endDate"));

				mCarList.add(door);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 数据显示在spinner中
		int j = 0;
		// With exactly one door, no prompt entry is added, so that door is the first and selected
		// item. Otherwise index 0 holds the prompt and the doors start at 1: for 3 doors m has 4
		// entries, m[1] to m[3]. With no doors m holds only the prompt.
		if (mCarList.size() == 1) {
			j = 0;
			m = new String[mCarList.size()];
		} else {
			j = 1;
			m = new String[mCarList.size() + 1];
			m[0] = "请选择门禁~";
		}
		for (Door door : mCarList) {
			m[j] = door.getDoorname();
			j++;
		}
		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.simple_spinner_item, m);
		sp_menjin.setAdapter(adapter);

		sp_menjin
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> a, View v, int i,
							long id) {
						// Picking the prompt stores its text, and getDoorID finds no door with
						// that name, so it returns "".
						selectDoorname = m[i];
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}
	
	/**
	 * 请求网络数据
	 * 
	 * @param doorID
	 */
	private void httpGetContent(String doorID) {
		// Refuses to send while the phone is on a door's WiFi, because that network is taken to be
		// the door device.
		if (!isNetworkConnected(getActivity())) {
			toast(R.string.worknet);
			return;
		} else if (isDoorWifi()) {
			toast("当前wifi连接的是门禁，请切换Wifi后重试！");
			return;
		}

		progressDialog = getLoadingDialog("正在获取6位访客密码，请稍后...");
		progressDialog.show();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("doorid", doorID));
		// deviceID is always sent as the fixed value "9" here, not a door's deviceID.
		params.add(new BasicNameValuePair("deviceID", "9"));
		params.add(new BasicNameValuePair("vebnum", this.getResources()
				.getString(R.string.veb)));

		// Runs the post on a new thread; the action code FANGKE_PWD_SUCCESS comes back through onSucceed and
		// selects the matching handler case.
		HttpPostClient conn = new HttpPostClient(
				Config.URL_GETDOORKEY, params, this,
				Config.MsgConfig.FANGKE_PWD_SUCCESS);
		Thread thread = new Thread(conn);
		thread.start();
	}

	/**
	 * 向业主发送访客请求
	 * 
	 * @param tel 业主手机号
	 */
	private void httpVisitorPost(String tel) {
		// No network or door-WiFi check is made here, unlike httpGetContent.
		progressDialog = getLoadingDialog("正在发送访客请求，请稍后...");
		progressDialog.show();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("deviceID", "9"));
		params.add(new BasicNameValuePair("vebnum", this.getResources()
				.getString(R.string.veb)));
		HttpPostClient conn = new HttpPostClient(Config.URL_VISITORPOST,
				params, this, Config.MsgConfig.MSG_VISITORPOST);
		new Thread(conn).start();
	}

	/**
	 * 服务器端响应后的回调
	 */
	@Override
	public void onSucceed(int action, String resp) {
		// Forwards the reply to handler with the request's action code, so parsing and all view
		// updates happen in handleMessage.
		Message msg = new Message();
		msg.what = action;
		msg.obj = resp;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String errorMsg) {
		// A null or empty error is replaced with a fixed text, so the MSG_FAILED case always gets
		// a string it can search.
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.MsgConfig.MSG_FAILED:
				// progressDialog is created in httpGetContent and httpVisitorPost, so these cases
				// assume a request was started first.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// 显示错误具体消息
				String fanhui = (String) msg.obj;
				// Matches substrings of the error text to pick a specific toast; any other text is
				// shown as it is.
				if (fanhui.contains("timed out")) {
					toast("网络连接超时");
				} else if (fanhui.contains("refused")) {
					toast("服务器拒绝您的请求");
				} else {
					toast(fanhui);
				}
				break;

			case Config.MsgConfig.FANGKE_PWD_SUCCESS:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Map<String, Object> map = JsonPaser.getKey((String) msg.obj);
				String result = (String) map.get("status");
				String message = (String) map.get("msg");
				// On status "0" the key goes into usertel, which is where bt_fenxiang reads it
				// from for sharing.
				if (result != null && "0".equals(result)) {
					String key = (String) map.get("key");
					usertel.setText(key);

				} else {
					// A msg of "-100" means the account signed in on another device: it clears
					// islogin, finishes all activities and opens LoginActivity.
					if ("-100".equals(message)) {
						toast("设备在别处登陆，您被迫下线");
						preferences.edit().putBoolean("islogin", false).commit();
						ParkManagerApplication app = ParkManagerApplication
								.getmyAPP();
						app.finishAllActivity();
						Intent intent1 = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent1);
						getActivity().finish();
					} else {
						String msgString = (String) map.get("msg");
						toast(msgString);
					}
				}
				break;
			case Config.MsgConfig.MSG_VISITORPOST:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Same forced-logout handling as the key reply, but the success case only shows a
				// toast.
				map = JsonPaser.negotiation((String) msg.obj);
				result = (String) map.get("status");
				message = (String) map.get("msg");
				if (result != null && "0".equals(result)) {
					toast("请求成功，请等待应答");
				} else {
					if ("-100".equals(message)) {
						toast("设备在别处登陆，您被迫下线");
						preferences.edit().putBoolean("islogin", false).commit();
						ParkManagerApplication app = ParkManagerApplication
								.getmyAPP();
						app.finishAllActivity();
						Intent intent1 = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent1);
						getActivity().finish();
					} else {
						toast(message);
					}
				}
				break;
			}
		}
	};
	
	public Handler getHandler() {
		return handler;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	private void init(View view) {
		fangke = (Button)view.findViewById(R.id.bt_fangke);
		clear = (Button)view.findViewById(R.id.clear);
		bt_show_pwd = (Button)view.findViewById(R.id.bt_show_pwd);
		bt_fenxiang = (Button)view.findViewById(R.id.bt_fenxiang);
		usertel = (EditText)view.findViewById(R.id.usertel);
		sp_menjin = (Spinner)view.findViewById(R.id.sp_menjin);
		
		title = (TextView)view.findViewById(R.id.title);
		title.setText("申请访客");
		
		fangke.setOnClickListener(new ClickEvent());
		clear.setOnClickListener(new ClickEvent());
		bt_show_pwd.setOnClickListener(new ClickEvent());
		bt_fenxiang.setOnClickListener(new ClickEvent());
		
		// Only sets the look; the countdown's onFinish restores the button later.
		if (isTicking) {
			//禁用按钮 
			fangke.setBackgroundResource(R.drawable.button_grey);
			fangke.setClickable(false);
		}
	}
	
	/**
	 * One shared handler for all four buttons, telling them apart by comparing v with the button
	 * fields.
	 */
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == fangke) {
				userID = usertel.getText().toString().trim();
				String username = preferences.getString("username", "");
				if ("".equals(userID)) {
					usertel.setError("业主手机号不能为空");
					usertel.requestFocus();
				} else if (username.equals(userID)) {
					usertel.setError("您不能请求您自己！");
					usertel.requestFocus();
				} else {
					// Only Android 4.3 and above send the request to the owner, then lock the
					// button for 60 seconds.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						httpVisitorPost(userID);
						// 60秒倒计时，期间禁用按钮
						MyCount mc = new MyCount(60000, 1000);
						mc.start();

					} else {
						toast("您手机版本低于4.3，无法发起访客功能");
					}
				}
			} else if (v == clear) {
				usertel.setText("");
			} else if (v == bt_fenxiang) {
				String key = usertel.getText().toString();
				if (!key.equals("")) {
					// The share text is built from whatever is in usertel, so a typed phone number
					// would be shared the same way.
					fxKey = "访客按键密码：" + key + "，当日有效！请勿随意告诉他人。";
					showShare();
				} else {
					toast("请先申请秘钥！");
				}
			} else if (v == bt_show_pwd) {
				String selectDoorID = getDoorID(selectDoorname);
				if (selectDoorname.equals("") || selectDoorID.equals("")) {
					toast("请选择门禁");
				} else {
					httpGetContent(selectDoorID);
				}
			}
		}
	}
	
	/**
	 * 重写 CountDown类
	 * 
	 */
	public class MyCount extends CountDownTimer {
		/**
		 * Each tick shows the whole seconds left by integer division, for example 45300 ms shows
		 * 45.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Clears the lock flag and restores the text, background and clickability that onTick
			// changed.
			isTicking = false;
			fangke.setText("申请访客");
			fangke.setBackgroundResource(R.drawable.btn_login);
			fangke.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			isTicking = true;
			fangke.setText("申请访客(" + millisUntilFinished / 1000 + "秒)");
			fangke.setBackgroundResource(R.drawable.button_grey);
			fangke.setClickable(false);
		}
	}
	
	/**
	 * 拿门禁号
	 * 
	 * @param Name
	 * @return
	 */
	private String getDoorID(String Name) {
		// Returns the ID of the first door whose name matches, so with duplicate names the earlier
		// door wins; with no match it returns "".
		String doorID = "";
		for (Door door : mCarList) {
			if (door.getDoorname().equals(Name)) {
				doorID = door.getDoorID();
				break;
			}
		}
		return doorID;
	}
	
	/**
	 * 判断当前wifi是否为门禁wifi
	 * 
	 * @return
	 */
	private boolean isDoorWifi() {
		boolean isDoorWifi = false;
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		// getSSID wraps the name in double quotes, so they are removed before it is compared with
		// each door's deviceID.
		String wifiName = wifiinfo.getSSID().replace("\"", "");

		for (Door door : mCarList) {
			if (wifiName.equals(door.getDeviceID())) {
				isDoorWifi = true;
				break;
			}
		}
		return isDoorWifi;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(getActivity());

	}
	
	/**
	 * Opens the share UI with fxKey as its text, so fxKey must be set first, as the bt_fenxiang
	 * branch does.
	 */
	private void showShare() {

		OnekeyShare oks = new OnekeyShare();
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		// 标题的内容
		oks.setTitle("访客密码");
		// text是分享文本
		oks.setText(fxKey);
		// 启动分享GUI
		oks.show(this.getActivity());

	}
}
