package com.norvania.smartad.sdk.other;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密(PKCS1)，超过一块的数据分块加密后依次拼接。
 */
public class RsaEncrypter {

	public static byte[] encrypt(byte[] data, String modulus, String exponent) throws Exception {
		BigInteger n = new BigInteger(modulus, 16);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(n, new BigInteger(exponent, 16)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int block = (n.bitLength() + 7) / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}
}
