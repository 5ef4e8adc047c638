package com.norvania.smartad.sdk.other;

import android.text.Html;

/**
 * Appends one coloured line to ErrorLogger's text view as HTML and scrolls its container to the
 * bottom. Any markup inside the message is interpreted too.
 */
class LogRunnable implements Runnable {
	LogRunnable(String message, String color) {
		this.message = message;
		this.color = color;
	}
	private String message, color;
	@Override
	public void run() {
		if(ErrorLogger.logView != null) {
			String html = "<font color="+color+">"+message+"</font><br>";
			ErrorLogger.logView.append(Html.fromHtml(html));
			if(ErrorLogger.logScroll != null)
				ErrorLogger.logScroll.scrollTo(0, ErrorLogger.logView.getHeight());
		}
	}
}
