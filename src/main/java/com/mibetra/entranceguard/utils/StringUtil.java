/*
 * Helpers for formatting the current date, comparing day strings and joining names for display.
 */
package com.mibetra.entranceguard.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class StringUtil {

	/** 当天日期 yyyy-MM-dd */
	public static String getDate() {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getdatetime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 比较两个日期(yyyy-MM-dd)，a 晚于 b 时返回 true；同一天或无法解析时返回 false
	 */
	public static boolean compare_date(String a, String b) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Parsing is lenient: out-of-range fields roll over into the next unit, and text after
			// the date is ignored.
			return df.parse(a).getTime() > df.parse(b).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 去掉重复和空的小区名，用"、"连成一条显示文字
	 */
	public static String array_unique(String[] names) {
		// LinkedHashSet keeps first-seen order and drops repeats: {"A", "B", null, "A"} gives
		// "A、B".
		Set<String> set = new LinkedHashSet<String>();
		for (String name : names) {
			if (name != null) {
				set.add(name);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String name : set) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as not empty.
		return s == null || s.length() == 0;
	}
}
