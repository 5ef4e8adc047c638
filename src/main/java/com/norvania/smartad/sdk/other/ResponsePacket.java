/*
 * Parses a binary response. The 32-byte header holds an encryptType byte, a resultCode short, an
 * int mapped through ResultCode.fromCode, a dataLength int and 21 reserved bytes. The rest is a
 * Base64 body, decoded according to encryptType into the content string. Any failure sets
 * resultStatus to DATA_ERROR and throws DataParseException.
 */
package com.norvania.smartad.sdk.other;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResponsePacket extends BaseResponse {

	public ResultCode resultStatus;

	public short resultCode;

	private byte encryptType;

	private byte[] reserved = new byte[21];

	private int dataLength;

	public String content;

	private void readHeader(DataInputStream input) throws IOException {
		encryptType = input.readByte();
		resultCode = input.readShort();

		int code = input.readInt();
		resultStatus = ResultCode.fromCode(code);

		dataLength = input.readInt();
		// Skips the reserved bytes; the body is taken as whatever remains, whatever dataLength
		// says.
		input.read(reserved);
	}

	private String decodeBody(byte[] body) throws Exception {

		byte[] decoded = Base64.decode(body, Base64.NO_WRAP);

		byte[] actual = null;
		// These modes match the request side, but type 4 and unknown values treat the decoded
		// bytes as plain text. The string uses the platform's default charset.
		switch (encryptType) {
			case 0:
				actual = decoded;
				break;
			case 1:
				actual = GzipUtils.decompress(decoded);
				break;
			case 2:
				actual = TripleDesCipher.decrypt(decoded);
				break;
			case 3:
				actual = GzipUtils.decompress(TripleDesCipher.decrypt(decoded));
				break;
			default:
				actual = decoded;
				break;
		}

		return new String(actual);
	}

	@Override
	public void parse() throws DataParseException {
		// Null or empty rawData leaves every field untouched and throws nothing.
		if (rawData != null && rawData.length > 0) {
			DataInputStream input = null;

			try {
				input = new DataInputStream(new ByteArrayInputStream(rawData));
				readHeader(input);
				byte[] body = new byte[input.available()];
				int length = input.read(body);
				// A response made only of the header leaves content null.
				if (length > 0) {
					content = decodeBody(body);
				}
			} catch (Exception e) {
				Log.e("Log", "dj parse error");
				resultStatus = ResultCode.DATA_ERROR;
				throw new DataParseException(e.getMessage());
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public String getContent() {
		return content;
	}
}
