/*
 * A plain holder of public, mutable fields with no behaviour of its own; every field starts at its
 * Java default except resumable, which starts true.
 */
package com.norvania.smartad.sdk.other;

import android.app.Notification;

/**
 * 下载任务的参数与进度，随任务列表保存(JSON)
 */
public class NotificationOptions {

  /** 下载地址 */
  public String title;

  /** 任务状态，为5或6时停止下载 */
  public int iconResId;

  /** 文件名，也是通知的标题 */
  public String tickerText;

  /** 文件已存在时是否改名重新下载 */
  public boolean soundEnabled;

  /** 是否显示下载进度通知 */
  public boolean vibrateEnabled;

  /** 是否显示下载完成通知 */
  public boolean lightsEnabled;

  /** 下载进度(百分比) */
  public float width;

  /** 下载速度(字节/秒) */
  public float height;

  /** 剩余时间(秒) */
  public long timestamp;

  /** 已重试次数 */
  public int flags;

  /** 可恢复下载 */
  public boolean resumable = true;

  public Notification notification;

}
