/*
 * Returns true for any non-empty address except those starting with about:, javascript: or data:,
 * in any letter case. Null or empty addresses return false.
 */
package com.garralia.txtw.util;

import android.text.TextUtils;

/**
 * 决定一个链接是否交给代理（WebViewTagController）加载
 */
public class WebViewProxyUtil {

	/**
	 * about:、javascript:、data:由内核自己处理，其余的都交给代理，经过网址检查后再加载
	 */
	public static boolean useProxy(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lowerCaseUrl = url.toLowerCase();
		return !lowerCaseUrl.startsWith("about:") && !lowerCaseUrl.startsWith("javascript:")
				&& !lowerCaseUrl.startsWith("data:");
	}
}
