/*
 * Replacement of the EasyNDK bridge between the C++ game and Java: the native
 * game hands a message (a selector name and its JSON params) to
 * ReceiveCppMessage, which calls the receiver's public method of that name
 * with a JSONObject on the main thread.
 */
package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNDKHelper {

	private static Object receiver;

	public static void SetNDKReciever(Object obj) {
		receiver = obj;
	}

	public static void ReceiveCppMessage(final String selector, String params) throws JSONException {
		final JSONObject prms = params == null ? null : new JSONObject(params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					receiver.getClass().getMethod(selector, JSONObject.class).invoke(receiver, prms);
				} catch (Exception e) {
					Log.e("AndroidNDKHelper", selector + " failed", e);
				}
			}
		});
	}
}
