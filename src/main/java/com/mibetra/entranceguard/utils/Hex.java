/*
 * Converts between bytes and hexadecimal text: it parses hex strings, encodes bytes as lowercase
 * hex, dumps ISO-8859-1 strings as spaced uppercase hex and formats ints with zero padding.
 */
package com.mibetra.entranceguard.utils;

import java.nio.charset.Charset;

public class Hex {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/** 16进制字符串转字节数组 */
	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty input gives null, not an empty array.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// With an odd length the last character is ignored: "ABC" gives the single byte 0xAB.
		// Characters that are not hex make parseInt throw NumberFormatException.
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			// Values above 127 wrap when cast: "FF" parses to 255 and is stored as byte -1.
			d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}

	/** 字节数组转16进制字符串(小写) */
	public static String encodeHexStr(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift drops the sign bits of negative bytes: -1 gives "ff", not a
			// negative digit.
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * 字符串的字节转大写16进制，每个字节之间以空格隔开，如 "7E 00 03"。
	 * 按 ISO-8859-1 取字节，蓝牙收到的每个字节原样保留
	 */
	public static String str2HexStr(String str) {
		byte[] bs = str.getBytes(Charset.forName("ISO-8859-1"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bs.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bs[i] & 0xFF));
		}
		return sb.toString();
	}

	/** 整数转指定位数的大写16进制，不足补0 */
	public static String getHexInt(int value, int digits) {
		// digits sets a minimum width only: getHexInt(300, 2) gives "12C", and a negative value
		// prints as 8 two's-complement digits, e.g. -1 gives "FFFFFFFF".
		return String.format("%0" + digits + "X", value);
	}
}
