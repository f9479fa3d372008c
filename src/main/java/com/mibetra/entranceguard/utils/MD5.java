/*
 * Builds the request signature by hashing the stored login token together with a timestamp string.
 */
package com.mibetra.entranceguard.utils;

import com.mibetra.entranceguard.ParkManagerApplication;

import java.security.MessageDigest;

public class MD5 {

	/** 接口签名：MD5(登录token + 时间戳)，32位小写16进制 */
	public static String getToken(String timestamp) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((ParkManagerApplication.token + timestamp).getBytes("UTF-8"));
			// The 16 digest bytes become 32 hex characters; null comes back only when MD5 or UTF-8
			// is unavailable.
			return Hex.encodeHexStr(digest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
