package com.norvania.smartad.sdk.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cynorio.game.musicguess.Phone;
import com.norvania.smartad.sdk.receiver.AppStateReceiver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity screen;

	/** The ad server's files, a copy of stubs/inventory. */
	private File inventory;

	@Before
	public void showAd() throws Exception {
		// the SDK keeps its download folder across tests: empty it as on a new phone
		for (File old : new File(DownloadManager.getInstance().getDownloadDir(Phone.app())).listFiles()) {
			old.delete();
		}
		// A copy, so a test can delete files on the server without touching stubs/inventory.
		// Files.copy fails on an existing name, so the folder must start empty.
		inventory = folder.newFolder();
		for (File file : new File("stubs/inventory").listFiles()) {
			Files.copy(file.toPath(), new File(inventory, file.getName()).toPath());
		}
		Phone.start(inventory);
		Phone.ndk("prepareSpotAdSelector");
		Phone.ndk("showSpotAdSelector");
		// Fails here if the app started no ad screen.
		screen = Phone.adScreen().get();
	}

	@After
	public void stopServer() {
		Phone.server.stop();
	}

	private static File downloaded(String name) {
		return new File(DownloadManager.getInstance().getDownloadDir(Phone.app()), name);
	}

	/**
	 * Reads from stubs/inventory, not the copy, so the expected bytes stay whole after a test
	 * deletes from the copy.
	 */
	private static byte[] inventoryFile(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/inventory", name).toPath());
	}

	private static void startDownload(DownloadManager manager, String url, String name) throws Exception {
		manager.startDownload(Phone.app(), url, name, false, true, true);
		Phone.settle();
	}

	private void download() throws Exception {
		screen.findViewById(110).performClick();
		Phone.settle();
	}

	/** The second inventory ad (autoInstall 0), downloaded and kept as a pending install. */
	private void downloadPendingApp() throws Exception {
		// 30 s is the first ad's duration, so the second ad is on screen when its download button
		// is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Phone.settle();
		download();
		assertNotNull(PendingInstallManager.getInstance().findByPackage(Phone.app(), "com.example.fruitline"));
		// With autoInstall 0, no install screen is started.
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void downloadButtonFetchesTheApkAndStartsItsInstall() throws Exception {
		download();
		File apk = downloaded("星际战机.apk");
		assertArrayEquals(inventoryFile("app1.apk"), Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice id is the hashCode of the package name.
		assertEquals("星际战机下载完成。", shadowOf(nm).getNotification("com.example.starfight".hashCode()).tickerText);
		Intent install = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(Phone.events().containsAll(Arrays.asList("1100 t1001", "1200 t1001", "1300 t1001")));
	}

	@Test
	public void downloadResumesFromItsTempFile() throws Exception {
		byte[] apk = inventoryFile("app1.apk");
		File temp = downloaded("星际战机.apk.temp");
		// The first 20000 bytes sit in the temp file. A Range request from byte 20000 gets 206 and
		// the rest from the server. app1.apk must be longer than 20000 bytes, or the server
		// answers 416.
		Files.write(temp.toPath(), Arrays.copyOf(apk, 20000));
		download();
		assertArrayEquals(apk, Files.readAllBytes(downloaded("星际战机.apk").toPath()));
		// Once the download is complete, the temp file is gone and only the final name remains.
		assertFalse(temp.exists());
	}

	@Test
	public void downloadWithNetworkOffShowsTheError() throws Exception {
		Phone.offline();
		download();
		assertEquals(DownloadError.NETWORK_DISCONNECTED.message, ShadowToast.getTextOfLatestToast());
		assertFalse(downloaded("星际战机.apk").exists());
	}

	@Test
	public void downloadFailuresOfTheServerAreShownAndEnd() throws Exception {
		// the APK is gone from the server: its answer is no app
		new File(inventory, "app1.apk").delete();
		download();
		// The server's file handler answers 404 for the missing file.
		assertEquals(DownloadError.ERROR_SERVICE.message, ShadowToast.getTextOfLatestToast());
		assertFalse(downloaded("星际战机.apk").exists());
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());

		// the connection drops in every answer: three retries, then the error
		int[] requests = { 0 };
		// Every answer promises 5000 bytes, sends 100 and closes, so each try ends short.
		String url = Phone.serve(ex -> {
			requests[0]++;
			ex.sendResponseHeaders(200, 5000);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		}, "cut.apk");
		// The manager is a singleton shared by the tests, so the finally puts 3000 back even if
		// the download throws.
		DownloadManager.getInstance().connectTimeoutMillis = 0;
		try {
			startDownload(DownloadManager.getInstance(), url, "cut.apk");
		} finally {
			DownloadManager.getInstance().connectTimeoutMillis = 3000;
		}
		// One first try plus three retries.
		assertEquals(4, requests[0]);
		assertEquals(DownloadError.UNKOWN.message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadStartsOverWhenItCannotResume() throws Exception {
		byte[] apk = inventoryFile("app1.apk");
		// a server that ignores the Range and sends the whole file
		String url = Phone.serve(ex -> {
			// Status 200 with the whole file instead of 206. The 20000 zero bytes already in the
			// temp file must not stay in front of it.
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		}, "whole.apk");
		Files.write(downloaded("whole.apk.temp").toPath(), new byte[20000]);
		startDownload(DownloadManager.getInstance(), url, "whole.apk");
		assertArrayEquals(apk, Files.readAllBytes(downloaded("whole.apk").toPath()));

		// a task set not resumable drops what its temp file holds
		String ad = AdManager.session.currentAd.downloadUrl;
		Files.write(downloaded("fresh.apk.temp").toPath(), new byte[20000]);
		DownloadManager.getInstance().startDownload(Phone.app(), ad, "fresh.apk", false, true, true);
		// Switched off before settle lets the task run, so the 20000 zero bytes in the temp file
		// are dropped.
		assertTrue(DownloadManager.getInstance().setResumable(ad, false));
		Phone.settle();
		assertArrayEquals(apk, Files.readAllBytes(downloaded("fresh.apk").toPath()));
	}

	@Test
	public void firstDownloadToTheSharedFolderKeepsItsOldFiles() throws Exception {
		// External storage is mounted with room, so the download goes to its download folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		File shared = new File(Environment.getExternalStorageDirectory(), "download");
		shared.mkdirs();
		File photo = new File(shared, "photo.jpg");
		Files.write(photo.toPath(), new byte[10]);
		// The photo is 8 days old: 8*24*3600 = 691200 s, times 1000L as a long. An old file in the
		// shared folder must survive the first download there.
		photo.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		// A new manager rather than the singleton, so no state left by setup carries over.
		startDownload(new DownloadManager(), AdManager.session.currentAd.downloadUrl, "星际战机.apk");
		assertTrue(new File(shared, "星际战机.apk").exists());
		assertTrue(photo.exists());
	}

	@Test
	public void packageAddedEndsThePendingInstall() throws Exception {
		downloadPendingApp();
		// Plays the system broadcast that follows the package's install.
		new AppStateReceiver().onReceive(Phone.app(), new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.example.fruitline")));
		Phone.settle();
		// The last event the server received names the promotion app of the second ad.
		assertEquals("p3002", Phone.server.events().get(Phone.server.events().size() - 1)
				.get("promotionAppId").getAsString());
		assertTrue(Phone.events().contains("1400 t1002"));
		assertNull(PendingInstallManager.getInstance().findByPackage(Phone.app(), "com.example.fruitline"));
		assertFalse(downloaded("水果连连看.apk").exists());
	}

	@Test
	public void stateChangeFromTheNoticeInstallsThePendingApp() throws Exception {
		downloadPendingApp();
		// The intent the pending-install notice sends. Action, extras and values are spelled as
		// the SDK reads them, and the sender must be this app.
		Intent tap = new Intent("com.norvania.smartad.sdk.action.STATE_CHANGE", Uri.parse("package:com.example.fruitline"));
		tap.putExtra("com.norvania.smartad.extra.receive.action.type", "com.norvania.smartad.extra.intall.app");
		tap.putExtra("com.norvania.smartad.extra.sender.packagename", Phone.app().getPackageName());
		new AppStateReceiver().onReceive(Phone.app(), tap);
		Phone.settle();
		Intent install = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(downloaded("水果连连看.apk").getAbsolutePath(), install.getData().getPath());
		assertTrue(Phone.events().contains("1300 t1002"));
	}
}
