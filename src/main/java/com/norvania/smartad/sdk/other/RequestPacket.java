/*
 * Builds a binary request body. The request's JSON is encoded according to encryptType and then
 * Base64, and it is preceded by a header of a version short, the encryptType byte, a command
 * short, the body length int, the session key bytes and 23 zero bytes. fillData must run before
 * toHttpEntity, or only the header is sent. The session key is taken from SessionManager at
 * construction and can be replaced with setSessionKey.
 */
package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class RequestPacket extends BaseRequestPacket {

	public short command;

	// 后续包体的加密算法定义。
	public byte encryptType;

	private short protocolVersion = 102;

	private String sessionKey;

	/**
	 * Zero bytes written after the session key to complete the header.
	 */
	private byte[] padding = new byte[23];

	private byte[] rawPayload;

	private byte[] encodedPayload;

	private int bodyLength;

	public RequestPacket(short command) {
		// When no encryptType is given, type 2 is used, the 3DES branch of encryptPayload.
		this(command, (byte) 2);
	}

	public RequestPacket(short command, byte encryptType) {
		this.command = command;
		this.encryptType = encryptType;
		sessionKey = SessionManager.getInstance().getSessionKey();
	}

	@Override
	public HttpEntity toHttpEntity() {

		byte[] content = null;

		try {
			// The payload is encoded before buildHeader runs, because the header's length field is
			// read from encodedPayload.
			encodedPayload = encryptPayload(rawPayload);

			byte[] header = buildHeader();
			int headerLen = header == null ? 0 : header.length;
			// This sizes the buffer; the fixed fields take 2+1+2+4 = 9 bytes, so a 16-byte key
			// gives a 48-byte header before the body.
			int bodyLen = encodedPayload == null ? headerLen : headerLen + encodedPayload.length;

			ByteArrayBuffer buff = new ByteArrayBuffer(bodyLen);
			buff.append(header, 0, header.length);

			if (encodedPayload != null) {
				buff.append(encodedPayload, 0, encodedPayload.length);
			}

			content = buff.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure while encoding leaves content null, and the caller gets no entity.
		if (content == null) {
			return null;
		}

		return new ByteArrayEntity(content);
	}

	public void fillData(Context context, BaseRequest request) {
		if (request == null) {
			return;
		}

		if (context != null) {
			request.fillDeviceInfo(context);
		}

		String json = new JsonWriter().toJson(request);
		if (json != null && json.length() > 0) {
			// Null or empty JSON leaves rawPayload as it was; otherwise the bytes use the
			// platform's default charset.
			rawPayload = json.getBytes();
		}
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/**
	 * 加密消息体。参见 {@link #encryptType}。
	 */
	private byte[] encryptPayload(byte[] content) throws Exception {
		if (content != null) {
			// Every branch ends in Base64 with NO_WRAP, so 0 and any value not listed send the
			// bytes unchanged apart from Base64; null content stays null, and the body is empty.
			switch (encryptType) {
				case 0: // 不加密
					break;
				case 1: // GZIP
					content = GzipUtils.compress(content);
					break;
				case 2: // 3DES
					content = TripleDesCipher.encrypt(content);
					break;
				case 3: // GZIP + 3DES
					content = TripleDesCipher.encrypt(GzipUtils.compress(content));
					break;
				case 4: // RSA
					// RSA uses the modulus held by SessionManager together with the exponent
					// string shown.
					content = RsaEncrypter.encrypt(content, SessionManager.getInstance().getRsaModulus(), "10001");
					break;
			}
			return Base64.encode(content, Base64.NO_WRAP);
		}
		return content;
	}

	/**
	 * 编码包头
	 * 
	 * @return 包头数据
	 */
	private byte[] buildHeader() {

		byte[] header = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// The length written is that of the Base64 text, not of the raw JSON.
			bodyLength = encodedPayload == null ? 0 : encodedPayload.length;

			dos.writeShort(protocolVersion);
			dos.writeByte(encryptType);
			dos.writeShort(command);
			dos.writeInt(bodyLength);
			// A null session key throws a NullPointerException, which this IOException catch does
			// not take; toHttpEntity's handler catches it instead and returns null.
			dos.write(sessionKey.getBytes());
			dos.write(padding);
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		header = baos.toByteArray();

		return header;
	}
}
