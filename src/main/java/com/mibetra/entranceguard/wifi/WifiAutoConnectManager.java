/*
 * Turns Wi-Fi on if it is off, adds a WPA-PSK network for the given SSID and password, and asks
 * the system to switch to it; the connection result arrives later through the system broadcast.
 */
package com.mibetra.entranceguard.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 连接指定的门禁wifi：连上后由系统的 NETWORK_STATE_CHANGED 广播通知（WifiStateReceiver）
 */
public class WifiAutoConnectManager {

	private WifiManager wifiManager;

	// 加密方式
	public enum WifiCipherType {
		WIFICIPHER_WPA
	}

	public WifiAutoConnectManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	// 打开wifi，添加该门禁的WPA网络并连接
	public void connect(String ssid, String password, WifiCipherType type) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes the SSID and the passphrase as quoted strings when they are
		// plain text.
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int netId = wifiManager.addNetwork(config);
		// true disables the other configured networks so the system joins this one; addNetwork
		// returns -1 when it fails.
		wifiManager.enableNetwork(netId, true);
	}
}
