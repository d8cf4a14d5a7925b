/*
 * Reads display metrics, the status bar height and the system brightness for a context or
 * activity.
 */
package com.melsarel.base.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return getMetrics(context).density;
	}

	public static float convertDpToPixel(float dp, Context context) {
		// densityDpi over 160 gives the scale: at 480 dpi, 10 dp becomes 30 pixels.
		return dp * getMetrics(context).densityDpi / 160f;
	}

	public static int getSizeOfDip(Context context, int dip) {
		// Adding 0.5 before truncating rounds to nearest: density 1.5 with 5 dip gives 7.5, then
		// 8.
		return (int) (dip * getScreenDensity(context) + 0.5f);
	}

	public static int getStatusbarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name; returns 0 when no such
		// resource exists.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** lets the window follow the system brightness; returns the system brightness (0-255), -1 if unknown */
	public static int followSystemBrightness(Activity activity) {
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE removes any window-level brightness, so the system setting
		// applies again.
		attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(attrs);
		// Returns -1 when the brightness setting is missing.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}
}
