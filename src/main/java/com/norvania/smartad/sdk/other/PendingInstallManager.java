/*
 * Keeps a saved list of downloaded ads that still await installation, looked up by package name.
 * refreshInstalls reloads the list from storage and drops entries whose installed version name
 * already matches. addInstall and removeInstall change the list and write it back.
 * onInstallCompleted removes the entry, reports the install, may launch the app, deletes the APK
 * and cancels the notification AppTaskManager posted under the package hash. Access to the list is
 * synchronized on the instance.
 */
package com.norvania.smartad.sdk.other;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PendingInstallManager {
	private static PendingInstallManager instance;
	/**
	 * refreshInstalls replaces the whole list, so a caller holding an earlier reference keeps the
	 * old one.
	 */
	public List<AdInfo> pendingInstalls;

	private PendingInstallManager() {
		pendingInstalls = new ArrayList<AdInfo>();
	}

	public static synchronized PendingInstallManager getInstance() {
		if (instance == null) {
			instance = new PendingInstallManager();
		}
		return instance;
	}

	private synchronized void saveInstalls(Context ctx) {
		LocalStorage storage = new LocalStorage();
		if (pendingInstalls != null) {
			storage.saveList(ctx, "com.norvania.dianju.key.ads.install", pendingInstalls);
		}
	}

	public synchronized void refreshInstalls(Context ctx) {
		LocalStorage storage = new LocalStorage();
		pendingInstalls = storage.loadList(ctx, "com.norvania.dianju.key.ads.install", AdInfo.class);
		int oldCount = pendingInstalls.size();
		// Walks backwards so that remove(i) never shifts an entry not yet visited; with three
		// entries, removing index 2 leaves indices 0 and 1 in place.
		for (int i = pendingInstalls.size() - 1; i >= 0; i--) {
			AdInfo task = pendingInstalls.get(i);
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = null;
			try {
				// A missing package throws, leaves info null and keeps the entry; a different
				// version name also keeps it.
				info = pm.getPackageInfo(task.appPackageName,
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (info != null) {
				if (TextUtils.equals(task.appVersion, info.versionName)) {
					pendingInstalls.remove(i);
				}
			}
		}
		// Writes back only when something was removed.
		if (oldCount != pendingInstalls.size()) {
			saveInstalls(ctx);
		}
	}

	public void removeInstall(Context ctx, AdInfo task) {
		synchronized (this) {
			pendingInstalls.remove(task);
		}
		saveInstalls(ctx);
	}

	public void onInstallCompleted(Context ctx, String packageName) {
		AdInfo task = findByPackage(ctx, packageName);
		if (task != null) {
			removeInstall(ctx, task);
			EventReport report = new EventReport(
					EventCode.APP_INSTALL_COMPLETED.code, task.taskId, task.adId);
			report.promotionAppId = task.appId;
			EventReporter.getInstance().report(ctx, report);
			// Launch failures are ignored so the cleanup below still runs.
			if (task.autoActivation == 1) {
				try {
					DeviceUtils.launchApp(ctx, packageName);
				} catch (Exception e) {
				}
			}
			try {
				// Deletion and cancel share one try, so a failure here, such as a null filePath,
				// also skips cancelling the notification.
				File file = new File(task.filePath);
				file.delete();
				NotificationManager notificationManager = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(task.appPackageName.hashCode());
			} catch (Exception e) {
			}
		}
	}

	public void addInstall(Context ctx, AdInfo task) {
		synchronized (this) {
			// Removing first keeps one entry per equal task and moves that entry to the end.
			pendingInstalls.remove(task);
			pendingInstalls.add(task);
		}
		saveInstalls(ctx);
	}

	public void removeInstallByPackage(Context ctx, String appPackageName) {
		AdInfo task = findByPackage(ctx, appPackageName);
		if (task != null) {
			removeInstall(ctx, task);
		}
	}

	public AdInfo findByPackage(Context ctx, String appPackageName) {
		AdInfo found = null;
		synchronized (this) {
			for (AdInfo task : pendingInstalls) {
				if (TextUtils.equals(appPackageName, task.appPackageName)) {
					found = task;
					break;
				}
			}
		}
		return found;
	}
}
