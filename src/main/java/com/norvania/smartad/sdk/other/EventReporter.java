package com.norvania.smartad.sdk.other;

import android.content.Context;

/**
 * 向广告服务器上报事件。
 */
public class EventReporter {

	private static EventReporter instance;

	public static synchronized EventReporter getInstance() {
		if (instance == null) {
			instance = new EventReporter();
		}
		return instance;
	}

	/**
	 * 在后台线程上报。
	 */
	public void report(final Context context, final EventReport report) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(context, report);
			}
		}, "EventReporter").start();
	}

	/**
	 * 在当前线程上报全屏广告的事件。
	 */
	public void reportFullAd(Context context, EventReport report) {
		send(context, report);
	}

	/**
	 * 在当前线程上报。
	 */
	public void send(Context context, EventReport report) {
		try {
			RequestPacket packet = new RequestPacket(report.command);
			packet.fillData(context, report);
			ResultCode code = RequestDispatcher.getInstance().send(context, packet).resultStatus;
			if (code != ResultCode.OK) {
				ErrorLogger.warn(this, "event ", report.code, " refused: ", code.message);
			}
		} catch (Exception e) {
			ErrorLogger.error(this, e, "event ", report.code, " not sent");
		}
	}
}
