/*
 * Turns byte counts into short size text and converts dp to pixels for the ad views.
 */
package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DisplayUtils {

	public static String formatSize(long size) {
		// Uses the largest unit that has a whole count: 18979840 bytes gives "18.10M" with two
		// decimals, 2047 gives "1K" through integer division, and 500 gives "500B".
		if ((size / 1024 / 1024) > 0) {
			BigDecimal bg = new BigDecimal(size / (1024f * 1024f));
			DecimalFormat format = new DecimalFormat("#.00");
			String doubleStr = format.format(bg.floatValue());
			return doubleStr + "M";
		} else if ((size / 1024) > 0) {
			return (size / 1024) + "K";
		} else {
			return size + "B";
		}
	}

	/**
	 * 格式化字节大小为可读文本，例如"18.10M"
	 * 
	 * @param size
	 *            字节大小
	 * @return 字节大小文本
	 */
	public static String formatSizeText(String size) {
		String text = "";
		try {
			// Null or non-numeric input gives "" instead of an exception.
			text = formatSize(Long.parseLong(size));
		} catch (Exception e) {
		}
		return text;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}
}
