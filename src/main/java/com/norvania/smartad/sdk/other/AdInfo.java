package com.norvania.smartad.sdk.other;

import android.graphics.Bitmap;

/**
 * 广告及其推广应用的信息。
 */
public class AdInfo {

	public String taskId;

	public String adId;

	/** 推广应用的ID */
	public String appId;

	public String appName;

	public String appPackageName;

	public String appVersion;

	/** 应用大小(字节) */
	public String appSize;

	public String appIconUrl;

	public String fullScreenUrl;

	/** 应用安装包的下载地址 */
	public String downloadUrl;

	public String popupTitle;

	/** 1: 下载应用 */
	public int actionType;

	/** 下一次请求广告的间隔(秒) */
	public int nextRequestAdDuration;

	public int autoInstall;

	public int autoActivation;

	public int state;

	/** 下载后的本地文件 */
	public String filePath;

	public Bitmap iconBitmap;

	public Bitmap adBitmap;
}
