package com.garralia.txtw.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpURLConnectionHelper {

	/**
	 * The address with its spaces and non-ASCII letters percent-encoded as UTF-8, so that a URI
	 * takes it; the rest, escapes included, stays as it is.
	 */
	public static String getEncodeURL(String webPath) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < webPath.length(); ) {
			int c = webPath.codePointAt(i);
			String s = new String(Character.toChars(c));
			sb.append(c > 0x7f || c == ' ' ? URLEncoder.encode(s, "UTF-8").replace("+", "%20") : s);
			i += s.length();
		}
		return sb.toString();
	}
}
