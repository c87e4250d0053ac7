package com.prilalio.life365.ui.widget;

/**
 * Called when a WheelView's current item changes, with the old and new values.
 */
public interface OnWheelChangedListener {
	/**
	 * 回调当WheelView changed发生在新的数据 
	 * @param wheel  the wheel view whose state has changed.
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
