/*
 * Supplies a wheel with the integers from mMinValue to mMaxValue inclusive, formatting each with
 * mFormat when one is given. Index 0 maps to the minimum, so for 1 to 12, index 11 returns 12.
 */
package com.prilalio.life365.ui.widget;

/**
 * 数字滚轮的数据：min 到 max 的整数，可按格式显示，如 "%02d"
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int mMinValue;
	private final int mMaxValue;
	private final String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 0 to 59 gives 60 items.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// Out-of-range indexes return null; WheelView skips null entries when it draws.
			return null;
		}
		int value = mMinValue + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		int length = Math.max(Integer.toString(mMaxValue).length(), Integer.toString(mMinValue).length());
		// With a format, the width of the formatted minimum also counts: 0 to 9 with "%02d" gives
		// max(1, 2) = 2.
		return mFormat != null ? Math.max(length, String.format(mFormat, mMinValue).length()) : length;
	}
}
