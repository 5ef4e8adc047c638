package com.norvania.smartad.sdk.other;

import android.app.Notification;
import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 对象与JSON的转换(Gson)，不转换图片和通知。
 */
public class JsonWriter {

	static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getDeclaredClass() == Bitmap.class || f.getDeclaredClass() == Notification.class;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}).create();

	public String toJson(Object object) {
		return gson.toJson(object);
	}
}
