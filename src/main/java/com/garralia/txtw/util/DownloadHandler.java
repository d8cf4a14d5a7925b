/*
 * Starts, pauses and resumes file downloads through the shared DownloadTaskManager, and keeps
 * notifications and list rows in step with them. handleDownload and handlePhotoDownlod build a
 * DownloadEntity and hand it to onDownloadStart, which first asks checkTaskExist whether the URL
 * or its file name is already known. If so and the local file is present, nothing starts;
 * otherwise the old task is deleted and a new one is started. addStateListener toggles a row
 * between pause and resume, and updateDownloadTaskState persists each status change by URL, while
 * the static runningTasks counter is shared by every instance.
 */
package com.garralia.txtw.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.DownloadBoardAdapter;
import com.garralia.txtw.control.DownloadPostController;
import com.garralia.txtw.util.view.DialogFactory;
import com.garralia.txtw.util.view.NotificationFactory;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.download.DownloadEntity;
import com.melsarel.base.utils.download.DownloadTask;
import com.melsarel.base.utils.download.DownloadTaskManager;
import com.melsarel.base.utils.download.interfaces.PrepareListener;
import com.melsarel.base.utils.download.interfaces.ProgressUpateListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadHandler {

	/**
	 * Shared across all instances: the constructor seeds it from the manager only while it is 0,
	 * onPreExecute raises it but not past 3, a pause lowers it and a resume raises it.
	 */
	public static int runningTasks = 0;
	/**
	 * Status codes 99, 100 and 199 are the ones checkTaskExist re-examines, and both list filters
	 * below also drop 199 entries.
	 */
	public static final int DOWNLOAD_DELETE_IN_DOWNLOADED_FILES_RECORD = 199;
	public static final String NO_SPEED = "0 KB/S";
	public static final int DOWNLOAD_DELETE_IN_DOWNLOADED_FILES = 99;
	public static final int DOWNLOAD_DELETE_IN_DOWNLOAD_RECORD = 100;
	private static final String TAG = "DownloadHandler";
	private Context mContext;
	private DownloadTaskManager dtm;
	private DownloadStateHelper stateHelper;

	public DownloadHandler(Context context) {
		mContext = context;
		dtm = DownloadTaskManager.getInstance(context);
		stateHelper = new DownloadStateHelper();
		// Seeding only from zero keeps a count built up by earlier instances instead of resetting
		// it from the manager.
		if (runningTasks == 0) {
			runningTasks = getRunningCount();
		}
	}

	/**
	 * Builds the entity from the content-disposition and URL and saves it into the preferred
	 * download folder; the reported contentLength becomes the initial web file length.
	 */
	public void handleDownload(String url, String mimetype, String contentDisposition, String userAgent,
			long contentLength) {
		ToastUtil.make(mContext, R.string.getting_download_link);

		final DownloadEntity entity = new DownloadEntity();
		entity.setUrl(url);
		entity.setWebFileLength(contentLength);
		entity.setSaveDirPath(AppPreference.getDownloadFolder(mContext));
		String fileName = DownloadHelper.parseFileName(contentDisposition, url);
		entity.setDisplayName(fileName);
		String saveFileName = DownloadHelper.getSaveFileName(contentDisposition, url);
		entity.setSaveFileName(saveFileName);
		entity.setSaveFileDate(System.currentTimeMillis());

		if (needShowDownloadTips()) {
			showDownloadTips(entity);
		}
		onDownloadStart(entity, true);
	}

	public void handlePhotoDownlod(String url) {
		final DownloadEntity entity = new DownloadEntity();
		entity.setUrl(url);
		// The photo size is unknown here, so the length starts at 0 and the name is built from a
		// random number instead of being parsed from the URL.
		entity.setWebFileLength(0);
		entity.setSaveDirPath(AppPreference.getDownloadFolder(mContext));
		String fileName = "photo" + StringUtil.random4Num() + ".jpg";
		entity.setDisplayName(fileName);
		entity.setSaveFileName(fileName);
		entity.setSaveFileDate(System.currentTimeMillis());
		onDownloadStart(entity, true);
	}

	private void showDownloadTips(final DownloadEntity entity) {

		DialogFactory.showDownloadTipDialog(mContext, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onDownloadStart(entity, true);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	public void onDownloadStart(final DownloadEntity entity, boolean showToast) {
		// Applied on every call, before any task is created, so the manager's limit of three
		// parallel tasks is always in place.
		dtm.setMaxTaskAlarm(true);// 设置当正在下载的任务大于限制的时候是否警告
		dtm.setTaskNumber(3);// 设置同时下载的任务数为3

		// The toast is shown before the existence check, so it also appears when the download
		// turns out to be present already.
		if (showToast) {
			String msg = mContext.getResources().getString(R.string.add_2_my_download);
			ToastUtil.make(mContext, entity.getDisplayName() + msg);
		}

		// If the URL or file name is already recorded and the file exists at its save path,
		// nothing new starts; otherwise the stale task is deleted through the manager before a
		// fresh task is created.
		if (checkTaskExist(mContext, entity)) {
			String hashFilePath = DownloadHelper.checkLocalFileDir(entity.getSaveDirPath()) + entity.getSaveFileName();

			if (FileUtil.isHashFile(hashFilePath)) {
				return;
			} else {
				dtm.deleteDownloadFileTask(mContext, entity);
			}
		}

		DownloadTask task = dtm.startDownloadEntitys(entity, new DownloadPostController(mContext, entity, this, 2));

		task.addDownloadTaskPrepareListener(new PrepareListener() {
			public void onPreExecute(int progress, long finishSize) {

				// Counts the task as running but never past 3, the same limit the resume path
				// checks.
				if (runningTasks < 3) {
					runningTasks++;
				}
				Log.i("xx", "add runningTasks:" + runningTasks);

				entity.setPercentage(progress);
				entity.setWebFileLength(finishSize);
				NotificationFactory.createDownloadingNotification(mContext, entity, "");
			}
		});

		task.addDownloadTaskProgressUpdateListener(new ProgressUpateListener() {

			public boolean onProgressUpdate(int prograss, long speed) {
				entity.setPercentage(prograss);
				// Limits notifications to multiples of five: progress 35 redraws, while 36 to 39
				// do not.
				if (prograss % 5 == 0) { // 防止频繁创建通知
					NotificationFactory.createDownloadingNotification(mContext, entity,
							DownloadHelper.getSpeed(speed));
				}
				return true;
			}
		});

	}

	/**
	 * Attaches a row updater only to a task the manager currently holds; for an unknown URL
	 * nothing is attached.
	 */
	public void addUpdateListener(String url, final DownloadBoardAdapter.ViewHolder holder) {
		DownloadTask downloadTask = dtm.getDownloadTask(url);
		if (downloadTask == null) {
			return;
		}
		DownloadEntity downloadEntity = downloadTask.getDownloadEntity();
		UpdateListProgress updateListProgress = new UpdateListProgress(holder, downloadEntity);
		downloadTask.addDownloadTaskProgressUpdateListener(updateListProgress);
	}

	public void stopDownloading(String url) {
		dtm.stopDownload(url);
	}

	private class UpdateListProgress implements ProgressUpateListener {

		private DownloadEntity downloadEntity;
		private DownloadBoardAdapter.ViewHolder holder;

		public UpdateListProgress(DownloadBoardAdapter.ViewHolder holder, DownloadEntity downloadEntity) {
			this.holder = holder;
			this.downloadEntity = downloadEntity;
		}

		@Override
		public boolean onProgressUpdate(final int progress, final long speed) {
			final String currentSpeed = DownloadHelper.getSpeed(speed);
			downloadEntity.setPercentage(progress);

			// Rows are recycled, so each update first checks that the view's progress tag still
			// holds this entity's URL; a row reused for another download is left untouched.
			boolean isCurrent = ((String) holder.progress.getTag()).equals(downloadEntity.getUrl());

			if (holder.progress != null && isCurrent) {
				holder.progress.setProgress(progress);
				holder.state.setImageResource(R.drawable.pause);
			}

			if (holder.speed != null && isCurrent) {
				holder.speed.setText(currentSpeed);
			}

			if (holder.finishSize != null && isCurrent) {
				// The finished size is derived by DownloadHelper from the entity's web length and
				// the current percentage.
				String size = DownloadHelper.getFinishSize(downloadEntity.getWebFileLength(), progress);
				holder.finishSize.setText(size);
			}

			return true;
		}
	}

	public void addStateListener(final String url, final DownloadBoardAdapter.ViewHolder mHolder,
			final DownloadEntity downloadEntity) {
		// A recycled row whose state button is tagged with another URL gets no click handler from
		// this call.
		if (!mHolder.state.getTag().equals(url)) {
			return;
		}

		mHolder.state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DownloadTask downloadTask = dtm.getDownloadTask(url);
				// Prefers the live task's entity so the status read is current; without a task,
				// the row's own entity is used.
				final DownloadEntity entity = downloadTask == null ? downloadEntity : downloadTask.getDownloadEntity();
				int state = entity.getStatus();

				// A live task in any status other than 3, 11, 0 or 22 is paused: the counter
				// drops, status 3 is stored and the task is stopped. Every other case goes to the
				// resume branch.
				if (downloadTask != null && state != 3 && state != 11 && state != 0 && state != 22) {
					runningTasks--;
					entity.setStatus(3);
					NotificationFactory.createDownloadingNotification(mContext, entity, "");
					mHolder.state.setImageResource(R.drawable.download);
					mHolder.speed.setText(R.string.download_pause);
					dtm.stopDownload(url);
					updateDownloadTaskState(entity, 3);
					return;
				} else {

					// Resume is refused at three running tasks, which matches the parallel limit
					// set in onDownloadStart.
					if (runningTasks >= 3) {

						ToastUtil.make(mContext, R.string.state_max_tasks);
						return;
					}

					runningTasks++;
					mHolder.speed.setText(NO_SPEED);
					mHolder.state.setImageResource(R.drawable.pause);
					// The start controller gets argument 1 and the completion listener gets
					// argument 2; the notification throttling matches onDownloadStart, and a row
					// listener keeps the visible row in step.
					DownloadTask task = dtm.startDownloadEntitys(entity, new DownloadPostController(mContext, entity,
							DownloadHandler.this, 1));
					task.addDownloadTaskCompleteListener(new DownloadPostController(mContext, entity,
							DownloadHandler.this, 2));

					task.addDownloadTaskProgressUpdateListener(new ProgressUpateListener() {

						@Override
						public boolean onProgressUpdate(int prograss, long speed) {
							if (prograss % 5 == 0) {
								NotificationFactory.createDownloadingNotification(mContext, entity,
										DownloadHelper.getSpeed(speed));
							}
							return true;
						}
					});

					task.addDownloadTaskProgressUpdateListener(new UpdateListProgress(mHolder, entity));
					// Status 2 is written to the entity and the database before the notification,
					// so both show the resumed state.
					entity.setStatus(2);
					updateDownloadTaskState(entity, 2);
					NotificationFactory.createDownloadingNotification(mContext, entity, "");
				}
			}
		});
	}

	/**
	 * Registers a completion controller only when the manager still holds a task for this entity's
	 * URL.
	 */
	public void bindDownloadPostListener(Activity context, DownloadEntity downloadEntity) {
		DownloadTask downloadTask = dtm.getDownloadTask(downloadEntity.getUrl());
		if (downloadTask == null) {
			return;
		}
		DownloadPostController downloadPostController = new DownloadPostController(context, downloadEntity, this,
				1);
		downloadTask.addDownloadTaskCompleteListener(downloadPostController);
	}

	public int getRunningCount() {
		return DownloadTaskManager.getRunningCount();
	}

	/**
	 * Returns true when the URL has a live task, or when a stored record's display name equals the
	 * name parsed from the URL; the downloading list is searched before the downloaded list. It
	 * also copies the matching record's status onto the entity.
	 */
	public boolean checkTaskExist(Context context, DownloadEntity entity) {
		if (dtm.getDownloadTask(entity.getUrl()) != null) {
			return true;
		}

		String name = DownloadHelper.parseFileName(null, entity.getUrl());

		List<DownloadEntity> downloadingDownload = dtm.getDownloadingTaskList(context);
		List<DownloadEntity> downloadedDownload = dtm.getDownloadedTaskList(context);

		for (DownloadEntity downloadEntity : downloadingDownload) {
			if (downloadEntity.getDisplayName().equals(name)) {
				entity.setStatus(downloadEntity.getStatus());
				int status = downloadEntity.getStatus();
				// For records in status 99, 100 or 199, completion decides the result. At 60
				// percent the entity is set to 0 and false is returned, so a new download may
				// start; at 100 percent it is set to 5 and 5 is persisted on the record.
				if (status == DOWNLOAD_DELETE_IN_DOWNLOAD_RECORD || status == DOWNLOAD_DELETE_IN_DOWNLOADED_FILES
						|| status == DOWNLOAD_DELETE_IN_DOWNLOADED_FILES_RECORD) {

					if (!checkCompleteState(downloadEntity.getStatus(), downloadEntity.getPercentage())) {
						entity.setStatus(0);
						return false;
					} else {
						entity.setStatus(5);
						updateDownloadTaskState(downloadEntity, 5);
					}
				}
				return true;
			}
		}

		for (DownloadEntity downloadEntity : downloadedDownload) {
			if (downloadEntity.getDisplayName().equals(name)) {
				entity.setStatus(downloadEntity.getStatus());
				int status = downloadEntity.getStatus();
				// Same test for downloaded records, except that the record itself is stored with
				// status 9 whichever branch runs.
				if (status == DOWNLOAD_DELETE_IN_DOWNLOAD_RECORD || status == DOWNLOAD_DELETE_IN_DOWNLOADED_FILES
						|| status == DOWNLOAD_DELETE_IN_DOWNLOADED_FILES_RECORD) {

					if (!checkCompleteState(downloadEntity.getStatus(), downloadEntity.getPercentage())) {
						entity.setStatus(0);
						updateDownloadTaskState(downloadEntity, 9);
						return false;
					} else {
						entity.setStatus(5);
						updateDownloadTaskState(downloadEntity, 9);
					}
				}
				return true;
			}
		}

		return false;

	}

	/**
	 * Groups raw status codes for the check methods below; one code can fall in more than one
	 * group, for example 9 is both pause and waiting.
	 */
	class DownloadStateHelper {
		public boolean isPause(int state) {
			return state == 3 || state == 11 || state == 9 || state == 7;
		}

		public boolean isError(int state, int percentage) {
			// Status 5 counts as an error only below 100 percent: (5, 99) is true, while (5, 100)
			// is false.
			return (state == 5 && percentage != 100) || state == 6 || state == 4 || state == 22 || state == 8;
		}

		public boolean isRunning(int state) {
			return state == 2 || state == 2;
		}

		public boolean isWaiting(int state) {
			return state == 0 || state == 9 || state == 1;
		}

		public boolean isStorageFull(int state) {

			if (DownloadHelper.isSave2Sdcard(mContext)) {
				// When saving to the SD card, free space at or below 1048576 on either the card or
				// the phone reports full whatever the state; otherwise only status 10 does.
				if (PhoneUtil.getSDCardCanUseSize() <= 1048576
						|| PhoneUtil.getCanUseInPhone(mContext) <= 1048576) {
					return true;
				}
			}
			return state == 10;
		}

		public boolean isComplete(int state, int percentage) {
			// The result depends only on the percentage: (3, 100) is true and (5, 99) is false.
			return percentage == 100 || (state == 5 && percentage == 100) || (state == 2 && percentage == 100)
					|| (state == 22 && percentage == 100);
		}
	}

	public boolean checkPauseState(int state) {
		return stateHelper.isPause(state);
	}

	public boolean checkErrorState(int state, int percentage) {
		return stateHelper.isError(state, percentage);
	}

	public boolean checkRunningState(int state) {
		return stateHelper.isRunning(state);
	}

	public boolean checkWaittingState(int state) {
		return stateHelper.isWaiting(state);
	}

	public boolean checkStorageFullState(int state) {
		return stateHelper.isStorageFull(state);
	}

	public boolean checkCompleteState(int state, int percentage) {
		return stateHelper.isComplete(state, percentage);
	}

	public void deleteDownloadFileTask(Context context, DownloadEntity entity) {
		dtm.deleteDownloadFileTask(context, entity);
	}

	public List<DownloadEntity> getDownloadingTaskList(Context context) {
		return dtm.getDownloadingTaskList(context);
	}

	public List<DownloadEntity> getDownloadedTaskList(Context context) {
		return dtm.getDownloadedTaskList(context);
	}

	public List<DownloadEntity> getPendingTaskList(Context context) {
		return dtm.getPendingTaskList(context);
	}

	/**
	 * Drops entries whose status equals state or is 199 from the list the manager returns, and
	 * returns that same list. Collecting the entries first and removing them afterwards avoids
	 * changing the list while iterating it.
	 */
	public List<DownloadEntity> getDownloadedTaskListWithoutClear(final Context context, int state) {
		List<DownloadEntity> temp = dtm.getDownloadedTaskList(context);
		List<DownloadEntity> removeList = new ArrayList<DownloadEntity>();
		for (DownloadEntity entity : temp) {
			if (entity.getStatus() == state || entity.getStatus() == DOWNLOAD_DELETE_IN_DOWNLOADED_FILES_RECORD) {
				removeList.add(entity);
			}
		}
		temp.removeAll(removeList);
		removeList.clear();
		return temp;
	}

	/**
	 * Same filtering as the downloaded variant, applied to the manager's downloading list.
	 */
	public List<DownloadEntity> getDownloadingTaskListWithoutClear(final Context context, int state) {
		List<DownloadEntity> temp = dtm.getDownloadingTaskList(context);
		List<DownloadEntity> removeList = new ArrayList<DownloadEntity>();
		for (DownloadEntity entity : temp) {
			if (entity.getStatus() == state || entity.getStatus() == DOWNLOAD_DELETE_IN_DOWNLOADED_FILES_RECORD) {
				removeList.add(entity);
			}
		}
		temp.removeAll(removeList);
		removeList.clear();
		return temp;
	}

	/**
	 * Builds one url condition per entity, in list order, and passes both lists to updateAll after
	 * clearing each entity's checked flag; failures are printed and swallowed.
	 */
	public void updateDownloadTaskState(List<DownloadEntity> entitys) {
		DownloadDao dao = new DownloadDao(mContext);
		List<String> where = new ArrayList<String>();
		for (DownloadEntity entity : entitys) {
			entity.setChecked(false);
			where.add(" url='" + escapeSql(entity.getUrl()) + "'");
		}
		try {
			dao.updateAll(entitys, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新下载状态
	 * 
	 * @param entity
	 * @param state
	 */
	public void updateDownloadTaskState(DownloadEntity entity, int state) {
		// The status and checked flag change in memory before the database update, so they stay
		// changed even if the update throws, which is only printed.
		DownloadDao dao = new DownloadDao(mContext);
		String where = " url='" + escapeSql(entity.getUrl()) + "'";
		try {
			entity.setChecked(false);
			entity.setStatus(state);
			dao.update(entity, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b inside the quoted where clause; null
		// stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 是否需要进行下载提示
	 * 
	 * @return
	 */
	private boolean needShowDownloadTips() {
		return false;
	}

}
