/*
 * Encrypts and decrypts byte arrays with Triple DES in CBC mode with PKCS7 padding, using a key
 * and IV held in static fields. setKey and setIv must run before either operation, and every
 * caller in the process shares those values.
 */
package com.norvania.smartad.sdk.other;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCipher {

	private static byte[] key;

	private static byte[] iv;

	public static byte[] encrypt(byte[] buffer) throws Exception {
		// A key shorter than 24 bytes makes DESedeKeySpec throw, and a longer key uses only its
		// first 24 bytes.
		DESedeKeySpec keySpec = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey k = keyFactory.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		// CBC here needs an 8-byte IV, and the same IV is reused on every call.
		cipher.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		return cipher.doFinal(buffer);
	}

	public static byte[] decrypt(byte[] buffer) throws Exception {
		DESedeKeySpec keySpec = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey k = keyFactory.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
		return cipher.doFinal(buffer);
	}

	public static void setKey(byte[] key) {
		TripleDesCipher.key = key;
	}

	public static void setIv(byte[] iv) {
		TripleDesCipher.iv = iv;
	}
}
