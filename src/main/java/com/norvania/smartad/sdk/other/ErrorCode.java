package com.norvania.smartad.sdk.other;

/**
 * 全屏广告回调 {@link com.norvania.smartad.sdk.FullAdListener#onError} 的错误码。
 */
public enum ErrorCode {
	UNKOWN(-1, "未知异常。"),
	NETWORK_DISCONNECTED(1, "网络未连接。"),
	NET_IO_ERROR(2, "网络读写错误。"),
	PARSE_DATA_ERROR(3, "数据解析错误。"),
	RESPONSE_ERROR(4, "服务器拒绝了请求。"),
	NO_AD_DATA(5, "没有广告。");

	public int code;

	public String message;

	private ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
