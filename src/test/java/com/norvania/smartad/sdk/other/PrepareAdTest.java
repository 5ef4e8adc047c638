package com.norvania.smartad.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynorio.game.musicguess.Phone;
import com.norvania.smartad.sdk.FullAdListener;
import com.norvania.smartad.sdk.SmartAdPlatform;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrepareAdTest {

	/**
	 * Matches the app's id, key and package name, so register succeeds. With "ads": [] the ad list
	 * comes back empty.
	 */
	private static final String APP = "{\"appId\": \"musicguess01\", \"appKey\": \"b685f6c917da426a\", "
			+ "\"packageName\": \"com.cynorio.game.musicguess\"}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		Phone.server.stop();
	}

	static class Result implements FullAdListener {
		boolean succeeded;
		int error;

		@Override
		public void onSucceed() {
			succeeded = true;
		}

		@Override
		public void onError(int errno, String message) {
			error = errno;
		}
	}

	/**
	 * settle lets the SDK threads finish and deliver the listener's callback.
	 */
	private static Result prepare() throws Exception {
		Result result = new Result();
		SmartAdPlatform.prepareFullscreenAd(Phone.app(), result);
		Phone.settle();
		return result;
	}

	private File inventory(String apps) throws Exception {
		File dir = folder.newFolder();
		// The inventory never has ads. apps is the text that goes inside the apps array.
		Files.write(new File(dir, "inventory.json").toPath(), ("{\"apps\": [" + apps + "], \"ads\": []}").getBytes());
		return dir;
	}

	@Test
	public void prepareLeavesTheInventoryAdWithItsPictures() throws Exception {
		Phone.start(new File("stubs/inventory"));
		assertTrue(prepare().succeeded);
		AdInfo ad = AdManager.session.currentAd;
		assertEquals("星际战机", ad.appName);
		// appSize is kept as text in bytes. 1887437 bytes show on the screen as 1.80M.
		assertEquals("1887437", ad.appSize);
		assertEquals(480, ad.adBitmap.getWidth());
		assertEquals(320, ad.adBitmap.getHeight());
		assertEquals(72, ad.iconBitmap.getWidth());
		// Exactly these two events, in this order.
		assertEquals(Arrays.asList("101 t1001", "201 t1001"), Phone.events());
	}

	@Test
	public void prepareReportsEachFailure() throws Exception {
		// no ad in the answer; nothing to open then
		Phone.start(inventory(APP));
		assertEquals(ErrorCode.NO_AD_DATA.code, prepare().error);
		Result open = new Result();
		SmartAdPlatform.openFullscreenAd(Phone.app(), open);
		assertEquals(ErrorCode.NO_AD_DATA.code, open.error);
		// Each Phone.start binds the same port, so the old server stops first.
		Phone.server.stop();

		// a server that does not know the app's key refuses it, and then its requests
		Phone.start(inventory(""));
		// With no apps, the server answers register with 10014. The first SessionManager log line
		// records the refusal.
		assertEquals("register refused: " + ResultCode.INVALID_APPID_OR_APPKEY.message,
				ShadowLog.getLogsForTag("SessionManager").get(0).msg);
		// Without a session, every later packet is answered with status 2.
		assertEquals(ErrorCode.RESPONSE_ERROR.code, prepare().error);
		Phone.server.stop();

		// an answer that is no packet
		HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 18630), 0);
		garbage.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 5);
			ex.getResponseBody().write("hello".getBytes());
			ex.close();
		});
		garbage.start();
		// Five bytes of text are no packet.
		assertEquals(ErrorCode.PARSE_DATA_ERROR.code, prepare().error);
		// With this server gone nothing listens, so the next prepare cannot connect.
		garbage.stop(0);

		// no server
		assertEquals(ErrorCode.NET_IO_ERROR.code, prepare().error);

		// no network
		Phone.offline();
		// Being offline is reported as its own code, not as an I/O error.
		assertEquals(ErrorCode.NETWORK_DISCONNECTED.code, prepare().error);
	}

	@Test
	public void aPictureCutOffMidwayIsNoPicture() throws Exception {
		Phone.start(new File("stubs/inventory"));
		String url = Phone.serve(ex -> {
			// Length 0 makes the body chunked. 100 bytes are flushed, then the exception cuts the
			// connection before the end.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(Arrays.copyOf(Files.readAllBytes(new File("stubs/inventory/ad1.png").toPath()), 100));
			ex.getResponseBody().flush();
			throw new IOException("connection lost");
		}, "ad1.png");
		// A cut stream gives null, not the partial bytes.
		assertNull(BitmapDownloader.downloadBytes(url));
	}

	@Test
	public void packetsRoundTripWithEachEncryption() throws Exception {
		Phone.start(new File("stubs/inventory"));
		// Encryption types 0 to 4, as the server decodes them: plain, gzip, 3DES, both, and RSA.
		// Command 3 is an event report.
		for (byte type = 0; type <= 4; type++) {
			RequestPacket packet = new RequestPacket((short) 3, type);
			// Event code 1000 + type tells the five reports apart in the server's list.
			packet.fillData(Phone.app(), new EventReport(1000 + type));
			ResponsePacket answer = RequestDispatcher.getInstance().send(Phone.app(), packet);
			assertEquals(ResultCode.OK, answer.resultStatus);
			// The answer to an event report carries an empty JSON object.
			assertEquals("{}", answer.getContent());
		}
		assertEquals(Arrays.asList("1000", "1001", "1002", "1003", "1004"), Phone.events());
	}
}
