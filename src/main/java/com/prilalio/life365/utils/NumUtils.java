package com.prilalio.life365.utils;

import java.math.BigDecimal;

public class NumUtils {

	/**
	 * 字符串转小数，保留 scale 位（四舍五入），无法解析时为 0
	 */
	public static double stringToDouble(String str, int scale) {
		try {
			// HALF_UP rounds ties away from zero: "2.345" at scale 2 gives 2.35, and "-2.345"
			// gives -2.35. A null string throws NullPointerException, which this catch does not
			// handle.
			return new BigDecimal(str).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
