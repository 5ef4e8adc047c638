package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

/**
 * Landscape layout: a two-image switcher filling the frame, with a download button in the
 * bottom-right corner.
 */
class CarouselView extends RelativeLayout {

    final FullScreenAdView owner;
    ViewSwitcher switcher;
    ImageView downloadButton;

    CarouselView(FullScreenAdView owner, Context context) {
        super(context);
        this.owner = owner;
        init();
    }

    private void init() {
        // Fixed ids: 108 and 111 below are matched in FullScreenAdView.onClick.
        setId(101);
        setLayoutParams(owner.createFullParams());
        Drawable d = AssetDrawableLoader.loadAssetDrawable(getContext(),
                "dianju_fullscreen_main_bg_horizontal.png");
        setBackgroundDrawable(d);

        int p = DisplayUtils.dpToPx(getContext(), 5.0f);
        setPadding(p, p, p, p);

        switcher = createSwitcher();
        this.addView(switcher);

        downloadButton = createDownloadButton();
        this.addView(downloadButton);
    }

    private void updateVisibility() {
        owner.contentLayout.setPadding(0, 0, 0, 0);

        // The download button shows only for actionType 1, the same test playPulse uses.
        if (1 == owner.adData.actionType) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    private ViewSwitcher createSwitcher() {
        ViewSwitcher result = owner.createViewSwitcher();
        result.setId(108);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        result.setLayoutParams(params);
        // Tapping the image (id 108) pulses the download button rather than starting a download.
        result.setOnClickListener(owner);
        return result;
    }

    private ImageView createDownloadButton() {
        ImageView result = new ImageView(getContext());
        result.setId(111);
        result.setScaleType(ImageView.ScaleType.FIT_XY);

        // 130 x 130 in dp, converted by createLayoutParams.
        LayoutParams params = owner.createLayoutParams(130, 130);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        result.setLayoutParams(params);
        result.setImageDrawable(ButtonDrawables.createButtonDrawable(getContext(),
                "dianju_fullscreen_horizontal_download_pressed.png",
                "dianju_fullscreen_horizontal_download_normal.png"));
        // Id 111 starts the download in onClick.
        result.setOnClickListener(owner);

        return result;
    }

    void refreshCurrentImage() {
        // While hidden (portrait), nothing is done and adData is not read.
        if (getVisibility() == View.VISIBLE) {
            updateVisibility();

            // Swaps the image in the child already on screen, without a transition.
            ImageView iv = (ImageView) switcher.getCurrentView();
            if (owner.adData.adBitmap != null) {
                Bitmap b = owner.adData.adBitmap;
                iv.setImageBitmap(BitmapUtil.scaleBitmap(b, BitmapUtil.scaleMode));
            }
        }
    }

    void showNextImage() {
        if (getVisibility() == View.VISIBLE) {
            updateVisibility();

            // Fills the hidden child, then showNext fades it in. onAdDisplayed calls this only
            // after onSuccess found adBitmap non-null.
            ImageView iv = (ImageView) switcher.getNextView();
            iv.setImageBitmap(BitmapUtil.scaleBitmap(owner.adData.adBitmap, BitmapUtil.scaleMode));
            switcher.showNext();
        }
    }
}
