/*
 * Maps the integer language from LanguageUtil to a three-letter code, 2 giving English and 1
 * traditional Chinese, for callers that need the current code.
 */
package com.garralia.txtw.control;

import com.melsarel.base.utils.LanguageUtil;

public class LanguageControl {
    
    private static final String LANGUAGE_CN = "chs";
    private static final String LANGUAGE_TW = "cht";
    private static final String LANGUAGE_EN = "enu";
    
    public static String getLanguage(){
        int language = LanguageUtil.getLanguage();
        String sysLanguage = null;
        // 2: 英文, 1: 繁体中文
        if(language == 2){
            sysLanguage = LANGUAGE_EN;
        }else if(language == 1){
            sysLanguage = LANGUAGE_TW;
        }else {
            // Reached for every other value, so simplified Chinese is the default.
            sysLanguage = LANGUAGE_CN;
        }
        return sysLanguage;
    }
}
