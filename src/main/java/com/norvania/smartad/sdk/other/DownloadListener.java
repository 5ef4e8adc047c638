/*
 * Callback set for download events; DownloadTask calls these on every listener registered in its
 * manager as each transfer starts, progresses, stops, fails or finishes.
 */
package com.norvania.smartad.sdk.other;

import android.app.Notification;
import android.content.Context;

public interface DownloadListener {

    void onStart(Context context, String url);

    void onFileStart(Context context, String url, String name);

    void onFileMoved(Context context, String url, String path);

    /**
     * percent runs 0 to 100; speed is bytes per second and timeStamp carries the remaining-time
     * estimate in seconds, both 0 when resumeEnabled is off.
     */
    void onProgress(Context context, String url, String name, float percent, long size, long totalSize, float speed, long timeStamp);

    void onStop(String url, boolean isPending);

    void onFinish(Context context, String url, String name, String path);

    void onFileSized(Context context, String url, long size, String path);

    void onFileDeleted(Context context, String url, String path);

    void onFilePath(Context context, String url, String path);

    void onError(Context context, String url, int flags, String msg);

    void onRetry(Context context, String url, int count);

    void onNotify(Context context, String url, Notification notification);

    void onCancel(String url);

    void onNotifyWithTitle(Context context, String url, String title, Notification notification);

    void onQueueEmpty();
}
