/*
 * Holds the Baidu desktop home address and reads the device's OEM type from the str_oem_type
 * string resource.
 */
package com.garralia.txtw.util;

import android.content.Context;

import com.garralia.txtw.R;

public class SystemInfo {

    /** 百度电脑版首页，非电脑浏览模式下换成 wap 版 */
    public static final String BAI_DU_PC = "https://www.baidu.com/";

    /** 终端所属 OEM 类型 */
    public static String getOEMType(Context context) {
        return context.getString(R.string.str_oem_type);
    }
}
