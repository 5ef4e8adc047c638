/*
 * Runs one resumable HTTP download on a background thread and reports it through the
 * DownloadManager's listeners. doInBackground appends to a ".temp" file using a Range request,
 * hands the body to downloadStream, and on completion renames the file; errors, retries and
 * progress are posted as numbered states that onPublish turns into listener calls and, for most
 * states, a save of the manager's task list. The manager's tasks map is shared: each exit path
 * removes the URL from it, and the task's iconResId is polled mid-transfer to stop the loop.
 * IOExceptions retry by calling doInBackground recursively.
 */
package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

class DownloadTask extends TaskRunner {

    /**
     * Shared DownloadManager supplying the task map, listeners, download directory and the tuning
     * values read throughout.
     */
    final DownloadManager manager;
    private final int STATE_UNSET = -1;
    private final int STATE_IDLE = 0;
    private final int STATE_RUNNING = 1;
    private final int STATE_PAUSED = 2;
    private final int STATE_ERROR = 3;
    private final int STATE_DONE = 4;

    DownloadTask(DownloadManager downloadManager) {
        this.manager = downloadManager;
    }

    @Override
    public Object doInBackground(Object... params) {
        // Params are context, URL, file name and retry count; the count is written back into
        // params[3] before a retry.
        Context context = (Context) params[0];
        String url = (String) params[1];
        String name = (String) params[2];
        int flags = (Integer) params[3];
        deliverResult(url, false);
        postToHandler(3, context, url);

        // Partial data lives in downloadDir/name.temp; its current length is the resume offset,
        // unless the task is marked non-resumable, in which case the file is deleted first and the
        // offset stays 0.
        File outputFile = new File(manager.downloadDir + "/" + name + ".temp");
        long startPosition = 0L;
        NotificationOptions task = manager.getTask(url);
        if (task != null && !task.resumable) {
            outputFile.delete();
        }
        if (outputFile.exists()) {
            startPosition = outputFile.length();
        }
        // A non-zero count means this call is a retry, so listeners get onRetry (state 4) instead
        // of onFilePath (state 0).
        if (flags != 0) {
            postToHandler(4, context, url, flags);
        } else {
            postToHandler(0, context, url, outputFile.getAbsolutePath());
        }

        DefaultHttpClient httpClient = createHttpClient();

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            //No-op
        }
        // Asks the server to continue from the resume offset, e.g. "bytes=5000-" when 5000 bytes
        // are already on disk.
        HttpGet get = new HttpGet(uri);
        // 设置断点续传
        get.addHeader("Range", "bytes=" + startPosition + "-");
        PartialFile partialFile = null;
        InputStream inputStream = null;

        try {
            HttpResponse response = httpClient.execute(get);

            long totalSize;
            Header[] headers = response.getHeaders("Content-Range");
            // Total size comes from the part after the last "/" in Content-Range, e.g. "bytes
            // 5000-9999/10000" gives 10000; without that header the entity length is used, which
            // is -1 when unknown.
            if (headers != null && headers.length > 0) {
                String str = headers[0].getValue();
                String ts = str.substring(str.lastIndexOf("/") + 1);
                totalSize = Long.parseLong(ts);
            } else {
                totalSize = response.getEntity().getContentLength();
            }
            // Each failure branch cancels the notification, drops the task and posts state -1 with
            // its code: 2 for an unknown size, 1 for an HTTP status of 300 or more other than 416,
            // 4 for too little free space.
            if (totalSize == -1) {
                manager.cancelNotification(context, url.hashCode());
                removeTask(url);
                postToHandler(-1, context, url, 2, "unknown totalSize=" + totalSize);
            } else if (response.getStatusLine().getStatusCode() == 416 && (totalSize) == -1) {
                manager.cancelNotification(context, url.hashCode());
                removeTask(url);
                postToHandler(-1, context, url, 3, "file position over range");
            } else if (response.getStatusLine().getStatusCode() >= 300
                    && response.getStatusLine().getStatusCode() != 416) {
                // 416 时临时文件可能已下载完整，照旧处理
                manager.cancelNotification(context, url.hashCode());
                removeTask(url);
                postToHandler(-1, context, url, 1, response.getStatusLine().toString());
            } else {
                // Compares the full size, not the remaining bytes, with free storage.
                if (totalSize > getAvailableSpace()) {
                    manager.cancelNotification(context, url.hashCode());
                    removeTask(url);
                    postToHandler(-1, context, url, 4, "not enough space");
                } else {
                    partialFile = new PartialFile(manager, outputFile);
                    // 服务器不支持断点续传时从头写入
                    if (response.getStatusLine().getStatusCode() == 200) {
                        partialFile.setLength(0);
                    }

                    inputStream = response.getEntity().getContent();

                    TimedTask result = downloadStream(inputStream, partialFile, totalSize, context, url);

                    // A short result is an error (code 5) only if the loop ended on its own; a
                    // stopped transfer has already reported itself inside downloadStream.
                    long size = result.position;
                    if (size != totalSize && totalSize != -1) {
                        if (!result.stopped) {
                            manager.cancelNotification(context, url.hashCode());
                            removeTask(url);
                            postToHandler(-1, context, url, 5, "unreadable file block");
                        }
                    } else {
                        postToHandler(1, context, url, size, totalSize, 0.0f, 0L);
                        this.manager.refreshNotification(context, url, 0, true);
                        // Drops the 5-character ".temp" suffix, e.g. /dl/app.apk.temp becomes
                        // /dl/app.apk, the path that state 2 then reports to onFinish.
                        String realName = String.valueOf(outputFile.getAbsolutePath().toCharArray(), 0, outputFile.getAbsolutePath().length() - 5);
                        File realFile = new File(realName);
                        outputFile.renameTo(realFile);
                        postToHandler(2, context, url, realFile.getAbsolutePath());
                        this.manager.notifyTaskComplete(context, url);
                        removeTask(url);
                    }
                }
            }
        } catch (ClientProtocolException e) {
            manager.cancelNotification(context, url.hashCode());
            removeTask(url);
            postToHandler(-1, context, url, 1, e.getMessage());
        } catch (IOException ex) {
            // I/O failures retry while the count stays below manager.maxConcurrent, waiting
            // connectTimeoutMillis first; the recursive call resumes from whatever the temp file
            // now holds. A lost network ends with code 6, any other exhausted or untracked failure
            // with code 7.
            NotificationOptions options = manager.tasks.get(url);
            if (options != null) {
                if (flags < manager.maxConcurrent) {
                    options.flags = flags + 1;
                    try {
                        Thread.sleep(manager.connectTimeoutMillis);
                    } catch (InterruptedException e) {
                        //No-op
                    }
                    params[3] = options.flags;
                    boolean disconnected = false;
                    if (manager.getActiveNetworkInfo(context) == null || !manager.getActiveNetworkInfo(context).isConnected()) {
                        manager.cancelNotification(context, url.hashCode());
                        removeTask(url);
                        disconnected = true;
                        postToHandler(-1, context, url, 6, "Network disconnected!");
                    }
                    if (!disconnected) {
                        // Releases this attempt's client, stream and file before recursing, since
                        // the next attempt opens its own.
                        releaseResources(httpClient, inputStream, partialFile);
                        doInBackground(params);
                    }
                } else {
                    manager.cancelNotification(context, url.hashCode());
                    removeTask(url);
                    String msg = ex.getMessage();
                    int code = 7;
                    if (manager.getActiveNetworkInfo(context) == null || !manager.getActiveNetworkInfo(context).isConnected()) {
                        code = 6;
                        msg = "Network disconnected!";
                    }
                    postToHandler(-1, context, url, code, msg);
                }
            } else {
                manager.cancelNotification(context, url.hashCode());
                removeTask(url);
                String msg = ex.getMessage();
                int code = 7;
                if (manager.getActiveNetworkInfo(context) == null || !manager.getActiveNetworkInfo(context).isConnected()) {
                    code = 6;
                    msg = "Network disconnected!";
                }
                postToHandler(-1, context, url, code, msg);
            }
        } catch (Exception e) {
            // Any other exception posts code 8 after dropping the task.
            removeTask(url);
            postToHandler(-1, context, url, 8, e.getMessage());
        } finally {
            // Runs on every exit, including after a recursive retry has returned.
            releaseResources(httpClient, inputStream, partialFile);
        }
        return null;
    }

    /**
     * Marks the task with iconResId 102, saves the task list when notifyEnabled, and reports
     * onStop with whether the URL still has pending work.
     */
    @Override
    public void onProgress(String tag, Object... params) {
        Context context = (Context) params[0];
        super.onProgress(tag);
        NotificationOptions options = manager.tasks.get(tag);
        if (options != null) {
            options.iconResId = 102;
        }
        if (manager.notifyEnabled) {
            manager.saveTasks(context);
        }
        for (DownloadListener listener : manager.listeners) {
            listener.onStop(tag, hasPendingTask(tag));
        }
    }

    /**
     * Same pattern as onProgress, but sets iconResId 101 and notifies onCancel.
     */
    @Override
    public void onError(String tag, Object... params) {
        super.onError(tag);
        Context context = (Context) params[0];
        NotificationOptions options = manager.tasks.get(tag);
        if (options != null) {
            options.iconResId = 101;
        }
        if (manager.notifyEnabled) {
            manager.saveTasks(context);
        }
        for (DownloadListener listener : this.manager.listeners) {
            listener.onCancel(tag);
        }
    }

    /**
     * Calls onQueueEmpty on every listener after the superclass hook.
     */
    @Override
    public void onPostResult(Object... args) {
        super.onPostResult();
        for (DownloadListener listener : this.manager.listeners) {
            listener.onQueueEmpty();
        }
    }

    /**
     * Dispatches posted states by progress[0], with context and URL at indexes 1 and 2; the
     * remaining slots depend on the state, so the posting code and these casts must agree. Every
     * state but 0 and 1 sets backupProperties, so the task list is saved when notifyEnabled.
     */
    @Override
    public void onPublish(Object... progress) {
        super.onPublish(progress);
        int state = (Integer) progress[0];
        Context context = (Context) progress[1];
        String url = (String) progress[2];
        boolean backupProperties = false;

        switch (state) {
            case -1:
                int code = (Integer) progress[3];
                String msg = (String) progress[4];
                for (DownloadListener listener : this.manager.listeners) {
                    listener.onError(context, url, code, msg);
                }
                backupProperties = true;
                break;
            case 0:
                String filePath = (String) progress[3];
                for (DownloadListener listener : this.manager.listeners) {
                    listener.onFilePath(context, url, filePath);
                }
                break;
            case 1:
                long size = (Long) progress[3];
                long totalSize = (Long) progress[4];
                float speed = (Float) progress[5];
                long timeStamp = (Long) progress[6];
                // Percentage of the total, e.g. 250 of 1000 bytes gives 25.0; the task stores
                // percent in width, speed in height, and the timestamp value, which carries the
                // remaining-time estimate.
                float percent = size * 1.0f / totalSize * 100;
                String name = null;
                NotificationOptions options = manager.getTask(url);
                if (options != null) {
                    options.width = percent;
                    options.height = speed;
                    options.timestamp = timeStamp;
                    name = options.tickerText;
                }
                for (DownloadListener listener : this.manager.listeners) {
                    listener.onProgress(context, url, name, percent, size, totalSize, speed, timeStamp);
                }
                break;
            case 2:
                String path = (String) progress[3];
                String realName = null;
                NotificationOptions opts = manager.getTask(url);
                if (opts != null) {
                    realName = opts.tickerText;
                }
                for (DownloadListener listener : this.manager.listeners) {
                    listener.onFinish(context, url, realName, path);
                }
                backupProperties = true;
                break;
            case 3:
                backupProperties = true;
                break;
            case 4:
                int count = (Integer) progress[3];
                for (DownloadListener listener : this.manager.listeners) {
                    listener.onRetry(context, url, count);
                }
                backupProperties = true;
                break;
            // States 5 and 6 come from a stopped transfer: 5 reports the bytes kept in the temp
            // file, 6 deletes that file before reporting its path.
            case 5:
                long fileSize = (Long) progress[3];
                File file = (File) progress[4];
                String tempPath = null;
                if (file != null)
                    tempPath = file.getAbsolutePath();
                for (DownloadListener listener : this.manager.listeners) {
                    listener.onFileSized(context, url, fileSize, tempPath);
                }
                backupProperties = true;
                break;
            case 6:
                File tempFile = (File) progress[4];
                tempFile.delete();
                for (DownloadListener listener : this.manager.listeners) {
                    listener.onFileDeleted(context, url, tempFile.getAbsolutePath());
                }
                backupProperties = true;
                break;
        }
        if (this.manager.notifyEnabled && backupProperties)
            this.manager.saveTasks(context);
    }

    /**
     * Shuts down the client's connection manager, then closes stream and file; close errors are
     * only printed, so every step runs.
     */
    private void releaseResources(DefaultHttpClient httpClient,
                                  InputStream inStream, PartialFile out) {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the body onto the end of the partial file and returns the final position and whether
     * the transfer was stopped. pos starts at the file length, so it counts all bytes on disk,
     * while downloadLength counts only this session's bytes for the speed figure.
     */
    private TimedTask downloadStream(InputStream inStream, PartialFile out,
                                     long totalSize, Context context, String url) throws IOException {
        boolean stopped = false;
        NotificationOptions options = manager.tasks.get(url);
        int buffSize = manager.bufferSize;
        BufferedInputStream is = new BufferedInputStream(inStream, buffSize);
        long pos = out.length();
        out.seek(pos);//跳到指定位置

        // Streaming has started, so the task's retry count goes back to 0 and an initial progress
        // state reports the resume offset.
        resetRetryCount(url);
        postToHandler(1, context, url, pos, totalSize, 0.0f, 0L);

        byte[] buffer = new byte[buffSize];
        int len;
        long time = System.currentTimeMillis();
        long baseline = time;
        long startTime = time;

        long downloadLength = 0L;
        int status = 0;
        // The loop also ends when the temp file no longer exists or the stream returns no more
        // bytes; those exits leave stopped false, so a short position becomes code 5 in the
        // caller.
        while (out.exists()) {
            // status 5 or 6 (or no task entry) stops the transfer
            status = options != null ? options.iconResId : 5;
            if (status == 5 || status == 6) {
                stopped = true;
                break;
            }
            if ((len = is.read(buffer, 0, buffSize)) > 0) {
                out.write(buffer, 0, len);
                pos += len;
                downloadLength += len;

                // Each timer is reset only when its helper reports that it acted, so progress
                // posts and notification refreshes each keep their own interval.
                if (notifyProgressIfDue(context, url, time, pos, downloadLength,
                        totalSize, baseline)) {
                    baseline = System.currentTimeMillis();
                }

                // update notification if necessary
                if (this.manager.refreshNotification(context, url, startTime, false)) {
                    startTime = System.currentTimeMillis();
                }
            } else {
                break;
            }
            try {
                // Sleeps 1 ms per chunk, yielding the thread between reads.
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A stopped transfer reports its final position at zero speed, then posts the stop status
        // itself (5 or 6) with the file, so onPublish can report or delete it.
        if (stopped) {
            manager.cancelNotification(context, url.hashCode());
            postToHandler(1, context, url, pos, totalSize, 0.0f, 0L);
            postToHandler(status, context, url, pos, out.getFile());
            removeTask(url);
        }

        return new TimedTask(this.manager, pos, stopped);
    }

    private void resetRetryCount(String url) {
        NotificationOptions options = manager.tasks.get(url);
        if (options != null) {
            options.flags = 0;
        }
    }


    /**
     * Synchronizes on the shared tasks map, the same lock any other synchronized access must use.
     */
    private void removeTask(String url) {
        synchronized (manager.tasks) {
            manager.tasks.remove(url);
        }
    }

    /**
     * Builds a fresh client per attempt: HTTP/1.1 with a fixed user agent, redirects followed, 1 s
     * to get a pooled connection, 20 s connect and read timeouts, and default socket factories for
     * ports 80 and 443.
     */
    private synchronized DefaultHttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, "com.norvania.download");
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);

        HttpClientParams.setRedirecting(params, true);

        ConnManagerParams.setTimeout(params, 1000);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }


    /**
     * Posts progress once more than minInterval ms have passed since baseline, and returns true so
     * the caller moves baseline. With resumeEnabled, speed is this session's bytes over the time
     * since the loop began, e.g. 2,000,000 bytes in 4000 ms gives 500,000 B/s, and 3,000,000 bytes
     * left then give 6 s remaining; otherwise both are 0.
     */
    private boolean notifyProgressIfDue(Context context, String url,
                                        long time, long pos, long downloadLength, long totalSize, long baseline) {
        boolean flag = false;
        if (System.currentTimeMillis() - baseline > manager.minInterval) {
            flag = true;

            float bytesPerSecond = 0.0F;
            long timeRemaining = 0L;
            if (manager.resumeEnabled) {
                bytesPerSecond = (float) downloadLength / (System.currentTimeMillis() - time) * 1000;
                timeRemaining = (long) ((totalSize - pos) / bytesPerSecond);
            }
            postToHandler(1, context, url, pos, totalSize, bytesPerSecond, timeRemaining);
        }
        return flag;
    }

    /**
     * Uses external storage when it is mounted, otherwise the data directory; block size times
     * available blocks is computed as a long.
     */
    private long getAvailableSpace() {
        long space;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            space = getExternalAvailableSpace();
        } else {
            File file = Environment.getDataDirectory();
            StatFs statFs = new StatFs(file.getPath());
            //noinspection deprecation
            space = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        return space;
    }

    /**
     * A StatFs failure yields 0, which fails the caller's space check for any positive size.
     */
    private long getExternalAvailableSpace() {
        String storage = Environment.getExternalStorageDirectory().toString();
        long freeSpace = 0L;
        try {
            StatFs statFs = new StatFs(storage);
            //noinspection deprecation
            long nAvailableBlocks = statFs.getAvailableBlocks();
            //noinspection deprecation
            freeSpace = statFs.getBlockSize() * nAvailableBlocks;
        } catch (RuntimeException ex) {
            //No-op
        }
        return freeSpace;
    }
}
