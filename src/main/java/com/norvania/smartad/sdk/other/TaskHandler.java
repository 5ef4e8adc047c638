/*
 * Dispatches runner messages on the handler's looper thread. Message 1 carries published args to
 * onPublish; message 2 carries a finished TaskRequest, whose result goes to onEvent before any
 * owning DelayedTask is rescheduled.
 */
package com.norvania.smartad.sdk.other;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
    final TaskRunner owner;

    TaskHandler(TaskRunner owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            owner.onPublish((Object[]) msg.obj);
        } else if (msg.what == 2) {
            TaskRequest req = (TaskRequest) msg.obj;
            if (req.isActive()) {
                owner.onEvent(req.getResult(), req.getTag());
            }
            if (req.callback != null) {
                req.callback.reschedule();
            }
        }
    }
}
