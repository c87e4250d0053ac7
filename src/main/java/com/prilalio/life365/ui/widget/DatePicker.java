/*
 * Provides a date picker of three equally weighted wheels for year, month and day, all backed by
 * one Calendar that holds the selected date. Wheel indices are offsets from each range's start:
 * year minus 1900, month minus 1, day minus 1. Each wheel's listener updates the Calendar, reports
 * the date through OnChangeListener and rebuilds the day wheel to the current month's length.
 * onLayout reselects all three wheels from the Calendar. setOnChangeListener must be called before
 * a wheel changes, because the listeners call it directly.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DatePicker extends LinearLayout {
	private WheelView years;
	private WheelView months;
	private WheelView days;

	/**
	 * Starts at the current date. The getters read this Calendar rather than the wheels.
	 */
	private Calendar calendar = Calendar.getInstance();

	private OnChangeListener onChangeListener;

	public interface OnChangeListener {
		void onChange(int inYear, int inMonth, int inDay);
	}

	public DatePicker(Context context) {
		super(context);
		init(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		years = new WheelView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		years.setLayoutParams(params);

		months = new WheelView(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		months.setLayoutParams(params);

		days = new WheelView(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		days.setLayoutParams(params);

		// Years run from 1900 to the current year, so index 90 means 1990.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				1900, getYear());
		years.setAdapter(numericWheelAdapter1);
		years.setLabel("年");

		months.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		months.setLabel("月");
		months.setCyclic(true);

		// The first day count comes from the current month; for example, a picker created in April
		// shows 30 days.
		int maxday_of_month = calendar.getActualMaximum(Calendar.DATE);

		days.setAdapter(new NumericWheelAdapter(1, maxday_of_month, "%02d"));
		days.setLabel("日");
		days.setCyclic(true);

		years.addChangingListener(onYearsChangedListener);
		months.addChangingListener(onMonthsChangedListener);
		days.addChangingListener(onDaysChangedListener);

		this.addView(years);
		this.addView(months);
		this.addView(days);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * 设置年
	 * @param year
	 */
	public void setYear(int year) {
		years.setCurrentItem(year - 1900);
	}

	/**
	 * 获取年
	 * @return
	 */
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 设置月
	 * @param month 
	 */
	public void setMonth(int month) {
		months.setCurrentItem(month - 1);
	}

	/**
	 * 获取月
	 * @return
	 */
	public int getMonth() {
		// Calendar.MONTH is zero-based, so +1 yields 1 to 12, matching the month wheel's labels.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 设置日
	 * @param day
	 */
	public void setDay(int day) {
		days.setCurrentItem(day - 1);
	}

	/**
	 * 获取日
	 * @return
	 */
	public int getDay() {
		return calendar.get(Calendar.DATE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each layout pass reselects the wheels from the Calendar, so the wheels show the
		// Calendar's date after any change.
		setYear(getYear());
		setMonth(getMonth());
		setDay(getDay());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// add keeps the day within the new year's month, so 29 February becomes the 28th.
			calendar.add(Calendar.YEAR, newValue + 1900 - calendar.get(Calendar.YEAR));
			onChangeListener.onChange(getYear(), getMonth(), getDay());
			// The month and day are reselected because the year add may have clamped the day.
			setMonth(getMonth());
			setDay(getDay());

			// Rebuilds the day wheel for the month's length in the new year; for example, February
			// 2024 gives 29 days and February 2023 gives 28.
			days.setAdapter(new NumericWheelAdapter(1, calendar
					.getActualMaximum(Calendar.DATE), "%02d"));
		}
	};

	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// newValue + 1 - 1 equals newValue, the zero-based month. add keeps the day within the
			// new month, so day 31 moved into February becomes its last day (2023 gives 28
			// February). The wheels are then reselected from the Calendar.
			calendar.add(Calendar.MONTH, newValue + 1 - 1 - calendar.get(Calendar.MONTH));
			onChangeListener.onChange(getYear(), getMonth(), getDay());
			setMonth(getMonth());
			setDay(getDay());

			days.setAdapter(new NumericWheelAdapter(1, calendar
					.getActualMaximum(Calendar.DATE), "%02d"));
		}
	};

	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Day index plus one is the day of the month. set is used here rather than add, so the
			// month and year stay the same.
			calendar.set(Calendar.DATE, newValue + 1);
			onChangeListener.onChange(getYear(), getMonth(), getDay());

			// The month is unchanged here, so the rebuilt day wheel keeps the same length.
			days.setAdapter(new NumericWheelAdapter(1, calendar
					.getActualMaximum(Calendar.DATE), "%02d"));
		}
	};
}
