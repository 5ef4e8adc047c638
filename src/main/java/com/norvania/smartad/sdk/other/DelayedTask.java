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

    public DelayedTask(TaskRunner taskHost1, String tag, Object... args1) {
        this.owner = taskHost1;
        this.tag = tag;
        this.args = args1;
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
