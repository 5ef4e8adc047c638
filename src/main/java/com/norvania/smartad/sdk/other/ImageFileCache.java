/*
 * Disk cache of image files kept under a directory on external storage, or in the app cache
 * directory when a Context is given and no card is mounted. Each URL maps to a file named after
 * its last path segment. getBitmap reads and decodes that file, while saveBitmap writes raw
 * downloaded bytes and addBitmap re-encodes a decoded bitmap. Both writers go through
 * createCacheFile, which refuses when free space is short or the file already exists, so stored
 * files are never overwritten. The cache path is resolved on first use unless setCachePath runs
 * earlier.
 */
package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFileCache {

	private static ImageFileCache instance;

	private ImageFileCache() {
	}
	
	private static final String fileSeparator = File.separator;

	public synchronized static ImageFileCache getInstance() {
		if (instance == null) {
			instance = new ImageFileCache();			
		}
		return instance;
	}

	protected static String cacheDirName = "tmp/cache";

	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, seven days, which still fits in int arithmetic.
	 */
	protected static long expireTime = 7 * 24 * 60 * 60 * 1000;

	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes, the free external space createCacheFile requires.
	 */
	protected static long maxSize = 10 * 1024 * 1024;

	protected static double freeSpaceRatio = 0.4;

	private String cachePath = "";
	
	/**
	 * When no path is set yet, one is resolved from the current directory name with no Context, so
	 * without a mounted card it stays empty and a warning is logged.
	 */
	private String getCachePath(){
		if(TextUtils.isEmpty(cachePath))
			setCachePath(null, cacheDirName);
		return cachePath;
	}

	/**
	 * Returns null when the file is missing or any read error occurs, never a partial array.
	 */
	private byte[] readFile(String path) {
		byte[] buffer = null;
		File file = new File(path);
		if (!file.exists())
			return buffer;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;

		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int i;
			while ((i = fis.read(b)) != -1) {
				bos.write(b, 0, i);
			}
			buffer = bos.toByteArray();
		} catch (Exception e) {

		} finally {
			try {
				if (fis != null)
					fis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

	private long getAvailableSize() {
		long size = 0;
		if (isSdcardMounted()) {
			String path = Environment.getExternalStorageDirectory().toString();
			StatFs fs = new StatFs(path);
			// Free blocks times block size, e.g. 1,000 × 4,096 = 4,096,000 bytes; the size stays 0
			// when no card is mounted.
			long count = fs.getAvailableBlocks();
			long bSize = fs.getBlockSize();
			size = count * bSize;
		}
		return size;

	}

	private File createCacheFile(String url) {
		File file = null;
		long avail = getAvailableSize();
		// With no card mounted the available size is 0, so no file is created in that case.
		if (maxSize > avail)
			return null;
		String name = getFileName(url);
		if (TextUtils.isEmpty(name))
			return null;
		String path = getCachePath();
		file = new File(path + fileSeparator + name);
		// An existing file is left as it is and null is returned, which makes each URL's file
		// write-once.
		if (file.isFile())
			return null;
		if (!file.getParentFile().isDirectory()) {
			file.getParentFile().mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	private void touchFile(String path) {
		new File(path).setLastModified(System.currentTimeMillis());
	}

	private boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private String getFileName(String url) {
		return !TextUtils.isEmpty(url) ? url.substring(
				url.lastIndexOf("/") + 1, url.length())
				.trim() : null;
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		String name = getFileName(url);
		if (name == null)
			return bitmap;
		String fullName = getCachePath() + fileSeparator
				+ name;
		byte[] cache = readFile(fullName);
		if (cache != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeByteArray(cache, 0, cache.length,
						options);
				if (bitmap != null) {
					// Each hit refreshes the modification time, recording last use.
					touchFile(fullName);
					return bitmap;
				} else {
					// Undecodable data is removed so later lookups do not read it again.
					new File(fullName).delete();
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory while decoding is logged and yields null instead of
				// propagating.
				Log.e("ImageFileCache:", "decode error:");
				e.printStackTrace();
			}

		}
		return bitmap;
	}

	void setCachePath(Context context,String path) {
		// A null path keeps the previous directory name.
		cacheDirName = path!=null?path:cacheDirName;
		if (isSdcardMounted()) {
			File storageDir = Environment.getExternalStorageDirectory();
			File dir = new File(storageDir.getAbsolutePath() + fileSeparator
					+ cacheDirName);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			cachePath = dir.getAbsolutePath();
		} else {
			if (context != null) {
				File dir = context.getCacheDir();
				cachePath = dir.getAbsolutePath();
			} else {
				ErrorLogger.warn(this, "setCachePath no sdcard..");
			}
		}
	}

	public void addBitmap(String url, Bitmap bitmap) {
		if (bitmap != null) {
			File file = createCacheFile(url);
			if (file == null)
				return;
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
				// A URL ending in "png", in any case, is written as PNG and everything else as
				// JPEG, both at quality 100.
				bitmap.compress(url.toLowerCase().endsWith("png")?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100,
						os);
				os.flush();
				ErrorLogger.verbose(this, "addBitmap file:"+getFileName(url));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
					}
			}
		}
	}

	public void saveBitmap(byte[] buffer, String url) {
		File file = createCacheFile(url);
		if (file == null)
			return;
		BufferedOutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			os.write(buffer, 0, buffer.length);
			os.flush();
			ErrorLogger.verbose(this, "saveBitmap file:"+getFileName(url));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
				}
		}
	}

}
