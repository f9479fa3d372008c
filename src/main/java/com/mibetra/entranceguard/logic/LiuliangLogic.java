/*
 * Reads traffic and identity data about the device for other logic classes. getTrafficInfos scans
 * installed packages for one fixed package name and sums the received and sent bytes that
 * TrafficStats reports for its uid. getDeviceInfo builds a JSON string with the Wi-Fi MAC and a
 * device id. The device id falls back from the telephony id to the MAC, then to Settings.Secure
 * ANDROID_ID.
 */
package com.mibetra.entranceguard.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class LiuliangLogic {
	// 获取 com.maxgogo.parkmanager 的流量（接收与发送字节数之和）
	public static long getTrafficInfos(Context mContext) {
		// Stays 0 when the package is not installed; the loop does not break, so a match assigns
		// the sum rather than adding to it.
		long infos = 0;
		List<PackageInfo> packinfos = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo info : packinfos) {
			String pname = info.packageName;
			if ("com.maxgogo.parkmanager".equals(pname)) {
				int uid = info.applicationInfo.uid;
				infos = TrafficStats.getUidRxBytes(uid)
						+ TrafficStats.getUidTxBytes(uid);
			}
		}
		return infos;
	}

	// 获取设备设备信息，包含MAC地址及设备号
	public static String getDeviceInfo(Context mContext) {
		// Stays null, and null is returned, when any call inside the try throws.
		String json = null;
		try {
			JSONObject jsonObject = new JSONObject();
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = null;
			device_id = tm.getDeviceId();

			// 取wifi MAC地址
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			jsonObject.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						mContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			jsonObject.put("device_id", device_id);
			json = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
