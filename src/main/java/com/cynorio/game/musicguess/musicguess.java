/*
 * Runs the cocos2d-x game as an Android activity backed by the native library "game". It registers
 * itself with AndroidNDKHelper, and its public selector methods each take a JSONObject that none
 * of them reads. onCreate sets up the update agent, both ad managers and the fullscreen ad
 * platform. onDestroy releases that platform, and onResume and onPause report to the analytics
 * agent.
 */
package com.cynorio.game.musicguess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norvania.smartad.sdk.FullAdListener;
import com.norvania.smartad.sdk.SmartAdPlatform;
import com.cynorio.game.good.AdManager;
import com.cynorio.game.good.SpotManager;
import com.easyndk.classes.AndroidNDKHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class musicguess extends Cocos2dxActivity {

	static final String TAG = "musicguess";

	static {
		// Runs once when the class is initialized, so the native code is loaded before onCreate.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes after the base onCreate, so the activity is set up before it becomes
		// the helper's receiver.
		AndroidNDKHelper.SetNDKReciever(this);
		// 设置友盟sdk为非仅Wifi更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		/**
		 * 第一步：广告调用接口
		 */
		AdManager.getInstance(this)
				.init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
		SpotManager.getInstance(this).loadSpotAds();
		/**
		 * 第一步：全屏广告接口
		 */
		SmartAdPlatform.init(this);
		SmartAdPlatform.setFullscreenCloseableOnBackPressd(false);
	}

	@Override
	protected void onDestroy() {
		// Releases the ad platform before the base teardown, while the activity is still valid.
		SmartAdPlatform.destroy(this);
		super.onDestroy();
	}

	// 在Activity中，需要在 onResume: MobclickAgent.onResume(this);
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 在Activity中，需要在 onPause: MobclickAgent.onPause(this);
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void umengAutoUpdateSelector(JSONObject prms) {
		Log.d(TAG, "umengAutoUpdateSelector");
		// Starts the analytics library's own update check for this activity.
		UmengUpdateAgent.update(this);
	}

	public void umengManualUpdateSelector(JSONObject prms) {
		Log.d(TAG, "umengManualUpdateSelector");
		// The neutral button has a null listener, so it only closes the dialog. The positive
		// button opens the site.
		AlertDialog.Builder norDialog = new AlertDialog.Builder(this);
		norDialog
				.setMessage(
						"当前最多猜20首，升级最新版后可猜百首歌曲，更高难度挑战！如果无法自动更新，可打开浏览器到官网下载最新完整版！")
				.setNeutralButton("以后再说", null)
				.setPositiveButton("现在前往", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// This string equals Intent.ACTION_VIEW, so the system picks an
								// app such as a browser to handle the http URL.
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri
										.parse("http://www.game-site.example/");
								intent.setData(content_url);
								startActivity(intent);
							}
						}).show();
	}

	public void prepareSpotAdSelector(JSONObject prms) {
		Log.d(TAG, "prepareSpotAdSelector");
		SmartAdPlatform.prepareFullscreenAd(musicguess.this,
				new FullAdListener() {
					@Override
					public void onSucceed() {
					}

					@Override
					public void onError(int errorCode,
							String errorMsg) {
					}
				});
	}

	public void showSpotAdSelector(JSONObject prms) {
		Log.d(TAG, "showSpotAdSelector");
		/** 第二步：展示插屏广告接口 **/
		SpotManager.getInstance(this).showSpotAds(this);
		/** 第二步：展示全屏广告接口 **/
		SmartAdPlatform.openFullscreenAd(musicguess.this,
				new FullAdListener() {

					@Override
					public void onSucceed() {
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
					}
				});
	}

}
