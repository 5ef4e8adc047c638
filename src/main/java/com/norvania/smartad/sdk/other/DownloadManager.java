/*
 * Manages file downloads keyed by URL through one shared instance. startDownload checks
 * connectivity, picks a file name in a lazily resolved download directory, records per-URL options
 * in tasks, and hands the work to a DownloadTask scheduler. Progress and completion appear as
 * status bar notifications whose id is the URL's hash code, and progress updates are throttled by
 * refreshInterval. Listeners are called at each stage: errors, start, file path and notifications.
 * The directory is cached once resolved, so setDownloadSubDir only takes effect before the first
 * lookup. saveTasks hands a snapshot of the options to a TaskStore.
 */
package com.norvania.smartad.sdk.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载任务管理类
 */
public class DownloadManager
{
	// ==========================================通知栏==========================================
	void cancelNotification(Context context, int tickerId)
	{
		// notifyTaskComplete passes url.hashCode(), the same id refreshNotification posts progress
		// under, so this removes the progress notification.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(tickerId);
	}

	private void showNotification(Context context, Notification notification, int tickerId)
	{
		// Posting again under an id that is already shown replaces that notification, so progress
		// refreshes and the completion notice overwrite one another.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(tickerId, notification);
	}
	
	/**
	 * 更新通知栏
	 * @param context 上下文环境
	 * @return 是否更新通知栏
	 */
	final boolean refreshNotification(Context context, String url, long lastRefreshTime, boolean isCompleted)
	{
		// Throttle: with refreshInterval 1000 and a last refresh 400 ms ago, nothing is posted and
		// false is returned; true means a notification was posted.
		if (System.currentTimeMillis() - lastRefreshTime > refreshInterval)
		{			
			NotificationOptions options = tasks.get(url);
			// Nothing is posted for a URL that was never registered, or for one started with
			// showProgress false, which is stored as vibrateEnabled.
			if (options == null || !options.vibrateEnabled)
			{
				return false;
			}
			// startDownload stores the URL in title, so this id equals url.hashCode(), which the
			// completion and cancel paths use.
			int tickerId = options.title.hashCode();
			String trickerText = String.valueOf(tickerId);
			if (!TextUtils.isEmpty(options.tickerText)) trickerText = options.tickerText;
			
			// width is used as a percent, so 45.5 formats as "45.50%" with the #.00 pattern.
			String percentText = percentFormat.format(options.width) + "%";
			String speedText = "";

			// height is a byte rate scaled by powers of 1024: 2621440 gives "2.50 mb/s" and 1536
			// gives "1.50 kb/s"; zero or negative leaves the speed text empty.
			if (options.height > 1024f * 1024f)
			{
				speedText = percentFormat.format(options.height / 1024f / 1024f) + " mb/s";
			}
			else if (options.height > 1024f)
			{
				speedText = percentFormat.format(options.height / 1024f) + " kb/s";
			}
			else if (options.height > 0f)
			{
				speedText = percentFormat.format(options.height) + " b/s";
			}
			
			// Completion forces a full bar and blank speed text, and writes flags and width back
			// so the stored options also read 100.
			if (isCompleted)
			{
				percentText = "100%";
				speedText = "";
				options.flags = 0;
				options.width = 100;
			}
			
			// The Notification is built once per task and kept in options; later refreshes edit
			// that same object instead of building a new one.
			if (options.notification == null)
			{
				options.notification = buildProgressNotification(context, trickerText, percentText, speedText, options.timestamp, options.width);
			}
			else
			{
				// timestamp is the seconds remaining; 0 hides the remaining-time text.
				String timeLeft = "    剩余：" + options.timestamp + "秒";
				if (options.timestamp == 0L) timeLeft = "";				
				options.notification.setLatestEventInfo(context, trickerText + "    " + percentText, speedText + timeLeft, PendingIntent.getActivity(context, 0, new Intent(), 0));

				// progressBarId is -1 until startDownload looks it up and 0 if the layout had no
				// ProgressBar, so either value skips the bar.
				if (progressBarId > 0)
				{
					options.notification.contentView.setProgressBar(progressBarId, 100, (int)options.width, false);	
					options.notification.contentView.setViewVisibility(progressBarId, View.VISIBLE);
				}
			}
			
			// Listeners receive the notification object before it is posted.
			for (DownloadListener listener : listeners)
			{
				listener.onNotify(context, url, options.notification);
			}
			//显示进度条
			this.showNotification(context, options.notification, tickerId);
			return true;
		}
		return false;
	}

	/**
	 * 获取通知栏的进度条
	 * @param context 上下文
	 * @param tickerText 通知标题文字
	 * @param percentText 通知进度百分比
	 * @param speedText 下载速度
	 * @param timestamp 下载剩余时间
	 * @param percent 下载进度
	 */
	@SuppressWarnings("deprecation")
	private Notification buildProgressNotification(Context context, String tickerText, String percentText, String speedText, long timestamp, float percent)
	{
		// setLatestEventInfo fills contentView from the platform's default layout, which is what
		// makes contentView usable for setProgressBar below.
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = tickerText + " 开始下载";
		
		String timeLeft = "    剩余：" + timestamp + "秒";
		if (timestamp == 0L) timeLeft = "";

		notification.setLatestEventInfo(context, tickerText + "    " + percentText, speedText + timeLeft, PendingIntent.getActivity(context, 0, new Intent(), 0));

		if (progressBarId > 0) 
		{
			notification.contentView.setProgressBar(progressBarId, 100, (int)percent, false);
			notification.contentView.setViewVisibility(progressBarId, View.VISIBLE);
		}
		return notification;
	}
	
	/**
	 * 获取完成通知栏
	 * @param context 上下文
	 * @param tickerText 通知标题文字
	 */
	@SuppressWarnings("deprecation")
	private Notification buildCompleteNotification(Context context, String tickerText)
	{
		// The completion notice clears itself when tapped and plays the default sound; it uses the
		// same download icon as the progress notice.
		Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = "任务下载完成";
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        notification.setLatestEventInfo(context, tickerText + " 下载完成", "", PendingIntent.getActivity(context, 0, new Intent(), 0));
        
        if (progressBarId > 0) 
        {
			// Sets the bar to 100 of 100.
			notification.contentView.setProgressBar(progressBarId, 100, 100, false);
		}
        return notification;
	}
	
	/**
	 * 查找进度条的ID
	 * @param vg 根容器
	 * @return 进度条的ID
	 */
	private int findProgressBarId(ViewGroup vg)
	{
		View v;
		int result = 0;
		// Depth-first search in child order: the first ProgressBar found returns its id. A nested
		// group that yields 0 lets the scan go on to its siblings, and 0 is returned when nothing
		// matches.
		for (int i = 0; i < vg.getChildCount(); i++)
		{
			v = vg.getChildAt(i);
			if (v instanceof ViewGroup)
			{
				result = findProgressBarId((ViewGroup)v);
				if (result != 0)
				{
					break;
				}
			}
			else if (v instanceof ProgressBar)
			{
				result = v.getId();
				break;
			}
		}
		return result;
	}

	// ==========================================公开方法==========================================
	public static DownloadManager getInstance()
	{
		// Double-checked creation on the volatile instance: the lock is taken only while no
		// instance exists yet.
		if (instance == null)
		{
			synchronized ("instance_lock")
			{
				if (instance == null)
				{
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}
	
	public String getDownloadDir(Context context)
	{
		// Resolved on first use and then cached, so later sub-directory changes do not move it.
		if (TextUtils.isEmpty(downloadDir)) this.initDownloadDir(context);
		return downloadDir;
	}
	
	/**
	 * 下载失败重试次数
	 */
	private final int maxRetries = 10;
	
	/**
	 * 任务持续时间
	 */
	private final int taskTimeoutMillis = 10 * 60 * 1000;
	
	/**
	 * 是否可恢复下载任务
	 */
	boolean resumeEnabled = true;
	
	/**
	 * 设置文件下载地址
	 * @param context 上下文
	 * @param url 资源地址
	 * @param downloadTitle 下载保存文件名及通知栏提示文字
	 * @param renameIfExists 文件已存在时是否改名重新下载
	 * @param showProgress 是否显示下载进度通知
	 * @param showComplete 是否显示下载完成通知
	 */
	public void startDownload(Context context, String url, String downloadTitle, boolean renameIfExists, boolean showProgress, boolean showComplete)
	{
		// Same as the full overload with no delay.
		this.startDownload(context, url, downloadTitle, renameIfExists, showProgress, showComplete, 0);
	}
	
	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000 ms, seven days. This still fits in an int before it is
	 * widened to long.
	 */
	private long expireMillis = 7 * 24 * 3600 * 1000;
	
	/**
	 * 设置文件下载地址
	 * @param context 上下文
	 * @param url 资源地址
	 * @param downloadTitle 下载保存文件名及通知栏提示文字
	 * @param renameIfExists 文件已存在时是否改名重新下载
	 * @param showProgress 是否显示下载进度通知
	 * @param showComplete 是否显示下载完成通知
	 * @param delayMillis 延迟时间
	 */
	public void startDownload(Context context, String url, String downloadTitle, boolean renameIfExists, boolean showProgress, boolean showComplete, int delayMillis)
	{
		// The duplicate check and the tasks.put both run under this lock, so two concurrent starts
		// for one URL cannot both register it.
		synchronized(asyncTaskLockKey)
		{
			if (TextUtils.isEmpty(url)) 
			{
				throw new NullPointerException("url="+url);
			}
			//判断是否有网络连接
			if (getActiveNetworkInfo(context) == null || !getActiveNetworkInfo(context).isConnected())
			{
				// Without a connected network, each listener gets onError with code 6 and nothing
				// is queued.
				for (DownloadListener listener : listeners)
				{
					listener.onError(context, url, 6, "Network disconnected!");
				}
				return;
			}
			// The -1 sentinel triggers a single lookup: the default notification layout is
			// inflated and searched for a ProgressBar. A result of 0 is kept and not retried.
			if (progressBarId == -1)
			{
				// 获取进度条ID
				Notification notif = new Notification();
				notif.setLatestEventInfo(context, null, null, null);
				
				LayoutInflater inflater = LayoutInflater.from(context);
				View rootView = inflater.inflate(notif.contentView.getLayoutId(), null);
				progressBarId = findProgressBarId((ViewGroup) rootView);
			}
			
			if (cleanExpiredPending) 
			{
				// The flag is cleared before cleaning, so expired files are purged only on the
				// first start.
				cleanExpiredPending = !cleanExpiredPending;
				cleanExpiredFiles(context);
			}
			
			// A new task is created only when the URL is neither active in the scheduler nor
			// registered in tasks.
			if (!scheduler.isTaskActive(url) && tasks.get(url) == null) // 任务队列中是否还存在此任务
			{
				// The file name is the URL's hash digits unless a downloadTitle is given.
				String fileName = String.valueOf(url.hashCode());
				if (!TextUtils.isEmpty(downloadTitle)) fileName = downloadTitle;
				
				//该文件是否已经存在
				if (!isFileSaved(context, fileName))
				{
					//不存在已下载相同名字的文件
					NotificationOptions options = new NotificationOptions();
					// The call's flags are stored under these fields' own names: title gets the
					// URL, soundEnabled the rename flag, vibrateEnabled showProgress and
					// lightsEnabled showComplete. iconResId is fixed at 101.
					options.title = url;
					options.tickerText = downloadTitle;
					options.soundEnabled = renameIfExists;
					options.iconResId = 101;
					options.vibrateEnabled = showProgress;
					options.lightsEnabled = showComplete;
					
					synchronized (tasks)
					{
						tasks.put(url, options);
					}

					for (DownloadListener listener : listeners)
					{
						// downloadDir is set by now, because isFileSaved resolved it through
						// getDownloadDir.
						listener.onFileMoved(context, url, downloadDir + fileName);
					}
					
					// After delayMillis the scheduler gets context, URL, file name and flags boxed
					// as an Integer, in that order.
					scheduler.postTaskDelayed(delayMillis, url, new Object[]{context, url, fileName, Integer.valueOf(options.flags)});
				}
				else
				{
					if (renameIfExists) // 文件已存在时是否改名重新下载
					{
						//存在已下载相同名字的文件，自动更新名字
						String modifierFileName = this.generateUniqueName(context, fileName);
						
						NotificationOptions options = new NotificationOptions();
						options.title = url;
						options.tickerText = downloadTitle;
						options.soundEnabled = renameIfExists;
						options.iconResId = 101;
						options.vibrateEnabled = showProgress;
						options.lightsEnabled = showComplete;
						
						synchronized (tasks)
						{
							tasks.put(url, options);
						}
						for (DownloadListener listener : listeners)
						{
							listener.onFileMoved(context, url, downloadDir + modifierFileName);
						}
						// Same registration as a new file, but with the de-duplicated name.
						scheduler.postTaskDelayed(delayMillis, url, new Object[]{context, url, modifierFileName, Integer.valueOf(options.flags)});
					}
					else
					{
						// The file exists and renaming is off: listeners get the existing path and
						// no task is queued.
						for (DownloadListener listener : listeners)
						{
							listener.onFileStart(context, url, downloadDir + fileName);
						}
					}
				}
			}
			else
			{
				// The URL is already queued or running, so listeners only get onStart.
				for (DownloadListener listener : listeners)
				{
					listener.onStart(context, url);
				}
			}
		}
	}

	/**
	 * 添加文件下载监听器
	 * @param listener 文件下载监听器
	 */
	public synchronized void addListener(DownloadListener listener)
	{
		// Null and duplicate listeners are ignored. The copy-on-write list lets notification loops
		// keep iterating while listeners are added.
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	/**
	 * 设置文件下载存放目录
	 * @param subDir 文件下载存放目录
	 */
	public void setDownloadSubDir(String subDir)
	{		
		if (!TextUtils.isEmpty(subDir))
		{
			// For example, "apps" becomes "/apps/", so initDownloadDir can append it straight to
			// the storage root; an empty value is ignored.
			if (!subDir.startsWith("/"))	subDir = "/" + subDir;
			if (!subDir.endsWith("/")) subDir = subDir + "/";			
			
			this.downloadSubDir = subDir;
		}
	}
	
	/**
	 * 是否显示通知栏图标
	 * @param enabled 是否显示
	 */
	public void setNotifyEnabled(boolean enabled)
	{
		this.notifyEnabled = enabled;
	}
	
	/**
	 * 设置最小更新时间
	 * @param minInterval 最小更新时间
	 */
	public void setMinInterval(int minInterval)
	{
		// A negative value falls back to 1000. refreshInterval is only ever raised:
		// setMinInterval(2500) makes it 2500, and a later setMinInterval(500) leaves it at 2500.
		this.minInterval = (minInterval < 0) ? DEFAULT_MIN_INTERVAL : minInterval;
		if (this.refreshInterval < this.minInterval) refreshInterval = this.minInterval;
	}
	
	/**
	 * 是否可恢复下载任务
	 * @param title 资源地址
	 * @param resumable 是否可恢复下载任务
	 */
	public boolean setResumable(String title, boolean resumable)
	{
		synchronized (tasks)
		{
			// Returns false when the URL has no registered task.
			NotificationOptions options = tasks.get(title);
			if (options != null)
			{
				options.resumable = resumable;
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * 设置硬盘文件存放目录
	 * @param context 上下文
	 */
	private void initDownloadDir(Context context)
	{
		// External storage gets either "/download/" or the configured sub-directory, created if
		// missing. Without external storage, the app's internal files directory is used.
		if (isExternalStorageMounted())
		{
			File file = Environment.getExternalStorageDirectory();
			if (TextUtils.isEmpty(downloadSubDir)) // 如果未设置文件存放目录，则采用默认地址
			{
				file = new File(file.getAbsolutePath() + "/download/");
			}
			else
			{
				file = new File(file.getAbsolutePath() + downloadSubDir);
			}
			if (!file.isDirectory()) file.mkdirs();

			downloadDir = file.getAbsolutePath();
		}
		else
		{
			downloadDir = context.getFilesDir().getAbsolutePath();
		}
		// getAbsolutePath has no trailing separator, so one is appended; callers concatenate file
		// names directly onto downloadDir.
		if (!downloadDir.endsWith("/")) downloadDir += "/";
	}
	
	/**
	 * 删除过期的文件
	 * @param context 上下文
	 */
	private void cleanExpiredFiles(Context context)
	{
		// 公共下载目录中的文件不都是本应用的，不清理
		if (TextUtils.isEmpty(downloadSubDir) && isExternalStorageMounted()) return;
		// Only top-level entries are checked. Each one whose last-modified time is more than
		// expireMillis old is deleted.
		String dir = getDownloadDir(context);
		File[] files = new File(dir).listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.lastModified() + expireMillis < System.currentTimeMillis())
				{
					f.delete();
					ErrorLogger.verbose(this, "删除过期文件：", f.getName());
				}
			}
		}
	}
	
	/**
	 * 获取已连接的网络
	 * @param context 上下文环境
	 * @return 第一个已连接的网络，没有则为null
	 */
	final NetworkInfo getActiveNetworkInfo(Context context)
	{
		// Returns the first connected entry, or null when none is connected.
		NetworkInfo result = null;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = conn.getAllNetworkInfo();
	
		for (NetworkInfo info : infos)
		{
			if (info.isConnected())
			{
				result = info;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 完成下载时通知栏提示
	 * @param context 上下文
	 * @param url 资源地址
	 */
	final void notifyTaskComplete(Context context, String url)
	{
		//获取任务设置
		NotificationOptions options = tasks.get(url);
		// Does nothing for a URL that has no registered options.
		if (options != null)
		{
			//是否显示下载完成通知
			if (options.lightsEnabled)
			{
				// Same id as the progress notification, so the completion notice replaces it in
				// place.
				int tickerId = url.hashCode();				
				String trickerText = String.valueOf(tickerId);
				// The label is chosen the same way as the file name in startDownload: the title,
				// or else the hash digits.
				if (!TextUtils.isEmpty(options.tickerText)) trickerText = options.tickerText;
				
				Notification notification = buildCompleteNotification(context, trickerText);
				
				for (DownloadListener listener : listeners)
				{
					listener.onNotifyWithTitle(context, url, downloadDir + trickerText, notification);
				}
				
				//显示完成通知栏
				showNotification(context, notification, tickerId);
			}
			else
			{
				//取消该任务的通知栏
				cancelNotification(context, url.hashCode());
			}
		}
	}
	
	/**
	 * 判断是否存在已下载相同名字的文件
	 * @param context 上下文
	 * @param filename 文件名
	 * @return 是否存在已下载相同名字的文件
	 */
	private boolean isFileSaved(Context context, String filename)
	{
		// Also resolves downloadDir on first use, as a side effect of getDownloadDir.
		String path = getDownloadDir(context);
		File file = new File(path + "/" + filename);
		return file.exists();
	}
	
	/**
	 * 获取不重复的文件名
	 * @param context 上下文
	 * @param filename 文件名
	 * @return 不重复的文件名
	 */
	private String generateUniqueName(Context context, String filename)
	{
		// Suffixes come after the whole name: if "a.apk(0)" exists, "a.apk(1)" is tried next, and
		// the first free name is returned. The bare name is never returned.
		int index = 0;
		String newFilename = filename;
		boolean isFinded = true;
		
		while (isFinded)
		{
			newFilename = filename + "(" + index + ")";
			isFinded = isFileSaved(context, newFilename);
			index ++;
		}
		return newFilename;
	}
	
	// ----------------------------------------disk--------------------
	/**
	 * 判断sd卡是否挂载
	 * @return SD卡挂载状态
	 */
	private boolean isExternalStorageMounted()
	{
		String sd_str_state = Environment.getExternalStorageState();
		// Only the fully mounted state counts; read-only and other states choose internal storage.
		return sd_str_state.equals(Environment.MEDIA_MOUNTED);
	}
	
	NotificationOptions getTask(String url)
	{
		NotificationOptions notif = null;
		// Reads under the same tasks lock that startDownload and setResumable use.
		synchronized (tasks)
		{
			notif = tasks.get(url);
		}
		return notif;
	}
	
	/**
	 * 保存任务队列
	 * @param context 上下文
	 */
	public void saveTasks(Context context)
	{
		// The options are copied under the tasks lock, so the store does not hold that lock while
		// saving; saveLockKey makes concurrent saves run one after another.
		synchronized (saveLockKey)
		{
			List<NotificationOptions> list = new ArrayList<NotificationOptions>();
			synchronized (tasks)
			{
				for (NotificationOptions options : tasks.values())
				{
					list.add(options);
				}
			}
			taskStore.execute(context, dataSaveKey, list);
		}
	}
	
	//==================================Instance==========================================
	/**
	 * 构造函数
	 */
	public DownloadManager()
	{
		
	}
	
	/**
	 * volatile makes the double-checked read in getInstance see a fully constructed instance.
	 */
	private static volatile DownloadManager instance = null;
	/**
	 * connect超出时间
	 */
	int connectTimeoutMillis = 3000;
	/**
	 * 任务线程调度器
	 */
	private DownloadTask scheduler = new DownloadTask(this);
	/**
	 * 读取数据缓存默认大小8kb
	 */
	final int bufferSize = 8192;
	
	/**
	 * 下载监听集合
	 */
	CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	
	/**
	 * 保存任务锁键值
	 */
	private final String saveLockKey = "save_lock";
	/**
	 * 异步任务锁键值
	 */
	private final String asyncTaskLockKey = "async_task_lock";

	/**
	 * 同步任务锁键值
	 */
	@SuppressWarnings("unused")
	private final String syncTaskLockKey = "sync_task_lock";
	
	/**
	 * 任务数据保存键值
	 */
	private final String dataSaveKey = "norvania_commontools_download_data_save";
	
	/**
	 * 最小刷新间隔
	 */
	private final int DEFAULT_MIN_INTERVAL = 1000;
	/**
	 * 最小更新时间
	 */
	int minInterval = DEFAULT_MIN_INTERVAL;
	/**
	 * 刷新间隔
	 */
	private int refreshInterval = 1000;
	
	/**
	 * The #.00 pattern always shows two decimal places.
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#.00");
	
	/**
	 * task：
	 * key=url
	 */
	HashMap<String, NotificationOptions> tasks = new HashMap<String, NotificationOptions>();
	
	/**
	 * 保存文件存在的目录
	 */
	String downloadDir;
	/**
	 * 文件下载存放目录
	 */
	private String downloadSubDir;

	/**
	 * 用于存储task对象的store对象
	 */
	private TaskStore taskStore = new LocalStorage();
	/**
	 * 同时任务数量
	 */
	int maxConcurrent = 3;

	/**
	 * 是否显示通道栏图标
	 */
	boolean notifyEnabled = true;
	
	/**
	 * 是否需要清理过期文件（首次下载时清理一次）
	 */
	private boolean cleanExpiredPending = true;
	
	/**
	 * 进度条id
	 */
	private int progressBarId = -1;
}
