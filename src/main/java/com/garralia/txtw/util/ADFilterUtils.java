package com.garralia.txtw.util;

import android.content.Context;
import android.net.Uri;

/**
 * 广告过滤：请求的主机属于已知广告主机（或其子域）时拦截。
 */
public class ADFilterUtils {

    private static final String[] AD_HOSTS = {"doubleclick.net", "googlesyndication.com",
            "googleadservices.com", "pos.baidu.com", "cpro.baidu.com", "tanx.com"};

    public static boolean hasAd(Context context, String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String adHost : AD_HOSTS) {
            if (host.equals(adHost) || host.endsWith("." + adHost)) {
                return true;
            }
        }
        return false;
    }
}
