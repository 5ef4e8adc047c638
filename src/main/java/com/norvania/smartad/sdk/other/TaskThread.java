package com.norvania.smartad.sdk.other;

/**
 * 执行一个 {@link TaskBase} 的线程。
 */
public class TaskThread extends Thread {

	private final TaskBase task;
	private final TaskHost host;
	private final Object[] args;
	private volatile boolean cancelled;
	private Object result;

	TaskThread(TaskBase task, TaskHost host, Object... args) {
		this.task = task;
		this.host = host;
		this.args = args;
	}

	@Override
	public void run() {
		// 等宿主登记完本线程再执行
		synchronized (host) {
		}
		try {
			Object ret = task.execute(args);
			if (ret != null) {
				result = ret;
			}
		} catch (RuntimeException e) {
			ErrorLogger.error(this, e, getName());
			cancelled = true;
		} finally {
			TaskFactory.getInstance().removeTask(this);
		}
		if (cancelled) {
			task.onError(getName());
		} else {
			task.onSuccess(result, this);
		}
	}

	public void cancel() {
		cancelled = true;
		interrupt();
	}

	public void deliver(Object result) {
		this.result = result;
	}
}
