package com.cynorio.game.good;

import android.content.Context;

public class SmartAdPlatform {

	public static void init(Context context) {
	}

	public static void setFullscreenCloseableOnBackPressd(boolean b) {
	}

	public static void destroy(Context context) {
	}

	public static void prepareFullscreenAd(Context m,
			final FullAdListener listener) {
	}

	public static void openFullscreenAd(Context mcontext,
			FullAdListener fullAdListener) {
	}

}
