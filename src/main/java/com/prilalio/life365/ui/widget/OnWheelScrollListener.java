package com.prilalio.life365.ui.widget;

/**
 * Paired WheelView scroll callbacks: started comes first, then finished.
 */
public interface OnWheelScrollListener {
	/**
	 * 当滚动开始时层叠回调
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 当滚动完成时层叠回调
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
