/*
 * Checks and locates external storage, copies a stream into a file, and appends timestamped lines
 * to a log file under the external storage root. FileLogUtil uses the outer class's
 * isSdcardMounted and getSdCardPath to find that file.
 */
package com.melsarel.base.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	public static boolean isHashFile(String path) {
		// False for a null or empty path, and for a path that names a directory or nothing.
		return !StringUtil.isEmpty(path) && new File(path).isFile();
	}

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getSdCardPath() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getExtensionName(String fileName) {
		return StringUtil.getExtensionName(fileName);
	}

	/** copies the stream into file; null on failure */
	public static File write2SDFromInput(File file, InputStream in, long length) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether or not the copy succeeded, so callers must not reuse
			// the input stream.
			try {
				if (out != null) out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** log lines kept in a file on the SD card */
	public static class FileLogUtil {
		private static final String LOG_FILE = "txtw_log/log.txt";

		public static void writeLogtoSdcard(String tag, String msg) {
			writeLogtoSdcard(tag, msg, true);
		}

		/**
		 * The method is synchronized so that threads in this process do not interleave their lines
		 * in the same file.
		 */
		public static synchronized void writeLogtoSdcard(String tag, String msg, boolean append) {
			Log.d(tag, msg);
			// Without mounted storage the message still goes to Log.d, but nothing is written to
			// the file.
			if (!isSdcardMounted()) {
				return;
			}
			FileWriter writer = null;
			try {
				File file = new File(getSdCardPath(), LOG_FILE);
				// Creates the txtw_log directory on first use; if it already exists, mkdirs
				// changes nothing.
				file.getParentFile().mkdirs();
				writer = new FileWriter(file, append);
				// Each line holds a timestamp, a space, the tag, a colon, a space, the message and
				// a newline.
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
						+ " " + tag + ": " + msg + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null) writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
