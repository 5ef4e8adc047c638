/*
 * Holds the per-submission state and callbacks handed to the task factory. execute runs the
 * runner's doInBackground, and onSuccess records the result, stops tracking the worker, queues the
 * completion message and lets the runner start the next pending request.
 */
package com.norvania.smartad.sdk.other;

import android.os.Message;

class TaskRequest extends TaskBase {

    boolean queued;
    DelayedTask callback;
    final TaskRunner owner;
    String tag;
    private Object result;
    Object[] args;

    TaskRequest(TaskRunner owner) {
        this.owner = owner;
    }

    @Override
    public Object execute(Object... args) {

        return owner.doInBackground(args);
    }

    @Override
    public void onSuccess(Object result, TaskThread task) {
        this.result = result;
        synchronized (owner.runningLock) {
            owner.runningTasks.remove(task);

        }
        // The handler reads getResult when it processes this message on its own thread, so result
        // must be stored before the message is sent.
        Message msg = owner.handler.obtainMessage();
        msg.what = 2;
        msg.obj = this;
        msg.sendToTarget();
        owner.drainPending(this);        
    }

    @Override
    public void onError(String tag) {
        super.onError(tag);
        owner.onCancelled(tag);
    }

    private boolean active = true;

    public boolean isActive() {
        return this.active;
    }

    public Object getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }

    public Object[] getArgs() {
        return args;
    }
}
