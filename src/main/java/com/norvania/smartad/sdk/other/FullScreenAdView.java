package com.norvania.smartad.sdk.other;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Full-screen ad container. It holds a portrait view (staticView), a landscape view
 * (carouselView), a close button and a sign badge. It drives a single delayed task under one tag,
 * which reports the end of the display and fetches the next ad.
 */
public class FullScreenAdView extends RelativeLayout implements View.OnClickListener {
    RelativeLayout contentLayout;
    /**
     * Milliseconds until the task fires. Defaults to 15000; setCloseDelay keeps it non-negative.
     */
    private int closeDelay;
    AdInfo adData;
    private FullscreenAdContentView staticView;
    private CarouselView carouselView;
    /**
     * True from startTask until the task's onStart. It makes a window that returns to view retry
     * after 1 s instead of resuming the countdown.
     */
    boolean taskRunning;
    private ImageView closeButton;
    private TextView signText;
    private RelativeLayout signLayout;
    private int windowVisibility;
    /**
     * Milliseconds the ad was shown before the window was last hidden; taken off closeDelay on
     * return.
     */
    private int elapsedTime;
    long displayStartTime;
    private AdTaskHandler taskHandler;
    private long viewCreatedTime;
    private Activity hostActivity;

    public FullScreenAdView(Activity activity) {
        super(activity);

        closeDelay = 15 * 1000;

        this.hostActivity = activity;
        taskHandler = new AdTaskHandler(this);
        initViews();
    }

    final LayoutParams createLayoutParams(int width, int height) {
        // Width and height are in dp.
        int w = DisplayUtils.dpToPx(getContext(), width);
        int h = DisplayUtils.dpToPx(getContext(), height);
        return new LayoutParams(w, h);
    }

    private void startTask(int delay) {
        taskRunning = true;
        // Cancelling before posting keeps at most one pending task under the tag. Unlike
        // postDelayedTask, this posts without a visibility check.
        taskHandler.cancel("com.norvania.fullscreen.task");
        taskHandler.postTaskDelayed(delay, "com.norvania.fullscreen.task");
    }

    private void playPulse(ImageView imageView) {

        // Pulses only for ads with a download action (actionType 1), matching when the button is
        // visible.
        if (adData == null || 1 != adData.actionType) {
            return;
        }

        Animation anim = Animations.createPulseAnimation();
        // clearAnimation lets a repeated tap restart the pulse from the beginning.
        imageView.clearAnimation();
        imageView.startAnimation(anim);
    }

    private void postDelayedTask(int delay) {
        taskHandler.cancel("com.norvania.fullscreen.task");
        // Posts only when both the window and this view are visible. Otherwise nothing stays
        // pending until onWindowVisibilityChanged posts again.
        if (windowVisibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
            taskHandler.postTaskDelayed(delay, "com.norvania.fullscreen.task");
        }
    }

    private void prepareAd() {
        adData.adBitmap = ImageLoader.getInstance().loadBitmap(adData.fullScreenUrl, false);
        adData.iconBitmap = ImageLoader.getInstance().loadBitmap(adData.appIconUrl, false);

        // 请求展示事件
        EventReport event = new EventReport(EventCode.FULLSCREEN_OPEN.code);
        EventReporter.getInstance().report(this.getContext(), event);

        // 广告展示事件
        event = new EventReport(EventCode.FULLSCREEN_DISPLAY.code, adData.taskId, adData.adId);
        EventReporter.getInstance().report(this.getContext(), event);

        // Start of the whole view's lifetime, used by close for the FULLSCREEN_CLOSED duration.
        this.viewCreatedTime = System.currentTimeMillis();

        // Content is bound before the entrance animation starts.
        show();

        startEnterAnimation();
    }

    final void setCloseDelay(int delay) {
        // A negative delay falls back to 15 s; 0 is kept and fires at once.
        closeDelay = delay >= 0 ? delay : 15 * 1000;
    }

    private void updateLayout() {
        // Exactly one of the two layouts is visible; the carousel skips its refresh while hidden.
        if (DeviceUtils.isPortrait(this.getContext())) {
            // 竖屏操作
            this.positionSignTopRight();

            carouselView.setVisibility(View.GONE);
            staticView.setVisibility(View.VISIBLE);
        } else {
            // 横屏操作
            this.positionSignTopLeft();

            staticView.setVisibility(View.GONE);
            carouselView.setVisibility(View.VISIBLE);
        }
    }

    private void handleDownloadClick() {
        AppDownloader.getInstance().download(getContext(), adData);
        // After a download tap, the next task runs after 1 s.
        startTask(1000);

    }

    private void startEnterAnimation() {
        AnimationSet anim = Animations.createEntranceAnimation();
        this.startAnimation(anim);
    }

    final void scheduleClose() {
        // Uses whatever setCloseDelay last stored, so callers set the delay first.
        postDelayedTask(closeDelay);
    }

    private void cancelTask() {
        taskHandler.cancel("com.norvania.fullscreen.task");
    }

    final void onAdDisplayed() {
        // 广告展示事件
        EventReport event = new EventReport(EventCode.FULLSCREEN_DISPLAY.code, adData.taskId,
                adData.adId);
        EventReporter.getInstance().report(this.getContext(), event);
        // Restarts the timer used for the FULLSCREEN_DISPLAY_END duration.
        this.displayStartTime = System.currentTimeMillis();

        // 显示广告
        staticView.showNextAd();
        // Both views are told; carouselView ignores the call while hidden.
        carouselView.showNextImage();
    }

    private void initViews() {
        contentLayout = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setLayoutParams(params);
        this.addView(contentLayout);

        staticView = new FullscreenAdContentView(this, this.getContext());
        contentLayout.addView(staticView);

        carouselView = new CarouselView(this, this.getContext());
        contentLayout.addView(carouselView);

        this.closeButton = createCloseButton();
        this.contentLayout.addView(closeButton);

        this.signLayout = createSignLayout();
        this.signLayout.setVisibility(GONE);
        this.contentLayout.addView(this.signLayout);

        // signText exists only after createSignLayout, so this must follow it.
        this.signText.setText("FREE");
    }

    private ImageView createCloseButton() {
        ImageView result = new ImageView(getContext());
        // Id 113 finishes the host activity in onClick.
        result.setId(113);
        result.setScaleType(ImageView.ScaleType.FIT_XY);
        result.setImageDrawable(ButtonDrawables.createButtonDrawable(getContext(),
                "dianju_fullscreen_close_pressed.png", "dianju_fullscreen_close_normal.png"));

        int size = DisplayUtils.dpToPx(getContext(), 36.0f);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        result.setLayoutParams(params);

        result.setOnClickListener(this);

        return result;
    }

    private RelativeLayout createSignLayout() {
        RelativeLayout result = new RelativeLayout(getContext());
        result.setId(112);

        Drawable d = AssetDrawableLoader.loadAssetDrawable(getContext(),
                "dianju_fullscreen_sign_bg.png");
        result.setBackgroundDrawable(d);

        this.signText = createSignText();

        result.addView(signText);

        return result;
    }

    private TextView createSignText() {
        TextView result = new TextView(getContext());

        LayoutParams params = createLayoutParams(LayoutParams.WRAP_CONTENT, 24);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        result.setLayoutParams(params);

        result.setGravity(Gravity.CENTER);
        result.setSingleLine();
        result.setTextColor(ColorPalette.getHighlightColor());
        result.setTextSize(12.0f);
        result.setTypeface(Typeface.DEFAULT_BOLD);

        return result;
    }

    private void positionSignTopRight() {
        LayoutParams params = createLayoutParams(42, 40);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 10.0f);
        params.rightMargin = DisplayUtils.dpToPx(getContext(), 42.0f);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.signLayout.setLayoutParams(params);
    }

    private void positionSignTopLeft() {
        LayoutParams params = createLayoutParams(42, 40);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 15.0f);
        params.leftMargin = DisplayUtils.dpToPx(getContext(), 30.0f);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.signLayout.setLayoutParams(params);
    }

    final LayoutParams createFullParams() {
        LayoutParams result = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        int m = DisplayUtils.dpToPx(getContext(), 10.0f);
        result.leftMargin = m;
        result.rightMargin = m;
        result.topMargin = m;
        result.bottomMargin = m;

        return result;
    }

    final ViewSwitcher createViewSwitcher() {
        ViewSwitcher result = new ViewSwitcher(getContext());
        result.setInAnimation(Animations.createFadeInAnimation(getContext()));
        result.setOutAnimation(Animations.createFadeOutAnimation(this.getContext()));
        // ViewSwitcher alternates between exactly two children.
        result.addView(createImageView());
        result.addView(createImageView());
        return result;
    }

    private View createImageView() {
        ImageView result = new ImageView(getContext());
        result.setScaleType(ImageView.ScaleType.FIT_XY);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        result.setLayoutParams(params);

        return result;
    }

    public void close() {

        // Cancelled first so no fetch runs after closing.
        cancelTask();

        if (adData != null) {
            // How long the current ad was shown. A negative span is clamped to 0.
            int duration = (int) (System.currentTimeMillis() - displayStartTime);
            EventReport displayEnd = new EventReport(EventCode.FULLSCREEN_DISPLAY_END.code,
                    adData.taskId, adData.adId);
            displayEnd.duration = duration < 0 ? 0 : duration;
            EventReporter.getInstance().report(this.getContext(), displayEnd);
        }

        // Total time since prepareAd set viewCreatedTime.
        int duration = (int) (System.currentTimeMillis() - viewCreatedTime);
        EventReport event = new EventReport(EventCode.FULLSCREEN_CLOSED.code);
        event.duration = duration < 0 ? 0 : duration;
        EventReporter.getInstance().report(this.getContext(), event);
    }

    public void show() {
        updateLayout();

        carouselView.refreshCurrentImage();
        staticView.refreshAd();
    }

    @Override
    public void onClick(View v) {
        // 110 and 111 download; 107 and 108 pulse the download button of the portrait or landscape
        // view; 113 closes.
        switch (v.getId()) {
            case 110:
            case 111:
                // 下载请求
                handleDownloadClick();
                break;
            case 107:
                playPulse(staticView.downloadButton);
                break;
            case 108:
                playPulse(carouselView.downloadButton);
                break;
            case 113:

                if (this.hostActivity != null) {
                    this.hostActivity.finish();
                }

                break;
        }

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        windowVisibility = visibility;
        if (visibility == View.VISIBLE) {
            // A task was started but has not begun, so it is posted again after 1 s instead of
            // resuming the countdown.
            if (taskRunning) {
                postDelayedTask(1000);
            } else {
                // Resumes the remaining countdown. For example, closeDelay 15000 hidden after 6000
                // ms resumes with 9000, timed from now.
                displayStartTime = System.currentTimeMillis();
                closeDelay -= elapsedTime;

                closeDelay = closeDelay > 0 ? closeDelay : 0;
                postDelayedTask(closeDelay);
            }
        } else {
            // Time on screen since displayStartTime, subtracted on the next return.
            elapsedTime = (int) (System.currentTimeMillis() - displayStartTime);
            cancelTask();
        }
    }

    /**
     * detail must be non-null; it is dereferenced at once.
     */
    public void setAdDetail(AdInfo detail) {
        this.adData = detail;
        // Seconds to milliseconds: an interval of 20 becomes 20000.
        setCloseDelay(this.adData.nextRequestAdDuration * 1000);
        this.prepareAd();
    }

}
