package com.norvania.smartad.sdk.other;

import android.app.Notification;
import android.content.Context;

import java.util.HashMap;

/**
 * 下载广告推广的应用，下载完成后交给 {@link AppTaskManager}。
 */
public class AppDownloader implements DownloadListener {

	private static AppDownloader instance;

	/** key=下载地址 */
	private final HashMap<String, AdInfo> downloads = new HashMap<String, AdInfo>();

	public static synchronized AppDownloader getInstance() {
		if (instance == null) {
			instance = new AppDownloader();
			DownloadManager.getInstance().addListener(instance);
		}
		return instance;
	}

	public void download(Context context, AdInfo ad) {
		EventReport report = new EventReport(EventCode.DOWNLOAD_APP_START.code, ad.taskId, ad.adId);
		EventReporter.getInstance().report(context, report);
		downloads.put(ad.downloadUrl, ad);
		DownloadManager.getInstance().startDownload(context, ad.downloadUrl, ad.appName + ".apk",
				false, true, true);
	}

	private void finish(Context context, String url, String path) {
		AdInfo ad = downloads.remove(url);
		if (ad != null) {
			ad.filePath = path;
			AppTaskManager.getInstance().onDownloadFinished(context, ad);
		}
	}

	@Override
	public void onFinish(Context context, String url, String name, String path) {
		finish(context, url, path);
	}

	@Override
	public void onFileStart(Context context, String url, String path) {
		// 文件已下载过
		finish(context, url, path);
	}

	@Override
	public void onError(Context context, String url, int flags, String msg) {
		downloads.remove(url);
		DeviceUtils.showToast(context, DownloadError.fromCode(flags).message);
	}

	@Override
	public void onStart(Context context, String url) {
	}

	@Override
	public void onFileMoved(Context context, String url, String path) {
	}

	@Override
	public void onProgress(Context context, String url, String name, float percent, long size,
			long totalSize, float speed, long timeStamp) {
	}

	@Override
	public void onStop(String url, boolean isPending) {
	}

	@Override
	public void onFileSized(Context context, String url, long size, String path) {
	}

	@Override
	public void onFileDeleted(Context context, String url, String path) {
	}

	@Override
	public void onFilePath(Context context, String url, String path) {
	}

	@Override
	public void onRetry(Context context, String url, int count) {
	}

	@Override
	public void onNotify(Context context, String url, Notification notification) {
	}

	@Override
	public void onCancel(String url) {
	}

	@Override
	public void onNotifyWithTitle(Context context, String url, String title, Notification notification) {
	}

	@Override
	public void onQueueEmpty() {
	}
}
