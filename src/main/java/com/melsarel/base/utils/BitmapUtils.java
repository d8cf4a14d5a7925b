/*
 * Converts between bitmaps, drawables and PNG bytes, scales bitmaps, and renders views into
 * bitmaps. Every method is static and stands alone.
 */
package com.melsarel.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	public static byte[] translateBitmap2byte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable yields the bitmap it already holds; only other drawables are drawn into
		// a new one.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1 and get a 1x1 bitmap instead.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds changes the drawable passed in, not just the copy being drawn.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable getBitmapToDrawable(Context context, Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** scales the bitmap to the given size */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each axis has its own factor, so the aspect ratio can change: 200x100 to 100x100 uses
		// 0.5 and 1.0.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** scales the bitmap to the given height, keeping its proportions */
	public static Bitmap zoomBitmap(Bitmap bitmap, int height, boolean filter) {
		// The multiply runs before the divide to keep precision: 400x200 scaled to height 100
		// gives width 200.
		int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	/** draws the view into a bitmap scaled by scale */
	public static Bitmap createViewThumbnail(View view, float scale, Bitmap.Config config) {
		int w = Math.max((int) (view.getWidth() * scale), 1);
		int h = Math.max((int) (view.getHeight() * scale), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		// The canvas is scaled so the view draws at its full layout size and still fits the
		// smaller bitmap.
		canvas.scale(scale, scale);
		view.draw(canvas);
		return bitmap;
	}
}
