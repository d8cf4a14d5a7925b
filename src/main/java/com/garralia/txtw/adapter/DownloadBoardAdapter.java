/*
 * Lists download entries in two row layouts: in-progress rows with a progress bar, speed, state
 * button and finished and total sizes, and completed rows with a size, a finish time and an APK or
 * file-type icon. getItemViewType asks the DownloadHandler whether an entry's status and
 * percentage count as complete. getView then reuses or inflates a row of that type and binds it.
 * While needUpdate is true, in-progress rows set their progress and finished size and register
 * state and update listeners with the handler, keyed by URL. A redraw with needUpdate false leaves
 * those as the row already had them. The current holders live in fields, and every row view
 * carries its type and holder as keyed tags.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.util.DownloadHandler;
import com.garralia.txtw.util.DownloadHelper;
import com.melsarel.base.utils.application.ApplicationManageUtil;
import com.melsarel.base.utils.download.DownloadEntity;

import java.util.List;

public class DownloadBoardAdapter extends BaseAdapter {
	/**
	 * Android requires each type returned by getItemViewType to lie between 0 and
	 * getViewTypeCount() - 1, so these values must stay 0 and 1 with a count of 2.
	 */
	private static final int VIEW_TYPE_DOWNLOADING = 0;
	private static final int VIEW_TYPE_DOWNLOADED = 1;
	private static final int VIEW_TYPES = 2;
	private List<DownloadEntity> list;
	private DownloadHandler downloadHandler;
	private ViewHolder downloadingHolder;
	private ViewHolder downloadedHolder;
	private LayoutInflater li;
	private Context mContext;
	private boolean isEditMode;
	/**
	 * Starts true, and decides whether a bind resets progress, finished size, speed text and
	 * handler listeners.
	 */
	private boolean needUpdate = true;
	private static String TAG = "DownloadBoardAdapter";
	
	public DownloadBoardAdapter(Context context, List<DownloadEntity> lis, boolean isEditMode, DownloadHandler handler) {
		this.list = lis;
		this.mContext = context;
		this.isEditMode = isEditMode;
		this.downloadHandler = handler;
		this.li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getItemViewType(int position) {
		DownloadEntity entity = list.get(position);
		int state = entity.getStatus();
		int percent = entity.getPercentage();
		if (downloadHandler.checkCompleteState(state, percent)) {
			return VIEW_TYPE_DOWNLOADED;
		}
		return VIEW_TYPE_DOWNLOADING;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES;
	}
	
	/**
	 * A recycled view is reused only when the type stored in its tag matches the needed type.
	 * Otherwise the layout for that type is inflated, and its holder and type are stored under two
	 * view ids used as tag keys.
	 */
	private View getConvertViewTag(View convertView, int type, String url) {
		if (convertView == null
			|| ((Integer)convertView.getTag(R.id.download_file_checkbox)) != type) {
			downloadedHolder = new ViewHolder();
			switch (type) {
			case VIEW_TYPE_DOWNLOADING:
				convertView = li.inflate(R.layout.download_board_item, null);
				inflateDownloadingView(convertView, url);
				// inflateDownloadingView has just filled downloadingHolder with this row's views.
				convertView.setTag(R.id.download_file_name, downloadingHolder);
				break;
				
			case VIEW_TYPE_DOWNLOADED:
				convertView = li.inflate(R.layout.download_board_item_compelete, null);
				inflateDownloadCompleteView(convertView, url);
				convertView.setTag(R.id.download_file_name, downloadedHolder);
				break;
			}
			// This type tag is the value compared on the next recycle of this view.
			convertView.setTag(R.id.download_file_checkbox, type);
		} else {
			// A matching recycled view only restores the holder field for its type.
			switch (type) {
			case VIEW_TYPE_DOWNLOADED:
				downloadedHolder = (ViewHolder)convertView.getTag(R.id.download_file_name);
				break;
				
			case VIEW_TYPE_DOWNLOADING:
				downloadingHolder = (ViewHolder)convertView.getTag(R.id.download_file_name);
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * Each layout fills only part of these fields. In-progress rows use progress, cb, fileType,
	 * state, name, speed, finishSize and totalSize, and completed rows use cb, fileType, name,
	 * finishTime and size.
	 */
	public class ViewHolder {
		public CheckBox cb;
		public ImageView fileType;
		public TextView name;
        public TextView speed;
        public TextView finishTime;
        public TextView size;
        public ImageButton state;
        public ProgressBar progress;
        public TextView finishSize;
        public TextView totalSize;
	}	

	/**
	 * Creates a fresh holder from an in-progress layout and tags its progress bar with the entry
	 * URL.
	 */
	private void inflateDownloadingView(View convertView, String url) {
		downloadingHolder = new ViewHolder();
		downloadingHolder.progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
		downloadingHolder.progress.setTag(url);
		downloadingHolder.cb = (CheckBox) convertView.findViewById(R.id.download_file_checkbox);
		downloadingHolder.fileType = (ImageView) convertView.findViewById(R.id.download_file_type);
		downloadingHolder.state = (ImageButton) convertView.findViewById(R.id.download_file_state);
		downloadingHolder.name = (TextView) convertView.findViewById(R.id.download_file_name);
		downloadingHolder.speed = (TextView) convertView.findViewById(R.id.download_file_speed);
		downloadingHolder.finishSize = (TextView) convertView.findViewById(R.id.download_file_finished_size);
		downloadingHolder.totalSize = (TextView) convertView.findViewById(R.id.download_file_total_size);
	}
	
	/**
	 * Looks up a completed layout's views into downloadedHolder and tags the size and finish-time
	 * views with the entry URL.
	 */
	private void inflateDownloadCompleteView(View convertView, String url) {
		downloadingHolder = new ViewHolder();
		downloadedHolder.cb = (CheckBox) convertView.findViewById(R.id.download_file_checkbox);
		downloadedHolder.fileType = (ImageView) convertView.findViewById(R.id.download_file_type);
		downloadedHolder.name = (TextView) convertView.findViewById(R.id.download_file_name);
		downloadedHolder.finishTime = (TextView) convertView.findViewById(R.id.download_file_finish_time);
		downloadedHolder.size = (TextView) convertView.findViewById(R.id.download_file_size);
		downloadedHolder.size.setTag(url);
		downloadedHolder.finishTime.setTag(url);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadEntity entity = list.get(position);
		String url = entity.getUrl();
		int type = getItemViewType(position);
		int state = entity.getStatus();
		convertView = getConvertViewTag(convertView, type, url);
		if (type == VIEW_TYPE_DOWNLOADED) {
			// The lookups run again on every bind of a completed row, so downloadedHolder's view
			// fields point at this row's views before they are filled.
			inflateDownloadCompleteView(convertView, url);
			downloadedHolder.cb.setVisibility(View.GONE);
			downloadedHolder.fileType.setVisibility(View.VISIBLE);
			// The path is the checked save directory followed by the saved file name. If no APK
			// icon comes back, the icon is chosen by file type from the saved file name.
			Drawable apkIcon = ApplicationManageUtil.getUninstallApkIcon(mContext, DownloadHelper.checkLocalFileDir(entity.getSaveDirPath()) + entity.getSaveFileName());
			if (apkIcon != null) {
				downloadedHolder.fileType.setImageDrawable(apkIcon);
			} else {
				downloadedHolder.fileType.setImageResource(DownloadHelper.getFileType(entity.getSaveFileName()));
			}
			downloadedHolder.name.setText(entity.getDisplayName());
			// The size and finish time are set only when their views were found.
			if (downloadedHolder.size != null) {
				downloadedHolder.size.setText(DownloadHelper.getFileSize(entity.getWebFileLength()));
			}
			if (downloadedHolder.finishTime != null) {
				downloadedHolder.finishTime.setText(DownloadHelper.getFinishTime(entity.getSaveFileDate()));
			}
            // The defaults set above are overridden here, so in edit mode the checkbox, showing
            // the entity's checked flag, replaces the file icon.
            if (isEditMode) {
            	downloadedHolder.cb.setVisibility(View.VISIBLE);
            	downloadedHolder.cb.setChecked(entity.isChecked());
            	downloadedHolder.fileType.setVisibility(View.GONE);
            } else {
            	downloadedHolder.cb.setVisibility(View.GONE);
            	downloadedHolder.fileType.setVisibility(View.VISIBLE);
            }
		} else {
			// The checks run in a fixed order: waiting, running, paused, error (which also takes
			// the percentage), storage full, then anything else. The first match sets the button
			// image and speed text.
			if (downloadHandler.checkWaittingState(state)) {
            	downloadingHolder.state.setImageResource(R.drawable.download);
            	downloadingHolder.speed.setText("0 KB/S");
            } else if (downloadHandler.checkRunningState(state)) {
            	downloadingHolder.state.setImageResource(R.drawable.pause);
            	// With needUpdate false the speed text already shown is kept, so a redraw does not
            	// blank a running speed back to "0 KB/S".
            	if (needUpdate) {
            		downloadingHolder.speed.setText("0 KB/S");
            	}
            } else if (downloadHandler.checkPauseState(state)) {
            	downloadingHolder.state.setImageResource(R.drawable.download);
            	downloadingHolder.speed.setText(R.string.download_pause);
            } else if (downloadHandler.checkErrorState(state, entity.getPercentage())) {
            	downloadingHolder.state.setImageResource(R.drawable.failure);
            	downloadingHolder.speed.setText(R.string.state_fail);
            } else if (downloadHandler.checkStorageFullState(state)) {
            	downloadingHolder.state.setImageResource(R.drawable.download);
            	downloadingHolder.speed.setText(R.string.download_pause);
            } else {
            	downloadingHolder.state.setImageResource(R.drawable.download);
            	if (needUpdate) {
            		downloadingHolder.speed.setText("0 KB/S");
            	}
            }
            
			downloadingHolder.cb.setVisibility(View.GONE);
			downloadingHolder.name.setText(entity.getDisplayName());
			// Both views are tagged with the entry URL on every bind, since a recycled row may
			// have shown another entry.
			downloadingHolder.state.setTag(url);
			downloadingHolder.progress.setTag(url);
			// Progress, listener registration and finished size run only when needUpdate is true.
			// For example, after notifyWithoutUpdateProgress(false) a row at 40% keeps whatever
			// bar and listeners it had.
			if (needUpdate) {
				downloadingHolder.progress.setProgress(entity.getPercentage());
				
				downloadHandler.addStateListener(url, downloadingHolder, entity);
				
				downloadHandler.addUpdateListener(url, downloadingHolder);
				
				downloadingHolder.finishSize.setText(DownloadHelper.getFinishSize(
								entity.getWebFileLength(), entity.getPercentage()));
			}
			downloadingHolder.fileType.setVisibility(View.VISIBLE);
			// In-progress rows choose the icon from the URL, while completed rows use the saved
			// file name.
			downloadingHolder.fileType.setImageResource(DownloadHelper.getFileType(url));
			downloadingHolder.totalSize.setText(DownloadHelper.getFileSize(entity.getWebFileLength()));
            
            // As with completed rows, edit mode replaces the file icon with a checkbox showing the
            // entity's checked flag.
            if (isEditMode) {
            	downloadingHolder.cb.setVisibility(View.VISIBLE);
            	downloadingHolder.cb.setChecked(entity.isChecked());
            	downloadingHolder.fileType.setVisibility(View.GONE);
            } else {
            	downloadingHolder.cb.setVisibility(View.GONE);
            	downloadingHolder.fileType.setVisibility(View.VISIBLE);
            }
		}
		return convertView;
	}
	
	/**
	 * Sets needUpdate to the argument, which stays in force until the next call of this method or
	 * refresh. Passing true behaves like refresh.
	 */
	public void notifyWithoutUpdateProgress(boolean needUpdate) {
		this.needUpdate = needUpdate;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Passes the edit flag on as needUpdate. Entering edit mode redraws with full updates, and
	 * leaving it, toggleEditMode(false), redraws without touching progress or listeners.
	 */
	public void toggleEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		this.notifyWithoutUpdateProgress(isEditMode);
	}
	
	/**
	 * Forces a full rebind, including progress and listener registration, of every visible row.
	 */
	public void refresh() {
		this.needUpdate = true;
		super.notifyDataSetChanged();
	}
}
