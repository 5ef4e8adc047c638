package com.norvania.smartad.sdk.other;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TypeUtils {

	public static Type canonicalize(Type type) {
		return TypeToken.get(type).getType();
	}
}
