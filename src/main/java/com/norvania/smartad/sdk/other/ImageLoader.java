/*
 * Looks up a bitmap by URL in memory, then on disk, then optionally over the network, and fills
 * the faster caches on the way back. It holds the shared memory and file cache singletons for the
 * process.
 */
package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class ImageLoader {

	private static ImageLoader instance;

	private boolean paused = false;
	private boolean memoryCacheEnabled = true;
	private int maxSize = Integer.MAX_VALUE;
	private BitmapMemoryCache memoryCache = null;
	private ImageFileCache fileCache = null;

	public synchronized static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
		memoryCache = BitmapMemoryCache.getInstance();
		fileCache = ImageFileCache.getInstance();
	}

	public Bitmap loadBitmap(String url, boolean download) {
		return loadBitmap(url, download, -1, -1);
	}

	public Bitmap loadBitmap(String url, boolean download, int width, int height) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url))
			return bitmap;
		if (memoryCacheEnabled)
			bitmap = memoryCache.getBitmap(url);
		if (bitmap == null) {
			// A disk hit is promoted into memory so the next lookup skips file reads.
			if ((bitmap = fileCache.getBitmap(url)) == null) {
				if (download) {
					// The -1 width and height from the two-argument form give the downloader no
					// pixel target.
					bitmap = BitmapDownloader.loadBitmap(url, width, height);
					if (bitmap != null) {
						// For downloads under the size limit the downloader has already saved the
						// raw bytes, so this call finds the file present and writes nothing.
						// Larger ones are re-encoded here.
						fileCache.addBitmap(url, bitmap);
						if (memoryCacheEnabled)
							memoryCache.putBitmap(url, bitmap);
					}
				}
			} else {
				if (memoryCacheEnabled)
					memoryCache.putBitmap(url, bitmap);
			}
		}
		return bitmap;
	}

	public void setCachePath(Context context, String path) {
		fileCache.setCachePath(context, path);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void clearMemoryCache() {
		memoryCache.clearCache();
	}
}
