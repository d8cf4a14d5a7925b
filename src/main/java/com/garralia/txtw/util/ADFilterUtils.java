/*
 * Loads the filter lists on the first call and keeps them in a static field shared by all later
 * calls.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.net.Uri;

import com.garralia.txtw.entity.RuleEntity;
import com.garralia.txtw.utils.AdFilterUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按res/raw/adfilter的规则判断请求是否为广告，规则由AdFilterUtil加载和匹配
 */
public class ADFilterUtils {

	private static ArrayList<Map<String, RuleEntity>> sFilterList;

	/**
	 * 白名单优先；请求的类型未知，只用不限类型的规则
	 */
	public static boolean hasAd(Context context, String url) {
		// A null URL is never an ad and returns before the lists are loaded.
		if (url == null) {
			return false;
		}
		synchronized (ADFilterUtils.class) {
			if (sFilterList == null) {
				// The application context is used so the static lists hold no reference to an
				// activity.
				sFilterList = AdFilterUtil.loadFilterList(context.getApplicationContext());
			}
		}
		String host = Uri.parse(url).getHost();
		// A hit in list 0 returns false at once, so list 1 is consulted only for URLs that list 0
		// does not match.
		if (AdFilterUtil.matchCommonString(host, "all", url, sFilterList.get(0))) {
			return false;
		}
		return AdFilterUtil.matchCommonString(host, "all", url, sFilterList.get(1));
	}
}
