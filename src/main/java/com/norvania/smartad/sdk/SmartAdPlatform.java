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

	public static void setFullscreenCloseableOnBackPressd(boolean b) {
		AdManager.setCloseableOnBackPressed(b);
	}

	public static void destroy(Context context) {
		AdManager.destroy();
	}

	public static void prepareFullscreenAd(Context m,
			final FullAdListener listener) {
		AdManager.prepare(m, listener);
	}

	public static void openFullscreenAd(Context mcontext,
			FullAdListener fullAdListener) {
		AdManager.open(mcontext, fullAdListener);
	}

}
