/*
 * A Button subclass that adds nothing beyond the constructor used for inflation from layout XML.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 应用统一样式的按钮
 */
public class RippleButton extends Button {

	public RippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
