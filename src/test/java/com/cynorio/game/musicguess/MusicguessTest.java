package com.cynorio.game.musicguess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.norvania.smartad.sdk.FullAdListener;
import com.norvania.smartad.sdk.SmartAdPlatform;
import com.norvania.smartad.sdk.other.ErrorCode;
import com.norvania.smartad.sdk.other.SessionManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MusicguessTest {

	private ActivityController<musicguess> game;

	@Before
	public void launch() throws Exception {
		game = Phone.start(new File("stubs/inventory"));
	}

	@After
	public void stopServer() {
		Phone.server.stop();
	}

	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchRegistersWithTheAdServer() {
		assertTrue(Phone.server.knows(SessionManager.getInstance().getSessionKey()));
	}

	@Test
	public void resumeAndPauseReachUmengAnalytics() {
		assertTrue(logged("MobclickAgent", "onResume musicguess"));
		game.pause();
		assertTrue(logged("MobclickAgent", "onPause musicguess"));
	}

	@Test
	public void autoUpdateMessageAsksTheUpdateAgentOnAnyNetwork() throws Exception {
		Phone.ndk("umengAutoUpdateSelector");
		assertTrue(logged("UmengUpdateAgent", "update musicguess onlyWifi=false"));
	}

	@Test
	public void manualUpdatePromptOpensTheSiteOrOnlyCloses() throws Exception {
		Phone.ndk("umengManualUpdateSelector");
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.game-site.example/", browser.getDataString());

		Phone.ndk("umengManualUpdateSelector");
		prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("以后再说", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void exitDropsAPrepareStillRunning() throws Exception {
		// the server answers only once the game has exited
		synchronized (Phone.server) {
			AndroidNDKHelper.ReceiveCppMessage("prepareSpotAdSelector", "{}");
			shadowOf(Looper.getMainLooper()).idle();
			game.pause().stop().destroy();
		}
		Phone.settle();
		assertFalse(Phone.events().contains("101 t1001"));
		final int[] error = { 0 };
		SmartAdPlatform.openFullscreenAd(Phone.app(), new FullAdListener() {
			@Override
			public void onSucceed() {
			}

			@Override
			public void onError(int errno, String message) {
				error[0] = errno;
			}
		});
		assertEquals(ErrorCode.NO_AD_DATA.code, error[0]);
	}
}
