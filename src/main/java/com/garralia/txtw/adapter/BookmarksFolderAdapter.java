/*
 * Binds each folder entity to a row by position, reusing a recycled row when the list view offers
 * one, so the row count and order always follow the list as it stands when the view asks.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.BookmarkEntity;

import java.util.List;

/**
 * Rows of the folder picker: one title per folder. The list is held by reference, so the caller
 * refills it and calls notifyDataSetChanged.
 */
public class BookmarksFolderAdapter extends BaseAdapter {

	private Context context;
	private List<BookmarkEntity> folders;

	public BookmarksFolderAdapter(Context context, List<BookmarkEntity> folders) {
		this.context = context;
		this.folders = folders;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing; getItem has
		// no such guard, but the list view asks only for positions below this count, which is zero
		// then.
		return folders == null ? 0 : folders.size();
	}

	@Override
	public BookmarkEntity getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when the list is refilled in
		// another order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent for its layout params but not attached, since the list view
			// attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.bookmark_folder_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.bookmark_folder_title)).setText(getItem(position).getTitle());
		return convertView;
	}
}
