/*
 * Each call writes one debug line under the UMengUtil tag; the context supplies only its class's
 * simple name, and onEvent does not read it.
 */
package com.melsarel.base.utils;

import android.content.Context;

/** analytics calls; the events are only logged */
public class UMengUtil {
	private static final String TAG = "UMengUtil";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError " + context.getClass().getSimpleName());
	}
}
