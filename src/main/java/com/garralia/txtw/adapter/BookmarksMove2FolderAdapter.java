/*
 * Backs a single-choice list of folders that bookmarks can be moved into, with each row indented
 * by its folder depth. The constructor selects the row whose folder id matches the current parent.
 * hasSelectedChange tells whether the user picked another folder, and getCheckFolderId gives the
 * chosen folder's id. Tapping an unselected row checks it and unchecks the previously selected row
 * if it is on screen.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.garralia.txtw.R;
import com.garralia.txtw.bookmarks.beans.FolderBean;
import com.melsarel.base.utils.ScreenUtil;

import java.util.List;

/**
 * 
 * 书签移动
 * 
 */
public class BookmarksMove2FolderAdapter extends RefreshAdapter<FolderBean> {

	private final static String DEFAULT_DISPLAY_FOLDER = "0";
	
	private String defaultFolderName;
	/**
	 * Extra left indent per folder level, in dp.
	 */
	private final static int DIVIDER = 15;
	private float density;
	private final static int SMALL_MARGIN = 3;
	private final static int BIG_MARGIN = 20;
	private int margin_small;
	private int margin_big;
	private ListView mListView;
	private int select;
	private int initSelect;

	/**
	 * select stays 0 when no folder id equals fatherId, so the first row is preselected.
	 * initSelect keeps the starting choice for later comparison.
	 */
	public BookmarksMove2FolderAdapter(List<FolderBean> mList, Context context, ListView listView, long fatherId) {
		super(mList, context);
		reset();

		density = ScreenUtil.getScreenDensity(mContext);
		margin_small = (int) (SMALL_MARGIN * density);
		margin_big = (int) (BIG_MARGIN * density);
		mListView = listView;
		for (int i = 0; i < size; i ++) {
			if (fatherId == mList.get(i).getFolderId()) {
				select = i;
				break;
			}
		}
		initSelect = select;
	}

	public long getCheckFolderId() {
		return mList.get(select).getFolderId();
	}

	public boolean hasSelectedChange() {
		return initSelect != select;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = pLayoutInflater.inflate(
					R.layout.bookmarks_move2folder_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_move_folder);
			holder.name = (CheckedTextView) convertView.findViewById(R.id.name_move_folder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FolderBean entity = mList.get(position);
		LayoutParams params = (LayoutParams) holder.icon.getLayoutParams();
		// Indent grows with the folder flag: flag 2 at density 2 gives (3 + 2*15) * 2 = 66 px.
		margin_small = (int) ((SMALL_MARGIN + entity.getFolderFlag() * DIVIDER) * density);
		params.setMargins(margin_small, 0, 0, 0);
		holder.icon.setLayoutParams(params);
		holder.name.setText(entity.getFolderName());
		// Check state always comes from select, so recycled rows never keep a stale check.
		if (select == position) {
			holder.name.setChecked(true);
		}else {
			holder.name.setChecked(false);
		}
		holder.name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				CheckedTextView cb = (CheckedTextView) v;
				// Tapping the selected row does nothing, so the list always keeps one selection.
				if(select != position){
					cb.setChecked(!cb.isChecked());
					if(cb.isChecked() && select != position){
						clearState();
						select = position;
					}
				}
			}
		});
		holder.name.setFocusable(false);
		return convertView;
	}

	/**
	 * Unchecks the row of the old selection. The child index is its offset from the first visible
	 * row, so select 12 with row 10 first visible gives child 2. An off-screen row gets no child
	 * and is corrected when getView binds it again.
	 */
	private void clearState() {
		if (select != -1) {
			// child views are indexed from the first visible row
			View child = mListView.getChildAt(select - mListView.getFirstVisiblePosition());
			if (child != null) {
				ViewHolder holder = (ViewHolder) child.getTag();
				holder.name.setChecked(false);
			}
		}
	}

	@Override
	public void reset() {
		// Clamps the window to size only, adding no fixed cap.
		mAdapterCount = size > mAdapterCount ? mAdapterCount : size;
	}

	private class ViewHolder extends RefreshAdapter<FolderBean>.Holder {
		private ImageView icon;
		private CheckedTextView name;

		@Override
		protected void setId(int position) {

		}
	}
}
