/*
 * Reads this app's own PackageInfo from the package manager to get its version code and version
 * name.
 */
package com.prilalio.life365.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prilalio.life365.MGApp;

public class VersionUtils {

	private static PackageInfo getPackageInfo() {
		try {
			return MGApp.pThis.getPackageManager().getPackageInfo(MGApp.pThis.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app asks for its own package, and the checked exception is rethrown as an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	/**
	 * 版本名中的数字与点，如 "1.2.0-beta" 为 "1.2.0"
	 */
	public static String getVersionNameStr() {
		// Every character that is not a digit or a dot is removed, wherever it is, so "2.1-rc3"
		// gives "2.13".
		return getVersionName().replaceAll("[^0-9.]", "");
	}
}
