/*
 * String checks and conversions, plus random digit and hex strings drawn from SecureRandom.
 */
package com.melsarel.base.utils;

import java.security.SecureRandom;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNumber(String str) {
		return !isEmpty(str) && str.matches("\\d+");
	}

	public static boolean isCellphone(String str) {
		// Exactly 11 digits, the first being 1.
		return !isEmpty(str) && str.matches("1\\d{10}");
	}

	public static boolean checkEmail(String str) {
		return !isEmpty(str) && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isQQ(String str) {
		// 5 to 11 digits in all, with no leading zero.
		return !isEmpty(str) && str.matches("[1-9]\\d{4,10}");
	}

	public static int stringToInt(String str, int defaultValue) {
		try {
			// Trimming lets " 42 " parse as 42; null, non-numeric or out-of-range text returns
			// defaultValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** text after the last dot of the file name, "" when there is none */
	public static String getExtensionName(String fileName) {
		if (isEmpty(fileName)) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		// The dot must come after the last slash, so "dir.v2/file" has no extension and gives "".
		return dot > -1 && dot > fileName.lastIndexOf('/') ? fileName.substring(dot + 1) : "";
	}

	/** four random digits */
	public static String random4Num() {
		// Draws 0 to 9999 and zero-pads it, e.g. 7 becomes "0007".
		return String.format("%04d", new SecureRandom().nextInt(10000));
	}

	/** a new random 16-digit hex key */
	public static String toHex() {
		byte[] bytes = new byte[8];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte still formats as two hex digits, so 8 bytes always give 16
			// characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
