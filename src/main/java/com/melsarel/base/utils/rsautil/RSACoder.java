/*
 * Encrypts bytes with the embedded RSA public key and PKCS#1 padding, splitting the input into
 * chunks of at most 117 bytes and joining the cipher blocks. The key and cipher are rebuilt on
 * every call. Empty input returns an empty array.
 */
package com.melsarel.base.utils.rsautil;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA with the server's public key (1024 bit, X.509, Base64), in blocks of 117 bytes */
public class RSACoder {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDUKSuTd7IksLtVNH+r4edjp0r3CG1+jfwFpX2Qnj76Dau8KojRviUG5cpRwRqwsa50qHgEarnlRDccfliYFqc5mGTlmo4LVeQeJWC8C8/RZ2djJVEamKYXIShvUk6ukjzEl2qm/8q/bZbc8BIbXrm8Emvtr+K8z2OHlaTug/IBrQIDAQAB";
	/**
	 * For a 1024-bit key, 117 is the 128-byte block minus 11 bytes of padding; 300 bytes split
	 * into 117, 117 and 66 and produce 384 bytes.
	 */
	private static final int MAX_ENCRYPT_BLOCK = 117;

	public static byte[] encryptByPublicKey(byte[] data) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
			out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
		}
		return out.toByteArray();
	}
}
