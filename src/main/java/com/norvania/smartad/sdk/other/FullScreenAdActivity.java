package com.norvania.smartad.sdk.other;

import android.app.Activity;
import android.os.Bundle;

/**
 * 全屏广告页，显示 {@link FullScreenAdView}。
 */
public class FullScreenAdActivity extends Activity {

	static AdInfo adData;

	static boolean closeableOnBackPressed = true;

	private FullScreenAdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adView = new FullScreenAdView(this);
		setContentView(adView);
		adView.setAdDetail(adData);
	}

	@Override
	public void onBackPressed() {
		if (closeableOnBackPressed) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		adView.close();
		super.onDestroy();
	}
}
