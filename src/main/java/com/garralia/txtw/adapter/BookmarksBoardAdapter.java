/*
 * Backs the bookmark board's list, showing folders and bookmarks as rows and, in edit mode,
 * tracking which rows are checked. The host screen is reached by casting the context to
 * AbsBookmarksBoard. Check toggles update separate folder and bookmark counters, which drive the
 * host's move, delete and count display. Reloading, adding and deleting entries reset the check
 * state through generate(). The edit button records editPosition, and the later getters and
 * editBookmark act on that row. Moving rewrites each checked bookmark's parent through the content
 * resolver and then drops those rows from this list.
 */
package com.garralia.txtw.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.AbsBookmarksBoard;
import com.garralia.txtw.bookmarks.beans.BookmarkBean;
import com.garralia.txtw.providers.ContentUriWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class BookmarksBoardAdapter extends RefreshAdapter<BookmarkBean>{
	
	/**网页缩略图*/
	private int mFaviconSize;
	/**
	 * Row background for an unchecked row, which is transparent.
	 */
	private int defaultColor;
	/**
	 * Row background for a checked row in edit mode.
	 */
	private int checkColor;
	/**
	 * Chooses edit layout and check tracking; it is fixed at construction.
	 */
	private boolean isEdit;
	private Stack<List<BookmarkBean>> mCache;//缓存
	private String father;
	private int checkNums;//总的选中数
	private int folderCheckNums;//文件夹选中数
	private int markCheckNums;//书签选中数
	/**
	 * Row whose edit button was tapped last; all the *OfEdit getters and editBookmark read it.
	 */
	private int editPosition;
	private AbsBookmarksBoard mInstance;//board type
	
	public BookmarksBoardAdapter(List<BookmarkBean> mList, Context context, ListView listView, boolean isEdit) {
		super(mList, context);
		reset();
		// The context must be an AbsBookmarksBoard, or this cast throws ClassCastException.
		mInstance = (AbsBookmarksBoard) mContext;
		defaultColor = pResources.getColor(android.R.color.transparent);
		checkColor = pResources.getColor(R.color.bookmark_list_check);
		mListView = listView;
		this.isEdit = isEdit;
		generate();
	}

	/**
	 * Swaps the list and recomputes size only; unlike refresh, it neither redraws nor clears
	 * checks.
	 */
	public void setData(List<BookmarkBean> mListData) {
		mList = mListData;
		size = mList == null ? 0 : mList.size();
	}
	
	public List<BookmarkBean> getData() {
		return mList;
	}
	
	/**
	 * Appending resets the visible window and clears every check before redrawing.
	 */
	public void addBookItem(BookmarkBean item) {
		if(mList == null){
			mList = new ArrayList<BookmarkBean>();
		}
		mList.add(item);
		size = mList == null ? 0 : mList.size();
		reset();
		generate();
		notifyDataSetChanged();
	}

	/**
	 * Replaces the first entry with the same id and redraws; returns false on a null list or no
	 * match.
	 */
	public boolean modifySeletItem(BookmarkBean item) {
		if(mList == null){
			return false;
		}
		for (int i = 0; i < size; i++){
			if(mList.get(i).getId() == item.getId()){
				mList.set(i, item);
				notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}
	
	public List<BookmarkBean> getList() {
		return mList;
	}
	
	public BookmarkBean getBookmarkBean(int position) {
		return mList.get(position);
	}
	
	public String getUrl(int position) {
		return mList.get(position).getUrl();
	}
	
	public String getUrlOfEdit() {
		return getUrl(editPosition);
	}

	/**
	 * In edit mode, unchecks every entry, zeroes all three counters and lets the host show the
	 * zero count; outside edit mode it does nothing.
	 */
	private void generate() {
		if (isEdit) {
			for (int i = 0; i < size; i++) {
				mList.get(i).isCheck = false;
			}
			folderCheckNums = 0;
			markCheckNums = 0;
			checkNums = 0;
			mInstance.displayCheckedNums();
		}
	}
	
	public boolean isFolder(int position) {
		return mList.get(position).isFolder();
	}
	
	public boolean isFolderOfEdit() {
		return isFolder(editPosition);
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	
	/**
	 * Toggles a row from outside its checkbox. It finds the row by the id getView gives it, so it
	 * has no effect when that row is not currently on screen.
	 */
	public void performClick(int position) {
		View child = mListView.findViewById(position);
		if (child != null) {
			ViewHolder holder = (ViewHolder) child.getTag();
			CheckBox checkBox = holder.cb;
			checkBox.setChecked(!checkBox.isChecked());
			if (checkBox.isChecked()) {
				child.setBackgroundColor(checkColor);
			} else {
				child.setBackgroundColor(defaultColor);
				child.clearFocus();
			}
			performClick(position, checkBox);
		}
	}
	
	public void refresh(List<BookmarkBean> list) {
		mList = list;
		size = mList == null ? 0 : mList.size();;
		reset();
		generate();
		notifyDataSetChanged();
	}

	/**
	 * Loads another level's list but skips generate(), so the entries keep their own isCheck flags
	 * and the counters keep their values.
	 */
	public void onPrevious(List<BookmarkBean> list) {
		mCache = null;
		mList = list;
		size = mList == null ? 0 : mList.size();;
		reset();
		notifyDataSetChanged();
	}
	
	public String getTitle(int position) {
		return mList.get(position).getTitle();
	}
	
	public long getId(int position) {
		return mList.get(position).getId();
	}
	
	public int getFolderFlag(int position) {
		return mList.get(position).getFolderFlag();
	}
	
	public String getTitleOfEdit() {
		return getTitle(editPosition);
	}
	
	public long getIdOfEdit() {
		return getId(editPosition);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = pLayoutInflater.inflate(R.layout.bookmarks_board_item, null);
			holder = new ViewHolder();
			holder.thumbnailView = (ImageView)convertView.findViewById(R.id.BookmarkRow_Thumbnail);
			holder.cb = (CheckBox)convertView.findViewById(R.id.BookmarkRow_check);
			holder.next = (ImageView)convertView.findViewById(R.id.BookmarkRow_next);
			holder.edit = (ImageView)convertView.findViewById(R.id.BookmarkRow_edit);
			holder.name = (TextView)convertView.findViewById(R.id.BookmarkRow_Title);
			holder.site = (TextView)convertView.findViewById(R.id.BookmarkRow_Url);
			holder.line = (ImageView)convertView.findViewById(R.id.line);
			holder.up_down = (ImageView)convertView.findViewById(R.id.BookmarkRow_sort);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		// The view id equals the position so performClick(int) can find this row later.
		convertView.setId(position);
		if (isEdit) {
			holder.cb.setChecked(mList.get(position).isCheck);
			holder.cb.setVisibility(View.VISIBLE);
			holder.edit.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.up_down.setVisibility(View.VISIBLE);
			holder.thumbnailView.setVisibility(View.GONE);
		}else {
			holder.cb.setVisibility(View.GONE);
			holder.edit.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.up_down.setVisibility(View.GONE);
		}
		// Listeners are rebuilt on every bind so the captured position matches the recycled row.
		holder.edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Must be stored first, because the *OfEdit getters passed to the dialog read it.
				editPosition = position;
				mInstance.editBookmarkDialog(isFolderOfEdit(), getTitleOfEdit(), getUrlOfEdit(), mList.get(position).getFolderFlag(), mList);
			}
		});
		holder.cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				performClick(position, cb);
			}
		});
		holder.cb.setFocusable(false);
		holder.name.setText(mList.get(position).getTitle());
		holder.site.setText(mList.get(position).getUrl());
		if (isFolder(position)) {
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.gray));
			holder.name.setGravity(Gravity.CENTER_VERTICAL);
			holder.name.setTextSize(24);
			holder.name.setPadding(10, 10, 5, 10);
			holder.name.setTextColor(convertView.getResources().getColor(R.color.bookmark_click));
			holder.site.setVisibility(View.GONE);
			holder.next.setVisibility(View.VISIBLE);
			holder.thumbnailView.setImageResource(R.drawable.ic_folder);
			holder.thumbnailView.setVisibility(View.VISIBLE);
			// Folder rows in edit mode keep only checkbox and edit button, with no drill-in arrow
			// or sort handle.
			if (isEdit) {
				holder.next.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				holder.up_down.setVisibility(View.GONE);
			}
		} else {
			convertView.setBackgroundColor(defaultColor);
			holder.name.setGravity(Gravity.CENTER_VERTICAL);
			holder.name.setTextSize(18);
			holder.name.setPadding(0, 0, 0, 0);
			holder.name.setTextColor(convertView.getResources().getColor(R.color.bottom_number));
			holder.site.setVisibility(View.VISIBLE);
			holder.next.setVisibility(View.GONE);
			BitmapDrawable favicon = mList.get(position).getFavIcon();
			if (favicon != null) {
				holder.thumbnailView.setImageBitmap(favicon.getBitmap());	
			} else {
				holder.thumbnailView.setImageResource(R.drawable.fav_icn_unknown);
			}
		}
		return convertView;		
	}

	@Override
	public void reset() {
		// Caps the window at 20 rows: size 35 gives 20, size 7 gives 7.
		mAdapterCount = 20;
		mAdapterCount = size > mAdapterCount ? mAdapterCount : size;
	}

	/**
	 * Updates the counters after a checkbox changed. Move is enabled only while bookmarks but no
	 * folders are checked. For example, checking a bookmark enables move with marks=1. Checking a
	 * folder then disables it with folders=1. Unchecking that folder re-enables it, since marks is
	 * still 1. Delete is enabled whenever the total is above zero. The bean's isCheck is written
	 * last so the state survives recycling.
	 */
	protected void performClick(int position, CheckBox cb) {
		boolean flag = cb.isChecked();
		if (isFolder(position)) {
			if (flag) {
				if (folderCheckNums == 0) {
					mInstance.disableMove();
				}
				folderCheckNums ++;
			} else {
					--folderCheckNums;
				if (folderCheckNums == 0 && markCheckNums != 0) {
					mInstance.enableMove();
				}
			}
		} else {
			if (flag) {
				if (folderCheckNums == 0) {
					mInstance.enableMove();
				}
				markCheckNums ++;
			} else {
					markCheckNums   --;
				if (markCheckNums == 0 && folderCheckNums == 0) {
					mInstance.disableMove();
				}
			}
		}
		checkNums = markCheckNums + folderCheckNums;
		mInstance.displayCheckedNums();
		if (checkNums == 0) {
			mInstance.disableDelete();
		} else {
			mInstance.enableDelete();

		}
		mList.get(position).isCheck = flag;
	}

	/**
	 * Removes every checked entry through the iterator so removal while looping is allowed. With
	 * delete=true it also removes it from storage, deleting a folder by title first. With
	 * delete=false it only drops the entries from this list, as moveBook needs. generate() then
	 * clears the counters.
	 */
	public void deleteSelected(boolean delete) {
		for (Iterator<BookmarkBean> iterator = mList.iterator(); iterator.hasNext();) {
			BookmarkBean info = iterator.next();
			if (info.isCheck) {
				if (delete) {
					if (info.isFolder()) {
						mInstance.deleteFolder(info.getTitle());
					}
					mInstance.remove(info.getId());
				}
				iterator.remove();
			}
		}
		size = mList == null ? 0 : mList.size();
		reset();
		generate();
		notifyDataSetChanged();
	}
	
	
	/**
	 * True if any checked entry is a folder.
	 */
	public boolean hasFolder() {
		for (Iterator<BookmarkBean> iterator = mList.iterator(); iterator.hasNext();) {
			BookmarkBean info = iterator.next();
			if (info.isCheck && info.isFolder()) {
				return true;
			}
		}
		return false;
	}
	
	public int getCheckNums() {
		return checkNums;
	}

	/**
	 * Caches row views; setId is left empty because getView sets the id itself.
	 */
	private class ViewHolder extends RefreshAdapter<BookmarkBean>.Holder{
		private ImageView thumbnailView;
		private CheckBox cb;
		private ImageView next;
		private ImageView edit;
		private TextView name;
		private TextView site;
		private ImageView line;
		private ImageView up_down;
		@Override
		protected void setId(int position) {
		}
	}

	/**
	 * Writes the new parent id for every checked entry, then drops them from this list without
	 * deleting them from storage; an empty list does nothing.
	 */
	public void moveBook(long toFather,ContentResolver contentResolver) {
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (mList.get(i).isCheck) {
					long id = mList.get(i).getId();
					ContentValues values = new ContentValues();
					values.put("parent", toFather);
					ContentUriWrapper.updateBookmarksByBean(contentResolver, values, id);
				}
			}
			deleteSelected(false);
		}
	}
	
	/**
	 * True when any entry's display title equals name; a null or empty list gives false.
	 */
	private boolean bookMarkHasExit(String name, List<BookmarkBean> mEntitys) {
		if (mEntitys != null && mEntitys.size() > 0) {
			for (BookmarkBean bean : mEntitys) {
				if (bean.getDisplayTitle().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Applies the edit dialog's result to the editPosition row; a folder gets only its title, a
	 * bookmark gets title and URL.
	 */
	public void editBookmark(String title, String url) {
		if (isFolderOfEdit()) {
			mList.get(editPosition).setTitle(title);
			notifyDataSetChanged();
		} else {
			mList.get(editPosition).setTitle(title);
			mList.get(editPosition).setUrl(url);
			notifyDataSetChanged();
		}
	}

}
