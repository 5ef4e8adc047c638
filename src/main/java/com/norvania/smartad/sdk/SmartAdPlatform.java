package com.norvania.smartad.sdk;

import android.content.Context;

import com.norvania.smartad.sdk.other.AdManager;
import com.norvania.smartad.sdk.other.PendingInstallManager;
import com.norvania.smartad.sdk.other.SessionManager;

public class SmartAdPlatform {

	public static void init(Context context) {
		SessionManager.getInstance().register(context);
		PendingInstallManager.getInstance().refreshInstalls(context);
	}

	public static void setFullscreenCloseableOnBackPressd(boolean closeable) {
		AdManager.setCloseableOnBackPressed(closeable);
	}

	public static void destroy(Context context) {
		AdManager.destroy();
	}

	public static void prepareFullscreenAd(Context context,
			final FullAdListener listener) {
		AdManager.prepare(context, listener);
	}

	public static void openFullscreenAd(Context context,
			FullAdListener fullAdListener) {
		AdManager.open(context, fullAdListener);
	}

}
