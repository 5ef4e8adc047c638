package com.norvania.smartad.sdk.other;

/**
 * 服务器返回的数据无法解析。
 */
public class DataParseException extends Exception {

	public DataParseException(String message) {
		super(message);
	}
}
