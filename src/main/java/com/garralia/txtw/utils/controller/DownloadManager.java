/*
 * Tracks the downloads started in this process and lists the finished download files found on
 * disk. doDownloadStart estimates the file size, checks free space on the storage chosen by
 * Global.isSDCard, then registers a DownloadBean in mDownloadList and starts it. getDownloadedList
 * scans the SD-card download folder (when the SD card is chosen) and the app's private files,
 * skipping any file whose name matches a running entry in mDownloadList. deleteDownloadedList
 * reuses that scan to find which files to remove.
 */
package com.garralia.txtw.utils.controller;

import android.content.Context;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.beans.DownloadBean;
import com.garralia.txtw.utils.IOUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	private static DownloadManager INSTANCE = null;
	private static final String TAG = null;
	private List<DownloadBean> mDownloadList = new ArrayList<DownloadBean>();
	private List<DownloadBean> mDownloadingList = new ArrayList<DownloadBean>();

	/**
	 * Creates the one instance lazily; the second null check under the class lock stops two
	 * threads that both passed the first check from each creating an instance.
	 */
	public static DownloadManager getInstance() {
		if (INSTANCE == null) {
			synchronized (DownloadManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new DownloadManager();
				}
			}
		}
		return INSTANCE;
	}

	public void doDownloadStart(Context context, String url) {

		Logger.d("doDownloadStart", url);
		HttpURLConnection urlcon = null;
		int downloadSize = 0;
		try {
			URL downURL = new URL(url);
			urlcon = (HttpURLConnection) downURL.openConnection();
			// Reading the content length makes the connection fetch the response headers; the size
			// is whole megabytes by integer division, e.g. 5,500,000 bytes gives 5371 KB and then
			// 5 MB. An unknown length of -1 gives 0, as does any exception.
			downloadSize = urlcon.getContentLength() / 1024 / 1024;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}

		// Only the storage that Global.isSDCard selects is checked; the download is registered and
		// started only when that check passes.
		if (Global.isSDCard() && !IOUtils.canDownloadOnSdcard(downloadSize)) {
			Toast.makeText(context, context.getString(R.string.insufficient_sdcard_space), Toast.LENGTH_SHORT).show();
		} else if (!Global.isSDCard() && !IOUtils.canDownloadOnMemory(downloadSize)) {
			Toast.makeText(context, context.getString(R.string.insufficient_memory_space), Toast.LENGTH_SHORT).show();
		} else {
			DownloadBean newDownload = new DownloadBean(context, url);
			DownloadManager.getInstance().addToDownload(newDownload);
			newDownload.startDownload();

			Toast.makeText(context, context.getString(R.string.Main_DownloadStartedMsg), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 获取下载的
	 */
	public List<DownloadBean> getDownloadList() {
		return mDownloadList;
	}

	/**
	 * 添加到下载对象
	 */
	public void addToDownload(DownloadBean download) {
		mDownloadList.add(download);
	}

	/**
	 * 获取正在下载的对象
	 */
	public synchronized List<DownloadBean> getDownloadingList() {
		// Rebuilt on every call.
		mDownloadingList = new ArrayList<DownloadBean>();
		// Filters mDownloadList by isDownLoading; a list returned earlier is replaced by the next
		// call rather than updated.
		for (DownloadBean download : mDownloadList) {
			if (download.isDownLoading()) {
				mDownloadingList.add(download);
			}
		}
		return mDownloadingList;
	}

	/***
	 * 获取下载完成的应用
	 */
	public List<DownloadBean> getDownloadedList(Context context) {
		List<DownloadBean> downloadedList = new ArrayList<DownloadBean>();
		// SD-card entries come first and are flagged as saved on the SD card; the private files
		// are then always added, flagged false, even when the SD card is in use.
		if (Global.isSDCard()) {
			File sdcardFolder = Global.getDownloadFolderOfSdcard();
			downloadedList.addAll(getListOfSdcard(sdcardFolder, true, context));
		}

		downloadedList.addAll(getListOfMeomory(false, context));
		return downloadedList;
	}

	/**
	 * 删除已下载的文件,true = 删除一个文件成功返回;false = 不成功
	 * */
	public boolean deleteDownloadedList(Context context, DownloadBean downloadDelete) {

		List<DownloadBean> downloadedList = getDownloadedList(context);
		int countOfDelete = 0;
		for (int i = 0; i < downloadedList.size(); i++) {

			// A null argument matches every finished file; otherwise files are matched by name
			// only, so a same-named file on both storages is deleted from both.
			if (downloadDelete == null || downloadedList.get(i).getFileName().equals(downloadDelete.getFileName())) {
				File file = new File(downloadedList.get(i).getAbsoluteFilePath());
				// 存在且删除成功
				if (file.exists() && file.delete()) {
					countOfDelete++;
				}
			}
		}
		Logger.v(TAG, "删除文件的数量:" + countOfDelete);
		if (countOfDelete > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * 
	 * @param dir
	 *            指定的目录
	 * @param isSdcard
	 *            是否保存在sd卡上 true/false
	 * @param context
	 *            为了初始化bean对象用
	 * @return 返回已下完的列表. 此列表没有包括正在下载的对象
	 */
	private List<DownloadBean> getListOfSdcard(File dir, boolean isSdcard, Context context) {
		List<DownloadBean> downloadedList = new ArrayList<DownloadBean>();
		// listFiles gives null when the folder is missing or is not a directory, which yields an
		// empty list; subfolders are returned as entries like files.
		File[] files = dir.listFiles();
		int count = (files == null) ? 0 : files.length;
		for (int i = 0; i < count; i++) {
			File file = files[i];
			String fileName = getFilename(file);
			boolean isdownLoading = isDownloading(fileName);
			if (isdownLoading) {
				continue;
			} else {
				Logger.d("file.getPath()", file.getPath());
				Logger.d("getName()", file.getPath());
				DownloadBean downloaded = new DownloadBean(fileName, context);
				downloaded.setAbsoluteFilePath(file.getAbsolutePath());
				downloaded.setDownLoading(false);
				downloaded.setSaveSDCard(isSdcard);
				downloadedList.add(downloaded);
			}
		}

		return downloadedList;
	}

	/**
	 * Returns the text after the last '/', e.g. "/sdcard/dl/a.apk" gives "a.apk"; a path without
	 * '/' is returned whole because lastIndexOf gives -1.
	 */
	public static String getFilename(File file) {
		String result = file.getPath().substring(file.getPath().lastIndexOf("/") + 1, file.getPath().length());
		return result;
	}

	public static String getFilename(String apkFilePath) {
		String result = apkFilePath.substring(apkFilePath.lastIndexOf("/") + 1, apkFilePath.length());
		return result;
	}

	/**
	 * 
	 * @param isSdcard
	 *            是否保存在sd卡上 true/false
	 * @param context
	 *            为了初始化bean对象用
	 * @return 返回已下完的列表. 此列表没有包括正在下载的对象
	 */
	private List<DownloadBean> getListOfMeomory(boolean isSdcard, Context context) {
		List<DownloadBean> downloadedList = new ArrayList<DownloadBean>();
		// fileList gives bare names inside the app's private files directory, so getFileStreamPath
		// below turns each into an absolute path.
		String[] files = context.fileList();

		int count = (files == null) ? 0 : files.length;
		for (int i = 0; i < count; i++) {
			String fileName = files[i];
			boolean isdownLoading = isDownloading(getFilename(fileName));
			if (isdownLoading) {
				continue;
			} else {
				String apkFilePath = fileName;
				apkFilePath = context.getFileStreamPath(fileName).getAbsolutePath();

				DownloadBean downloaded = new DownloadBean(getFilename(fileName), context);
				downloaded.setDownLoading(false);
				downloaded.setAbsoluteFilePath(apkFilePath);

				downloaded.setSaveSDCard(isSdcard);
				downloadedList.add(downloaded);
			}
		}

		return downloadedList;
	}

	/**
	 * 判断文件是否正在下载
	 * 
	 * @param fileName
	 */
	private boolean isDownloading(String fileName) {
		// Checks every download started in this process for one still running. Names are
		// compared ignoring case.
		int size = mDownloadList.size();

		for (int i = 0; i < size; i++) {
			DownloadBean downloadingBean = mDownloadList.get(i);
			if (downloadingBean.isDownLoading() && fileName.equalsIgnoreCase(downloadingBean.getFileName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DownloadManager() {

	}

}
