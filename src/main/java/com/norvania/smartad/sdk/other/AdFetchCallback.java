package com.norvania.smartad.sdk.other;

/**
 * Handles one ad-list fetch for AdTaskHandler. onParse picks and prepares the ad. The other
 * callbacks set the close delay and schedule the next task on the owning view.
 */
class AdFetchCallback extends ResponseListener<AdListRequest> {

    final AdTaskHandler owner;

    AdFetchCallback(AdTaskHandler handler) {
        this.owner = handler;
    }

    @Override
    public Object onParse(AdListRequest request, ResponsePacket ret) {

        // With no list or an empty list, the next fetch is retried after 15 s (15 * 1000 = 15000
        // ms) and the previous adData is kept.
        if (request == null || request.list.isEmpty()) {
            owner.owner.setCloseDelay(15 * 1000);
        } else {
            // Takes the first ad and removes it from the request's list.
            owner.owner.adData = request.list.remove(0);

            EventReport fetchFull = new EventReport(EventCode.FETCH_FULL_AD.code,
                    owner.owner.adData.taskId, owner.owner.adData.adId);
            EventReporter.getInstance().send(owner.owner.getContext(), fetchFull);

            // Download the images - 准备图片
            owner.owner.adData.iconBitmap = ImageLoader.getInstance().loadBitmap(
                    owner.owner.adData.appIconUrl, true);
            // Both bitmaps are loaded here, before onSuccess checks adBitmap to decide whether to
            // display.
            owner.owner.adData.adBitmap = ImageLoader.getInstance().loadBitmap(
                    owner.owner.adData.fullScreenUrl, true);

            // 设置下的请求的间隔
            owner.owner.setCloseDelay(owner.owner.adData.nextRequestAdDuration * 1000);

            // 如果图片读取成功，则上报资源下载事件
            if (owner.owner.adData.adBitmap != null) {
                EventReport resDownloaded = new EventReport(EventCode.FULL_AD_RES_DOWNLOAD.code,
                        owner.owner.adData.taskId, owner.owner.adData.adId);
                EventReporter.getInstance().send(owner.owner.getContext(), resDownloaded);
            }
        }

        // onSuccess reads the ad from the view, not from this return value.
        return null;
    }

    @Override
    public void onResult(AdListRequest request, ResponsePacket ret, ResultCode result) {
        // Reached on a result code rather than success, so the next fetch falls back to 15 s.
        owner.owner.setCloseDelay(15 * 1000);
        owner.owner.scheduleClose();
    }

    @Override
    public void onSuccess(AdListRequest request, ResponsePacket ret, Object data) {
        // Check the ad and display if possible.
        if (owner.owner.adData == null || owner.owner.adData.adBitmap == null) {
            // Without an image the ad is not displayed, and the fetch is retried after 15 s
            // instead of the ad's own interval.
            owner.owner.setCloseDelay(15 * 1000);
        } else {
            owner.owner.onAdDisplayed();
        }
        owner.owner.scheduleClose();
    }

    @Override
    public void onError(Exception e) {
        owner.owner.setCloseDelay(15 * 1000);
        owner.owner.scheduleClose();
    }
}
