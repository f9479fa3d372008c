/*
 * Phone-number check; Pattern.matches needs the whole string to match, so a prefix or spaces make
 * it fail.
 */
package com.mibetra.entranceguard.utils;

import java.util.regex.Pattern;

public class Utils {

	/** 大陆手机号：11位，1开头，第二位3-9 */
	public static boolean istel(String tel) {
		return Pattern.matches("1[3-9]\\d{9}", tel);
	}
}
