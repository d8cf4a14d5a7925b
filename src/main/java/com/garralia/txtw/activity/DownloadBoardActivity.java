/*
 * Shows the user's download tasks in one list, unfinished first and then finished, through
 * DownloadBoardAdapter, and lets the user open finished files or enter an edit mode to delete
 * records, with or without their files. setValue builds a DownloadHandler, fills the shared `data`
 * list and hands that same list to the adapter, so every later change to `data` has to be followed
 * by an adapter notify or refresh. The click and long-click handlers only flip the checked flag on
 * entries. delete and deleteWithFiles then collect the checked entries, pass them to the handler
 * and drop them from `data`. The delete dialogs read isDeleteFilesToo, which onBind updates from
 * the dialog's checkbox while the dialog is open.
 */
package com.garralia.txtw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.DownloadBoardAdapter;
import com.garralia.txtw.control.ShortCutController;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHandler;
import com.garralia.txtw.util.DownloadHelper;
import com.garralia.txtw.util.PhoneUtil;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.CustomDialog;
import com.garralia.txtw.util.view.DialogFactory;
import com.garralia.txtw.util.view.NotificationFactory;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.download.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * app 下载管理器主页界面 (应用、图片...)
 * 我的下载 －－ 本界面
 * 列表显示下载中与已下载的任务，各最多100条记录
 */

public class DownloadBoardActivity extends ToolActionBarActivity implements View.OnClickListener,CustomDialog.OnBindContentListener {

	public static final int MAX_DISPLAY_DOWNLOADED_TASK = 15;

	private View bottomEdit;
	private View bottom;

    private ListView listView;

    private DownloadBoardAdapter adapter;
    private DownloadHandler downloadHandler;
    public ShortCutController shortCutController;

    /**
     * The same list instance the adapter displays; it is refilled in place rather than replaced.
     */
    private List<DownloadEntity> data;

	private boolean isEditMode;

    /**
     * Reset to false before each delete dialog opens, written by the listeners set in onBind, and
     * read by the dialog's confirm callback.
     */
    private boolean isDeleteFilesToo;

    private TextView avaiableStroage;
    private CustomDialog dialog;
    /**
     * Request code for DownloadedActivity; onActivityResult acts only on results that carry this
     * code.
     */
    private int REQUEST_EDIT_CODE = 998;
    /**
     * Boolean extra read from the DownloadedActivity result; when true, the list is reloaded.
     */
    public static final String DATA_HAS_CHANGE = "hasChange";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses the night or day
        // style.
        if (AppPreference.getNightMode(this)){
            setTheme(R.style.DownloadPageNight);
        }else{
            setTheme(R.style.DownloadPage);
        }
		setContentView(R.layout.download_board);
		// setView must run before setValue, because updateRoom writes to avaiableStroage and the
		// adapter is attached to listView.
		setView();
		setValue();
		setListener();
	}

	@Override
	protected void setView() {
		findViewById(R.id.download_file).setOnClickListener(this);
		findViewById(R.id.download_clear).setOnClickListener(this);
		findViewById(R.id.download_edit).setOnClickListener(this);
		findViewById(R.id.select_all).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		bottom = findViewById(R.id.download_bottom);
		bottomEdit = findViewById(R.id.common_bottom_edit);
		avaiableStroage = (TextView) findViewById(R.id.download_avaiable);
		listView = (ListView) findViewById(R.id.download_list);
	}

	@Override
	protected void setValue() {
		setTitleString(R.string.download_manager);

        shortCutController = new ShortCutController(this);

		downloadHandler = new DownloadHandler(this);
        data = new ArrayList<DownloadEntity>();

        updateRoom();

        loadDownloadData();

        // The running count is stored in a static field, so it is shared by every user of
        // DownloadHandler, not just this screen.
        DownloadHandler.runningTasks = downloadHandler.getRunningCount();

        // The adapter is created only once and keeps a reference to `data`, so later reloads only
        // need a notify.
        if (adapter == null){
            adapter = new DownloadBoardAdapter(this, data, false, downloadHandler);
            listView.setAdapter(adapter);
        }


	}
    /**
     * Puts the storage label followed by the free-space text into the footer, reading the SD card
     * or the phone storage depending on where DownloadHelper saves downloads; it is called again
     * after files are deleted.
     */
    public void updateRoom(){
        String hasUsedRoomStr = getResources().getString(R.string.download_avaiable_storage);
        if (DownloadHelper.isSave2Sdcard(this)) {
            String oldRoom = PhoneUtil.getCanUseRoomInSdCard();
            avaiableStroage.setText(hasUsedRoomStr + oldRoom);
        } else {
            String oldRoom = PhoneUtil.getCanUseRoomInPhone(this);
            avaiableStroage.setText(hasUsedRoomStr + oldRoom);
        }
    }


	@Override
	protected void setListener() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                DownloadEntity entity = data.get(position);
				if( isEditMode ) {
					CheckBox editCheckBox = (CheckBox) view.findViewById(R.id.download_file_checkbox);
                    // The row's checkbox and the entity flag are both set, so the choice stays
                    // visible and is also seen by getCheckCount and the delete methods.
                    boolean checked = !editCheckBox.isChecked();
					editCheckBox.setChecked(checked);
					entity.setChecked(checked);
				} else {
                    // Outside edit mode only finished entries (percentage 100) react to a tap;
                    // tapping an unfinished row does nothing.
                    if(entity.getPercentage() == 100){
                        String savePath = DownloadHelper.checkLocalFileDir(entity.getSaveDirPath()) + entity.getSaveFileName();
                        //判断文件是否存在
                        if (FileUtil.isHashFile(savePath)){
                            Intent i = OpenFilesUtil.openFile(savePath);//TODO 处理其他类型的资源
                            if(i != null) {
                                // From Android 7 onward the intent gets a read-permission flag and
                                // a FileProvider content URI, but that URI replaces the intent's
                                // data only for .apk files; other types keep the intent that
                                // OpenFilesUtil built.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    // setFlags replaces any flags already on the intent, so the
                                    // addFlags call below must come after it to keep the read
                                    // grant.
                                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri uri = FileProvider.getUriForFile(DownloadBoardActivity.this, "com.garralia.txtw.fileProvider", new File(savePath));
                                    if (savePath.endsWith(".apk"))
                                    {
                                        i.setDataAndType(uri,"application/vnd.android.package-archive");
                                    }
                                }
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            // APK files are launched directly, while any other openable file goes
                            // through shortCutController.loadOutsideSupportFile.
                            if (i != null && savePath.endsWith(".apk")){
                                startActivity(i);
                            }else if (i != null){
                                shortCutController.loadOutsideSupportFile(i);
                            }
                        }else{
                            ToastUtil.make(DownloadBoardActivity.this, R.string.package_not_exist);
                        }
                    }

                }
			}
		});
		
		// A long press outside edit mode checks the pressed entry and enters edit mode; returning
		// true consumes the event so no click follows, and in edit mode the press is ignored.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(isEditMode) {
					return true;
				}
                DownloadEntity entity = data.get(position);
                entity.setChecked(true);
                toggleEditMode();
				return true;
			}
		});
		
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
	public void onBackPressed() {
		// In edit mode, Back leaves edit mode and unchecks everything instead of closing the
		// screen; the toolbar up button below does the same.
		if(isEditMode) {
			toggleEditMode();
            clearChecked();
            return;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onToolbarNavigateUp() {
		if(isEditMode) {
			toggleEditMode();
            clearChecked();
            return;
		}
		super.onToolbarNavigateUp();
	}
	
	/**
	 * Only swaps the bottom bars and tells the adapter; it never touches checked flags, so callers
	 * pair it with clearChecked.
	 */
	private void toggleEditMode() {
		isEditMode = !isEditMode;
		if(isEditMode) {
			bottom.setVisibility(View.GONE);
			bottomEdit.setVisibility(View.VISIBLE);
		} else {
			bottom.setVisibility(View.VISIBLE);
			bottomEdit.setVisibility(View.GONE);
		}
       adapter.toggleEditMode(isEditMode);
	}
	
	/**
	 * Flipped on each Select All press, so the button alternates between checking and unchecking
	 * every entry.
	 */
	private boolean isSelectAll;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_file:   //下载文件夹,浏览器下载列表
            Intent intent = new Intent(this, DownloadedActivity.class);
            startActivityForResult(intent, REQUEST_EDIT_CODE);
			break;
		case R.id.download_clear:   //清除已经下载的列表
            showClearDownloadDialog();
			break;
		case R.id.download_edit:   //编辑模式
            // Checks are cleared before entering edit mode so that leftovers from an earlier pass
            // are not shown.
            clearChecked();
			toggleEditMode();
			break;
		case R.id.select_all:    //全选
			toggleSelectAll();
			break;
		case R.id.delete:   //删除
            showDeleteDownloadDialog();
			break;
		case R.id.done:   //完成
			toggleEditMode();
            clearChecked();
			break;
		}
	}

    //选择清除记录时候是否包括下载文件
    private void showDeleteDownloadDialog(){
        isDeleteFilesToo = false;
        // With nothing checked, no dialog is shown.
        if (getCheckCount() <= 0){
            return;
        }
        // Passing this as the bind listener makes the dialog call onBind, which wires the "delete
        // files too" checkbox.
        DialogFactory.showClearDownloadDialog(this, R.string.download_delete_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeleteFilesToo){
                    deleteWithFiles(data);
                    updateRoom();

                }else{
                    delete(data);
                }
                toggleEditMode();
                clearChecked();
            }
        },this);
    }


    private void showClearDownloadDialog() {
        isDeleteFilesToo = false;
        if (data.size() <= 0){
            return;
        }
        DialogFactory.showClearDownloadDialog(this, R.string.download_clear_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear checks every entry, unfinished ones included, then takes the same delete
                // path as the edit-mode delete.
                selectAll();
                if (isDeleteFilesToo){
                    deleteWithFiles(data);
                    updateRoom();
                }else{
                    delete(data);
                }

            }
        },this);
	}
	
	private void toggleSelectAll() {
		isSelectAll = !isSelectAll;
        for (int i = 0;i<data.size();i++){
            data.get(i).setChecked(isSelectAll);
        }
        adapter.notifyWithoutUpdateProgress(false);
	}

	/**
	 * Removes only the records: each checked entry with status 99 is set to 199 and any other to
	 * 100, its notification is cleared by id, and the handler then stores the new states before
	 * the entries leave the list.
	 */
	private void delete(List<DownloadEntity> source) {
        List<DownloadEntity> clearData = new ArrayList<DownloadEntity>();
		for(int i = 0; i < source.size(); i++) {
            DownloadEntity entity=source.get(i);
            if (entity.isChecked()){
                if (entity.getStatus() == 99){
                    entity.setStatus(199);
                }else{
                    entity.setStatus(100);
                }
                clearData.add(entity);
                NotificationFactory.clearNotificationById(this, entity.getId());
            }
		}

        downloadHandler.updateDownloadTaskState(clearData);
        removeData(clearData);
        clearData.clear();
	}
	
	/**
	 * For each checked entry the handler deletes the task and its file right away, and its
	 * notification is cleared; no status is changed here.
	 */
	private void deleteWithFiles(List<DownloadEntity> source){
        List<DownloadEntity> clearData = new ArrayList<DownloadEntity>();
        for(int i = 0; i < source.size(); i++) {
            DownloadEntity entity=source.get(i);
            if (entity.isChecked()){
                clearData.add(entity);
                downloadHandler.deleteDownloadFileTask(this, entity);
                NotificationFactory.clearNotificationById(this, entity.getId());
            }
        }
        removeData(clearData);
        clearData.clear();
	}
	
	/**
	 * List.remove(Object) removes the first element equal to each entry; the adapter is notified
	 * once, after every removal.
	 */
	private void removeData(List<DownloadEntity> datas) {
        for(int i = 0; i < datas.size(); i++) {
            DownloadEntity entity=datas.get(i);
            data.remove(entity);
		}
        adapter.notifyDataSetChanged();
	}

    /**
     * Rebuilds the list: up to 100 unfinished tasks followed by up to 100 finished tasks, so at
     * most 200 rows.
     */
    public void loadDownloadData(){
        if (data!=null){
            data.clear();
        }
        List<DownloadEntity> downloadingTasks = downloadHandler.getDownloadingTaskListWithoutClear(this,100);

        List<DownloadEntity> downloadedTasks = downloadHandler.getDownloadedTaskListWithoutClear(this,100);
        data.addAll(downloadingTasks);
        data.addAll(downloadedTasks);

        needsContinueDownload(downloadingTasks);
        needsContinueDownload(downloadedTasks);

        bindPostListener(data);

    }

    /**
     * Progress listeners are bound only for entries below 100 percent; finished entries get none.
     */
    private void bindPostListener(List<DownloadEntity> data) {
        for (DownloadEntity d:data){
            if (d.getPercentage()!=100){
                downloadHandler.bindDownloadPostListener(this, d);
            }

        }
    }

    /**
     * Returns true at the first entry with status 2, 9 or 22 that is below 100 percent. Example:
     * [status 5 at 100%, status 9 at 40%] returns true on the second entry; an empty list returns
     * false.
     */
    public boolean needsContinueDownload(List<DownloadEntity> datas){
        for (int i = 0; i < datas.size(); i++) {
            DownloadEntity entity = datas.get(i);
            int status = entity.getStatus();
            if ((status == 2 || status == 9) && entity.getPercentage() != 100) {
                return true;
            }
            else if(status == 22 && entity.getPercentage() != 100){
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts every entry of the first list, but from the second list only entries with status 22
     * that are below 100 percent.
     */
    public void  continueDownload(List<DownloadEntity> downloadingTasks, List<DownloadEntity> downloadFinished){
        for(int i = 0; i < downloadingTasks.size(); i++) {
            DownloadEntity entity = downloadingTasks.get(i);
            downloadHandler.onDownloadStart(entity, false);
        }

        for(int i = 0; i < downloadFinished.size(); i++) {
            DownloadEntity entity = downloadFinished.get(i);
            if (entity.getStatus() == 22 && entity.getPercentage() != 100){
                downloadHandler.onDownloadStart(entity, false);
            }
        }

    }

    /**
     * Walks `data` in order: the first three unfinished entries whose status is not 4 get status
     * 9, later unfinished entries get 3, and finished entries get 5. Example: unfinished A(2),
     * B(4), C, D, E gives A→9, B stays 4 and is not counted, C→9, D→9, E→3.
     */
    public void resortDownloadQueue(){
        int waitIndex = 0;
        for(int i = 0; i < data.size(); i++) {
            DownloadEntity entity = data.get(i);
            // 前3个未完成任务之外的未完成任务置为状态3
            if(waitIndex >= 3 && entity.getPercentage() != 100) {
                entity.setStatus(3);
            } else if(entity.getPercentage() == 100) {
                entity.setStatus(5);
            } else if(entity.getStatus() != 4) {
                ++waitIndex;
                entity.setStatus(9);
            }
        }

    }


    /**
     * Called with the dialog's content view. Tapping the row toggles the checkbox, and that change
     * also fires the checked listener, so both paths leave isDeleteFilesToo equal to the box.
     */
    @Override
    public void onBind(ViewGroup parent, View view) {
        final CheckBox deleteFileCheckBox = (CheckBox) view.findViewById(R.id.download_delete_files_too);
        view.findViewById(R.id.checkbox_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !deleteFileCheckBox.isChecked();
                deleteFileCheckBox.setChecked(checked);
                isDeleteFilesToo = checked;
            }
        });
        deleteFileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDeleteFilesToo = isChecked;
            }
        });
    }

    /**
     * Counts the checked entries; showDeleteDownloadDialog uses the count to skip the dialog when
     * it is zero.
     */
    private int getCheckCount(){
        int i = 0;
        for (int m = 0; m<data.size();m++){
            if (data.get(m).isChecked()){
                i += 1;
            }
        }
        return i;
    }

    public void clearChecked(){
        for (DownloadEntity entity : data){
            entity.setChecked(false);
        }
    }

    public void selectAll(){
        for (DownloadEntity entity : data){
            entity.setChecked(true);
        }
    }

    /**
     * This is not read-only: it marks every finished entry as checked while collecting them.
     */
    public List<DownloadEntity> getCanClearDownload(){
        List<DownloadEntity> canClear = new ArrayList<DownloadEntity>();
        for (DownloadEntity entity : data){
            if (entity.getPercentage() == 100){
                entity.setChecked(true);
                canClear.add(entity);
            }
        }
        return canClear;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode){
            if(requestCode == REQUEST_EDIT_CODE){
                // Here `data` is the result Intent, which hides the list field; resetData
                // therefore uses this.data.
                boolean hasChanged = data.getBooleanExtra(DATA_HAS_CHANGE, false);
            	if(hasChanged){
                    resetData();
            	}
                
            }  
        }
    }

    /**
     * Works like loadDownloadData but also notifies the adapter; it does not check whether tasks
     * need to continue.
     */
    private void resetData() {
        this.data.clear();
        List<DownloadEntity> downloadingTasks = downloadHandler.getDownloadingTaskListWithoutClear(this,100);
        List<DownloadEntity> downloadedTasks = downloadHandler.getDownloadedTaskListWithoutClear(this,100);
        this.data.addAll(downloadingTasks);
        this.data.addAll(downloadedTasks);
        bindPostListener(this.data);
        this.adapter.notifyDataSetChanged();
        
    }

    /**
     * 刷新界面
     */
    public void postDownloadCompeleted(){
        // The list is reloaded before the adapter refresh so that the refresh shows the new
        // entries.
        loadDownloadData();
        adapter.refresh();
    }

    public void postDownloadStateChange(){
        adapter.refresh();
    }

    public void restartDownlodTask(final DownloadEntity entity){
    	// The `dialog` field allows only one restart tip at a time; the dismiss listener sets it
    	// back to null.
    	if(dialog != null)
    		return;
        String downlodTaskName = entity.getDisplayName();
        String tip = getString(R.string.state_no_cache_file);
        dialog = DialogFactory.showSimpleTipDialog(this,downlodTaskName+tip,getString(R.string.confirm),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the old file and task are deleted and the download is started again.
                // The entity is then appended, so it moves to the end of the list.
                downloadHandler.deleteDownloadFileTask(DownloadBoardActivity.this, entity);
                data.remove(entity);

                downloadHandler.onDownloadStart(entity,true);

                data.add(entity);
                adapter.refresh();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
            }
        });
    }

}
