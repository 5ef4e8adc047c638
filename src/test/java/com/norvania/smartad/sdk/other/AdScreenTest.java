package com.norvania.smartad.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cynorio.game.musicguess.Phone;
import com.norvania.smartad.sdk.SmartAdPlatform;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AdScreenTest {

	@Before
	public void prepare() throws Exception {
		// Every test starts from a prepared ad, which is the first inventory ad.
		Phone.start(new File("stubs/inventory"));
		Phone.ndk("prepareSpotAdSelector");
	}

	/**
	 * The server holds the fixed port from the manifest. Stopping it lets the next test's server
	 * bind that port again.
	 */
	@After
	public void stopServer() {
		Phone.server.stop();
	}

	private static ActivityController<FullScreenAdActivity> show() throws Exception {
		Phone.ndk("showSpotAdSelector");
		// Null when no ad screen was started, so a caller's get() fails there.
		return Phone.adScreen();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Bitmap picture(Activity screen, int switcher) {
		View image = ((ViewSwitcher) screen.findViewById(switcher)).getCurrentView();
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	@Test
	public void showOpensTheScreenOnThePreparedAd() throws Exception {
		Activity screen = show().get();
		// The screen's views carry fixed ids from 100 to 113.
		assertEquals("星际战机", text(screen, 104));
		// appSize is 1887437 bytes, and 1887437 / 1048576 = 1.80 MB.
		assertEquals("1.80M", text(screen, 105));
		assertEquals("全新关卡，免费下载", text(screen, 106));
		assertEquals(480, picture(screen, 107).getWidth());
		assertEquals(72, ((BitmapDrawable) ((ImageView) screen.findViewById(103)).getDrawable()).getBitmap().getWidth());
		assertTrue(screen.findViewById(109).isShown());
		assertTrue(Phone.events().contains("901"));
		assertTrue(Phone.events().contains("301 t1001"));
	}

	@Test
	public void afterItsDurationTheNextAdIsShown() throws Exception {
		Activity screen = show().get();
		// At 29 s the first ad is still up. One more second reaches its 30 s, and the next ad of
		// the list is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		Phone.settle();
		assertEquals("星际战机", text(screen, 104));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Phone.settle();
		assertEquals("水果连连看", text(screen, 104));
		assertEquals(320, picture(screen, 107).getWidth());
		// 401 ends the showing of t1001, and 301 starts the showing of t1002.
		assertTrue(Phone.events().contains("401 t1001"));
		assertTrue(Phone.events().contains("301 t1002"));
	}

	@Test
	public void rotatedDisplayShowsTheCarousel() throws Exception {
		// Set before the screen is created, so it lays out for landscape: the carousel 101 is
		// shown and 100 is gone.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Activity screen = show().get();
		assertEquals(View.VISIBLE, screen.findViewById(101).getVisibility());
		assertEquals(View.GONE, screen.findViewById(100).getVisibility());
		assertEquals(480, picture(screen, 108).getWidth());
		assertTrue(screen.findViewById(111).isShown());
	}

	@Test
	public void closeButtonEndsTheScreen() throws Exception {
		ActivityController<FullScreenAdActivity> screen = show();
		screen.get().findViewById(113).performClick();
		assertTrue(screen.get().isFinishing());
		// The end events are checked only after the lifecycle has run through destroy.
		screen.pause().stop().destroy();
		Phone.settle();
		assertTrue(Phone.events().contains("401 t1001"));
		assertTrue(Phone.events().contains("1001"));
	}

	@Test
	public void backKeyEndsTheScreenOnlyWhenCloseable() throws Exception {
		Activity screen = show().get();
		// By default the back key leaves the screen open.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		SmartAdPlatform.setFullscreenCloseableOnBackPressd(true);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
