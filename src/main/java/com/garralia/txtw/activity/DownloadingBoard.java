/*
 * Shows downloads still in progress, with two bottom actions: pause all and cancel all. init
 * creates a DownloadDao, loads the downloading tasks and enables both labels. Clicks on the labels
 * reach onClick, which overrides the base class handler. Pause all clicks each visible row's
 * control and stops every DAO task by URL. Cancel all first confirms in a dialog, then deletes
 * each task through DownloadTaskManager, cancels its notification and refreshes the adapter.
 * Long-pressing a row hands its entity to the adapter's own dialog.
 */
package com.garralia.txtw.activity;

import android.app.NotificationManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.DownloadListAdapter;
import com.garralia.txtw.widgets.SimpleDialog;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.download.DownloadEntity;
import com.melsarel.base.utils.download.DownloadTaskManager;

/**
 * @ClassName: DownloadingBoard 
 * @Description: 下载管理-正在下载板块
 *
 */
public class DownloadingBoard extends AbsDownloadBoard {
	
	// 通知栏管理
	private NotificationManager notifyMgr;
	TextView first_tv,second_tv;
	private int enableColor,disableColor;
	/**
	 * Created in init; the cancel-all confirm action and pause all both query it.
	 */
	DownloadDao downloadDao;
	private SimpleDialog sDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		enableColor = res.getColor(R.color.bottom_number);
		disableColor = res.getColor(R.color.text_gray);
		setContentView(R.layout.downloading);
		notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	protected void init() {
		downloadDao = new DownloadDao(this);
		isDownloading = true;
		mList.clear();
		mList = new DownloadDao(this).getDownloadingTaskList();
		
		first_tv = (TextView)findViewById(R.id.first);
		first_tv.setText(getResources().getString(R.string.pause_all_downloading));
		enableFirst();
		
		second_tv = (TextView)findViewById(R.id.second);
		second_tv.setText(getResources().getString(R.string.cancle_all_downloading));
		enableSecond();
		
		setListener();
	}

	private void setListener() {
		first_tv.setOnClickListener(this);
		second_tv.setOnClickListener(this);

		// Returning false leaves the long click unconsumed, so the platform's own long-click
		// handling can still run.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DownloadListAdapter adapter=(DownloadListAdapter)parent.getAdapter();
				DownloadEntity entity=(DownloadEntity) adapter.getItem(position);
				adapter.itemLongClickDialog(entity,view);
				return false;
			}
		});
	}

	private void showCfmDialog() {
		if (sDialog == null) {
			sDialog = new SimpleDialog(DownloadingBoard.this);
			// The message never changes, so it is set only when the dialog is first built, while
			// the listeners are set again on every show.
			sDialog.setCustomContent(R.string.msg_dialog_cancel_all_content);
		}
		sDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canCancle()){
					mList.clear();
					// Re-queries the DAO so tasks added since init are also cancelled.
					mList = downloadDao.getDownloadingTaskList();
					for(int i=0,len = mList.size(); i<len; i++){
						DownloadEntity entity=mList.get(i);
						DownloadTaskManager.getInstance(DownloadingBoard.this).deleteDownloadFileTask(DownloadingBoard.this,mList.get(i));
						// Removes the notification posted under the entity's id along with its
						// task.
						notifyMgr.cancel(entity.getId());
					}
					// The adapter gets a fresh query run after the deletes, not mList.
					mCursorAdapter.refresh(downloadDao.getDownloadingTaskList());
				}
				sDialog.dismiss();
			}
		});
		sDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sDialog.dismiss();
			}
		});
		sDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first:
			if (canStop()) {
				// Rows currently laid out are paused through their own toggles. Tasks of rows
				// scrolled off screen are stopped below and show paused when they are bound again.
				int len = mListView.getChildCount();
				for (int i = 0; i < len; i++) {
					ImageView stateView=(ImageView)mListView.getChildAt(i).findViewById(R.id.DownloadRow_control);
						// Only controls whose tag reads "1" are clicked; rows whose control has
						// any other tag are left as they are.
						if("1".equals(stateView.getTag().toString())){
							stateView.performClick();
						}					
				}
				// Each task still listed by the DAO is stopped by its URL through the task
				// manager.
				for (DownloadEntity entity : downloadDao.getDownloadingTaskList()) {
					DownloadTaskManager.getInstance(this).stopDownload(entity.getUrl());
				}
			}
			break;
		case R.id.second:
			showCfmDialog();
			break;
		}
	}
	
	@Override
	public void enableFirst() {
		first_tv.setTextColor(enableColor);
		first_tv.setEnabled(true);
	}

	@Override
	public void disableFirst() {
		first_tv.setTextColor(disableColor);
		first_tv.setEnabled(false);
	}

	@Override
	public void enableSecond() {
		second_tv.setTextColor(enableColor);
		second_tv.setEnabled(true);
	}

	@Override
	public void disableSecond() {
		second_tv.setTextColor(disableColor);
		second_tv.setEnabled(false);
	}

}
