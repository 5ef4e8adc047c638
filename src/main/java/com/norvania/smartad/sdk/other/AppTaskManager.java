/*
 * Tracks downloaded ad apps through download, install and launch, and tells registered listeners
 * when one task or the task list changes. One shared instance holds a history list saved through
 * LocalStorage, a pending list, and at most one current task. stopCurrent moves the current task
 * into history, and resumeTask moves a history task back out. Finished downloads flow from
 * onDownloadFinished into installApp or PendingInstallManager, and then into a notification whose
 * id is the package name's hash. PendingInstallManager cancels that same id when installation
 * completes. EventReporter receives reports when a download completes and when the installer is
 * launched.
 */
package com.norvania.smartad.sdk.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norvania.smartad.sdk.receiver.AppStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppTaskManager {

	private LocalStorage storage;

	private static AppTaskManager instance;

	private List<AdInfo> pendingTasks;

	/**
	 * Add, remove and getAppIdsString lock on this list's own monitor, and addToHistory and
	 * removeFromHistory save it while still holding that lock.
	 */
	private List<AdInfo> historyTasks;

	private List<AppTaskListener> listeners;
	/**
	 * Task taken out of history by resumeTask; while it is null, stopCurrent does nothing.
	 */
	private AdInfo currentTask;

	private AppTaskManager() {
		storage = new LocalStorage();
		pendingTasks = new ArrayList<AdInfo>();
		historyTasks = new ArrayList<AdInfo>();
		listeners = new ArrayList<AppTaskListener>();
	}

	/**
	 * Creates the single instance lazily; the method is synchronized so concurrent first calls
	 * share one object.
	 */
	public static synchronized AppTaskManager getInstance() {
		if (instance == null) {
			instance = new AppTaskManager();
		}
		return instance;
	}

	private void saveHistory(Context ctx) {
		// Overwrites the stored value under this key with the whole in-memory history.
		storage.saveList(ctx, "com.norvania.dianju.key.ads.history", historyTasks);
	}
	
	private void notifyListenersChanged() {
		for (AppTaskListener listener : listeners) {
			listener.onListChanged();
		}
	}
	
	private void reportDownloadCompleted(Context ctx, AdInfo task) {
		if (task != null) {
			EventReport report = new EventReport(EventCode.DOWNLOAD_APP_COMPLETED.code, task.taskId, task.adId);
			EventReporter.getInstance().report(ctx, report);
		}
	}
	
	private void reportAppOpened(Context ctx, AdInfo task) {
		if (task != null) {
			EventReport report = new EventReport(EventCode.APP_INSTALL_OPEN.code, task.taskId, task.adId);
			EventReporter.getInstance().report(ctx, report);
		}
	}
	
	/**
	 * Broadcast that carries the package as a package: URI plus the sender's package, used as the
	 * notification's tap action. Request code 0 is shared, so the PendingIntents for different
	 * packages stay distinct only through their data URI.
	 */
	private PendingIntent buildStateIntent(Context ctx, String appPkgName) {
		Intent intent = new Intent("com.norvania.smartad.sdk.action.STATE_CHANGE");
		intent.setData(Uri.parse("package:" + appPkgName));
		intent.putExtra("com.norvania.smartad.extra.receive.action.type",
				"com.norvania.smartad.extra.intall.app");
		intent.putExtra("com.norvania.smartad.extra.sender.packagename",
				ctx.getPackageName());
		return PendingIntent.getBroadcast(ctx, 0, intent, 1);
	}
	
	private void addToHistory(Context ctx, AdInfo task) {
		synchronized (historyTasks) {
			historyTasks.add(task);
			saveHistory(ctx);
		}
	}
	
	/**
	 * Fires when the user dismisses the download notification and is sent explicitly to
	 * AppStateReceiver.
	 */
	private PendingIntent buildClearNoticeIntent(Context ctx, String appPkgName) {
		Intent intent = new Intent(ctx, AppStateReceiver.class);
		intent.setAction("com.norvania.smartad.sdk.action.CLEAR_NOTICE");
		intent.setData(Uri.parse("package:" + appPkgName));
		return PendingIntent.getBroadcast(ctx, 0, intent, 1);
	}
	
	/**
	 * Returns early without a package name because the package hash is the notification id. Any
	 * failure, such as a missing notification service, is only logged.
	 */
	private void showDownloadDoneNotice(Context ctx, AdInfo task) {
		try {
			if (task == null || task.appPackageName == null) {
				return;
			}
			final String appName = task.appName;
			NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.tickerText = appName + "下载完成。";
			notification.setLatestEventInfo(ctx, appName, "下载完成。",
					buildStateIntent(ctx, task.appPackageName));
			// The icon in the expanded view is replaced only when a bitmap loads; otherwise the
			// default stays.
			Bitmap icon = ImageLoader.getInstance().loadBitmap(task.appIconUrl, false);
			if (icon != null) {
				notification.contentView.setImageViewBitmap(android.R.id.icon,
						icon);
			}
			notification.deleteIntent = buildClearNoticeIntent(ctx,
					task.appPackageName);
			notificationManager.notify(task.appPackageName.hashCode(),
					notification);
		} catch (Exception e) {
			Log.w("notify:", "warn:", e);
		}
	}
	
	/**
	 * Uses the same package-hash id as the download notice, so it replaces that notice instead of
	 * adding a second one. There is no null check here, so a null task or package name fails
	 * inside the try and is only logged.
	 */
	private void showNotInstalledNotice(Context ctx, AdInfo task) {
		try {
			final String appName = task.appName;
			NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.tickerText = "温馨提醒：[" + appName + "]尚未安装。";
			notification.setLatestEventInfo(ctx, appName, "已下载完毕，尚未安装，请点击安装。",
					buildStateIntent(ctx, task.appPackageName));
			Bitmap icon = ImageLoader.getInstance().loadBitmap(task.appIconUrl, false);
			if (icon != null) {
				notification.contentView.setImageViewBitmap(android.R.id.icon,
						icon);
			}
			notificationManager.notify(task.appPackageName.hashCode(),
					notification);
		} catch (Exception e) {
			Log.w("notify:", "warn:", e);
		}
	}
	
	/**
	 * Scans linearly and returns the first history task with this package name, or null.
	 * TextUtils.equals treats two nulls as equal, so a null name matches a task that has no
	 * package.
	 */
	public AdInfo findHistory(String appPackageName) {
		AdInfo found = null;
		if (historyTasks != null) {
			for (AdInfo task : historyTasks) {
				if (TextUtils.equals(task.appPackageName, appPackageName)) {
					found = task;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * With the APK present, the method reports, opens the system installer, records the task as
	 * awaiting install and broadcasts a remove-app state change for the package. Without it, the
	 * method shows a toast, drops the task from history, resets its state to 0 and fires both
	 * listener callbacks.
	 */
	public void installApp(Context ctx, AdInfo task) {
		if (hasLocalFile(task)) {
			reportAppOpened(ctx, task);
			DeviceUtils.installApk(ctx, task.filePath);
			// Recorded before installation finishes so that
			// PendingInstallManager.onInstallCompleted can later find the task by package.
			PendingInstallManager.getInstance().addInstall(ctx, task);
			Intent removeIntent = new Intent(
					"com.norvania.smartad.sdk.action.STATE_CHANGE");
			removeIntent.setData(Uri.parse("package:" + task.appPackageName));
			removeIntent.putExtra("com.norvania.smartad.extra.receive.action.type",
					"com.norvania.smartad.extra.remove.app");
			removeIntent.putExtra("com.norvania.smartad.extra.sender.packagename",
					ctx.getPackageName());
			ctx.sendBroadcast(removeIntent);
		} else {
			DeviceUtils.showToast(ctx, "找不到本地安装文件，请重新下载吧");
			removeFromHistory(ctx, task);
			task.state = 0;
			notifyAppChanged(task);
			notifyListenersChanged();
		}
	}

	/**
	 * A downloaded but uninstalled task comes first and goes back through installApp. Otherwise
	 * the app is launched if InstalledAppManager knows it, and a toast appears when it is unknown
	 * or launching throws.
	 */
	public void openApp(Context ctx, String packageName) {
		PendingInstallManager manager = PendingInstallManager.getInstance();
		AdInfo task = manager.findByPackage(ctx, packageName);
		if (task != null) {
			installApp(ctx, task);
		} else {
			InstalledAppManager installedManager = InstalledAppManager
					.getInstance();
			Object existsApp = installedManager.findApp(ctx, packageName);
			if (existsApp != null) {
				try {
					DeviceUtils.launchApp(ctx, packageName);
				} catch (Exception e) {
					e.printStackTrace();
					DeviceUtils.showToast(ctx, "找不到已安装的应用程序。");
				}
			} else {
				DeviceUtils.showToast(ctx, "找不到已安装的应用程序。");
			}
		}
	}

	public void notifyAppChanged(AdInfo task) {
		for (AppTaskListener listener : listeners) {
			listener.onAppChanged(task);
		}
	}

	/**
	 * Joins with commas the non-empty appIds of every pending task and of history tasks in state
	 * 3, then strips the final comma. For example, pending "a" and "" plus history "b" in state 3
	 * give "a,b", and no ids at all give "".
	 */
	public String getAppIdsString() {
		StringBuilder ids = new StringBuilder();
		synchronized (pendingTasks) {
			for (AdInfo task : pendingTasks) {
				if (!TextUtils.isEmpty(task.appId)) {
					ids.append(task.appId).append(",");
				}
			}
		}
		synchronized (historyTasks) {
			for (AdInfo task : historyTasks) {
				if (task.state == 3
						&& !TextUtils.isEmpty(task.appId)) {
					ids.append(task.appId).append(",");
				}
			}
		}
		return ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "";
	}

	/**
	 * Ignores null. With autoInstall 1 the installer opens at once, which also records the pending
	 * install; otherwise the task is only recorded. The notice is shown in both cases, after the
	 * install step.
	 */
	public void onDownloadFinished(Context ctx, AdInfo task) {
		if (task != null) {
			reportDownloadCompleted(ctx, task);
			if (task.autoInstall == 1) {
				installApp(ctx, task);
			} else {
				PendingInstallManager.getInstance().addInstall(ctx, task);
			}
			showDownloadDoneNotice(ctx, task);
		}
	}

	public void notifyNotInstalled(Context ctx, String packageName) {
		AdInfo task = PendingInstallManager.getInstance().findByPackage(ctx,
				packageName);
		if (task != null) {
			showNotInstalledNotice(ctx, task);
		}
	}

	/**
	 * True only when filePath is non-empty and the file exists; a null task throws.
	 */
	public boolean hasLocalFile(AdInfo task) {
		boolean result = false;
		boolean isEmpty = TextUtils.isEmpty(task.filePath);
		boolean exists = false;
		if (!isEmpty) {
			File file = new File(task.filePath);
			exists = file.exists();
		}
		if (!isEmpty && exists) {
			result = true;
		}
		return result;
	}

	/**
	 * Saves only when the list actually held the task, as judged by AdInfo equality.
	 */
	public void removeFromHistory(Context ctx, AdInfo task) {
		synchronized (historyTasks) {
			boolean removed = historyTasks.remove(task);
			if (removed) {
				saveHistory(ctx);
			}
		}
	}

	/**
	 * Gives the history task state 5 and saves it, keeping it in history; does nothing when the
	 * package is not found.
	 */
	public void cancelTask(Context ctx, String packageName) {
		AdInfo task = findHistory(packageName);
		if (task != null) {
			task.state = 5;
			notifyAppChanged(task);
			saveHistory(ctx);
		}
	}

	public void stopCurrent(Context ctx, String packageName) {
		if (currentTask != null) {
			currentTask.state = 5;
			addToHistory(ctx, currentTask);
			notifyAppChanged(currentTask);
			notifyListenersChanged();
			currentTask = null;
		}
	}

	/**
	 * Reverse of stopCurrent: the found history task gets state 0, becomes current and leaves
	 * history, and listeners receive only onListChanged.
	 */
	public void resumeTask(Context ctx, String packageName) {
		AdInfo task = findHistory(packageName);
		if (task != null) {
			task.state = 0;
			currentTask = task;
			removeFromHistory(ctx, task);
			notifyListenersChanged();
		}
	}
}
