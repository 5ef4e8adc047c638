/*
 * Base class that runs doInBackground on worker threads obtained from TaskFactory, caps how many
 * run at once, queues any excess and reports back through overridable hooks. When a worker
 * finishes, TaskRequest.onSuccess removes it from runningTasks, sends a completion message that
 * TaskHandler turns into onEvent, and calls drainPending to start the oldest queued request.
 * Delayed and repeating work goes through DelayedTask, which re-enters submitTask when its handler
 * callback fires. Each task is identified by its tag, which also becomes the worker thread's name.
 */
package com.norvania.smartad.sdk.other;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class TaskRunner implements TaskHost {

    /**
     * With this default cap, requests are queued only once Integer.MAX_VALUE workers are tracked,
     * so the no-arg constructor in practice starts every task at once.
     */
    private static final int MAX_TASKS = Integer.MAX_VALUE;
    private String pendingLock = "";
    private String delayedLock = "";
    Handler handler;
    private ConcurrentLinkedQueue<DelayedTask> delayedTasks;
    private int maxConcurrent = MAX_TASKS;
    private LinkedList<TaskRequest> pendingTasks;
    final private int statePost = 2;
    private boolean queueEnabled = true;
    ConcurrentLinkedQueue<TaskThread> runningTasks;
    String runningLock = "";

    final private int stateWaiting = 1;

    /**
     * TaskHandler relies on Handler's default constructor, so the runner must be built on a thread
     * with a Looper; onPublish, onEvent and delayed tasks then run on that thread.
     */
    public TaskRunner(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
        this.pendingLock = (hashCode() + "WAITING");
        this.delayedLock = (hashCode() + "_POST");
        this.runningLock = (hashCode() + "_RUNNING");
        this.handler = new TaskHandler(this);
        this.runningTasks = new ConcurrentLinkedQueue<TaskThread>();
        this.pendingTasks = new LinkedList<TaskRequest>();
        this.delayedTasks = new ConcurrentLinkedQueue<DelayedTask>();
    }

    public TaskRunner() {
        this(MAX_TASKS);
    }

    public abstract Object doInBackground(Object... arg);

    /**
     * With poolEnabled true, several workers may share one tag; with false, a worker starts only
     * if no running worker or factory task already uses that tag. Returns the tag actually used.
     */
    public String executeTask(String tag, boolean poolEnabled,
            Object... params) {
        return submitTask(tag, poolEnabled, null, params);
    }

    public String runTask(String tag, Object... params) {

        return executeTask(tag, true, params);
    }

    /**
     * 启动任务时调用。
     */
    public void onStart() {

    }

    /**
     * time is in milliseconds, as passed to postDelayed. Registering the task lets cancel,
     * findDelayed and isTaskActive see it before it fires.
     */
    public void postTaskDelayed(int time, String tag, Object... args) {
        DelayedTask delayedTask = new DelayedTask(this, tag, args);

        delayedTask.setDelay(time);
        handler.postDelayed(delayedTask, time);
        addDelayed(delayedTask);

    }

    @Override
    public synchronized void addRunning(TaskThread arg) {
        runningTasks.add(arg);
    }

    /**
     * 当通过runTask方法运行的任务完成时会被调用。
     * 
     * @param tag 任务标签。
     * @param result 任务结果。
     */
    public void onEvent(Object result, String tag) {

    }

    /**
     * For each tag, only the first running worker and the first delayed task carrying that tag are
     * cancelled.
     */
    public void cancel(String... tag) {

        synchronized (runningLock) {
            for (String arg : tag) {
                TaskThread task = findRunning(arg);
                if (task != null) {
                    task.cancel();
                }
                DelayedTask t = findDelayed(arg);
                if (t != null) {
                    t.cancel();
                }
            }
        }
    }

    /**
     * Checks running workers, then tasks known to TaskFactory, then delayed tasks, then the
     * pending queue, and returns true on the first hit.
     */
    public synchronized boolean isTaskActive(String tag) {
        boolean flag = false;

        TaskThread task = findRunning(tag);
        if (task != null) {
            flag = true;
        } else {
            if (TaskFactory.getInstance().findTask(tag) != null) {
                flag = true;
            } else {

                DelayedTask delayed = findDelayed(tag);
                if (delayed != null) {
                    flag = true;

                } else {
                    if (hasPendingTask(tag)) {
                        flag = true;
                    }
                }

            }
        }

        return flag;

    }

    /**
     * Returns false when no worker with this name is running, including after one has finished and
     * been removed.
     */
    public synchronized boolean deliverResult(String tag, Object result) {
        boolean deliverd = false;
        TaskThread task = findRunning(tag);
        if (task != null) {
            task.deliver(result);
            deliverd = true;
        }

        return deliverd;
    }

    /**
     * 任务未能立即启动(已满或未创建)时调用。
     * 
     * @param args 任务参数。
     */
    public void onProgress(String tag, Object... args) {

    }

    /**
     * Sent as a what-1 message, so onPublish receives the args on the handler's thread whichever
     * thread calls this.
     */
    public final void postToHandler(Object... arg) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = arg;
        msg.sendToTarget();
    }

    public boolean hasPendingTask(String tag) {
        boolean pending = false;
        synchronized (pendingLock) {
            // A null tag matches nothing, so the result is false.
            if (tag == null) {

            } else {
                Iterator<TaskRequest> it = pendingTasks.iterator();
                while (it.hasNext()) {
                    TaskRequest request = it.next();
                    if (request.getTag() != null) {
                        if (request.getTag().equals(tag)) {
                            pending = true;

                            break;
                        }
                    }
                }
            }
        }
        return pending;
    }

    /**
     * 任务取消时调用该方法。
     * 
     * @param tag 任务标签。
     */
    public void onCancelled(String tag) {

    }

    public void onError(String tag, Object... args) {

    }

    public synchronized void onPostResult(Object... res) {

    }

    private void addDelayed(DelayedTask arg) {
        synchronized (delayedLock) {
            delayedTasks.add(arg);
        }
    }

    /**
     * Also drops any post of this task still waiting in the handler, so a delay that has not yet
     * fired is stopped.
     */
    void removeDelayed(DelayedTask arg) {
        synchronized (delayedLock) {
            handler.removeCallbacks(arg);
            delayedTasks.remove(arg);
        }

    }

    /**
     * 在主线程中接收通过postToHandler发布的参数。
     */
    public void onPublish(Object... param) {

    }

    /**
     * A null tag is replaced by the request's hashCode as a string, so every submission has a key
     * to match on.
     */
    private synchronized String submitTask(String tag, boolean poolEnabled,
            DelayedTask delayedTask, Object... params) {

        onStart();
        TaskRequest taskRequest = new TaskRequest(TaskRunner.this);

        String key = tag;
        if (key == null) {
            key = taskRequest.hashCode() + "";
        }
        taskRequest.callback = delayedTask;
        taskRequest.queued = poolEnabled;
        taskRequest.tag = key;
        try {
            // Below the cap the request starts now; otherwise it is queued with its params and
            // onProgress is called. For example, with maxConcurrent 2 and two workers tracked, a
            // third call is queued.
            if (runningTasks.size() < maxConcurrent) {
                // A duplicate tag here starts nothing and calls no hook, yet the tag is still
                // returned.
                if (!poolEnabled) {
                    if (findRunning(key) == null
                            && TaskFactory.getInstance().findTask(key) == null) {
                        TaskThread task = TaskFactory.getInstance().createTask(key, taskRequest,
                                this, params);
                        // A null from the factory leaves nothing running and is reported through
                        // onProgress instead.
                        if (task != null) {
                            task.setName(key);
                            runningTasks.add(task);
                        }else{
                            onProgress(key,params);
                        }
                    }
                } else {
                    TaskThread task = TaskFactory.getInstance().createTask(key, taskRequest,
                            this, params);
                    if (task != null) {
                        task.setName(key);
                        runningTasks.add(task);
                    }else{
                        onProgress(key,params);
                    }
                }

            } else {
                if (queueEnabled) {
                    taskRequest.args = params;
                    synchronized (pendingLock) {
                        pendingTasks.add(taskRequest);
                    }
                }
                onProgress(key,params);
            }
        } catch (Exception e) {
            ErrorLogger.error(this, e);
        }
        return key;
    }

    /**
     * Starts at most one queued request, the oldest. A request without a DelayedTask is
     * resubmitted with its stored tag, pool flag and args, while one with a DelayedTask has that
     * task reposted after its delay. The onError hook then receives the dequeued request's tag and
     * args.
     */
    synchronized void drainPending(TaskRequest task) {
        synchronized (pendingLock) {
            if (pendingTasks.size() > 0 && queueEnabled) {
                TaskRequest request = pendingTasks.remove(0);
                if (request.callback == null) {
                    submitTask(request.tag, request.queued, request.callback,
                            request.args);
                } else {
                    postDelayedTask(request.callback);
                }
                onError(request.tag, request.args);
            }
            if (!queueEnabled) {
                onPostResult(task.getArgs());
            }
        }
    }

    private DelayedTask findDelayed(String tag) {
        
        synchronized (delayedLock) {
            Iterator<DelayedTask> it = delayedTasks.iterator();
            while (it.hasNext()) {
                DelayedTask next = it.next();
                if (next.tag.equals(tag)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the worker's thread name, which submitTask sets to the tag; workers with no name
     * are skipped.
     */
    private TaskThread findRunning(String tag) {

        synchronized (runningTasks) {
            Iterator<TaskThread> it = runningTasks.iterator();
            while (it.hasNext()) {
                TaskThread next = it.next();
                if (next.getName() != null && next.getName().equals(tag)) {
                    return next;
                }
            }
        }
        return null;
    }

    private String postDelayedTask(DelayedTask arg) {

        handler.postDelayed(arg, arg.delay);

        return arg.tag;
    }

    /**
     * Submits with pooling on and the DelayedTask as callback, so completion triggers that task's
     * reschedule.
     */
    String startTask(String tag, DelayedTask delayedTask,
            Object... args) {
        return submitTask(tag, true, delayedTask, args);
    }
}
