package com.prilalio.life365.ui.widget;

/**
 * Implementations add their items to the menu they are given.
 */
public interface SwipeMenuCreator {

	/**
	 * @param menu 要填充菜单项的菜单
	 */
	void create(SwipeMenu menu);
}
