package com.melsarel.base.utils.pinyin;

import android.content.Context;
import android.icu.text.Transliterator;

/** pinyin of one Chinese character, without tone marks, through the platform's ICU */
public class PinYinHelper {
	private static Transliterator transliterator;

	public static synchronized String char2ChinesePinyin(Context context, char c) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(String.valueOf(c)).trim();
	}

	public static synchronized void releasePinYinRescorce() {
		transliterator = null;
	}
}
