package com.norvania.smartad.sdk.other;

/**
 * 在任务线程中执行的任务。
 */
public abstract class TaskBase {

	public abstract Object execute(Object... args);

	public abstract void onSuccess(Object result, TaskThread task);

	/**
	 * 任务被取消或出错时调用。
	 */
	public void onError(String tag) {
		ErrorLogger.warn(this, "task stopped: ", tag);
	}
}
