/*
 * Reads and writes session values in one private SharedPreferences file, each under its own key.
 * The setters use commit, so each write reaches storage before the call returns. The string
 * getters return an empty string for a value that was never stored.
 */
package com.melsarel.base.utils.httputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/** session values of the server layer: token, symmetric key, first-login flag */
public class ConstantSharedPreference {
	private static final String NAME = "constant_preference";
	private static final String TOKEN = "token";
	private static final String PASSWORD_CRYPTKEY = "password_cryptkey";
	private static final String FIRST_LOGIN = "first_login";

	/**
	 * Every accessor goes through this one file name, opened in private mode.
	 */
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getTokenStringValue(Context context) {
		return get(context).getString(TOKEN, "");
	}

	public static void setTokenStringValue(Context context, String token) {
		get(context).edit().putString(TOKEN, token).commit();
	}

	public static String getPasswordCryptkey(Context context) {
		return get(context).getString(PASSWORD_CRYPTKEY, "");
	}

	public static void setPasswordCryptkey(Context context, String key) {
		get(context).edit().putString(PASSWORD_CRYPTKEY, key).commit();
	}

	public static void setFirstLogin(Context context, boolean firstLogin) {
		get(context).edit().putBoolean(FIRST_LOGIN, firstLogin).commit();
	}

	/** the device's serial: its ANDROID_ID */
	public static String getSnAndroid(Context context) {
		// The settings lookup may return null; it becomes empty text, so callers always get a
		// string.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
