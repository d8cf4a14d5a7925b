/*
 * Identifies the running handset by comparing Build.MODEL with a table of model-name constants. It
 * offers yes/no compatibility switches for groups of handsets. Each switch goes through one of two
 * checks: the varargs isModel, which returns on the first exact match ignoring case, or
 * isContainsModel, which does a case-sensitive substring test. The class keeps no state and reads
 * Build.MODEL on every call, so results depend only on the device.
 */
package com.garralia.txtw.entity;

import android.os.Build;

public class Models {

    /**
     * These are compared with Build.MODEL. Most are used only through isModel, so each must equal
     * the whole model name, ignoring case, not just a prefix of it.
     */
    public static final String MI = "MI";
    public static final String MI1S = "MI 1S";
    public static final String MI2S = "MI 2S";
    public static final String MI2C = "MI2C";
    public static final String MI2SC = "MI 2SC";
    public static final String MI2 = "MI 2";
    public static final String MI3 = "MI 3";
    public static final String MI2A = "MI 2A";
    /**
     * The trailing space matters. With isContainsModel, this matches model names containing "HM "
     * but not ones where another character follows "HM".
     */
    public static final String HM = "HM ";

    public static final String HSE930 = "HS-E930";
    public static final String HSE830 = "HS-E830";
    public static final String HSE912S = "HS-E912S";
    public static final String HSE936 = "HS-E936";
    public static final String HSEG906 = "HS-EG906";
    public static final String HSEG981 = "HS-EG981";
    public static final String HSI630T = "HS-I630T";

    // 酷派型号
    public static final String COOLPAD5930 = "Coolpad 5930";
    public static final String COOLPAD5879 = "Coolpad 5879";
    public static final String COOLPAD5891 = "Coolpad 5891";
    public static final String COOLPAD5218S = "Coolpad 5218s";
    public static final String COOLPAD5890 = "Coolpad 5890";
    public static final String COOLPAD5216S = "Coolpad 5216S";
    public static final String COOLPAD8702D = "Coolpad 8702D";
    /**
     * A bare number matches only when Build.MODEL is exactly this text.
     */
    public static final String COOLPAD5870 = "5870";
    public static final String COOLPAD5866 = "5866";
    public static final String COOLPAD5860S = "5860S";
    public static final String Coolpad5950 = "Coolpad 5950";

    public static final String ZTE_N5 = "ZTE N5";
    public static final String ZTE_U788 = "ZTE U788+";
    public static final String ZTEN909 = "ZTE N909";
    public static final String ZTEA880 = "ZTE A880";
    public static final String ZTEB880 = "ZTE B880";
    public static final String ZTE_N900D = "ZTE N900D";
    public static final String ZTE_N970 = "ZTE N970";
    /**
     * The lower-case letter causes no problem, because isModel ignores case.
     */
    public static final String ZTE_V880 = "ZTE v880";
    public static final String ZTE_U930 = "ZTE U930HD";
    public static final String ZTE_U950 = "ZTE U950";
    public static final String ZTE_U880 = "ZTE u880";
    public static final String ZTEQ701C = "ZTE Q701C";
    public static final String ZTE_N880E = "ZTE N880E";
    public static final String ZXY_ZTE_V6700 = "ZXY-ZTE_V6700";
    public static final String ZTE_N880F = "ZTE N880F";
    public static final String ZTEN986 = "ZTE N986";
    public static final String ZTEU819 = "ZTE U819";
    public static final String ZTEQ519T = "ZTE Q519T";
    public static final String ZTEQ801L = "ZTE Q801L";

    // 联想型号
    public static final String LENOVOA700E = "Lenovo A700e";
    public static final String LENOVOS850E = "Lenovo S850e";
    public static final String LENOVO_S820E = "Lenovo S820e";
    /**
     * This model carries a prefix, so it matches only a model name that includes that prefix.
     */
    public static final String LenovoS870 = "LNV-Lenovo S870e";
    public static final String LENOVOA710E = "Lenovo A710e";
    public static final String LenovoS680 = "Lenovo S680";
    public static final String LENOVO_A656 = "Lenovo A656";
    public static final String LenovoS560 = "Lenovo S560";
    public static final String LenovoA580 = "Lenovo A580";
    public static final String LENOVO_A630E = "Lenovo A630e";
    public static final String LNV_LENOVO_A630E = "LNV-Lenovo A630e";
    public static final String LENOVO_A820E = "Lenovo A820e";
    public static final String LENOVO_A770E = "Lenovo A770e";
    public static final String LENOVO_A360E = "Lenovo A360e";
    public static final String LENOVO_YOGA_TABLET_2_1050F = "YOGA Tablet 2-1050F";

    // 华为型号
    public static final String HUAWEIC8813 = "HUAWEI C8813";
    public static final String HUAWEIA199 = "HUAWEI A199";
    public static final String HUAWEIC8815 = "HUAWEI C8815";
    public static final String HUAWEIC8812 = "HUAWEI C8812";
    public static final String HUAWEIP6T00 = "HUAWEI P6-T00";
    public static final String HUAWEIP6C00 = "HUAWEI P6-C00";
    public static final String HUAWEIP7L09 = "HUAWEI P7-L09";

    // HTC
    public static final String HTCX720d = "HTC X720d";
    public static final String HTCT328d = "HTC T328d";
    public static final String HTCT329d = "HTC T329d";
    public static final String HTCT528d = "HTC T528d";
    public static final String HTCT802d = "HTC 802d";

    // Samsung
    public static final String SCHI929 = "SCH-i929";
    public static final String SCHI939D = "SCH-I939D";
    public static final String SCHP709 = "SCH-P709";
    public static final String GTN7102 = "GT-N7102";
    public static final String GTI9152 = "GT-I9152";
    public static final String SCHI779 = "SCH-I779";
    public static final String SCHI959 = "SCH-I959";
    public static final String SCHI699I = "SCH-I699I";
    public static final String SCHI739 = "SCH-I739";
    public static final String SCHI9308 = "SCH-I9308";
    public static final String SMN9002 = "SM-N9002";

    // GIONEE
    public static final String GiONEEC700 = "C700";
    public static final String GIONEE_C800 = "C800";

    // DATANG
    public static final String DATANGS11 = "DATANG S11";

    public static final String T3000 = "T3000";

    // TCL
    public static final String TCLJ210C = "TCL J210C";
    public static final String TCL_C993 = "TCL C993";

    // EBEN
    public static final String EBEN_T7 = "EBEN T7";
    public static final String EBEN_A2 = "EBEN A2";

    // OTHER DEVICE
    public static final String COOLPAD5109 = "Coolpad 5109";
    public static final String COOLPAD5910 = "5910";
    public static final String NX503A = "NX503A";
    public static final String OBEEV10 = "OBEE V10";
    public static final String MOTOXT882 = "XT882";
    public static final String MOTOXT889 = "XT889";
    public static final String GP_50 = "GP-50";
    public static final String PHICOMM_I330V = "i330v";

    /**
     * Compares the whole name, ignoring case: "zte V880" matches ZTE_V880, but a longer name that
     * merely starts with it does not. A null argument gives false, as String.equalsIgnoreCase
     * does.
     */
    public static boolean isModel(String model) {
        return Build.MODEL.equalsIgnoreCase(model);
    }

    /**
     * 包含就行了
     * 
     * @param contains
     *            例如所有华为手机 HUAWEI
     */
    public static boolean isContainsModel(String contains) {
        // Case-sensitive substring test: "HUAWEI" matches a model "HUAWEI P7-L09", but "huawei"
        // does not.
        if (Build.MODEL.contains(contains)) {
            return true;
        }
        return false;
    }

    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns true at the first matching entry and false for an empty argument list. A call with a
     * single string binds to the one-argument overload above, not to this one.
     */
    public static boolean isModel(String... model) {
        for (String string : model) {
            if (isModel(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 不能弹出 设置家的界面
     */
    public static boolean homeNotSelectDesk() {
        // True for the listed handsets, on which, per the doc comment, the home-screen chooser
        // cannot be shown. Each entry must be a full model name because matching is exact.
        if (isModel(Models.COOLPAD5890, Models.COOLPAD5870, Models.COOLPAD5860S,
                Models.Coolpad5950, Models.COOLPAD5218S, Models.COOLPAD5930,
                Models.COOLPAD5879, Models.COOLPAD5891, Models.COOLPAD5216S,
                Models.COOLPAD8702D, Models.MI1S, Models.MI2S,
                Models.MI2C,Models.MI2SC, Models.MI2, Models.MI3,
                Models.LenovoS870, Models.MI2A, Models.HUAWEIP7L09)) {
            return true;
        }
        return false;
    }
    
    /**
     * 不能用破解类名进行控制
     */
    public static boolean isCrackClassNamesNotHarm(){
    	// True for the listed models, on which, per the doc comment, control by class names does
    	// not work. Covering another handset only needs its constant added to this list.
    	if (isModel(Models.HUAWEIC8815, Models.HTCT802d, 
    	Models.HUAWEIA199, Models.SCHI929, Models.GTI9152, 
    	Models.SCHI699I, Models.SCHI939D, Models.Coolpad5950, 
    	Models.HUAWEIC8813, Models.HUAWEIC8812,Models.HUAWEIP6T00,
    	Models.HUAWEIP6C00, 
    	Models.LENOVO_A630E, Models.COOLPAD5930, Models.COOLPAD5891,
    	Models.LENOVO_A770E, Models.LENOVO_A820E)) {
			return true;
		}
    	return false;
    }

    /**
     * 不能开启拨号界面
     */
    public static boolean isCantStartCallActivity() {
        // Matches a single exact model name; other models from the same maker are not covered.
        if (isModel(Models.COOLPAD5218S)) {
            return true;
        }
        return false;
    }

    public static boolean isDevcieAdminActivity() {
        // True only when the device is exactly the one model listed.
        if (isModel(Models.COOLPAD5879)) {
            return true;
        }
        return false;
    }

    /**
     * 摄像头没有返回值
     */
    public static boolean isCameraNotResult() {
        // Only one model is listed, on which, per the doc comment, the camera returns no result.
        if (isModel(Models.HUAWEIP6T00)) {
            return true;
        }
        return false;
    }

    /**
     * Same as calling isModel with that one constant.
     */
    public static boolean isZTEU819() {
        if (isModel(Models.ZTEU819)) {
            return true;
        }
        return false;
    }

    /**
     * 程序管理不显示
     */
    public static boolean isProgramManageNotShow() {
        // True only for one model, on which, per the doc comment, program management is not shown.
        if (isModel(Models.HSE912S)) {
            return true;
        }
        return false;
    }

    /**
     * 一键拨号 适配
     */
    public static boolean isSimCallSetting() {
        // Lists two spellings of one model, with and without a prefix, because exact matching
        // would miss whichever form is absent.
        if (isModel(LENOVO_S820E, LENOVO_A820E, LENOVO_A630E, LNV_LENOVO_A630E,
                LENOVO_A770E, ZTE_N900D, HSEG981)) {
            return true;

        }
        return false;
    }
    
    /**
     * 是否使用系统时间
     */
   public static boolean useSystemTimeTick(){
	   // Combines both matching styles: true for two exact model names, or for any model name
	   // containing the "HM " fragment.
	   if (isModel(HUAWEIP6T00,COOLPAD5109)||isContainsModel(HM)) {
		return true;
	}
	   return false;
   }
}
