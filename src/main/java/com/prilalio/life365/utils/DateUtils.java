/*
 * Converts between the server's formats and display text for times and repeat periods. Times lose
 * their seconds and any date part on the way in and gain ":00" on the way out. Periods map whole
 * strings to the everyday, workday and weekend labels. Any other string becomes a list of weekday
 * names joined by the ideographic comma, and week2Str reverses that.
 */
package com.prilalio.life365.utils;

import android.content.Context;

import com.prilalio.life365.MGApp;
import com.prilalio.life365.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间与重复周期的转换。服务器的时间是 HH:mm:ss，界面显示 HH:mm；
 * 服务器的重复周期是星期数字串（1-7，7为周日），界面显示“每天”“工作日”“周末”或“周一、周三”。
 */
public class DateUtils {

	private static final int[] WEEK_NAMES = {R.string.mute_period_week_1, R.string.mute_period_week_2,
			R.string.mute_period_week_3, R.string.mute_period_week_4, R.string.mute_period_week_5,
			R.string.mute_period_week_6, R.string.mute_period_week_7};

	/**
	 * 服务器时间（HH:mm:ss 或 yyyy-MM-dd HH:mm:ss）转 HH:mm
	 */
	public static String str2Time(String serverTime) {
		if (StringUtils.isEmpty(serverTime)) {
			return "";
		}
		String time = serverTime.trim();
		// Keeps the part after the last space: "2015-03-02 08:30:00" becomes "08:30:00" and then
		// "08:30". With no space, lastIndexOf gives -1, so the whole string is kept.
		time = time.substring(time.lastIndexOf(' ') + 1);
		return time.length() > 5 ? time.substring(0, 5) : time;
	}

	/**
	 * HH:mm 转服务器时间 HH:mm:ss
	 */
	public static String time2Str(String time) {
		// No checks: whatever is passed gets ":00" appended, so "8:30" becomes "8:30:00".
		return time + ":00";
	}

	/**
	 * 星期数字串转显示文字，如 "12345" 为“工作日”，"135" 为“周一、周三、周五”
	 */
	public static String str2Week(String period) {
		if (StringUtils.isEmpty(period)) {
			return "";
		}
		// All labels come from string resources through MGApp.pThis, which must be non-null when
		// this runs.
		Context context = MGApp.pThis;
		if (period.equals(context.getString(R.string.mute_period_week_everyday_full_cmd))) {
			return context.getString(R.string.mute_period_week_everyday);
		} else if (period.equals(context.getString(R.string.mute_period_week_workday_full_cmd))) {
			return context.getString(R.string.mute_period_week_workday);
		} else if (period.equals(context.getString(R.string.mute_period_week_weekend_cmd))) {
			return context.getString(R.string.mute_period_week_weekend);
		}
		StringBuilder week = new StringBuilder();
		for (int day = 1; day <= 7; day++) {
			// '0' + day is an int char code, so indexOf looks for the digit character. For "531",
			// days 1, 3 and 5 are found and named in that order, and a repeated digit is named
			// once.
			if (period.indexOf('0' + day) >= 0) {
				if (week.length() > 0) {
					week.append("、");
				}
				week.append(context.getString(WEEK_NAMES[day - 1]));
			}
		}
		return week.toString();
	}

	/**
	 * 显示文字转星期数字串，str2Week 的逆运算
	 */
	public static String week2Str(String week) {
		Context context = MGApp.pThis;
		if (week.equals(context.getString(R.string.mute_period_week_everyday))) {
			return context.getString(R.string.mute_period_week_everyday_full_cmd);
		} else if (week.equals(context.getString(R.string.mute_period_week_workday))) {
			return context.getString(R.string.mute_period_week_workday_full_cmd);
		} else if (week.equals(context.getString(R.string.mute_period_week_weekend))) {
			return context.getString(R.string.mute_period_week_weekend_cmd);
		}
		StringBuilder period = new StringBuilder();
		// Each name is matched against the seven weekday labels, and names that match none are
		// dropped. Digits follow the order of the names in the text, so this gives back the input
		// of str2Week only when the names are in day order.
		for (String name : week.split("、")) {
			for (int day = 1; day <= 7; day++) {
				if (name.equals(context.getString(WEEK_NAMES[day - 1]))) {
					period.append(day);
				}
			}
		}
		return period.toString();
	}

	/**
	 * 日期格式转换，无法解析时返回空串
	 */
	public static String dateFormatConverter(String date, String fromPattern, String toPattern) {
		if (StringUtils.isEmpty(date)) {
			return "";
		}
		try {
			// A date whose start cannot be read under fromPattern gives an empty string rather
			// than an exception.
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
		} catch (ParseException e) {
			return "";
		}
	}
}
