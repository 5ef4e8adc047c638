package com.norvania.smartad.sdk.other;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LRU map from URL to bitmap whose capacity is counted in bytes rather than entries.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

	BitmapLruCache(BitmapMemoryCache memoryCache,int maxSize) {
		super(maxSize);
		this.memoryCache = memoryCache;
	}
	
	final BitmapMemoryCache memoryCache; 

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Row bytes × height, e.g. 400 × 100 = 40,000 for a 100-pixel-square ARGB_8888 bitmap.
		return value.getRowBytes()
				* value.getHeight();
	}
}
