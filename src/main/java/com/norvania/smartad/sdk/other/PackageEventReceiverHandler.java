package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 处理应用安装、卸载及SDK自身的状态广播。
 */
public class PackageEventReceiverHandler implements PackageEventHandler {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() == null) {
			return;
		}
		String action = intent.getAction();
		String packageName = intent.getData().getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			PendingInstallManager.getInstance().onInstallCompleted(context, packageName);
			InstalledAppManager.getInstance().addPackage(context, packageName);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			InstalledAppManager.getInstance().removePackage(context, packageName);
		} else if ("com.norvania.smartad.sdk.action.STATE_CHANGE".equals(action)) {
			String type = intent.getStringExtra("com.norvania.smartad.extra.receive.action.type");
			// 发送方是否为本应用
			boolean self = TextUtils.equals(context.getPackageName(),
					intent.getStringExtra("com.norvania.smartad.extra.sender.packagename"));
			if ("com.norvania.smartad.extra.intall.app".equals(type) && self) {
				AppTaskManager.getInstance().openApp(context, packageName);
			} else if ("com.norvania.smartad.extra.remove.app".equals(type) && !self) {
				// 其他应用已开始安装，本应用不再跟踪
				PendingInstallManager.getInstance().removeInstallByPackage(context, packageName);
			}
		} else if ("com.norvania.smartad.sdk.action.CLEAR_NOTICE".equals(action)) {
			AppTaskManager.getInstance().notifyNotInstalled(context, packageName);
		}
	}
}
