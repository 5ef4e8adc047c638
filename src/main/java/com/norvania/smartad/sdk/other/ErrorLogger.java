/*
 * Logs concatenated messages to logcat at error, warn or verbose level. When logView is set, each
 * message is also posted to it in a colour per level. One static flag turns all output off.
 */
package com.norvania.smartad.sdk.other;

import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

public class ErrorLogger {

	private static boolean enabled = true;
	
	/**
	 * Each argument goes through StringBuilder.append(Object), so a null argument shows as "null"
	 * and no separators are added.
	 */
	private static String buildMessage(Object ... args) {
		StringBuilder message = new StringBuilder();
		for(Object arg : args)
			message.append(arg);
		return message.toString();
	}
	
	public static void error(Object tag, Throwable tr, Object ... args) {
		if(!enabled)return;
		String message = buildMessage(args);
		// The tag is the simple class name of the tag object, so passing this gives the caller's
		// class name, while passing a string gives "String".
		Log.e(tag.getClass().getSimpleName(), message, tr);
		// post queues the append onto the view's UI thread.
		if(logView != null)
			logView.post(new LogRunnable(message, "#ff0000"));
	}

	public static void error(Object tag, Object ... args) {
		if(!enabled)return;
		String message = buildMessage(args);
		Log.e(tag.getClass().getSimpleName(), message);
		if(logView != null)
			logView.post(new LogRunnable(message, "#ff0000"));
	}

	public static void warn(Object tag, Object ... args) {
		if(!enabled)return;
		String message = buildMessage(args);
		Log.w(tag.getClass().getSimpleName(), message);
		if(logView != null)
			logView.post(new LogRunnable(message, "#ffff00"));
	}
	
	public static void verbose(Object tag, Object ... args) {
		if(!enabled)return;
		String message = buildMessage(args);
		Log.v(tag.getClass().getSimpleName(), message);
		if(logView != null)
			logView.post(new LogRunnable(message, "#000000"));
	}
	
	public static void setEnabled(boolean enabled) {
		ErrorLogger.enabled = enabled;
		if(!enabled)
			Log.w("LOG", buildMessage("log closed..."));
	}
	
	static TextView logView = null;
	static ScrollView logScroll = null;
}
