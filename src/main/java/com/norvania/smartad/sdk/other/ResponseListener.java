/*
 * Base class for a request's callbacks. The constructor records the type argument of the concrete
 * subclass in valueType, so new ResponseListener<Foo>() {} yields Foo. Only onSuccess must be
 * overridden; the other hooks do nothing by default, and onParse returns null.
 */
package com.norvania.smartad.sdk.other;

import android.content.Context;

import com.google.gson.internal.GsonTypes;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseListener<T> {

	public final Type valueType;

	public ResponseListener() {
		valueType = resolveType(getClass());
	}

	private Type resolveType(Class<?> subClass) {
		// Only the direct superclass is read, so a listener that extends another non-generic
		// subclass sees a plain Class and fails with "Missing type parameter."
		Type superClass = subClass.getGenericSuperclass();

		if (superClass instanceof Class) {
			throw new RuntimeException("Missing type parameter.");
		}

		return GsonTypes.canonicalize(((ParameterizedType) superClass).getActualTypeArguments()[0]);
	}

	public void onError(Exception e) {

	}

	public abstract void onSuccess(T request, ResponsePacket response, Object respBody);

	public Object onParse(T request, ResponsePacket packet) {
		return null;
	}

	public void onResult(T request, ResponsePacket packet, ResultCode code) {

	}

	public void onBuildRequest(Context context, RequestPacket req) {

	}
}
