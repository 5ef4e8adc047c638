/*
 * Process-wide in-memory bitmap cache keyed by URL, wrapping a byte-sized LRU map built when
 * getInstance first runs.
 */
package com.norvania.smartad.sdk.other;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class BitmapMemoryCache {

	private static BitmapMemoryCache instance;

	/**
	 * 4 × 1024 × 1024 = 4,194,304 bytes, about 104 bitmaps of 100×100 ARGB_8888.
	 */
	private static int maxMemorySize = 4 * 1024 * 1024;

	private BitmapMemoryCache() {
		initCache();
	}

	private void initCache() {
		lruCache = new BitmapLruCache(this, maxMemorySize);
	}

	public synchronized static BitmapMemoryCache getInstance() {
		if (instance == null) {
			instance = new BitmapMemoryCache();
		}
		return instance;
	}

	private LruCache<String, Bitmap> lruCache;

	public Bitmap getBitmap(String key) {
		return !TextUtils.isEmpty(key) ? lruCache.get(key) : null;
	}

	public void putBitmap(String key, Bitmap value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			// An existing entry is kept, and the get only marks it recently used, so a second put
			// never replaces it.
			if (lruCache.get(key) != null)
				return;
			lruCache.put(key, value);
		}
	}

	public void clearCache() {
		// Dropping the map and building a new one empties the cache in one step.
		if (lruCache != null) {
			lruCache = null;
			initCache();
		}
	}

}
