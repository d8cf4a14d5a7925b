/*
 * Reads and writes one first-launch flag through SharedPreferenceUtil under a single key.
 */
package com.garralia.txtw.utils;

import android.content.Context;

import com.melsarel.base.utils.SharedPreferenceUtil;

public class CommonSharedPreferenceUtil {
	// 第一次登录
	private static final String FIRST_LOGN = "first_login";
	
	/**
	 * 是否第一次启动
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getFirstLogin(Context context) {
		// Defaults to true when the flag was never written, so a launch counts as the first until
		// false is stored.
		return SharedPreferenceUtil.getBoolean(context, FIRST_LOGN, true);
	}
	/**
	 * 是否第一次启动
	 * 
	 * @param context
	 * @param isFirst
	 *            值为true代表第一次启动，则值为false不是第一次启动
	 */
	public static void setFirstLogin(Context context, Boolean isFirst) {
		SharedPreferenceUtil.setBooleanValue(context, FIRST_LOGN, isFirst);
	}
}
