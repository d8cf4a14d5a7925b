/*
 * Lists downloads in an expandable list with two groups: index 0 holds the DownloadManager's
 * downloading beans and index 1 the downloaded ones. The activity registers with EventController
 * in onCreate and removes itself in onDestroy. Progress and finish events update the matching row
 * views taken from the adapter's maps, and start, progress and finish events all post UPDATE_UI to
 * mHandle. mHandle then reloads both groups and passes them to the adapter. Tapping a child pauses
 * or resumes a download, or opens a finished file. Long-pressing a child opens a per-item delete
 * dialog, and the delete-all label confirms and then clears both groups.
 */
package com.garralia.txtw.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.umeng.UmengBaseActivity;
import com.garralia.txtw.adapter.DownloadsBoardAdapter;
import com.garralia.txtw.beans.DownloadBean;
import com.garralia.txtw.event.EventController;
import com.garralia.txtw.event.IDownloadEventsListener;
import com.garralia.txtw.utils.controller.DownloadManager;
import com.melsarel.base.utils.OpenFilesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DownloadsExpandableListActivity 
 * @Description: 下载管理
 *
 */
public class DownloadsExpandableListActivity extends UmengBaseActivity implements ExpandableListView.OnChildClickListener, IDownloadEventsListener{
	private ExpandableListView mListView = null;
	private DownloadsBoardAdapter mAdapter = null;
	private Handler mHandle;
	private static final int UPDATE_UI = 0;
	/**
	 * Group data indexed like mGroupStrings, with entry 0 for downloading and entry 1 for
	 * downloaded; initData and onStart refill it in place.
	 */
	public List<List<DownloadBean>> mData ;
	private String[] mGroupStrings;
	private String mDelPrefix;
	private DownloadBean  downloadItem;
	private TextView tv_del_all;
	private TextView tv_back;
	List<DownloadBean> downloadingList = new ArrayList<DownloadBean>();
	ExpandableListView.ExpandableListContextMenuInfo info;
	/**
	 * Id of the managed delete dialog, used with showDialog, removeDialog and onCreateDialog.
	 */
	private final static  int CUSTOMALERTDIALOG=5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloads_expandablelist_activity);
		// Registered here and removed in onDestroy, so download events reach this activity for its
		// whole lifetime.
		EventController.getInstance().addDownloadListener(this);
        // init must run first because it creates mData and mGroupStrings, which initData inside
        // fillData loops over.
        init();
		fillData();
		
		mListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		mListView.setOnChildClickListener(this);
		// Bound to the looper of the thread running onCreate, the main thread, so reloads and
		// adapter updates run there however the message was posted.
		mHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_UI:
					initData();
					mAdapter.setData(mData);
					break;
				default:
					break;
				}
			}
		};
		tv_del_all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DownloadsExpandableListActivity.this);
				builder.setMessage(getString(R.string.isdelete_all));
				builder.setTitle(getString(R.string.tip));
				builder.setPositiveButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						boolean delStatus=false;
						// With the two group names, i=0 aborts and finishes every downloading bean
						// and i=1 deletes the downloaded list through the manager; delStatus then
						// picks the success toast with a UI reload or the other message.
						for(int i=0;i<mGroupStrings.length;i++){
							if(i==0){
								downloadingList = DownloadManager.getInstance().getDownloadingList();
								int num=0;
								for(int j=0;j<downloadingList.size();j++){
									downloadingList.get(j).abortDownload();
									downloadingList.get(j).onFinished();
									num ++;
								}
								// Aborting any download, for example num=2, counts as a delete for
								// this group.
								if(num>0){
									delStatus=true;
								}else{
									delStatus=false;
								}
							}else{
								delStatus=DownloadManager.getInstance().deleteDownloadedList(DownloadsExpandableListActivity.this, null);
							}
						}
						if(delStatus){
							mHandle.obtainMessage(UPDATE_UI).sendToTarget();
							Toast.makeText(DownloadsExpandableListActivity.this, getString(R.string.delete_success),
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(DownloadsExpandableListActivity.this, getString(R.string.downloading_delected),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				DownloadsExpandableListActivity.this.finish();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Refills mData in place on every start, using the same two manager queries as initData.
		mData.clear();
		for(int i=0;i<mGroupStrings.length;i++){
			if(i==0){
				downloadingList = DownloadManager.getInstance().getDownloadingList();
				mData.add(downloadingList);
			}else{
				mData.add(DownloadManager.getInstance().getDownloadedList(DownloadsExpandableListActivity.this));
			}
		}
	}
	
	/**
	 * @Description: 更新UI
	 */
	protected void afterDownloadFinished() {
		// Called for start, progress and finish events alike; it only queues UPDATE_UI for the
		// handler.
		Message msg = mHandle.obtainMessage();
		msg.what = UPDATE_UI;
		msg.sendToTarget();
	}
	
	/**
	 * @Description: 初始化界面数据
	 */
	private void init() {
		mData = new ArrayList<List<DownloadBean>>();
		mGroupStrings = new String[] { getString(R.string.download_group_ing), getString(R.string.download_group_ed) };
		mDelPrefix = getString(R.string.download_choice_prefix);
		tv_del_all = (TextView)findViewById(R.id.tv_del_all);
		tv_back = (TextView)findViewById(R.id.tv_back);
	}
	
	/**
	 * @Description: 加载正在下载和已下载列表
	 */
    private void initData() {
       // Clears and refills the same list object rather than creating a new one.
       mData.clear();
       for(int i=0;i<mGroupStrings.length;i++){
    	   if(i==0){
    		   downloadingList = DownloadManager.getInstance().getDownloadingList();
    		   mData.add(downloadingList);
			}else{
				List<DownloadBean> list = DownloadManager.getInstance().getDownloadedList(this);
				mData.add(list);
			}
		}
	}
	
	/**
	 * @Description: 组装数据
	 */
	private void fillData() {
		initData();
		mListView = (ExpandableListView)findViewById(R.id.expandablelistview);
		// The adapter receives mData here, and later reloads pass it again through setData.
		mAdapter = new DownloadsBoardAdapter(DownloadsExpandableListActivity.this, mData);
		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
		// Registering the list for a context menu makes long presses call onCreateContextMenu.
		registerForContextMenu(mListView);
	}

	/**
	 * @Description: 监听下载进度变化
	 * @param:	event		事件
	 */
	@Override
	public void onDownloadEvent(String event, Object data) {
		if (event.equals("EVT_DOWNLOAD_ON_START")) { 
			afterDownloadFinished();
			
		} else if (event.equals("EVT_DOWNLOAD_ON_PROGRESS")) {
			if (data != null) {
				DownloadBean item = (DownloadBean) data;
				ProgressBar bar = null;
				// A failed lookup is swallowed and leaves bar null, so only the UI reload below
				// takes place.
				try {
					bar = (ProgressBar) mAdapter.getBarMap().get(item);
				} catch (Exception e) {
				}
				if (bar != null) {
					// Progress is shown on a 0 to 100 scale; for example, a getProgress of 40
					// fills the bar to 40%.
					bar.setMax(100);
					bar.setProgress(item.getProgress());
				}
				afterDownloadFinished();
			}

		} else if (event.equals("EVT_DOWNLOAD_ON_FINISHED")) { // 下载完成
			if (data != null) {
				DownloadBean item = (DownloadBean) data;
				TextView title = (TextView) mAdapter.getTitleMap().get(item);
				if (title != null) {
					if (item.isAborted()) {
						title.setText(item.getFileName());
					} else {
						title.setText(item.getFileName());
					}
				}
				// A finished item fills its bar to the maximum and disables its row button,
				// whether it completed or was aborted.
				ProgressBar bar = (ProgressBar) mAdapter.getBarMap().get(item);
				if (bar != null) {
					bar.setProgress(bar.getMax());
				}
				ImageButton button = (ImageButton) mAdapter.getButtonMap().get(item);
				if (button != null) {
					button.setEnabled(false);
				}
			}
			afterDownloadFinished();
		}
	}
	
	/**
	 * @Description: 子项点击 
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		DownloadBean item = mAdapter.getChild(groupPosition, childPosition);
		if(groupPosition==0){
			// The row view carries its pause/continue image as a tag under expand_view_tagId, and
			// the image background is swapped on each toggle.
			ImageView img_continue_pause = (ImageView) v.getTag(R.id.expand_view_tagId);
			if (item.isPause()) {
				item.continueDownload();
				img_continue_pause.setBackgroundResource(R.drawable.continue_download);
			} else {
				item.pauseDownload();
				img_continue_pause.setBackgroundResource(R.drawable.pause_download);
			}
		}else if(groupPosition==1){
			// Failures such as having no app for the file type are only logged.
			try {
				String filepath = item.getAbsoluteFilePath();
				startActivity(OpenFilesUtil.openFile(filepath));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning true marks every child click as handled.
		return true;
	}

	public void createDelDialog(DownloadBean item) {
		// Kept in a field because onCreateDialog receives only the dialog id.
		downloadItem = item;
		// Built again for each item, so the dialog names it and pauses it.
		removeDialog(CUSTOMALERTDIALOG);
		showDialog(CUSTOMALERTDIALOG);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CUSTOMALERTDIALOG:
			dialog = delDownloadDialog(this,true);
			break;
		}
		return dialog;
	}

	/**
	 * @Description: 删除下载项确认对话框
	 */
	private Dialog delDownloadDialog(Context context, Boolean goParentSetting) {
		// The item is paused as soon as the dialog is built; the No button and cancelling both
		// resume it.
		downloadItem.pauseDownload();
		final View view = getLayoutInflater().inflate(R.layout.del_dowload_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.wiboxDialogTheme);
		dialog.setContentView(view);
		
		Button btn_yes = (Button)view.findViewById(R.id.btn_yes);
		Button btn_no = (Button)view.findViewById(R.id.btn_no);
		TextView del_content = (TextView)view.findViewById(R.id.del_content);
		del_content.setText(mDelPrefix+"\""+downloadItem.getFileName()+"\"?");
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A running item is aborted and finished before the reload; otherwise it is
				// removed from the downloaded list through the manager.
				if(downloadItem.isDownLoading()){
					downloadItem.abortDownload();
					downloadItem.onFinished();
					mHandle.obtainMessage(UPDATE_UI).sendToTarget();
					dialog.dismiss();
				}else{
					DownloadManager.getInstance().deleteDownloadedList(DownloadsExpandableListActivity.this, downloadItem);
					dialog.dismiss();
					afterDownloadFinished();
				}
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadItem.continueDownload();
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadItem.continueDownload();
			}
		});
			
		return dialog;
	}
	
	/**
	 * @Description: 长按菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		// Only child rows open the dialog; no menu items are added, so a long press on a group
		// shows nothing.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
			// The unpacked group and child positions index straight into mData.
			DownloadBean downloadItem = mData.get(group).get(child);
			createDelDialog(downloadItem);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the controller from calling back into this destroyed activity.
		EventController.getInstance().removeDownloadListener(this);

	}
}
