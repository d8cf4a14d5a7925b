package com.garralia.txtw.utils;

/**
 * Share platform keys (placeholders: register the app with each platform for real ones).
 */
public class SystemInfo {

    public static final String UM_WX_APP_ID = "UM_WX_APP_ID_PLACEHOLDER";
    public static final String UM_WX_APP_SECRET = "UM_WX_APP_SECRET_PLACEHOLDER";
    public static final String UM_QQ_APP_ID = "UM_QQ_APP_ID_PLACEHOLDER";
    public static final String UM_QQ_APP_SECRET = "UM_QQ_APP_SECRET_PLACEHOLDER";
}
