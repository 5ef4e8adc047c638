package com.norvania.smartad.sdk.other;

import android.graphics.Bitmap;

public class BitmapUtil {

	/** 显示图片时的缩小倍数，1为原图 */
	public static int scaleMode = 1;

	public static Bitmap scaleBitmap(Bitmap bitmap, int mode) {
		if (bitmap == null || mode <= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / mode),
				Math.max(1, bitmap.getHeight() / mode), true);
	}
}
