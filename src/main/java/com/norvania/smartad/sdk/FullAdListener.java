package com.norvania.smartad.sdk;

public interface FullAdListener {
	public abstract void onSucceed();
	public abstract void onError(int errno, String message);
}
