/*
 * Shows the downloaded-tasks board in edit mode, where the user deletes either the checked rows or
 * every completed task. onCreate loads the two label colors and the layout, and tints the header
 * from the stored "standardcolor" preference. init, the base-class hook, loads the downloaded
 * list, sets up the two bottom labels and wires their clicks. A tap on either label opens one
 * shared confirm dialog. Its confirm action deletes through downloadDao, reloads the rows and sets
 * hasChange, which finish turns into RESULT_OK. Adapters reach the checked count through the
 * static changeDeleteCountInterface, which is set in init and cleared in onDestroy.
 */
package com.garralia.txtw.activity;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.widgets.SimpleDialog;
import com.melsarel.base.utils.SharedPreferenceUtil;

/**
 * @ClassName: DownloadedBoardEdit 
 * @Description: 下载管理-已下载板块-编辑状态
 *
 */
public class DownloadedBoardEdit extends AbsDownloadBoard implements View.OnClickListener,
	SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Dialog modes passed to showCfmDialog and getContent; each picks both the message and the
	 * delete branch run on confirm.
	 */
	private static final int DELETE_ALL = 1;
	private static final int DELETE_SELECTED = 2;
	
	private ImageView mbackBtn;
	private TextView first_tv,second_tv;
	private int enableColor,disableColor;
	
	public static changeDeleteCount changeDeleteCountInterface;
	
	private SimpleDialog sDialog;
	/**
	 * Set by the first confirmed delete and never cleared; finish reads it to decide the activity
	 * result.
	 */
	boolean hasChange; //状态是否改变
	
	/**顶部背景*/
	private RelativeLayout rl_bookmarks_editor_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		isEdit = true;
		enableColor = res.getColor(R.color.bottom_number);
		disableColor = res.getColor(R.color.text_gray);
		setContentView(R.layout.download_board_edit);
		rl_bookmarks_editor_top = (RelativeLayout)findViewById(R.id.rl_bookmarks_editor_top);
		// Reads the header color with a fixed default; onSharedPreferenceChanged repeats this
		// lookup so the header follows later changes to the same key.
		int color = SharedPreferenceUtil.getInt(this, "standardcolor", -9715877);
		rl_bookmarks_editor_top.setBackgroundColor(DrawUtils.getHexColor(color));
	}
	
	@Override
	protected void init() {
		isDownloading = false;
		mList.clear();
		mList = downloadDao.getDownloadedTaskList();
		
		mbackBtn = (ImageView)findViewById(R.id.btn_done);
		
		first_tv = (TextView)findViewById(R.id.first);
		first_tv.setText(getResources().getString(R.string.downloaded_delete));
		
		second_tv = (TextView)findViewById(R.id.second);
		second_tv.setText(getResources().getString(R.string.downloaded_deleteall));
		// Delete-all starts enabled only when the base class's canDeleteAll allows it.
		if (canDeleteAll()) {
			enableSecond();
		} else {
			disableSecond();
		}
		
		// The delete label carries the checked count: 3 checked rows give the delete text followed
		// by "(3)" in the enabled color, and with none it is the plain text in gray.
		int count = getCheckedEntityCount();
		if (count <= 0) {
			first_tv.setText(getString(R.string.downloaded_delete));
			first_tv.setTextColor(disableColor);
		} else {
			first_tv.setText(getString(R.string.downloaded_delete) + "(" + count + ")");
			first_tv.setTextColor(enableColor);
		}

		/**监听Adapter回调接口*/
		changeDeleteCountInterface = new changeDeleteCount() {
			@Override
			public void changeCount() {
				int count = getCheckedEntityCount();
				if (count <= 0) {
					first_tv.setText(getString(R.string.downloaded_delete));
				} else {
					first_tv.setText(getString(R.string.downloaded_delete) + "(" + count + ")");
				}
			}
		};
		
		View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.first:
					showCfmDialog(DELETE_SELECTED);
					break;
				case R.id.second:
					showCfmDialog(DELETE_ALL);
					break;
				case R.id.btn_done:
					finish();
					break;
				}
			}
		};
		
		first_tv.setOnClickListener(mClickListener);
		second_tv.setOnClickListener(mClickListener);
		mbackBtn.setOnClickListener(mClickListener);
	}
	
	private void showCfmDialog(int type) {
		// The dialog is built once and reused. The content and confirm listener are replaced on
		// every call so it acts on the type just tapped.
		if (sDialog == null) {
			sDialog = new SimpleDialog(DownloadedBoardEdit.this);
		}
		sDialog.setCustomContent(getContent(type));
		sDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case DELETE_ALL:
					// Only rows with status 2 are removed, so other rows stay in the DAO; both
					// buttons are disabled afterwards whatever was deleted.
					if (canDeleteAll()) { 
						for (int i=0; i<mList.size(); i++) {
							// 只删除已下载完成的任务
							if (mList.get(i).getStatus() == 2) {
								downloadDao.deleteDownloadEntityById(mList.get(i).getId());
							}
						}
					}
					disableFirst();
					disableSecond();
					break;
				case DELETE_SELECTED:
					if (canDelete()) {
						for (int i=0; i<mList.size(); i++) {
							if (mList.get(i).isChecked()) {
								downloadDao.deleteDownloadEntityById(mList.get(i).getId());
							}
						}
					}
					if (mList.size() == 0) {
						disableSecond();
					}
					break;
				}
				// Reloads the rows after the DAO changes, then records the change so the caller
				// receives RESULT_OK.
				reFillData();
				setChange();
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
	
	private int getContent(int type) {
		// Any type other than the two known ones falls back to the delete-all message.
		int resId = R.string.msg_dialog_delete_all_content;
		switch (type) {
		case DELETE_ALL:
			resId = R.string.msg_dialog_delete_all_content;
			break;
		case DELETE_SELECTED:
			resId = R.string.msg_dialog_delete_selected_content;
			break;
		}
		return resId;
	}

	@Override
	public void finish() {
		// Without a confirmed delete no result is set, so the caller sees the platform default,
		// RESULT_CANCELED.
		if (hasChange) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference so adapters stop calling into this finished activity and the
		// static field no longer holds it.
		changeDeleteCountInterface = null;
		super.onDestroy();
	}

	/**获取Checkbox选中项数*/
	private int getCheckedEntityCount() {
		// Counts the checked rows in mList by a linear scan; an empty list yields 0.
		int count = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isChecked()) {
				count++;
			}
		}
		return count;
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
	
	public void setChange() {
		if (!hasChange) {
			hasChange = true;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the color key is handled; changes to other preference keys are ignored.
		if (key.equals("standardcolor")) {
			int color = SharedPreferenceUtil.getInt(this, "standardcolor", -9715877);
			rl_bookmarks_editor_top.setBackgroundColor(DrawUtils.getHexColor(color));
		}
	}
	
}
