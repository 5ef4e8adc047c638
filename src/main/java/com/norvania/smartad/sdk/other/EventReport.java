package com.norvania.smartad.sdk.other;

/**
 * 上报的事件，code 见 {@link EventCode}。
 */
public class EventReport extends BaseRequest {

	public int code;

	public String taskId;

	public String adId;

	/** 持续时间(毫秒) */
	public int duration;

	/** 被推广应用的ID */
	public String promotionAppId;

	public EventReport(int code) {
		this.command = 3;
		this.code = code;
	}

	public EventReport(int code, String taskId, String adId) {
		this(code);
		this.taskId = taskId;
		this.adId = adId;
	}
}
