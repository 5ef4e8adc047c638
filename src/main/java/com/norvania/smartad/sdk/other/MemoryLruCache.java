package com.norvania.smartad.sdk.other;

import android.util.LruCache;

/**
 * 按 sizeOf 计算大小的内存LRU缓存。
 */
public class MemoryLruCache<K, V> extends LruCache<K, V> {

	public MemoryLruCache(int maxSize) {
		super(maxSize);
	}
}
