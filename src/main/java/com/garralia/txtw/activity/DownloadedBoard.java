/*
 * Lists finished downloads from DownloadDao and opens a file when the user taps its entry. init, a
 * hook from AbsDownloadBoard, marks the board as not downloading, reloads mList and wires both the
 * edit link to DownloadedBoardEdit and the item click handler. The list is refilled through
 * reFillData when the edit screen returns RESULT_OK or when the download-complete broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.garralia.txtw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.download.DownloadEntity;

import java.io.File;

public class DownloadedBoard extends AbsDownloadBoard implements View.OnClickListener{

	
	/**
	 * Request code used to recognize the edit screen's result in onActivityResult.
	 */
	private static final int REQUEST_CODE_EDIT = 0;
	private DownloadCompleteReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.downloaded);
		registDownloadReceiver();
	}

	@Override
	protected void init() {
		
		isDownloading = false;
		
		mList.clear();
		// Replaces the list with a fresh query of finished tasks from the database.
		mList = new DownloadDao(this).getDownloadedTaskList();

		TextView first_tv = (TextView) findViewById(R.id.first);
		first_tv.setText(getResources().getString(R.string.bookmark_menu_edit));
		first_tv.setTextColor(getResources().getColor(R.color.bottom_number));
		first_tv.setEnabled(true);
		// The listener reacts only to the edit link, which opens the edit screen for a result.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.first:
					Intent intent = new Intent(DownloadedBoard.this,
							DownloadedBoardEdit.class);
					DownloadedBoard.this.startActivityForResult(intent,
							REQUEST_CODE_EDIT);
					break;
				}

			}
		};
		first_tv.setOnClickListener(clickListener);

		setListener();
		
	}
	
	private void setListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The entity comes from the adapter at the tapped position, and its file path is
				// the save directory joined with the file name.
				DownloadEntity entity = (DownloadEntity)parent.getAdapter().getItem(position);
				
				File file = new File(entity.getSaveDirPath(), entity.getSaveFileName());
				// Files that were deleted or moved after downloading are silently ignored.
				if(file != null && file.exists()){
					Intent intent=OpenFilesUtil.openFile(file.getPath());
					startActivity(intent);
				}
			}

		});

	}
	
	private class DownloadCompleteReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only for the download-complete action; any other action is ignored.
			if(intent.getAction().equals("com.garralia.txtw.ACTION_DOWNLOAD_COMPLETE")){
				reFillData();
			}
		}
		
	}
	
	private void registDownloadReceiver() {
		mReceiver = new DownloadCompleteReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garralia.txtw.ACTION_DOWNLOAD_COMPLETE");
		// Must stay paired with unregisterReceiver in onDestroy, or the receiver would outlive the
		// activity.
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_CODE_EDIT:
			// Reloads only when the edit screen reports RESULT_OK; a cancelled edit leaves the
			// list unchanged.
			if (resultCode == RESULT_OK) {
				reFillData();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	

}
