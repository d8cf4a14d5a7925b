package com.garralia.txtw.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving of screenshots.
 */
public class ScreenShot {

	/**
	 * Writes the image as a PNG to path, making its folder first; a null path writes nothing.
	 */
	public static void savePic(Bitmap bitmap, String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
