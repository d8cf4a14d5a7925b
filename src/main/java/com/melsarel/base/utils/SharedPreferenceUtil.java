/*
 * Reads and writes single values in the app's default preferences. Getters return the given
 * default when the key is absent, and setters save one key per call.
 */
package com.melsarel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** values kept in the app's default shared preferences */
public class SharedPreferenceUtil {

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** the named preferences file, or the default one when both names are empty */
	public static SharedPreferences getSharedPreferences(Context context, String name, String defaultName, int mode) {
		// A non-empty name wins over defaultName; when both are empty the default preferences are
		// used and mode plays no part.
		String file = StringUtil.isEmpty(name) ? defaultName : name;
		return StringUtil.isEmpty(file) ? getSharedPreferences(context) : context.getSharedPreferences(file, mode);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		// commit writes on the calling thread before returning.
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void setIntValue(Context context, String key, int value) {
		getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setStringValue(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String key) {
		getSharedPreferences(context).edit().remove(key).commit();
	}
}
