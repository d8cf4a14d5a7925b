/*
 * Shows a folder's downloaded files as rows with name, size, finish time and icon, using the
 * completed-download layout and a holder cached in each row's tag. The icon is the APK icon of the
 * local file when one comes back, and otherwise a file-type resource chosen from the entry URL. An
 * edit flag, set in the constructor or by toggleEditMode, swaps that icon for a checkbox showing
 * the entity's checked flag.
 */
package com.garralia.txtw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.util.DownloadHelper;
import com.melsarel.base.utils.application.ApplicationManageUtil;
import com.melsarel.base.utils.download.DownloadEntity;

import java.util.List;

/**
 * 下载文件夹内的文件信息
 * 文件名，图标，大小，时间
 */
public class DownloadFolderAdapter extends BaseAdapter {

	private Context context;
	private List<DownloadEntity> data;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound.
	 */
	private ViewHolder holder;
	private LayoutInflater li;
	/**
	 * Stays false when the two-argument constructor is used.
	 */
	private boolean isEditMode;
	
	class ViewHolder {
		public CheckBox cb;
		public ImageView type;
		public TextView name;
        public TextView finishTime;
        public TextView size;
	} 
	
	public DownloadFolderAdapter (Context context, List<DownloadEntity> dat) {
		this.context = context;
		this.li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = dat;
	}

	public DownloadFolderAdapter(Context context, List<DownloadEntity> dat, boolean isEditMode) {
		this(context, dat);
		this.isEditMode = isEditMode;
	}

	@Override
	public int getCount() {
		// A null list reads as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated with a null parent, which this lint warning would otherwise flag.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.download_board_item_compelete, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.download_file_checkbox);
			holder.type = (ImageView) convertView.findViewById(R.id.download_file_type);
			holder.name = (TextView) convertView.findViewById(R.id.download_file_name);
			holder.finishTime = (TextView) convertView.findViewById(R.id.download_file_finish_time);
			holder.size = (TextView) convertView.findViewById(R.id.download_file_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DownloadEntity entity = data.get(position);
		// Both views are set in each branch so that a recycled row never keeps the previous item's
		// mode.
		if (isEditMode) {
			holder.type.setVisibility(View.GONE);
			holder.cb.setVisibility(View.VISIBLE);
			holder.cb.setChecked(entity.isChecked());
		} else {
			holder.cb.setVisibility(View.GONE);
			holder.type.setVisibility(View.VISIBLE);
		}
		holder.finishTime.setText(DownloadHelper.getFinishTime(entity.getSaveFileDate()));
		holder.size.setText(DownloadHelper.getFileSize(entity.getWebFileLength()));
		holder.name.setText(entity.getDisplayName());
		// The path is the checked save directory followed by the saved file name.
		Drawable apkIcon = ApplicationManageUtil.getUninstallApkIcon(context, DownloadHelper.checkLocalFileDir(entity.getSaveDirPath()) + entity.getSaveFileName());
		if (apkIcon == null) {
			// The fallback icon is chosen from the URL, not from the saved file name.
			holder.type.setImageResource(DownloadHelper.getFileType(entity.getUrl()));
		} else {
			holder.type.setImageDrawable(apkIcon);
		}
		return convertView;
	}
	
	/**
	 * Redraws visible rows so each one switches between checkbox and icon.
	 */
	public void toggleEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	} 
}
