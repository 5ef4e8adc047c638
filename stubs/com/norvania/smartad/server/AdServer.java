/*
 * Stand-in for the SmartAd ad server (the real one can't be had): loopback only.
 * Speaks the SDK's packet protocol, keeps sessions, answers ad lists from an
 * inventory folder (inventory.json with the apps it knows and the ads, plus the
 * ads' files), records events, and serves the files with Range support.
 */
package com.norvania.smartad.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AdServer {

	/** The RSA private key whose public modulus SessionManager carries (exponent 10001). */
	private static final BigInteger N = new BigInteger(
			"b45e843b806c8ff1c1532530f943518416730ca6c8632a7fa6118a002c6ee5a8" +
			"19b176d3a76842c38c66a9e0ca8a3af6654f6e6904c4b697020cf6a089d27f14" +
			"fc66676ea191abb2e8ae61003b228679d10dadaa7c864fd465e83f4172a46424" +
			"9f29f6ff70ebdcf210fd269229660644763ec89ca3b234ca6b7a5db6ebf5377b", 16);

	private static final BigInteger D = new BigInteger(
			"1d2b98092378eb42b6f862706c2fa5f44dc92787a5aadc09aeeaf13d9bf20774" +
			"4b4b77233dd4cfcf5e5a9028c9b8d7565806239e1a6651fd5418929e5e0bcbff" +
			"6c5113d598f0e2f8165e1f80c3cb282d8ea0ef5e0a63ea7aebfeacc323c14507" +
			"8d8701800b987ab0a2d4706145f4d35d30203c0f15e396debc42e0dc24350469", 16);

	private final File dir;
	private final JsonObject inventory;
	private final String fileBase;
	private final HttpServer http;
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private final List<JsonObject> events = new ArrayList<JsonObject>();
	private int nextAd;

	/** address: the SDK's smartad-server setting; the files are served under /files/ beside it. */
	public AdServer(File inventoryDir, String address) throws IOException {
		dir = inventoryDir;
		inventory = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "inventory.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		URI uri = URI.create(address);
		fileBase = "http://" + uri.getHost() + ":" + uri.getPort() + "/files/";
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
		http.createContext(uri.getPath(), this::packet);
		http.createContext("/files/", this::file);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized boolean knows(String sessionKey) {
		return sessions.containsKey(sessionKey);
	}

	public synchronized List<JsonObject> events() {
		return new ArrayList<JsonObject>(events);
	}

	private synchronized void packet(HttpExchange ex) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
		in.readShort();
		byte encrypt = in.readByte();
		short command = in.readShort();
		in.readInt();
		byte[] key = new byte[32];
		in.readFully(key);
		in.skipBytes(23);
		String[] session = sessions.get(new String(key, StandardCharsets.US_ASCII));
		int status = 0;
		JsonObject answer = new JsonObject();
		try {
			if (command == 1 && encrypt == 4) {
				JsonObject req = JsonParser.parseString(new String(decode(in.readAllBytes(), encrypt, null),
						StandardCharsets.UTF_8)).getAsJsonObject();
				status = register(req, answer);
				session = sessions.get(answer.has("sessionKey") ? answer.get("sessionKey").getAsString() : "");
			} else if (session == null) {
				status = 2;
			} else {
				JsonObject req = JsonParser.parseString(new String(decode(in.readAllBytes(), encrypt, session),
						StandardCharsets.UTF_8)).getAsJsonObject();
				if (command == 2) {
					answer.add("list", adList());
				} else if (command == 3) {
					req.remove("deviceInfo");
					events.add(req);
				} else {
					status = 3;
				}
			}
		} catch (Exception e) {
			status = 5;
		}
		System.out.println("[ad server] command " + command + " -> status " + status
				+ (command == 3 && status == 0 ? " " + events.get(events.size() - 1) : ""));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		// the answer is encoded as the request was, an RSA request's with 3DES
		byte type = status != 0 ? 0 : encrypt == 4 ? 2 : encrypt;
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		if (type == 1 || type == 3) {
			body = gzip(body);
		}
		if (type == 2 || type == 3) {
			body = des(Cipher.ENCRYPT_MODE, body, session);
		}
		body = status != 0 ? new byte[0] : Base64.getEncoder().encode(body);
		data.writeByte(type);
		data.writeShort(command);
		data.writeInt(status);
		data.writeInt(body.length);
		data.write(new byte[21]);
		data.write(body);
		send(ex, 200, out.toByteArray());
	}

	private int register(JsonObject req, JsonObject answer) {
		for (JsonElement e : inventory.getAsJsonArray("apps")) {
			JsonObject app = e.getAsJsonObject();
			if (app.get("appId").equals(req.get("appId")) && app.get("appKey").equals(req.get("appKey"))
					&& app.get("packageName").equals(req.get("packageName"))) {
				String key = String.format("%032x", new BigInteger(128, new SecureRandom()));
				sessions.put(key, new String[] { req.get("desKey").getAsString(), req.get("desIv").getAsString() });
				answer.addProperty("sessionKey", key);
				return 0;
			}
		}
		return 10014;
	}

	/** The inventory's ads, each list starting one ad further on. */
	private JsonArray adList() {
		JsonArray ads = inventory.getAsJsonArray("ads");
		JsonArray list = new JsonArray();
		for (int i = 0; i < ads.size(); i++) {
			JsonObject ad = ads.get((nextAd + i) % ads.size()).getAsJsonObject().deepCopy();
			for (String f : new String[] { "appIconUrl", "fullScreenUrl", "downloadUrl" }) {
				ad.addProperty(f, fileBase + ad.get(f).getAsString());
			}
			list.add(ad);
		}
		nextAd++;
		return list;
	}

	private byte[] decode(byte[] body, byte encrypt, String[] session) throws Exception {
		byte[] data = Base64.getDecoder().decode(body);
		switch (encrypt) {
			case 1:
				return gunzip(data);
			case 2:
				return des(Cipher.DECRYPT_MODE, data, session);
			case 3:
				return gunzip(des(Cipher.DECRYPT_MODE, data, session));
			case 4:
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(N, D));
				rsa.init(Cipher.DECRYPT_MODE, key);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < data.length; i += 128) {
					out.write(rsa.doFinal(data, i, 128));
				}
				return out.toByteArray();
			default:
				return data;
		}
	}

	private static byte[] des(int mode, byte[] data, String[] session) {
		try {
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(session[0].getBytes())),
					new IvParameterSpec(session[1].getBytes()));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	private static byte[] gunzip(byte[] data) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
	}

	private void file(HttpExchange ex) throws IOException {
		File f = new File(dir, ex.getRequestURI().getPath().substring("/files/".length()));
		if (!f.isFile() || !f.getParentFile().equals(dir)) {
			send(ex, 404, new byte[0]);
			return;
		}
		byte[] all = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		System.out.println("[ad server] file " + f.getName() + (range == null ? "" : " " + range));
		if (range == null) {
			send(ex, 200, all);
			return;
		}
		int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (start >= all.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
			send(ex, 416, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (all.length - 1) + "/" + all.length);
		byte[] part = new byte[all.length - start];
		System.arraycopy(all, start, part, 0, part.length);
		send(ex, 206, part);
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
