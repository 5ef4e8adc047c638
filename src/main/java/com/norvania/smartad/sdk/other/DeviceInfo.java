package com.norvania.smartad.sdk.other;

/**
 * 设备信息，随请求上报。
 */
public class DeviceInfo {

	public String androidId;

	public String screenSize;

	public String screenDensity;

	public String networkOperator;

	public String manufacturer;

	public String unknownSource;

	public String phoneNumber;

	public String country;

	public String simSerialNumber;

	public String imsi;

	public String androidVersion;

	public String language;

	public int hasRoot;
}
