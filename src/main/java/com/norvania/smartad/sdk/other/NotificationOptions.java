package com.norvania.smartad.sdk.other;

import android.app.Notification;

/**
 * 通知样式的参数选项
 */
public class NotificationOptions {

  public String title;

  public int iconResId;

  public String tickerText;

  /** 启动声音 */
  public boolean soundEnabled;

  /** 启动振动 */
  public boolean vibrateEnabled;

  /** 启动LED灯效 */
  public boolean lightsEnabled;

  /** 展示宽度 */
  public float width;

  /** 展示高度 */
  public float height;

  public long timestamp;

  public int flags;

  /** 可恢复下载 */
  public boolean resumable = true;

  public Notification notification;

}
