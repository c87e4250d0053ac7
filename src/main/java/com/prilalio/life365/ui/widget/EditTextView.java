/*
 * An EditText subclass that adds nothing beyond the constructor used for inflation from layout
 * XML.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 应用统一样式的输入框
 */
public class EditTextView extends EditText {

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
