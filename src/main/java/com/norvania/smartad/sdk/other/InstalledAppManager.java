package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide, lazily built cache of non-system installed apps. Each entry carries the SDK app id
 * if the app declares one. List access is synchronized on the single instance.
 */
public class InstalledAppManager {

    private static InstalledAppManager instance = null;

    private List<AppItem> installedApps = null;

    private InstalledAppManager() {

    }

    public static synchronized InstalledAppManager getInstance() {
        if (instance == null) {
            instance = new InstalledAppManager();
        }
        return instance;
    }

    /**
     * An app counts as system only if flagged system and never updated. Updated system apps are
     * listed like user apps.
     */
    private boolean isSystemApp(ApplicationInfo appInfo) {
        return ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Does nothing until getApps has created the list. Returns false for an unknown package or a
     * duplicate.
     */
    private synchronized boolean insertApp(Context context, String packageName) {
        boolean result = false;
        if (installedApps != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                AppItem appItem = buildAppInfo(context, appInfo, pm);
                // The duplicate check goes through AppItem's equals.
                if (!installedApps.contains(appItem)) {
                    result = installedApps.add(appItem);
                }
            } catch (PackageManager.NameNotFoundException ignore) {
                ignore.printStackTrace();
            }
        }
        return result;
    }

    private AppItem buildAppInfo(Context context, ApplicationInfo appInfo, PackageManager pm) {
        AppItem appItem = new AppItem();
        appItem.name = appInfo.loadLabel(pm).toString();
        appItem.packageName = appInfo.packageName;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
            // version stays unset if the package cannot be found.
            appItem.version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
            ignore.printStackTrace();
        }

        // 1 marks an app that declares both SDK meta-data keys.
        appItem.crossPromotion = 0;
        String appId = readAppId(context, appInfo.packageName);
        if (appId != null) {
            appItem.crossPromotion = 1;
            appItem.appId = appId;
        }
        return appItem;
    }

    private String readAppId(Context context, String packageName) {
        String appId = DeviceUtils.getMetaData(context, packageName, "smartad-app-id");
        String appKey = DeviceUtils.getMetaData(context, packageName, "smartad-app-key");
        // Both keys must be present; an id without a key counts as absent.
        if (appId == null || appKey == null) {
            appId = null;
        }
        return appId;
    }

    public synchronized AppItem findApp(Context context, String packageName) {
        for (AppItem appItem : this.getApps(context)) {
            String name = appItem.packageName;
            if (name.equals(packageName)) {
                return appItem;
            }
        }
        return null;
    }

    public synchronized List<AppItem> getApps(Context context) {
        if (installedApps == null) {
            installedApps = new ArrayList<AppItem>();
        }
        // An empty list is rebuilt on every call, so with no non-system apps the scan repeats each
        // time.
        if (installedApps.isEmpty()) {
            final PackageManager pkgManager = context.getPackageManager();
            // This local shadows the field; this.installedApps below is the cache.
            final List<ApplicationInfo> installedApps = pkgManager
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : installedApps) {

                if (isSystemApp(appInfo)) {
                    continue;
                }

                AppItem appItem = buildAppInfo(context, appInfo, pkgManager);
                this.installedApps.add(appItem);
            }
        }
        return installedApps;
    }

    public synchronized boolean removeApp(String packageName) {
        if (this.installedApps != null) {
            for (AppItem appItem : this.installedApps) {
                String name = appItem.packageName;
                if (name.equals(packageName)) {
                    // Returns right after removing, so the for-each never advances over a modified
                    // list.
                    return installedApps.remove(appItem);
                }
            }
        }
        return false;
    }

    public synchronized String getAppIdsCsv(Context context) {
        StringBuffer csv = new StringBuffer();
        List<AppItem> appItems = this.getApps(context);
        for (int i = 0; i < appItems.size(); i++) {
            AppItem item = appItems.get(i);
            if (item.appId != null) {
                csv.append(item.appId).append(",");
            }
        }
        String result = "";
        if (csv.length() > 0) {
            // Drops the trailing comma: "a,b," becomes "a,b". With no ids the result is "".
            result = csv.substring(0, csv.length() - 1);
        }
        return result;
    }

    /**
     * Not synchronized itself; insertApp is.
     */
    public void addPackage(Context context, String packageName) {
        // Add the new package to the existing list.
        this.insertApp(context, packageName);
    }

    public void removePackage(Context context, String packageName) {
        // Remove the application based on the package
        this.removeApp(packageName);
    }
}
