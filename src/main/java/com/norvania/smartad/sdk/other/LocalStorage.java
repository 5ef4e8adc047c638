package com.norvania.smartad.sdk.other;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 以JSON保存列表到 SharedPreferences。
 */
public class LocalStorage extends TaskStore {

	private static final String PREFS = "com.norvania.smartad.storage";

	@Override
	public boolean execute(Context context, String key, List<?> list, Object... extra) {
		return saveList(context, key, list);
	}

	public boolean saveList(Context context, String key, List<?> list) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(key, new JsonWriter().toJson(list)).commit();
	}

	public <T> List<T> loadList(Context context, String key, Class<T> type) {
		String json = DeviceUtils.getPreference(context, PREFS, key);
		List<T> list = null;
		if (json != null) {
			list = JsonWriter.gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
		}
		return list != null ? list : new ArrayList<T>();
	}
}
