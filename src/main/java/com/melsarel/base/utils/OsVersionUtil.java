/*
 * Answers API-level checks by comparing Build.VERSION.SDK_INT with fixed levels.
 */
package com.melsarel.base.utils;

import android.os.Build;

public class OsVersionUtil {

	/**
	 * android 5.0以上版本
	 */
	public static boolean isAndroid5Top() {
		// SDK_INT > 20 is the same test as >= 21.
		return Build.VERSION.SDK_INT > 20;
	}

	/**
	 * android 4.4 以上版本
	 */
	public static boolean isAndroid44Top() {
		return Build.VERSION.SDK_INT >= 19;
	}
	
   /**
    * android 6.0 以上版本
    */
    public static boolean isAndroidMTop() {
        return Build.VERSION.SDK_INT >= 23;
    }

}
