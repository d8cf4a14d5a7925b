/*
 * Shows toasts from a resource id or text, short by default. Every overload ends in the private
 * one.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void make(Context context, int resId) {
        make(context, resId, Toast.LENGTH_SHORT);
    }

    public static void make(Context context, int resId, int duration) {
        make(context, context.getString(resId), duration);
    }

    public static void make(Context context, String text) {
        make(context, text, Toast.LENGTH_SHORT);
    }

    private static void make(Context context, String text, int duration) {
        // Uses the application context, so the toast holds that context rather than the caller's.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
