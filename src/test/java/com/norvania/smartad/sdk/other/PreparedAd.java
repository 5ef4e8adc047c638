package com.norvania.smartad.sdk.other;

/**
 * The full-screen ad that the SDK holds after a prepare, for the launcher's report.
 */
public class PreparedAd {

	private static final String[] STATES = { "", "fetching", "", "", "failed", "dropped at exit" };

	public static String describe() {
		AdManager session = AdManager.session;
		// Only state 3 holds a ready ad with both bitmaps. Other states index STATES, so 0 and 2
		// give "none ()". With no session the result is null.
		if (session == null || session.state != 3) {
			return session == null ? null : "none (" + STATES[session.state] + ")";
		}
		AdInfo ad = session.currentAd;
		return ad.appName + ", " + DisplayUtils.formatSizeText(ad.appSize) + ", picture "
				+ ad.adBitmap.getWidth() + "x" + ad.adBitmap.getHeight() + ", icon "
				+ ad.iconBitmap.getWidth() + "x" + ad.iconBitmap.getHeight();
	}
}
