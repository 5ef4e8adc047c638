package com.cynorio.game.musicguess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.norvania.smartad.sdk.other.DeviceUtils;
import com.norvania.smartad.sdk.other.FullScreenAdActivity;
import com.norvania.smartad.sdk.other.TaskThread;
import com.norvania.smartad.server.AdServer;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone around the app under Robolectric: the manifest's permissions granted at install,
 * free space, the stand-in ad server at the app's smartad-server address, and the main looper
 * run while the SDK's threads work.
 */
public class Phone {

	public static AdServer server;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static ActivityController<musicguess> start(File inventory) throws Exception {
		Application app = app();
		// Robolectric grants no runtime permission by itself, so every permission the manifest
		// requests is granted here, as at install.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The data partition reports 100000 blocks, with 50000 of them free and available.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// The server must be listening before setup, because the app registers with it while
		// launching. The address comes from the manifest's smartad-server meta-data.
		server = new AdServer(inventory, DeviceUtils.getMetaData(app, app.getPackageName(), "smartad-server"));
		ActivityController<musicguess> game = Robolectric.buildActivity(musicguess.class).setup();
		// Lets the SDK threads and posted work from the launch finish before the test looks.
		settle();
		return game;
	}

	/** A file server of the test's own on this machine; the address of file on it. */
	public static String serve(HttpHandler answer, String file) throws IOException {
		// Port 0 takes any free port, and backlog 0 takes the system default. The server is never
		// stopped, so each call leaves one running.
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", answer);
		files.start();
		return "http://" + files.getAddress().getAddress().getHostAddress() + ":" + files.getAddress().getPort() + "/" + file;
	}

	/** Every network of the phone disconnected. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Each known network is replaced by one that is disconnected and not available.
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** The events the ad server has received, as "code taskId". */
	public static List<String> events() {
		List<String> codes = new ArrayList<String>();
		for (JsonObject e : server.events()) {
			// code is added as its JSON text and taskId as a plain string, giving "301 t1001" or
			// "901". A code sent as a JSON string would keep its quotes.
			codes.add(e.get("code") + (e.has("taskId") ? " " + e.get("taskId").getAsString() : ""));
		}
		return codes;
	}

	/** The native game's message, delivered through the bridge. */
	public static void ndk(String selector) throws Exception {
		// Empty params arrive as an empty JSONObject. The call runs on the main looper, hence the
		// settle.
		AndroidNDKHelper.ReceiveCppMessage(selector, "{}");
		settle();
	}

	/** Opens the ad screen that the app asked for, if it did. */
	public static ActivityController<FullScreenAdActivity> adScreen() throws Exception {
		// Takes the intent off Robolectric's started list, so a second call sees the next one.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// No start gives null. A start of another activity also gives null, and that intent is
		// consumed.
		if (intent == null || !FullScreenAdActivity.class.getName().equals(intent.getComponent().getClassName())) {
			return null;
		}
		ActivityController<FullScreenAdActivity> screen = Robolectric.buildActivity(FullScreenAdActivity.class,
				intent).setup();
		settle();
		return screen;
	}

	/** Runs the main looper until no SDK thread has been alive for a while. */
	public static void settle() throws InterruptedException {
		int quiet = 0;
		// Runs at most 1000 rounds of 20 ms, about 20 s. It ends after 5 quiet rounds in a row,
		// about 100 ms with no SDK thread alive.
		for (int i = 0; i < 1000 && quiet < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = busy() ? 0 : quiet + 1;
		}
		// Runs what the last thread posted before it ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// SDK work counts as busy while a TaskThread or a thread named EventReporter is alive.
			if (t.isAlive() && (t instanceof TaskThread || "EventReporter".equals(t.getName()))) {
				return true;
			}
		}
		return false;
	}
}
