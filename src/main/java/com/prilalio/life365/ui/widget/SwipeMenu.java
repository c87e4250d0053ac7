/*
 * Holds the ordered items that a SwipeMenuCreator adds; SwipeMenuListView builds one per row bind
 * and reports each item's index on click.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项的侧滑菜单，由 SwipeMenuCreator 填充菜单项
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	/**
	 * Returns the live list, so adding to it changes the menu.
	 */
	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
