package com.cynorio.game.musicguess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvania.smartad.sdk.other.FullScreenAdActivity;
import com.norvania.smartad.sdk.other.PreparedAd;
import com.norvania.smartad.sdk.receiver.AppStateReceiver;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts musicguess in Robolectric with the stand-in ad server and plays the steps given in
 * -Dsteps (see README), printing what each led to.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static final Set<String> NOISE = new HashSet<String>(Arrays.asList("LifecycleMonitor",
			"OverlayConfig", "WindowOnBackDispatcher", "ImageFileCache"));

	private ActivityController<FullScreenAdActivity> screen;
	private int logs, toasts;
	private AlertDialog dialog;
	private boolean shown;
	private String prepared;
	private final Set<Notification> notices = new HashSet<Notification>();

	@Test
	public void run() throws Exception {
		ActivityController<musicguess> game = Phone.start(new File(System.getProperty("inventory", "stubs/inventory")));
		report("started musicguess");
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.endsWith("Selector")) {
				Phone.ndk(step);
			} else if (step.startsWith("tap:")) {
				tap(step.substring(4));
			} else if (step.equals("back")) {
				screen.get().onBackPressed();
			} else if (step.startsWith("wait:")) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
			} else if (step.startsWith("installed:")) {
				new AppStateReceiver().onReceive(Phone.app(), new Intent(Intent.ACTION_PACKAGE_ADDED,
						Uri.parse("package:" + step.substring(10))));
			} else if (!step.isEmpty()) {
				throw new IllegalArgumentException("unknown step " + step);
			}
			Phone.settle();
			report(step);
		}
		game.pause().stop().destroy();
		Phone.settle();
		report("exit");
		Phone.server.stop();
	}

	private void tap(String target) {
		if (dialog != null && dialog.isShowing()) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
					AlertDialog.BUTTON_NEGATIVE }) {
				if (dialog.getButton(which) != null && target.equals(dialog.getButton(which).getText().toString())) {
					dialog.getButton(which).performClick();
				}
			}
		} else {
			screen.get().findViewById(Integer.parseInt(target)).performClick();
		}
	}

	private void report(String step) throws Exception {
		System.out.println("== " + step);
		for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size())) {
			if (!NOISE.contains(item.tag)) {
				System.out.println("   log " + item.tag + ": " + item.msg);
			}
		}
		logs = ShadowLog.getLogs().size();
		AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest != dialog) {
			System.out.println("   dialog: " + shadowOf(latest).getMessage());
		} else if (dialog != null && dialog.isShowing() != shown) {
			System.out.println("   dialog closed");
		}
		dialog = latest;
		shown = latest != null && latest.isShowing();
		String ready = PreparedAd.describe();
		if (ready != null && !ready.equals(prepared)) {
			System.out.println("   prepared ad: " + ready);
		}
		prepared = ready;
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (notices.add(n)) {
				System.out.println("   notification: " + n.tickerText);
			}
		}
		if (screen != null && screen.get().isFinishing()) {
			screen.pause().stop().destroy();
			screen = null;
			System.out.println("   ad screen closed");
		}
		Intent started;
		while ((started = shadowOf(Phone.app()).peekNextStartedActivity()) != null) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(
					FullScreenAdActivity.class.getName())) {
				screen = Phone.adScreen();
			} else {
				shadowOf(Phone.app()).getNextStartedActivity();
			}
			System.out.println("   started: " + started.toUri(0));
		}
		if (screen != null) {
			Activity ad = screen.get();
			System.out.println("   ad screen: " + ((TextView) ad.findViewById(104)).getText() + ", "
					+ ((TextView) ad.findViewById(105)).getText() + ", "
					+ ((TextView) ad.findViewById(106)).getText() + ", picture " + size(ad, 107)
					+ ", icon " + size(ad, 103) + ", download button "
					+ (ad.findViewById(109).isShown() ? "shown" : "hidden"));
		}
	}

	private static String size(Activity ad, int id) {
		View v = ad.findViewById(id);
		ImageView image = (ImageView) (v instanceof ViewSwitcher ? ((ViewSwitcher) v).getCurrentView() : v);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}
}
