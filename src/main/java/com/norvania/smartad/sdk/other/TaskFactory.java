package com.norvania.smartad.sdk.other;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 创建并启动任务线程，按标签记录尚未结束的线程。
 */
public class TaskFactory {

	private static TaskFactory instance;

	private final ConcurrentHashMap<String, TaskThread> tasks = new ConcurrentHashMap<String, TaskThread>();

	public static synchronized TaskFactory getInstance() {
		if (instance == null) {
			instance = new TaskFactory();
		}
		return instance;
	}

	public TaskThread createTask(String tag, TaskBase task, TaskHost host, Object... args) {
		TaskThread thread = new TaskThread(task, host, args);
		thread.setName(tag);
		tasks.put(tag, thread);
		thread.start();
		return thread;
	}

	public TaskThread findTask(String tag) {
		return tasks.get(tag);
	}

	void removeTask(TaskThread thread) {
		tasks.remove(thread.getName(), thread);
	}
}
