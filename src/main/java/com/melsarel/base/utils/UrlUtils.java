package com.melsarel.base.utils;

import android.net.Uri;
import android.util.Patterns;

import java.util.Locale;

public class UrlUtils {

	/** true when the text is an address (with a scheme, or a bare host such as www.example.com/path) and no search words */
	public static boolean isRightURL(String text) {
		if (StringUtil.isEmpty(text)) {
			return false;
		}
		String url = text.trim();
		if (url.length() == 0 || url.matches(".*\\s.*")) {
			return false;
		}
		String lower = url.toLowerCase(Locale.US);
		if (lower.matches("(https?|ftp|file|rtsp)://.+") || lower.startsWith("about:") || lower.startsWith("javascript:")) {
			return true;
		}
		return Patterns.WEB_URL.matcher(url).matches();
	}

	public static boolean isURL(String text) {
		return isRightURL(text);
	}

	public static boolean isValidSite(String text) {
		return isRightURL(text);
	}

	/** the last two labels of the host, e.g. news.example.com gives example.com */
	public static String getTopDomain(String url) {
		if (StringUtil.isEmpty(url)) {
			return "";
		}
		String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
		if (host == null) {
			return "";
		}
		String[] parts = host.split("\\.");
		return parts.length <= 2 ? host : parts[parts.length - 2] + "." + parts[parts.length - 1];
	}
}
