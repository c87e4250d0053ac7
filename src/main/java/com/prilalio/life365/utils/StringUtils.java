/*
 * String helpers: a null-or-empty test, the current time, relative "friendly" times and
 * phone-number cleanup. friendly_time first parses the time, then picks a label from elapsed
 * minutes and from whole days counted back from today's midnight.
 */
package com.prilalio.life365.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNow() {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	/**
	 * 把 yyyy-MM-dd HH:mm:ss 的时间变成“刚刚”“5分钟前”“昨天”这样的友好时间，
	 * 十天以前的只显示日期。无法解析的时间原样返回。
	 */
	public static String friendly_time(String time) {
		if (isEmpty(time)) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(DATE_TIME_FORMAT).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// Whole minutes, rounded down. A time in the future gives a value below 1 and so reads as
		// just now.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounds up the distance from today's midnight to the time. Any time today gives 0. A time
		// at 23:00 yesterday gives 1. A time 30 hours before midnight gives 2, so it reads as 2
		// days ago.
		long days = (today.getTimeInMillis() - date.getTime() + 86400000L - 1) / 86400000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (days <= 0) {
			// minutes / 60 rounds down, so 119 minutes shows as 1 hour ago.
			return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days <= 10) {
			return days + "天前";
		}
		// Past 10 days only the date is shown.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 去掉通讯录号码中的空格、横线和国家码 +86
	 */
	public static String getFilteredPhoneNum(String phoneNum) {
		// Strips whitespace and hyphens first, so "+86 138-0013-8000" becomes "+8613800138000" and
		// then "13800138000". A null input throws.
		String num = phoneNum.replaceAll("[\\s-]", "");
		if (num.startsWith("+86")) {
			num = num.substring(3);
		} else if (num.startsWith("0086")) {
			num = num.substring(4);
		}
		return num;
	}
}
