package com.garralia.txtw.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The address editor's drop-down: the bookmarks that match the typed text, one row a bookmark.
 */
public class UrlSuggestionCursorAdapter extends SimpleCursorAdapter {

	public UrlSuggestionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	/**
	 * The address of the bookmark in that row.
	 */
	public String getUrl(int position) {
		Cursor cursor = (Cursor) getItem(position);
		return cursor.getString(cursor.getColumnIndex("url"));
	}
}
