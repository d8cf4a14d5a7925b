/*
 * Picks a MIME type from a file's extension and wraps the file's URI in a VIEW intent. openFile
 * tests the extension against each group in turn and falls back to a wildcard type, and every
 * typed getter builds its intent through getIntent.
 */
package com.melsarel.base.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/** VIEW intents that hand a local file to the app that opens its type */
public class OpenFilesUtil {

	/** an intent for the file's type, null when the file does not exist */
	public static Intent openFile(String filePath) {
		// Null, empty, missing and directory paths all return null before any intent is built.
		if (!FileUtil.isHashFile(filePath)) {
			return null;
		}
		File file = new File(filePath);
		// Lowercasing with Locale.US lets "PHOTO.JPG" match and keeps the result independent of
		// the device locale; a name with no extension yields "" and ends at the fallback.
		String ext = FileUtil.getExtensionName(file.getName()).toLowerCase(Locale.US);
		// String.matches must match the whole extension, so "mp3x" is not taken for audio.
		if (ext.matches("m4a|mp3|mid|xmf|ogg|wav|amr|aac|flac")) {
			return getAudioFileIntent(file);
		} else if (ext.matches("3gp|mp4|avi|mkv|rmvb|flv|wmv|mov|webm")) {
			return getVideoFileIntent(file);
		} else if (ext.matches("jpg|jpeg|gif|png|bmp|webp")) {
			return getImageFileIntent(file);
		} else if (ext.equals("apk")) {
			return getApkFileIntent(file);
		} else if (ext.matches("ppt|pptx")) {
			return getPPTFileIntent(file);
		} else if (ext.matches("xls|xlsx")) {
			return getExcelFileIntent(file);
		} else if (ext.matches("doc|docx")) {
			return getWordFileIntent(file);
		} else if (ext.equals("pdf")) {
			return getPdfFileIntent(file);
		} else if (ext.matches("txt|log|xml|json")) {
			return getTextFileIntent(file);
		}
		// An unknown extension lets the system offer every app that can view any type.
		return getIntent(file, "*/*");
	}

	private static Intent getIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK is needed for the intent to start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	public static Intent getApkFileIntent(File file) {
		return getIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getVideoFileIntent(File file) {
		return getIntent(file, "video/*");
	}

	public static Intent getAudioFileIntent(File file) {
		return getIntent(file, "audio/*");
	}

	public static Intent getImageFileIntent(File file) {
		return getIntent(file, "image/*");
	}

	public static Intent getPPTFileIntent(File file) {
		return getIntent(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getExcelFileIntent(File file) {
		return getIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getWordFileIntent(File file) {
		return getIntent(file, "application/msword");
	}

	public static Intent getPdfFileIntent(File file) {
		return getIntent(file, "application/pdf");
	}

	public static Intent getTextFileIntent(File file) {
		return getIntent(file, "text/plain");
	}
}
