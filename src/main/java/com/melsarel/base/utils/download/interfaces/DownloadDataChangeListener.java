package com.melsarel.base.utils.download.interfaces;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** told whether downloads are under way when tasks are added or the last one ends */
public interface DownloadDataChangeListener {
	List<DownloadDataChangeListener> LISTENERS = new CopyOnWriteArrayList<DownloadDataChangeListener>();

	void onDownloadDataChanged(boolean hasDownloading);

	static void downloadManageDataChanged(boolean hasDownloading) {
		for (DownloadDataChangeListener listener : LISTENERS) {
			listener.onDownloadDataChanged(hasDownloading);
		}
	}
}
