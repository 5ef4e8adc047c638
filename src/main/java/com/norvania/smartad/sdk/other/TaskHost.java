package com.norvania.smartad.sdk.other;

/**
 * 运行任务线程的宿主。
 */
public interface TaskHost {

	public void addRunning(TaskThread task);
}
