/*
 * Checks a phone number's shape and reports the problem on the given input field.
 */
package com.prilalio.life365.utils;

import android.widget.EditText;

import com.prilalio.life365.R;

public class PhoneUtils {

	/**
	 * 检查手机号码（11位，1开头）。不合格时在输入框上显示错误并让它获得焦点。
	 */
	public static boolean validatePhoneNum(String phoneNum, EditText editText) {
		int error;
		if (StringUtils.isEmpty(phoneNum)) {
			error = R.string.account_check_info_tel_error_null;
		} else if (!phoneNum.matches("1[3-9]\\d{9}")) {
			error = R.string.account_check_info_tel_error;
		} else {
			return true;
		}
		// Only on failure: the error text is shown on the field and focus moves to it.
		editText.setError(editText.getContext().getText(error));
		editText.requestFocus();
		return false;
	}
}
