package com.garralia.txtw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colours of the skin: a button background from two of them, and a stored colour read back; a
 * stored icon as a drawable.
 */
public class DrawUtils {

	/**
	 * Shows pressedColor while pressed and normalColor otherwise.
	 */
	public static Drawable newSelector(Context context, int normalColor, int pressedColor) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		selector.addState(new int[] {}, new ColorDrawable(normalColor));
		return selector;
	}

	/**
	 * Round-trips through a hex string. 0xFF000000 gives "ff000000" and the same value back. A
	 * zero alpha drops leading digits: 0x00FF0000 gives "ff0000", parsed as opaque 0xFFFF0000.
	 * Values that yield other lengths, such as 0 giving "#0", make parseColor throw
	 * IllegalArgumentException.
	 */
	public static int getHexColor(int intColor) {

		String hexCol = Integer.toHexString(intColor);
		return Color.parseColor("#" + hexCol);
	}

	/**
	 * A stored image (PNG or other bytes BitmapFactory reads) scaled to size by size pixels; null
	 * when there is none.
	 */
	public static BitmapDrawable getDraw(byte[] data, int size) {
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, size, size, true));
	}
}
