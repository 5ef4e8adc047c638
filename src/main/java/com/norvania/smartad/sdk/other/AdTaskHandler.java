package com.norvania.smartad.sdk.other;

/**
 * Delayed task for the full-screen view. When it fires, it reports the end of the current display
 * and fetches the next ad.
 */
class AdTaskHandler extends TaskRunner {

    final FullScreenAdView owner;

    AdTaskHandler(FullScreenAdView view) {
        super();
        this.owner = view;
    }

    private synchronized void loadNextAd() {
        ResponseListener listener = new AdFetchCallback(this);
        RequestDispatcher.getInstance().dispatch(this.owner.getContext(), listener);
    }

    @Override
    public Object doInBackground(Object... params) {
        return null;
    }

    @Override
    public void onStart() {
        // Clears the flag set by FullScreenAdView.startTask once the posted task begins.
        owner.taskRunning = false;
    }

    @Override
    public void onEvent(Object ret, String tag) {

        if (owner.adData != null) {
            int displayedTime = (int) (System.currentTimeMillis() - owner.displayStartTime);

            EventReport displayEnd = new EventReport(EventCode.FULLSCREEN_DISPLAY_END.code,
                    owner.adData.taskId, owner.adData.adId);
            // A negative span, from a clock moved backwards, is clamped to 0.
            displayEnd.duration = displayedTime < 0 ? 0 : displayedTime;
            EventReporter.getInstance().report(this.owner.getContext(), displayEnd);
        }

        loadNextAd();
    }
}
