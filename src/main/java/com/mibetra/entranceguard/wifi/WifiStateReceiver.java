/*
 * Reacts to Wi-Fi broadcasts. When Wi-Fi turns on, it starts a scan. When the scan finishes, it
 * stores the results in an application-wide static list and hands them to the listener. When a
 * network becomes connected, it posts an open-door message carrying the SSID to the Wi-Fi parking
 * screen's handler.
 */
package com.mibetra.entranceguard.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.WifiChangeListener;
import com.mibetra.entranceguard.ui.ParkingFragment_WiFi;

import java.util.ArrayList;

public class WifiStateReceiver extends BroadcastReceiver {
	/**
	 * Used only by the scan-results branch, and only when the scan list is non-empty.
	 */
	protected WifiChangeListener listener = null;

	public WifiStateReceiver(WifiChangeListener lis) {
		this.listener = lis;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();

		System.out.println(">>>onReceive.wifiInfo=" + wifiInfo.toString());
		System.out.println(">>>onReceive.SSID=" + wifiInfo.getSSID());

		// This check is separate from the if/else-if below, but each intent carries a single
		// action, so at most one branch does work.
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				switch (networkInfo.getState()) {
				case CONNECTED:
					Log.d("APActivity", wifiInfo.getSSID());
					Message msg1 = new Message();
					msg1.obj = wifiInfo.getSSID();
					// The handler gets the connected SSID as obj. ParkingFragment_WiFi.instance
					// and its handler must already exist when this runs.
					msg1.what = Config.MsgConfig.MSG_OPENDOOR;
					// 延迟3.8秒发布此消息
					ParkingFragment_WiFi.instance.handler.sendMessageDelayed(msg1, 3800);
					break;
				case CONNECTING:
					Log.d("APActivity", "CONNECTING");
					break;
				case DISCONNECTED:
					Log.d("APActivity", "DISCONNECTED");
					break;
				case DISCONNECTING:
					Log.d("APActivity", "DISCONNECTING");
					break;
				case SUSPENDED:
					Log.d("APActivity", "SUSPENDED");
					break;
				case UNKNOWN:
					Log.d("APActivity", "UNKNOWN");
					break;
				}
			}
		}

		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			ArrayList<ScanResult> results = (ArrayList<ScanResult>) wm
					.getScanResults();

			// An empty scan keeps the previously stored results and does not call the listener.
			if (!results.isEmpty()) {
				ParkManagerApplication.ScanResultWifi = (ArrayList<ScanResult>) wm
						.getScanResults();
				listener.onScanSuccess(ParkManagerApplication.ScanResultWifi);
			}

			Log.d("APActivity", "onScanSuccess");
		}

		else if (intent.getAction()
				.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// If the extra is missing, the default 0 equals WIFI_STATE_DISABLING, which lands in a
			// case that does nothing.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {

			case WifiManager.WIFI_STATE_DISABLED:
				break;

			case WifiManager.WIFI_STATE_DISABLING:
				break;

			// The scan started here finishes asynchronously and returns as the scan-results
			// broadcast handled above.
			case WifiManager.WIFI_STATE_ENABLED:
				// 当wifi打开即开始扫描
				wm.startScan();
				Log.d("APActivity", "startScan");
				break;

			case WifiManager.WIFI_STATE_ENABLING:
				break;

			case WifiManager.WIFI_STATE_UNKNOWN:
				break;
			default:
				break;
			}
		}
	}
}
