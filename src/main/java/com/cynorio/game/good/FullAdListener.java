package com.cynorio.game.good;

public interface FullAdListener {
	public abstract void onSucceed();
	public abstract void onError(int errno, String message);
}
