/*
 * Finds nearby doors from Wi-Fi scans, runs a two-step vertical animation, and builds an open-door
 * command. getAroundCarList matches each door's device id against scan SSIDs and sorts the hits
 * with ComparatorLevel. opendoor joins randomKey pairs around a fixed tag, encrypts them with the
 * door key through DESTools, and frames the result with a length, CRC8, and fixed start and end
 * bytes.
 */
package com.mibetra.entranceguard.logic;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.model.ComparatorLevel;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.utils.CRC8;
import com.mibetra.entranceguard.utils.DESTools;
import com.mibetra.entranceguard.utils.Hex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class WifiLogic {

	/**
	 * 功能描述: 检测附近车辆
	 */
	public static ArrayList<Door> getAroundCarList(ArrayList<Door> mCarList,
			ArrayList<Door> mAroundCarList, WifiManager wifiManager) {

		ArrayList<ScanResult> list;
		// 将全局变量中的wifilist赋值到list
		if (ParkManagerApplication.ScanResultWifi != null) {
			list = ParkManagerApplication.ScanResultWifi;
		} else {
			// 拿到wifilist
			list = (ArrayList<ScanResult>) wifiManager.getScanResults();
		}

		// 清空list
		if (!mAroundCarList.isEmpty()) {
			// The caller's list is cleared and refilled in place, so the returned list is the same
			// object that was passed in.
			mAroundCarList.clear();
		}

		// 将车辆去重加入list
		Iterator<Door> iterator = mCarList.iterator();
		while (iterator.hasNext()) {
			Door doortype = iterator.next();
			Iterator<ScanResult> iterator2 = list.iterator();
			while (iterator2.hasNext()) {
				ScanResult scanResult = iterator2.next();
				// 将双引号替换成空
				if (scanResult.SSID.replace("\"", "")
						.equals(doortype.getDeviceID())) {
					if (!mAroundCarList.contains(doortype)) {
						// list中无此车辆--- 去重添加
						mAroundCarList.add(doortype);
					}
					// 有此车辆
					// 更新车辆信号值
					doortype.setLevel(scanResult.level);
				}

			}
		}

		// 将信号由强到弱排序
		Collections.sort(mAroundCarList, new ComparatorLevel());
		return mAroundCarList;
	}
	
	/**
	 * For the up view, the first second moves from its place to half its own height upward; the
	 * second move starts at 1000 ms and goes from 0 to half its height downward. The down view
	 * uses the opposite signs.
	 */
	public static void startAnim(RelativeLayout mImgUp, RelativeLayout mImgDn) {
		// 1.声明动画
		AnimationSet animup = new AnimationSet(true);
		/**
		 * 说明：
		 * 1、已知Android坐标原点在屏幕左上角；
		 * 2、使用RELATIVE_TO_SELF，Y轴方向移动自身一半高度
		 */
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,  -0.5f);
		mytranslateanimup0.setDuration(1000); 
		
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,  0.5f);
		
		mytranslateanimup1.setDuration(1000); 
		mytranslateanimup1.setStartOffset(1000);
		/**
		 * 4 添加到AnimationSet
		 */
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		/** 5 交给View来播放 **/
		mImgUp.startAnimation(animup);
		
		AnimationSet animdn = new AnimationSet(true);
		
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,  0.5f);
		mytranslateanimdn0.setDuration(1000); 
		
		
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,
				 Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,  -0.5f);
		
		mytranslateanimdn1.setDuration(1000); 
		
		mytranslateanimdn1.setStartOffset(1000);
		
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	/**
	 * 
	 * @param openString
	 *            未使用
	 * @param doorkey
	 *            门禁的key
	 * @return 返回加密后的开门指令
	 */
	public static String opendoor(String openString, String doorkey) {

		// 随机字符串
		String randomKey = randomKey();
		String randomKey2 = randomKey();
		String randomKey3 = randomKey();
		String randomKey4 = randomKey();
		// 开门标志
		String tag = "4F4E";
		// 随机字符串
		String randomKey5 = randomKey();
		String randomKey6 = randomKey();

		// 开门指令
		String isOpenMsg = randomKey + randomKey2 + randomKey3 + randomKey4
				+ tag + randomKey5 + randomKey6;

		// Six randomKey pairs of 2 characters plus the 4-character tag make 16 hex characters, so
		// len is 16 / 2 + 2 = 10, which is passed to Hex.getHexInt with width 2.
		long len = (isOpenMsg.length()) / 2 + 2;

		String hexInt = Hex.getHexInt((int) len, 2);
		
		// 加密
		String jiaMiString = DESTools.jiami(isOpenMsg, doorkey);
		
		// The length field and "31" stay unencrypted in front of the encrypted text, and the CRC
		// below covers all three.
		String isopenCmd = hexInt + "31" + jiaMiString;

		// CRC校验
		byte[] readData = DESTools.hexStringToBytes(isopenCmd);
		byte crc8 = CRC8.calcCrc8(readData);
		// byte转int,转16进制,
		String hexCrc8 = Integer.toHexString(crc8 & 0xFF);
		if (hexCrc8.length() == 1) {
			hexCrc8 = '0' + hexCrc8;
		}
		// 拼包
		String write = "7E5A" + isopenCmd + hexCrc8 + "0D";

		Log.d("result", "write" + write);
		return write.toUpperCase();
	}

	/** 生成随机数 **/
	public static String randomKey() {
		Random rand = new Random();
		rand.nextInt();
		rand.nextInt(100);
		// Math.random() Math 是系统提供的数学方法类 Math.random() 换乘 生成随机数
		// toHexString 转换成16进制
		String randomString = Integer.toHexString((int) (Math.random() * 16));
		return "0" + randomString;
	}

}
