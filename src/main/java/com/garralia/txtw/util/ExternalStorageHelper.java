/*
 * Finds a storage root and builds the plugin folders under it. getExternalDirectory first scans
 * the entries of /storage/ for a removable-card name with usable space, then falls back to the
 * primary external storage when it is mounted. getTxtwPluginDirectory appends the plugin folder to
 * that root, and getTxtwPluginOutputDirecotry appends the output folder to the plugin path. Each
 * step creates its folder if it is missing and passes a null root on as null.
 */
package com.garralia.txtw.util;

import android.os.Environment;

import java.io.File;

public class ExternalStorageHelper {
	private static ExternalStorageHelper helper;
	private final String EXTERNAL_STORAGE = "/storage/";

	private final String DIRECTORY_TXTW_PLUGIN = "/txtw/plugin";
	private final String DIRECTORY_TXTW_PLUGIN_OUTPUT = "/output";

	private ExternalStorageHelper() {
	}

	/**
	 * Creates the shared instance on first call; it holds only constant strings.
	 */
	public static ExternalStorageHelper getInstance() {
		if (helper == null) {
			helper = new ExternalStorageHelper();
		}
		return helper;
	}

	public String getExternalDirectory() {
		String directory = null;
		File sdcardFile = new File(EXTERNAL_STORAGE);
		File[] sdcards = sdcardFile.listFiles();
		// 首先查STORAGE下有无外置SD
		if (null != sdcards) {
			for (int i = 0; i < sdcards.length; i++) {
				String absolutePath = sdcards[i].getName();
				// Matching uses bare folder names, so /storage/sdcard1 matches "sdcard1", and the
				// first matching entry in listing order wins.
				for (int j = 0; j < StorageDirectory.sdcardPaths.length; j++) {
					String sdcardType = StorageDirectory.sdcardPaths[j];
					if (sdcardType.equals(absolutePath)) {
						File file = sdcards[i];
						// An entry that reports zero usable space is passed over, and the scan
						// goes on to later entries.
						if (file.getUsableSpace() != 0) {
							return sdcards[i].getAbsolutePath();
						}
					}
				}
			}
			// 没有可用的外置SD时使用系统外部存储目录
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File externalFile = Environment.getExternalStorageDirectory();
				directory = externalFile.getAbsolutePath();
			}

		}
		// The result is null when /storage/ cannot be listed, because the fallback sits inside
		// that check, or when no card matches and external storage is not mounted.
		return directory;
	}

	public interface StorageDirectory {
		static final String INTERNAL_STORAGE = "sdcard0";
		static final String EXTERNAL_SDCARD = "external";
		static final String EXTERNAL_SDCARD1 = "sdcard1";
		static final String EXTERNAL_SDCARD2 = "sdcard2";
		static final String EXTERNAL_STORAGE_SANSUNG = "extSdCard";
		/**
		 * INTERNAL_STORAGE is not in this list, so the scan never picks an entry named sdcard0.
		 */
		static final String[] sdcardPaths = { EXTERNAL_SDCARD, EXTERNAL_SDCARD1,
				EXTERNAL_SDCARD2, EXTERNAL_STORAGE_SANSUNG };
	}

	public interface Device {
		static final String COOLPAD = "CoolPad";
	}

	/**
	 * The returned path ends with "/", e.g. "/storage/sdcard1/txtw/plugin/". The result of mkdirs
	 * is ignored, so the directory may still be missing. Returns null when no external directory is
	 * available.
	 */
	public String getTxtwPluginDirectory() {
		StringBuilder sb = new StringBuilder();
		String baseDirecotry = getExternalDirectory();
		if (baseDirecotry == null) {
			return null;
		}
		sb.append(baseDirecotry);
		sb.append(DIRECTORY_TXTW_PLUGIN).append("/");
		String pluginDirectory = sb.toString();
		File pluginFile = new File(pluginDirectory);
		if (!pluginFile.exists()) {
			pluginFile.mkdirs();
		}
		return pluginDirectory;
	}

	public String getTxtwPluginOutputDirecotry() {
		StringBuilder sb = new StringBuilder();
		String baseDirecotry = getTxtwPluginDirectory();
		if (baseDirecotry == null) {
			return null;
		}
		sb.append(baseDirecotry);
		// No separator is added because the plugin path already ends with "/", which gives
		// ".../txtw/plugin/output" with no trailing slash.
		sb.append(DIRECTORY_TXTW_PLUGIN_OUTPUT);
		String pluginDirectory = sb.toString();
		File pluginFile = new File(pluginDirectory);
		if (!pluginFile.exists()) {
			pluginFile.mkdirs();
		}
		return pluginDirectory;
	}
}
