/*
 * A Runnable posted on the runner's handler that resubmits its tagged task with the saved args
 * each time it fires. After each run completes, the handler calls reschedule, which posts it again
 * after delay milliseconds while runCount stays below maxRuns, and otherwise drops it from the
 * runner's delayed list.
 */
package com.norvania.smartad.sdk.other;

class DelayedTask implements Runnable {
    private boolean cancelled;
    int delay;
    private int maxRuns;
    private int runCount;
    String tag;
    private Object[] args;
    private boolean paused;
    final TaskRunner owner;

    public DelayedTask(TaskRunner owner, String tag, Object... args) {
        this.owner = owner;
        this.tag = tag;
        this.args = args;
    }

    public void cancel() {
        this.cancelled = true;
        this.owner.removeDelayed(this);
    }

    public void setDelay(int time) {
        this.delay = time;

    }

    public void reschedule() {

        if (!paused) {
            if (!cancelled) {
                runCount++;
                if (runCount < maxRuns) {
                    owner.handler.postDelayed(this, delay);

                } else {
                    owner.removeDelayed(this);
                }
            }
        }

    }

    @Override
    public void run() {
        owner.startTask(tag, this, args);
    }
}
