/*
 * Lists completed downloads and lets the user open them or delete them. onCreate picks a theme
 * from the night-mode preference, then calls setView, setValue and setListener in that order:
 * setValue needs the views from setView, and setListener needs the list and adapter that setValue
 * builds. The rows are the DownloadEntity objects in data, a list the adapter shares. Edit mode,
 * the checked flag on each entity and the dialog's delete-files flag together decide what a delete
 * removes. On leaving, the result intent reports through hasChange whether any entry was deleted.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.DownloadFolderAdapter;
import com.garralia.txtw.control.ShortCutController;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHandler;
import com.garralia.txtw.util.DownloadHelper;
import com.garralia.txtw.util.PhoneUtil;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.CustomDialog;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.download.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

public class DownloadedActivity extends ToolActionBarActivity implements View.OnClickListener, CustomDialog.OnBindContentListener {

    private ListView listView;
    private DownloadFolderAdapter adapter;
    private List<DownloadEntity> data;
    /**
     * True while the edit bar is shown; in this mode a row tap toggles its checkbox instead of
     * opening the file.
     */
    private boolean isEditMode;
    private View bottom, bottomEdit;
    /**
     * Each select-all tap flips this, so a second tap unchecks every row.
     */
    private boolean isSelectAll; // false:select nothing; true:select all
    /**
     * Mirrors the delete dialog's checkbox, wired in onBind, and is read only when the dialog's
     * confirm listener runs.
     */
    private boolean isDeleteFilesToo;
    private ShortCutController shortCutController;
    private DownloadHandler mDownloadHandler;
    private TextView avaiableStroage;
    /**
     * Set by either delete path and returned to the caller as the hasChange extra in back().
     */
    private boolean hasChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the inflated layout uses the chosen theme.
        if (AppPreference.getNightMode(this)) {
            setTheme(R.style.DownloadPageNight);
        } else {
            setTheme(R.style.DownloadPage);
        }
        setContentView(R.layout.download_folder);

        setView();
        setValue();
        setListener();

    }

    @Override
    protected void setView() {
        listView = (ListView) findViewById(R.id.download_folder_list);
        bottom = findViewById(R.id.download_folder_bottom);
        bottomEdit = findViewById(R.id.download_folder_bottom_edit);

        // INVISIBLE rather than GONE, so the clear button still takes up its space in the layout.
        findViewById(R.id.download_clear).setVisibility(View.INVISIBLE);
        findViewById(R.id.download_edit).setOnClickListener(this);
        findViewById(R.id.select_all).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);

        avaiableStroage = (TextView) findViewById(R.id.download_avaiable);
    }

    @Override
    protected void setValue() {
        this.setTitleString(R.string.download_files);
        shortCutController = new ShortCutController(this);
        mDownloadHandler = new DownloadHandler(this);
        String availableStorage = getResources().getString(R.string.download_avaiable_storage);
        // Shows the free space on whichever storage downloads are saved to, appended to the label
        // text.
        if (DownloadHelper.isSave2Sdcard(this)) {
            String canUseRoomInSdCard = PhoneUtil.getCanUseRoomInSdCard();
            avaiableStroage.setText(availableStorage + canUseRoomInSdCard);
        } else {
            String canUseRoomInPhone = PhoneUtil.getCanUseRoomInPhone(this);
            avaiableStroage.setText(availableStorage + canUseRoomInPhone);
        }
        // data is filled before the adapter is built because the adapter gets this same list, and
        // later removals reach the screen through notifyDataSetChanged.
        getDownloadedData();
        adapter = new DownloadFolderAdapter(this, data);
        listView.setAdapter(adapter);
    }

    /**
     * Adds to data, without clearing it, every entry from the downloaded and downloading lists
     * that checkCompleteState accepts. Both lists go through the same filter, so a passing entry
     * from the downloading list is shown as well.
     */
    private void getDownloadedData() {
        if (data == null) {
            data = new ArrayList<DownloadEntity>();
        }
        List<DownloadEntity> downloadedList = mDownloadHandler.getDownloadedTaskListWithoutClear(DownloadedActivity.this, 99);
        List<DownloadEntity> downloadingList = mDownloadHandler.getDownloadingTaskListWithoutClear(DownloadedActivity.this, 99);
        for (DownloadEntity downloadEntity : downloadedList) {
            boolean checkCompleteState = mDownloadHandler.checkCompleteState(downloadEntity.getStatus(), downloadEntity.getPercentage());
            if (checkCompleteState) {
                data.add(downloadEntity);
            }
        }
        for (DownloadEntity downloadEntity : downloadingList) {
            boolean checkCompleteState = mDownloadHandler.checkCompleteState(downloadEntity.getStatus(), downloadEntity.getPercentage());
            if (checkCompleteState) {
                data.add(downloadEntity);
            }
        }
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // position indexes data directly, so the list rows and data must keep the same
                // order.
                DownloadEntity entity = data.get(position);
                if (isEditMode) {
                    // The row checkbox and the entity flag are flipped together, so a redraw by
                    // the adapter shows the same state.
                    CheckBox box = (CheckBox) view.findViewById(R.id.download_file_checkbox);
                    boolean checked = !box.isChecked();
                    box.setChecked(checked);
                    entity.setChecked(checked);
                } else {
                    // Outside edit mode the path is the checked save directory plus the file name,
                    // and the file is opened only when FileUtil.isHashFile accepts that path.
                    String dir = DownloadHelper.checkLocalFileDir(entity.getSaveDirPath());
                    String filePath = dir + entity.getSaveFileName();
                    if (FileUtil.isHashFile(filePath)) {
                        Intent intent = OpenFilesUtil.openFile(filePath);
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        // APK files go straight to startActivity; every other type is passed to
                        // ShortCutController. The flags are added only when OpenFilesUtil returned
                        // an intent.
                        if (filePath.endsWith(".apk")) {
                            startActivity(intent);
                        } else {
                            shortCutController.loadOutsideSupportFile(intent);
                        }
                    } else {
                        ToastUtil.make(DownloadedActivity.this, R.string.package_not_exist);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A long press in edit mode is consumed and does nothing. Otherwise it checks the
                // pressed row and enters edit mode. Returning true consumes the press, so no item
                // click follows it.
                if (isEditMode) {
                    return true;
                }
                DownloadEntity entity = data.get(position);
                entity.setChecked(true);
                toggleEditMode();
                return true;
            }
        });
    }

    /**
     * Swaps the two bottom bars and passes the new mode to the adapter; callers clear the checks
     * themselves when they need to.
     */
    private void toggleEditMode() {
        isEditMode = !isEditMode;
        if (isEditMode) {
            bottom.setVisibility(View.GONE);
            bottomEdit.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.VISIBLE);
            bottomEdit.setVisibility(View.GONE);
        }
        adapter.toggleEditMode(isEditMode);
    }

    public void clearChecked() {
        for (DownloadEntity entity : data) {
            entity.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_file:
                // get files
                Intent getFileIntent = new Intent(this, DownloadedActivity.class);
                // Starts another instance of this activity and expects a result under request code
                // 1.
                startActivityForResult(getFileIntent, 1);
                break;
            case R.id.download_edit:
                // Clearing before entering edit mode drops any checks left from an earlier edit
                // session.
                clearChecked();
                toggleEditMode();
                break;
            case R.id.select_all:
                toggleSelectAll();
                break;
            case R.id.delete:
                // With nothing checked, delete returns without showing the dialog.
                if (getCheckCount() <= 0) {
                    return;
                }
                // The activity is passed as the bind listener, so onBind ties the dialog's
                // checkbox to isDeleteFilesToo before the user confirms.
                DialogFactory.showClearDownloadDialog(DownloadedActivity.this, R.string.download_delete_record, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (isDeleteFilesToo) {
                            deleteWithFiles(data);
                        } else {
                            delete(data);
                        }
                        toggleEditMode();
                    }
                }, this);
                break;
            case R.id.done:
                // Leaving edit mode through done drops every selection.
                toggleEditMode();
                clearChecked();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores the current checks. For example, after a long press has checked one row, the first
     * tap checks all rows and the second unchecks all of them.
     */
    private void toggleSelectAll() {
        isSelectAll = !isSelectAll;
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setChecked(isSelectAll);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the checked entries from the list only and hands them to updateDownloadTaskState;
     * files on disk are not touched. Status 100 is rewritten to 199, and any other status to 99.
     * The checked entries are collected in a separate list first, so data is not changed during
     * the indexed scan.
     */
    private void delete(List<DownloadEntity> allData) {
        List<DownloadEntity> deleteData = new ArrayList<DownloadEntity>();
        for (int i = 0; i < allData.size(); i++) {
            DownloadEntity entity = allData.get(i);
            if (entity.isChecked()) {
                hasChange = true;
                if (entity.getStatus() == 100) {
                    entity.setStatus(199);
                } else {
                    entity.setStatus(99);
                }
                deleteData.add(entity);
            }
        }
        removeData(deleteData);
        mDownloadHandler.updateDownloadTaskState(deleteData);
        deleteData.clear();
    }

    /**
     * Each checked entity goes to deleteDownloadFileTask as soon as it is found in the scan, and
     * all of them are removed from data afterwards.
     */
    private void deleteWithFiles(List<DownloadEntity> allData) {
        List<DownloadEntity> deleteData = new ArrayList<DownloadEntity>();
        for (int i = 0; i < allData.size(); i++) {
            DownloadEntity entity = allData.get(i);
            if (entity.isChecked()) {
                deleteData.add(entity);
                mDownloadHandler.deleteDownloadFileTask(this, entity);
                hasChange = true;
            }
        }
        removeData(deleteData);
        deleteData.clear();
    }

    /**
     * Relies on List.remove matching by equals, then redraws once after every removal.
     */
    private void removeData(List<DownloadEntity> deleteData) {
        for (int i = 0; i < deleteData.size(); i++) {
            DownloadEntity download = deleteData.get(i);
            data.remove(download);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the checkbox's initial state, so the flag is correct even if the user never touches
     * it. A tap on the whole row toggles the box, and the change listener keeps the flag in step
     * however the box is changed.
     */
    @Override
    public void onBind(ViewGroup parent, final View customView) {
        final CheckBox cb = (CheckBox) customView.findViewById(R.id.download_delete_files_too);
        isDeleteFilesToo = cb.isChecked();
        View view = customView.findViewById(R.id.checkbox_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !cb.isChecked();
                cb.setChecked(checked);
                isDeleteFilesToo = cb.isChecked();
            }
        });
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDeleteFilesToo = isChecked;
            }
        });
    }

    /**
     * Counts checked entries with one pass over data; zero means nothing is selected.
     */
    private int getCheckCount() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Always returns RESULT_OK, carrying the hasChange flag.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("hasChange", hasChange);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and clears the checks instead of closing the
        // screen.
        if (isEditMode) {
            toggleEditMode();
            clearChecked();
        } else {
            back();
        }
    }

    @Override
    protected void onToolbarNavigateUp() {
        back();
    }
}
