package com.garralia.txtw.util;

import android.text.TextUtils;

/**
 * 哪些跳转交给 WebViewTagController 处理（站点检查、外部应用）；javascript: 与 about: 由内核自己执行。
 */
public class WebViewProxyUtil {

    public static boolean useProxy(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("javascript:") && !url.startsWith("about:");
    }
}
