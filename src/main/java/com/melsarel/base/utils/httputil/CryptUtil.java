/*
 * Provides AES in ECB mode with PKCS5 padding for both directions, plus zlib deflate and inflate,
 * so a body can be compressed then encrypted, or decrypted then inflated. The key's byte length
 * selects AES-128, -192 or -256; any other length makes cipher init throw.
 */
package com.melsarel.base.utils.httputil;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES with the shared key (its bytes, 16, 24 or 32 long) and zlib compression for crypto-json bodies */
public class CryptUtil {

	private static byte[] aes(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return aes(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		// The String key is turned into bytes with the platform default charset, so it matches
		// encrypt only if the caller built the byte key the same way.
		return aes(Cipher.DECRYPT_MODE, data, key.getBytes());
	}

	public static byte[] Deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] Inflate(byte[] data) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!inflater.finished()) {
			int len = inflater.inflate(buffer);
			// Zero output while the inflater still wants input or a dictionary means the stream
			// ended early; throwing here prevents an endless loop.
			if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new java.util.zip.DataFormatException("truncated data");
			}
			out.write(buffer, 0, len);
		}
		inflater.end();
		return out.toByteArray();
	}
}
