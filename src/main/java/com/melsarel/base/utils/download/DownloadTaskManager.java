/*
 * Schedules downloads in a process-wide singleton backed by two static maps keyed by URL: tasks
 * waiting for a slot and tasks running, with at most taskNumber running (3 by default).
 * startDownloadEntitys saves the entity and finishes at once when the file is already on disk;
 * otherwise it queues the task and calls executeNextDownloadTask. Advanced tasks skip both maps
 * and go straight to a separate pool. A task that ends calls removeDownloadComplete, which frees
 * its slot and starts one waiting task; every map access locks on the TAG string.
 */
package com.melsarel.base.utils.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.NetWorkUtil;
import com.melsarel.base.utils.component.ToastUtil;
import com.melsarel.base.utils.download.interfaces.CompleteListener;
import com.melsarel.base.utils.download.interfaces.DownloadDataChangeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadTaskManager {
	
	/**Default number of downloads running at the same time*/
	public static final int TASK_MAX_NUMBER = 3;
	/**Task queued in the waiting map*/
	public static final int NORMAL_TASK = 0;
	/**Task started at once on the advanced pool, bypassing the queue*/
	public static final int ADVANCED_TASK = 1;
	
	public static final String ACTION_DOWNLOAD_CHANGE = "com.pelmetia.txtw_lib.ACTION_DOWNLOAD_CHANGE";
	
	public static final String DATA_DOWNLOADING_NUM = "downloading_num";
	
	private static final String TAG = "DownloadTaskManager";
	
	/**
	 * Static, so the maps outlive any single manager reference; through the paths below a URL sits
	 * in at most one of them.
	 */
	private static HashMap<String, DownloadTask> runningTaskMap = new HashMap<String, DownloadTask>();
	private static HashMap<String, DownloadTask> waitingTaskMap = new HashMap<String, DownloadTask>();
	
	private NotificationManager notifyMgr;
	private Context mCtx;
	/**
	 * Created with no Looper argument, so it binds to the thread that first calls getInstance;
	 * that thread needs a Looper, and the change broadcast is posted to it.
	 */
	private Handler handler = new Handler();
	private boolean showMaxTaskAlarm = true;//whether to toast when the running limit is reached
	
	/**
	 * Running-task limit; setTaskNumber affects only later starts and stops nothing already
	 * running.
	 */
	private int taskNumber;
	private DownloadTaskManager(Context ctx) {
		mCtx = ctx;
		notifyMgr = (NotificationManager) mCtx.getSystemService(mCtx.NOTIFICATION_SERVICE);
		taskNumber = TASK_MAX_NUMBER;
	}
	public static int getRunningCount() {
		return runningTaskMap.size();
	}
	public static int getWaitingCount() {
		return waitingTaskMap.size();
	}
	
	private static DownloadTaskManager manager;


	public void setTaskNumber(int num) {
		taskNumber = num;
	}
	
	public void setMaxTaskAlarm(boolean showMaxTaskAlarm) {
		this.showMaxTaskAlarm = showMaxTaskAlarm;
	}
	
	/**
	 * Holds the application context, so the singleton keeps no activity alive; later calls ignore
	 * their argument.
	 */
	public static synchronized DownloadTaskManager getInstance(Context ctx) {
		if (manager == null) {
			manager = new DownloadTaskManager(ctx.getApplicationContext());
		}
		return manager;
	}
	
	public DownloadTask startDownloadEntitys(DownloadEntity downloadEntity, CompleteListener listener) {
		// TAG is a string constant, so every method here locks the same interned object.
		synchronized (TAG) {
			DownloadTask downloadTask = null;
			// Advanced tasks get a fresh DownloadTask on each call and never enter the maps;
			// without a network the task is returned unstarted, with no listener and nothing
			// saved.
			if (downloadEntity.getTaskType() == ADVANCED_TASK) {
				downloadTask = new DownloadTask(mCtx, downloadEntity);
				if (NetWorkUtil.isNetworkAvailable(mCtx)) {
					if (listener != null) {
						downloadTask.addDownloadTaskCompleteListener(listener);
					}
					DownloadFileUtil.saveDownloadEntity(mCtx, downloadEntity);
					// Saved before the check, so a record already at status 2 whose file is
					// present ends at once without running.
					if (checkDownloadFileComplete(mCtx, downloadEntity)) {
						downloadTask.downloadSuccess(true);
					} else {
						DownloadThreadPoolManager.getInstance().executeAdvanceRunnable(downloadTask.runnable);
						DownloadDataChangeListener.downloadManageDataChanged(true);
					}
				}
			} else {
				downloadTask = getDownloadTask(downloadEntity.getUrl());//reuse a task already running or waiting for this url
				// An existing task keeps its own entity; the caller's entity is ignored and only
				// the listener is attached.
				if (downloadTask != null && listener != null) {
					downloadTask.addDownloadTaskCompleteListener(listener);
				}
				if (downloadTask == null) {
				    downloadTask = new DownloadTask(mCtx, downloadEntity);
				    if (listener != null) {
				        downloadTask.addDownloadTaskCompleteListener(listener);
				    }
				    DownloadFileUtil.saveDownloadEntity(mCtx, downloadEntity);
					if (checkDownloadFileComplete(mCtx, downloadEntity)) {
						downloadTask.downloadSuccess(true);
					} else {
						// Queued, then offered a slot; when the running map is full it stays
						// waiting until a running task ends.
						waitingTaskMap.put(downloadEntity.getUrl(), downloadTask);
						executeNextDownloadTask();
						DownloadDataChangeListener.downloadManageDataChanged(true);
					}
				}
			}
			// Sent on every call, including when an existing task was reused.
			sendDownloadChangeBroad();
			return downloadTask;
		}
	}
	
	/**Moves one waiting task to the running map if there is room*/
	public void executeNextDownloadTask() {
		synchronized (TAG) {
			// Starts at most one task per call; which waiting URL goes first follows HashMap key
			// order, not the order in which tasks were queued.
			if (runningTaskMap.size() < taskNumber) {
				Iterator<String> iterator = waitingTaskMap.keySet().iterator();
				if (iterator.hasNext()) {
					String url = iterator.next();
					DownloadTask task = waitingTaskMap.get(url);
					runningTaskMap.put(url, task);
					waitingTaskMap.remove(url);
					DownloadThreadPoolManager.getInstance().execute(task.runnable);
				}
			} else {
				// With the limit at 3 and three tasks running, a fourth start stays in
				// waitingTaskMap and this toast shows unless setMaxTaskAlarm(false) was called.
				if (showMaxTaskAlarm) {
					ToastUtil.ToastLengthShort(mCtx, "\u4e0b\u8f7d\u4e2d\u4efb\u52a1\u6570\u91cf\u8fbe\u5230\u4e0a\u9650\uff0c\u5df2\u52a0\u5165\u7b49\u5f85\u961f\u5217");
				}
			}
		}
	}
	public void stopDownload(String url) {
		stopDownload(url, false);
	}
	/**
	 * A running task is stopped in place; a waiting task's complete listeners are also told status
	 * 11 here, with no entity. Neither branch starts a waiting task, so the freed slot is refilled
	 * on the next executeNextDownloadTask call.
	 */
	public void stopDownload(String url, boolean isDelete) {
		synchronized (TAG) {
			DownloadTask task = runningTaskMap.remove(url);
			if (task != null) {
				task.setIsStop(true, 2, isDelete);
			} else {
				task = waitingTaskMap.remove(url);
				if (task != null) {
					task.setIsStop(true, 3, isDelete);
					task.downloadFail(11, "\u6682\u505c\u4e0b\u8f7d", 2, null);
				}
			}
		}
	}
	
	public DownloadTask getDownloadTask(String url) {
		synchronized (TAG) {
			DownloadTask task = runningTaskMap.get(url);
			if (task != null) {
				return task;
			} else {
				return waitingTaskMap.get(url);
			}
		}
	}

	public DownloadTask getDownloadTaskInRunning(String url) {
		synchronized (TAG) {
			DownloadTask task = runningTaskMap.get(url);
			if (task != null) {
				return task;
			}
			return null;
		}
	}
	
	public DownloadTask getDownloadTaskInWaiting(String url) {
		synchronized (TAG) {
			DownloadTask task = waitingTaskMap.get(url);
			if (task != null) {
				return task;
			}
			return null;
		}
	}
	
	/**
	 * Removes a finished task from the running map and starts the next waiting one.
	 */
	void removeDownloadComplete(DownloadTask downloadTask, boolean showTostFlag) {
		synchronized (TAG) {
			String url = downloadTask.getDownloadEntity().getUrl();
			DownloadTask aimtDownloadTask = runningTaskMap.get(url);
			// Identity check, so an advanced task or any other task with the same URL cannot
			// remove the task that holds the slot.
			if (aimtDownloadTask == downloadTask) {
				runningTaskMap.remove(url);
				executeNextDownloadTask();
			}
		}
	}
	
	/**
	 * Each list call opens a new DownloadDao and reads stored records, not the in-memory maps.
	 */
	public List<DownloadEntity> getDownloadingTaskList(Context ctx) {
		DownloadDao downloadDao = new DownloadDao(ctx);
		return downloadDao.getDownloadingTaskList();
	}
	
	public List<DownloadEntity> getDownloadedTaskList(Context ctx) {
		DownloadDao downloadDao = new DownloadDao(ctx);
		return downloadDao.getDownloadedTaskList();
	}
	
	public List<DownloadEntity> getPendingTaskList(Context ctx) {
		DownloadDao downloadDao = new DownloadDao(ctx);
		return downloadDao.getPendingTaskList();
	}
	
	/**
	 * Order: the notification is cancelled, the task is stopped with isDelete true, the cache file
	 * is removed, then the row is deleted; a null entity does nothing.
	 */
	public void deleteDownloadFileTask(Context ctx, DownloadEntity downloadEntity) {
		if (downloadEntity != null) {
			notifyMgr.cancel(downloadEntity.getId());
			stopDownload(downloadEntity.getUrl(), true);
			DownloadDao downloadDao = new DownloadDao(ctx);
			DownloadFileUtil.deleteFileCache(downloadEntity);
			downloadDao.deleteDownloadEntityById(downloadEntity.getId());
		}
	}

	/**
	 * The database read runs on a new thread; the count, 0 when the list is null, is then
	 * broadcast on the handler's thread.
	 */
	public void sendDownloadChangeBroad() {
		new Thread () {
			@Override
			public void run() {
				final List<DownloadEntity> downloadTaskList = getDownloadingTaskList(mCtx);
				int count = downloadTaskList == null ? 0 : downloadTaskList.size();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ACTION_DOWNLOAD_CHANGE);
						intent.putExtra(DATA_DOWNLOADING_NUM, count);
						mCtx.sendBroadcast(intent);
					}
				}, 0);
			}
		}.start();
	}
	
	private boolean downloadFileExist(DownloadEntity downloadEntity) {
		File file = new File(downloadEntity.getSaveDirPath(), downloadEntity.getSaveFileName());
		if (file.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only status 2 records are checked. One whose file is gone is stopped, its notification,
	 * cache and row are deleted, and it is saved again from the same entity; false then sends it
	 * down the normal start path.
	 */
	private boolean checkDownloadFileComplete(Context context, DownloadEntity downloadEntity) {
		if (downloadEntity.getStatus() != 2) {
			return false;
		}
		if (downloadFileExist(downloadEntity)) {
			return true;
		}
		//marked finished but the file is gone: reset the record
		deleteDownloadFileTask(context, downloadEntity);
		DownloadFileUtil.saveDownloadEntity(context, downloadEntity);
		return false;
	}
}
