/*
 * String encryption helpers: both methods get a cipher from cipher(), then encrypt UTF-8 text to
 * Base64 or decrypt Base64 back into UTF-8 text.
 */
package com.mibetra.entranceguard.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesBase {

	// 方案：DES/CBC/PKCS5Padding，密钥为8个字符(UTF-8)，IV=密钥字节；明文UTF-8；密文为一行标准Base64(NO_WRAP)，服务端同此
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The same bytes serve as key and IV: DESKeySpec reads the first 8 bytes, and the IV must
		// be exactly 8 bytes, so a key that is not exactly 8 UTF-8 bytes makes this throw.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
				new IvParameterSpec(k));
		return cipher;
	}

	/** 加密，返回Base64密文 */
	public static String encryptDES(String text, String key) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** 解密Base64密文 */
	public static String decryptDES(String base64, String key) throws Exception {
		// DEFAULT decoding also accepts line breaks, so both wrapped and single-line Base64
		// decode.
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.DEFAULT));
		return new String(data, "UTF-8");
	}
}
