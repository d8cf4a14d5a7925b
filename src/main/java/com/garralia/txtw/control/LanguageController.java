/*
 * Converts the integer language code from LanguageUtil into a three-letter tag: 2 gives "enu", 1
 * gives "cht", and any other value falls back to "chs".
 */
package com.garralia.txtw.control;

import com.melsarel.base.utils.LanguageUtil;

public class LanguageController {
	private static final String LANGUAGE_CN = "chs";
	private static final String LANGUAGE_TW = "cht";
	private static final String LANGUAGE_EN = "enu";
	public static String getLanguage(){
		int language = LanguageUtil.getLanguage();
		if(language == 2){
			return LANGUAGE_EN;
		}else if(language == 1){
			return LANGUAGE_TW;
		}else{
			return LANGUAGE_CN;
		}
	}
}
