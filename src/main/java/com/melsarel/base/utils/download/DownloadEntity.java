/*
 * Holds one download's record as a plain bean: the source URL, the texts shown for it, where the
 * file is saved, the remote length and progress, and int codes for state, task type, memory mode
 * and path choice. Every field has a plain getter and setter with no checks, so any range or code
 * rule is up to the callers that fill it.
 */
package com.melsarel.base.utils.download;

import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.PrimaryKey;

/** one download, a row of DownloadDao; status is the last state code of DownloadRunnable (2 done) */
public class DownloadEntity extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The runtime PrimaryKey annotation marks this as the entity's key field for the database
	 * layer; a new instance holds 0 here until something sets it.
	 */
	@PrimaryKey
	private int id;
	private String url;
	private String displayName;
	/**
	 * The size is kept as ready-made display text, separate from the numeric webFileLength.
	 */
	private String displaySize;
	private String packageName;
	private String saveDirPath;
	private String saveFileName;
	private long saveFileDate;
	/**
	 * The remote file's total length is a long, so lengths past the int range fit.
	 */
	private long webFileLength;
	/**
	 * Progress is a whole-number percentage; nothing in this class bounds it to 0..100.
	 */
	private int percentage;
	private int status;
	/** DownloadTaskManager.NORMAL_TASK or ADVANCED_TASK */
	private int taskType;
	/** DownloadTask.ISMEMORY or NOTMEMORY */
	private int isMemory;
	/** DownloadTask.AUTO_CHOOSE_FILE_PATH or NOT_AUTO_CHOOSE_FILE_PATH */
	private int autoChooseFilePath;
	/** picked in the download lists */
	private boolean checked;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getDisplaySize() { return displaySize; }
	public void setDisplaySize(String displaySize) { this.displaySize = displaySize; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getSaveDirPath() { return saveDirPath; }
	public void setSaveDirPath(String saveDirPath) { this.saveDirPath = saveDirPath; }
	public String getSaveFileName() { return saveFileName; }
	public void setSaveFileName(String saveFileName) { this.saveFileName = saveFileName; }
	public long getSaveFileDate() { return saveFileDate; }
	public void setSaveFileDate(long saveFileDate) { this.saveFileDate = saveFileDate; }
	public long getWebFileLength() { return webFileLength; }
	public void setWebFileLength(long webFileLength) { this.webFileLength = webFileLength; }
	public int getPercentage() { return percentage; }
	public void setPercentage(int percentage) { this.percentage = percentage; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getTaskType() { return taskType; }
	public void setTaskType(int taskType) { this.taskType = taskType; }
	public int getIsMemory() { return isMemory; }
	public void setIsMemory(int isMemory) { this.isMemory = isMemory; }
	public int getAutoChooseFilePath() { return autoChooseFilePath; }
	public void setAutoChooseFilePath(int autoChooseFilePath) { this.autoChooseFilePath = autoChooseFilePath; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
