/*
 * Stores and reads cached images as files in a folder under the SD-card path, each named by the
 * decimal hashCode of its URL, so two URLs with equal hashes share one file. Reads decode with
 * optional subsampling toward a target size. Writes either compress a bitmap as PNG or stream the
 * URL's bytes straight into the file.
 */
package com.melsarel.base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** image files on the SD card, named after the hash of their URL */
public class ImageFileCache {
	private static final String CACHDIR = "ImgCach";

	private File getFile(String folder, String url) {
		// A null or empty folder falls back to ImgCach.
		File dir = new File(FileUtil.getSdCardPath(), StringUtil.isEmpty(folder) ? CACHDIR : folder);
		return new File(dir, String.valueOf(url.hashCode()));
	}

	private Bitmap decode(File file, ImageSize size) {
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (size != null && size.width > 0 && size.height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			// The sample size is the larger whole-number ratio and never below 1; a 2000x1000
			// image with a 500x500 target gives max(4, 2) = 4, which decodes to 500x250.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / size.width, opts.outHeight / size.height));
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	public Bitmap getImage(String url, ImageSize size) {
		return decode(getFile(null, url), size);
	}

	public Bitmap getImage(Context context, String url, String folder, ImageSize size) {
		return decode(getFile(folder, url), size);
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || !FileUtil.isSdcardMounted()) {
			return;
		}
		File file = getFile(null, url);
		// The parent directories must exist before FileOutputStream opens, because it does not
		// create them.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** saves the file at url into folder; null on failure */
	public File downloadBitmapByStream(Context context, String url, String folder) {
		File file = getFile(folder, url);
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The content length may be -1 when the server does not send one; it is passed on
			// unchanged.
			return FileUtil.write2SDFromInput(file, conn.getInputStream(), conn.getContentLength());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
