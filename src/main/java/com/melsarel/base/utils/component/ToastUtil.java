/*
 * Builds and shows a toast at once, with the short or the long duration.
 */
package com.melsarel.base.utils.component;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void ToastLengthShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void ToastLengthLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
