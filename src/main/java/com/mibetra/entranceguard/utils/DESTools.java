/*
 * Encrypts hex-encoded data under a hex-encoded DES key in ECB mode without padding, returning
 * uppercase hex, or null on any failure.
 */
package com.mibetra.entranceguard.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESTools {

	/** 16进制字符串转字节数组 */
	public static byte[] hexStringToBytes(String hexString) {
		return Hex.hexStringToBytes(hexString);
	}

	/**
	 * 开门指令加密：DES/ECB/NoPadding，数据和8字节密钥都是16进制字符串，
	 * 数据长度须为8字节的整数倍。返回大写16进制密文，失败返回 null
	 */
	public static String jiami(String hexData, String hexKey) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexStringToBytes(hexKey), "DES"));
			// One 8-byte block (16 hex characters) gives 16 uppercase hex characters; data that is
			// not a multiple of 8 bytes makes doFinal throw, so the result is null.
			return Hex.encodeHexStr(cipher.doFinal(hexStringToBytes(hexData))).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
