package com.norvania.smartad.sdk.other;

import android.content.Context;

/**
 * 请求数据的基类，{@link #command} 为其接口编号。
 */
public class BaseRequest {

	transient short command;

	public DeviceInfo deviceInfo;

	public void fillDeviceInfo(Context context) {
		deviceInfo = DeviceUtils.collectDeviceInfo(context);
	}
}
