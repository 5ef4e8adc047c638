/*
 * Fetches image bytes over HTTP, decodes them into a bitmap and stores small downloads in the file
 * cache. loadBitmap calls downloadBytes, which opens a GET connection, reads the whole body
 * through readStream and returns null on any failure. The byte count is then compared with a size
 * limit, which picks the decode mode and decides whether the raw bytes are written to disk.
 */
package com.norvania.smartad.sdk.other;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;

public class BitmapDownloader {

	protected static int smallLimit = 150 * 1024;
	/**
	 * 200 × 1024 = 204,800 bytes, the limit used by the three-argument loadBitmap.
	 */
	protected static int largeLimit = 200 * 1024;
	static final HostnameVerifier trustAllVerifier = new TrustAllHostnameVerifier();

	public static Bitmap loadBitmap(String url, int width, int height) {
		return loadBitmap(url, width, height, largeLimit);
	}

	public static Bitmap loadBitmap(String url, int width, int height,
			int fileLimit) {
		Bitmap bitmap = null;
		byte[] cache = downloadBytes(url);
		if (cache != null) {
			// A 180,000-byte download against the default 204,800 limit counts as small, so it is
			// decoded in small mode and also written to disk.
			boolean isLargeFile = cache.length >= fileLimit;
			// The last argument is the pixel count when both sizes are positive, e.g. 100 × 50
			// gives 5,000, and -1 otherwise.
			bitmap = BitmapUtils.decodeBitmap(cache, isLargeFile, width,
					width > 0 && height > 0 ? width * height : -1);
			// only data below the limit goes to the file cache
			if (!isLargeFile) {
				ImageFileCache.getInstance().saveBitmap(cache, url);
			}
		}
		return bitmap;
	}

	private static byte[] readStream(InputStream inputStream) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// Copies in 1 KiB chunks until read returns -1 at the end of the stream.
			while ((len = inputStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// 下载不完整
			return null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (bout != null) {
					bout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bout.toByteArray();
	}

	public static byte[] downloadBytes(String urlString) {
		HttpURLConnection urlConnection = null;
		byte[] bytes = null;
		// A null URL returns null without opening any connection.
		if (urlString == null) {
			Log.w("ImageDownLoad", "downloadBitmap fail url is none");
			return bytes;
		}
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connecting and reading each time out after 5 seconds, which lands in the IOException
			// branch and gives a null result.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("connection", "close");
			InputStream stream =urlConnection.getInputStream();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Any status other than 200 leaves bytes null. The wrapper makes skip keep going
				// until the requested count or the end of the stream.
				bytes = readStream(new FullySkippingInputStream(stream));				
			}
		} catch (MalformedURLException e) {
			Log.w("ImageDownLoad", "MalformedURL downloadBitmap fail url="
					+ urlString);
		} catch (IOException e) {
			try {
				Log.w("ImageDownLoad", "IO downloadBitmap fail url="
						+ urlString + "\n error msg="
						+ urlConnection.getResponseMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return bytes;

	}

}
