/*
 * Wraps one DownloadEntity and the DownloadRunnable that fetches it, and turns the runnable's
 * status messages into stored state and listener callbacks. The runnable posts to a main-looper
 * Handler. Status 14 fires the prepare listeners once, and 15 feeds the progress listeners. Status
 * 2 renames the cache file and reports success, and any other code is stored as the entity's
 * status and reported as a failure. Each ending updates the stored record, tells
 * DownloadTaskManager to free the running slot, then notifies and clears the complete listeners;
 * the listener lists are guarded by this object's monitor.
 */
package com.melsarel.base.utils.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsarel.base.utils.download.interfaces.CompleteListener;
import com.melsarel.base.utils.download.interfaces.DownloadDataChangeListener;
import com.melsarel.base.utils.download.interfaces.PrepareListener;
import com.melsarel.base.utils.download.interfaces.ProgressUpateListener;
import com.melsarel.base.utils.download.interfaces.UpdateDownloadBytesInterface;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadTask {
	
	/**
	 * The complete action carries the entity under the extra "DATA" and is sent only for task type
	 * 0; the start action is sent by the complete listener that DownloadTaskUtil builds.
	 */
	public static final String ACTION_DOWNLOAD_START = "com.pelmetia.txtw_lib.ACTION_DOWNLOAD_START";
	public static final String ACTION_DOWNLOAD_COMPLETE = "com.pelmetia.txtw_lib.ACTION_DOWNLOAD_COMPLETE";
	
	public static final String BROADCAST_ACTION_FROM_FLAG = "BROADCAST_ACTION_FROM_FLAG";
	
    public final static int ISMEMORY = 1;
    public final static int NOTMEMORY = 0;
    
    public final static int AUTO_CHOOSE_FILE_PATH = 1;
    public final static int NOT_AUTO_CHOOSE_FILE_PATH = 0;
    
    /**
     * Package-visible so DownloadTaskManager can hand it to a thread pool; its percentage and
     * bytePerSecond fields are read when a progress listener joins late.
     */
    DownloadRunnable runnable;
    private NotificationManager notifyMgr;
    private Context mCtx;
    private DownloadEntity mDownloadEntity;
    
    /**
     * Complete listeners hear one ending: downloadSuccess and downloadFail both empty this list
     * after walking it, so a listener must be added before the task ends to be called.
     */
    private LinkedList<CompleteListener> completeList = new LinkedList<CompleteListener>();
    private LinkedList<PrepareListener> prepareList = new LinkedList<PrepareListener>();
    /**
     * Replaced rather than edited by updateProgress, which keeps only the listeners that returned
     * true.
     */
    private LinkedList<ProgressUpateListener> progressUpdateList = new LinkedList<ProgressUpateListener>();
    
    /**
     * Bound to the main looper, so every branch below runs on the UI thread whatever thread
     * DownloadRunnable posts from; msg.what is the status code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        int sum = 0;

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 2:
                    // download finished: move the cache file to its final name
                    if (DownloadFileUtil.renameFileCache(mDownloadEntity)) {
                        // Status and save time are set and persisted before the manager and
                        // listeners are told, so the record already holds status 2 when they run.
                        mDownloadEntity.setStatus(2);
                        mDownloadEntity.setSaveFileDate(System.currentTimeMillis());
                        DownloadFileUtil.updateDownloadState(mCtx, mDownloadEntity);
                        
                        // Freeing the running slot first lets the next waiting task start before
                        // this task's listeners run.
                        DownloadTaskManager.getInstance(mCtx) .removeDownloadComplete(DownloadTask.this, false);
                        DownloadTask.this.downloadSuccess(false);
                        // When the stored list of downloading tasks is null or empty, the data
                        // listener is told false, the counterpart of the true sent when a download
                        // is started.
                        List<DownloadEntity> downloadTaskList = DownloadTaskManager.getInstance(mCtx).getDownloadingTaskList(mCtx);
                		if (downloadTaskList == null || downloadTaskList.size() <= 0) {
                			DownloadDataChangeListener.downloadManageDataChanged(false);
                	    }
                    } else {
                        // the file could not take its name: a download error (10)
                        mDownloadEntity.setStatus(10);
                        DownloadFileUtil.updateDownloadState(mCtx, mDownloadEntity);
                        DownloadTaskManager.getInstance(mCtx)
                                .removeDownloadComplete(DownloadTask.this, false);
                        // A rename failure reports type 0 with a tip from the configured
                        // DownloadTipInterface, or an empty string when none is set.
                        DownloadTask.this.downloadFail(10, DownloadTaskUtil.getDownloadTip(mCtx, 10),0, 
                        		mDownloadEntity);
                        notifyMgr.cancel(mDownloadEntity.getId());
                    }
                    break;
                default:
                    // any other status ends the download without success
                    mDownloadEntity.setStatus(msg.what);
                    DownloadFileUtil.updateDownloadState(mCtx, mDownloadEntity);
                    DownloadTaskManager.getInstance(mCtx).removeDownloadComplete(DownloadTask.this, false);
                    // msg.obj is cast to String, so the runnable must post a String or null here.
                    DownloadTask.this.downloadFail(msg.what, (String) msg.obj,1,
                    		mDownloadEntity);
                    
                    // Status 11, also the code stopDownload reports for a paused waiting task,
                    // leaves the notification in place; every other code cancels it.
                    if (msg.what != 11) {
                        notifyMgr.cancel(mDownloadEntity.getId());
                    }
                    break;

                case 14: // prepared: file length is known
                    for (Iterator<PrepareListener> iterator = prepareList.iterator(); iterator
                            .hasNext();) {
                        PrepareListener listener = iterator.next();
                        listener.onPreExecute(mDownloadEntity.getPercentage(),
                                mDownloadEntity.getWebFileLength());
                    }
                    // Cleared so a later status 14 does not notify the same listeners twice.
                    prepareList.clear();
                    break;
                case 15: // progress update: arg1 is the percentage, obj the speed
                    // The speed is parsed from obj's text, so 2048 posted as an Integer or a Long
                    // both arrive as 2048L.
                    updateProgress(msg.arg1, Long.valueOf(msg.obj.toString()));
                    break;
            }
        }
    };

    /**
     * Package-private; the runnable shares this entity and gets this task's handler, so its posts
     * land in handleMessage above.
     */
    DownloadTask(Context ctx, DownloadEntity downloadEntity) {
        mDownloadEntity = downloadEntity;
        mCtx = ctx;
        notifyMgr = (NotificationManager) mCtx.getSystemService(mCtx.NOTIFICATION_SERVICE);
        runnable = new DownloadRunnable(ctx, downloadEntity, handler);
    }

    /**
     * Builds a fresh DownloadFileState per listener with the given state and message; dataEntity
     * is set only when one is passed, so stopDownload's null leaves that field at its default.
     */
    synchronized public void downloadFail(int state, String message, int type, DownloadEntity dataEntity) {
        for (Iterator<CompleteListener> iterator = completeList.iterator(); iterator.hasNext();) {
            CompleteListener listener = iterator.next();
            DownloadFileState downloadFileState = new DownloadFileState();
            if (dataEntity != null) {
            	downloadFileState.dataEntity = dataEntity;
            }
            downloadFileState.state = state;
            downloadFileState.message = message;
            listener.onPostExecute(downloadFileState);
        }
        completeList.clear();
        
    }

    /**
     * Reports status 2 with the entity id, tip text and full save path, e.g. directory /sdcard/dl
     * and name a.apk give /sdcard/dl/a.apk. Called by the handler after a rename and directly by
     * DownloadTaskManager when the file is already on disk.
     */
    synchronized public void downloadSuccess(boolean fromStart) {
        for (Iterator<CompleteListener> iterator = completeList.iterator(); iterator.hasNext();) {
            CompleteListener listener = iterator.next();
            DownloadFileState downloadFileState = new DownloadFileState();
            downloadFileState.id = mDownloadEntity.getId();
            downloadFileState.state = 2;
            downloadFileState.message = DownloadTaskUtil.getDownloadTip(mCtx, 2);
            downloadFileState.savePath = new File(mDownloadEntity.getSaveDirPath(),
                    mDownloadEntity.getSaveFileName()).getPath();
            downloadFileState.dataEntity = mDownloadEntity;
            listener.onPostExecute(downloadFileState);
        }
        completeList.clear();
        
        // Only task type 0, the manager's NORMAL_TASK, sends the completion broadcast and the
        // count refresh.
        if (mDownloadEntity.getTaskType() == 0) {
        	sendDownloadCompleteBroadCastReceiver();
        }
        
    }

    /**
     * Each listener's return value decides whether it stays: false drops it, so a view-bound
     * listener can remove itself once its view shows another download.
     */
    synchronized private void updateProgress(int progress, long speed) {
        LinkedList<ProgressUpateListener> newList = new LinkedList<ProgressUpateListener>();

        for (Iterator<ProgressUpateListener> iterator = progressUpdateList.iterator(); iterator
                .hasNext();) {
            ProgressUpateListener listener = iterator.next();
            if (listener.onProgressUpdate(progress, speed)) {
                newList.add(listener);
            }
        }
        progressUpdateList = newList;
    }

    void setIsStop(boolean isStop, int flag, boolean isDelete) {
        runnable.setIsStop(isStop, isDelete);
    }

    synchronized public void addDownloadTaskPrepareListener(PrepareListener prepareListener) {
        prepareList.add(prepareListener);
    }

    /**
     * A listener added while a download runs gets the last known percentage and speed at once, and
     * percentage -1 skips this replay; the replay itself can drop the listener if it returns
     * false.
     */
    synchronized public void addDownloadTaskProgressUpdateListener(ProgressUpateListener pui) {
        progressUpdateList.add(pui);
        if (runnable.percentage != -1) {
            updateProgress(runnable.percentage, runnable.bytePerSecond);
        }
    }

    synchronized public void addDownloadTaskCompleteListener(CompleteListener completeListener) {
        completeList.add(completeListener);

    }

    public DownloadEntity getDownloadEntity() {
        return mDownloadEntity;
    }
    
    /**
     * Sends the completion intent with the entity as the "DATA" extra, then has the manager
     * rebroadcast the downloading count.
     */
    private void sendDownloadCompleteBroadCastReceiver() {
		Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
	    intent.putExtra("DATA", mDownloadEntity);
		mCtx.sendBroadcast(intent);
		DownloadTaskManager.getInstance(mCtx).sendDownloadChangeBroad();
    }
    
	public void setUpdateDownloadBytes(UpdateDownloadBytesInterface udbi) {
		runnable.setUpdateDownloadBytes(udbi);
	}

}
