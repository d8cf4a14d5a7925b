/*
 * Starts the given activity class with an explicit intent.
 */
package com.melsarel.base.utils;

import android.content.Context;
import android.content.Intent;

public class StartActivityUtil {

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
