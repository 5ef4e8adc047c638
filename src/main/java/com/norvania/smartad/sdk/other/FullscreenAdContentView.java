/*
 * A full-screen ad panel built in code rather than from XML. The constructor creates a fixed set
 * of child views, and the numeric ids it assigns are the anchors for the RelativeLayout rules that
 * place those children next to each other. The controller supplies layout params, the
 * ViewSwitcher, the click listener and the current adData. showNextAd and refreshAd act only while
 * the panel is visible: they rebind text, icon and download area from adData, then update the
 * switcher image. bindData also sets the bottom padding of the controller's contentLayout
 * according to which optional parts it hides.
 */
package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class FullscreenAdContentView extends RelativeLayout {

	/**
	 * Supplies adData, layout helpers and click handling. It is assigned before initViews runs,
	 * because the view factories call into it.
	 */
	final FullScreenAdView controller;

	private TextView nameView;

	private TextView sizeView;

	private TextView titleView;

	private ImageView iconView;

	ViewSwitcher imageSwitcher;

	ImageView downloadButton;

	private RelativeLayout downloadLayout;

	FullscreenAdContentView(FullScreenAdView controller, Context context) {
		super(context);
		this.controller = controller;
		this.initViews();
	}

	private void bindData() {
		// All three texts are cleared first, so an empty field in the new ad does not keep the
		// previous ad's text.
		nameView.setText("");
		sizeView.setText("");
		titleView.setText("");

		if (!TextUtils.isEmpty(controller.adData.appName)) {
			nameView.setText(controller.adData.appName);
		}

		if (!TextUtils.isEmpty(controller.adData.appSize)) {
			sizeView.setText(DisplayUtils.formatSizeText(controller.adData.appSize));
		}

		// Bottom padding in dp added to controller.contentLayout for each hidden part: 28 without
		// a title and 55 without the download area. So both hidden gives 83 dp, and both shown
		// gives 0.
		int padding = 0;
		if (!TextUtils.isEmpty(controller.adData.popupTitle)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(controller.adData.popupTitle);
		} else {
			titleView.setVisibility(View.GONE);
			padding += 28;
		}

		// 加载图标
		if (controller.adData.iconBitmap != null) {
			// Without an icon bitmap, a default icon loaded from the app's assets is shown.
			iconView.setImageBitmap(BitmapUtil.scaleBitmap(controller.adData.iconBitmap, BitmapUtil.scaleMode));
		} else {
			iconView.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this.getContext(),
					"dianju_icon_default.png"));
		}

		int type = controller.adData.actionType;

		// Only actionType 1 shows the download area; any other value hides it and adds its
		// padding.
		if (1 == type) {
			this.downloadLayout.setVisibility(View.VISIBLE);
		} else {
			this.downloadLayout.setVisibility(View.GONE);
			padding += 55;
		}

		controller.contentLayout.setPadding(0, 0, 0, DisplayUtils.dpToPx(this.getContext(), padding));
	}

	private void initViews() {
		// Ids 100 to 110 are the anchors named by the addRule calls below. Changing one means
		// updating every rule that refers to it; for example, both the name and size views use
		// LEFT_OF 109.
		this.setId(100);
		this.setLayoutParams(controller.createFullParams());
		this.setBackgroundDrawable(AssetDrawableLoader.loadAssetDrawable(this.getContext(),
				"dianju_fullscreen_main_bg.png"));
		int padding = DisplayUtils.dpToPx(this.getContext(), 8);
		this.setPadding(padding, padding, padding, padding);

		imageSwitcher = createImageSwitcher();
		// Children are added in drawing order, so the image switcher is drawn first and the later
		// views are drawn over it.
		this.addView(imageSwitcher);

		this.addView(createIconLayout());

		nameView = createNameView();
		this.addView(nameView);

		sizeView = createSizeView();
		this.addView(sizeView);

		titleView = createTitleView();
		this.addView(titleView);

		this.downloadLayout = createDownloadLayout();
		this.addView(downloadLayout);
	}

	private RelativeLayout createIconLayout() {
		RelativeLayout layout = new RelativeLayout(this.getContext());
		layout.setId(102);
		LayoutParams viewParams = controller.createLayoutParams(62, 62);
		viewParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 5);
		// The icon block is anchored to the bottom left. The name view and the download area align
		// to its top, and the title sits directly above it.
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.setLayoutParams(viewParams);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(AssetDrawableLoader.loadAssetDrawable(this.getContext(),
				"dianju_fullscreen_icon_bg.png"));
		int padding = DisplayUtils.dpToPx(this.getContext(), 5);
		layout.setPadding(padding, padding, padding, DisplayUtils.dpToPx(this.getContext(), 8));
		iconView = createIconView();
		layout.addView(iconView);
		return layout;
	}

	private ImageView createIconView() {
		ImageView icon = new ImageView(this.getContext());
		icon.setId(103);
		icon.setScaleType(ScaleType.FIT_XY);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		icon.setLayoutParams(viewParams);
		return icon;
	}

	private TextView createNameView() {
		TextView nameView = new TextView(this.getContext());
		nameView.setId(104);
		LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewParams.leftMargin = DisplayUtils.dpToPx(this.getContext(), 8);
		viewParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 5);
		// The name sits between the icon block (102) and the download area (109) and shares the
		// icon's top edge; long names stay on one line with marquee ellipsizing.
		viewParams.addRule(RelativeLayout.RIGHT_OF, 102);
		viewParams.addRule(RelativeLayout.LEFT_OF, 109);
		viewParams.addRule(RelativeLayout.ALIGN_TOP, 102);

		nameView.setLayoutParams(viewParams);
		nameView.setTextSize(18);
		nameView.setTextColor(ColorPalette.getBackgroundColor());
		nameView.setSingleLine();
		nameView.setEllipsize(TruncateAt.MARQUEE);
		return nameView;
	}

	private TextView createSizeView() {
		TextView sizeView = new TextView(this.getContext());
		sizeView.setId(105);
		LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 5);
		// The size view goes under the name, starts at the name's left edge and also stops before
		// the download area.
		viewParams.addRule(RelativeLayout.BELOW, 104);
		viewParams.addRule(RelativeLayout.LEFT_OF, 109);
		viewParams.addRule(RelativeLayout.ALIGN_LEFT, 104);
		sizeView.setLayoutParams(viewParams);
		sizeView.setTextSize(15);
		sizeView.setTextColor(ColorPalette.getTextPrimaryColor());
		sizeView.setSingleLine();
		return sizeView;
	}

	private TextView createTitleView() {
		TextView titleView = new TextView(this.getContext());
		titleView.setId(106);
		LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 5);
		// The title runs along the left edge just above the icon block, and the image switcher is
		// laid out above it.
		viewParams.addRule(RelativeLayout.ABOVE, 102);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleView.setLayoutParams(viewParams);
		titleView.setTextSize(16);
		titleView.setTextColor(ColorPalette.getTextSecondaryColor());
		titleView.setSingleLine();
		return titleView;
	}

	private RelativeLayout createDownloadLayout() {
		RelativeLayout downloadLayout = new RelativeLayout(this.getContext());
		downloadLayout.setId(109);
		// The download area is a fixed 125 dp wide at the right edge, level with the top of the
		// icon block.
		final int width = DisplayUtils.dpToPx(this.getContext(), 125);
		LayoutParams viewParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		viewParams.leftMargin = DisplayUtils.dpToPx(this.getContext(), 5);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParams.addRule(RelativeLayout.ALIGN_TOP, 102);
		downloadLayout.setLayoutParams(viewParams);
		downloadLayout.setGravity(Gravity.CENTER);
		downloadButton = createDownloadButton();
		downloadLayout.addView(downloadButton);
		return downloadLayout;
	}

	private ImageView createDownloadButton() {
		ImageView downloadButton = new ImageView(this.getContext());
		downloadButton.setId(110);
		downloadButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		downloadButton.setLayoutParams(viewParams);
		downloadButton.setImageDrawable(ButtonDrawables.createButtonDrawable(getContext(),
				"dianju_fullscreen_vertical_download_pressed.png", "dianju_fullscreen_vertical_download_normal.png"));
		// Clicks go to the controller, which is also the listener for the image switcher.
		downloadButton.setOnClickListener(controller);
		return downloadButton;
	}

	private ViewSwitcher createImageSwitcher() {
		ViewSwitcher sw = controller.createViewSwitcher();
		sw.setId(107);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The switcher fills the space left above the title view (106).
		viewParams.addRule(RelativeLayout.ABOVE, 106);
		sw.setLayoutParams(viewParams);
		sw.setOnClickListener(controller);
		return sw;
	}

	/**
	 * Puts the new ad image into the switcher's hidden child and then flips to it, so the
	 * switcher's transition plays; nothing happens unless this panel is VISIBLE.
	 */
	void showNextAd() {
		if (this.getVisibility() == View.VISIBLE) {
			bindData();
			ImageView nextView = (ImageView) imageSwitcher.getNextView();
			nextView.setImageBitmap(BitmapUtil.scaleBitmap(controller.adData.adBitmap, BitmapUtil.scaleMode));
			imageSwitcher.showNext();
		}
	}

	/**
	 * Updates the image shown now without flipping, and a null adBitmap leaves the current image
	 * in place; like showNextAd, it does nothing unless the panel is VISIBLE.
	 */
	void refreshAd() {
		if (this.getVisibility() == View.VISIBLE) {
			bindData();
			ImageView currentView = (ImageView) imageSwitcher.getCurrentView();
			if (controller.adData.adBitmap != null) {
				currentView.setImageBitmap(BitmapUtil.scaleBitmap(controller.adData.adBitmap, BitmapUtil.scaleMode));
			}
		}
	}
}
