// Stand-in for the share SDK's log switch and logger.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;

    public static void i(String tag, String msg) {
        if (LOG) {
            android.util.Log.i(tag, msg);
        }
    }
}
