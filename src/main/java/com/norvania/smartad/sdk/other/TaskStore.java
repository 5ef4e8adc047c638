package com.norvania.smartad.sdk.other;

import android.content.Context;

import java.util.List;

/**
 * Abstract callback taking a context, key, list and extras; returns a boolean.
 */
public abstract class TaskStore {

	public abstract boolean execute(Context context, String key, List<?> list,
			Object... extra);
}
