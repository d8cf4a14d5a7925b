package com.melsarel.base.utils.download;

/** the outcome handed to a CompleteListener */
public class DownloadFileState {
	public int id;
	public int state;
	public String message;
	public String savePath;
	public DownloadEntity dataEntity;
}
