/*
 * Stand-in for the Umeng update SDK (no registry serves it): keeps the
 * wifi-only setting and logs each update check instead of asking Umeng.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/**
	 * Shows no update dialog, unlike Umeng.
	 */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update " + context.getClass().getSimpleName() + " onlyWifi=" + updateOnlyWifi);
	}
}
