package com.norvania.smartad.sdk.other;

/**
 * 已安装的应用。
 */
public class AppItem {

	public String name;

	public String packageName;

	public String version;

	/** 1: 接入了SmartAd的应用 */
	public int crossPromotion;

	/** 接入SmartAd的应用ID */
	public String appId;

	@Override
	public boolean equals(Object o) {
		return o instanceof AppItem && packageName != null
				&& packageName.equals(((AppItem) o).packageName);
	}

	@Override
	public int hashCode() {
		return packageName == null ? 0 : packageName.hashCode();
	}
}
