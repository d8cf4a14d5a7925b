/*
 * Maps the default locale to a small language code for the app.
 */
package com.melsarel.base.utils;

import java.util.Locale;

public class LanguageUtil {

	/** 0 simplified Chinese, 1 traditional Chinese, 2 any other language */
	public static int getLanguage() {
		Locale locale = Locale.getDefault();
		if ("zh".equals(locale.getLanguage())) {
			String country = locale.getCountry();
			// Chinese with a Taiwan, Hong Kong or Macau region gives 1; Chinese with any other
			// region, or none, gives 0.
			return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 1 : 0;
		}
		return 2;
	}
}
