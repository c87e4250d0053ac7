/*
 * Runs single fragment transactions on a container. add places a fragment without a back-stack
 * entry. replace swaps the fragment and records the step, so Back returns to the previous one.
 * Both calls only schedule the change through commit().
 */
package com.prilalio.life365.utils;

import android.app.Fragment;
import android.app.FragmentManager;

public class FragmentUtils {

	public static void add(FragmentManager fragmentManager, int containerId, Fragment fragment) {
		fragmentManager.beginTransaction().add(containerId, fragment).commit();
	}

	/**
	 * 替换当前Fragment，并加入回退栈，popBackStack() 可回到前一个
	 */
	public static void replace(FragmentManager fragmentManager, int containerId, Fragment fragment) {
		fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
	}
}
