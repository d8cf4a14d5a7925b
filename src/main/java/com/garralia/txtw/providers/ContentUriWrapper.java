/*
 * Wraps content-resolver queries, inserts, updates and deletes on the browser's bookmark, history,
 * search and image tables, keyed by the three URIs held in static fields. Folders are bookmark
 * rows with folder = 1; other bookmarks point at a folder through parent, and TOP_FATHER_ID is the
 * parent used whenever a folder title cannot be found. Lookup helpers return -1 (ids), 0 (visits),
 * null or an empty bean when no row matches, and the save, delete and history methods build on
 * those lookups. Most query methods close their cursors themselves, but the methods that return a
 * Cursor leave closing to the caller.
 */
package com.garralia.txtw.providers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.garralia.txtw.R;
import com.garralia.txtw.bookmarks.beans.BookmarkBean;
import com.garralia.txtw.bookmarks.beans.FolderBean;
import com.garralia.txtw.dao.BrowserProvider;
import com.garralia.txtw.utils.controller.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ContentUriWrapper {

	public static Uri BOOKMARKS_URI = ((BrowserContract.Bookmarks.CONTENT_URI));
	public static Uri HISTORY_URI = ((BrowserContract.History.CONTENT_URI));
	public static Uri SEARCHES_URI = (BrowserContract.Searches.CONTENT_URI);

	private static final String TAG = "ContentUriWrapper";
	private static final int FLAG_IS_FOLDER = 1;
	private static final int FLAG_NOT_FOLDER = 0;

	/**
	 * Returns the title of the bookmark row with this id, or null when the cursor is null, has no
	 * row, or the query throws.
	 */
	public static String getBookmarksTitle(ContentResolver contentResolver, long id) {

		boolean exist = false;

		String title = null;
		String[] querycolums = { "title" };
		String sqlstr = "_id = " + id;

		Cursor returncursor = null;
		try {
			returncursor = contentResolver.query(BOOKMARKS_URI, querycolums, sqlstr, null, null);

			if (returncursor != null) {

				// moveToFirst is false for an empty result, which keeps getString from running on
				// a cursor with no current row.
				exist = returncursor.moveToFirst();
			}

			if (exist) {
				title = returncursor.getString(0);
			}

			return title;

		} catch (Exception e) {
			Logger.v(TAG, "getTitle method has occurred Exception");
		} finally {
			if (returncursor != null && !returncursor.isClosed()) {
				returncursor.close();
			}
		}

		return null;
	}

	/**
	 * Parent value that stands for the top bookmark list; callers fall back to it when a folder
	 * title gives -1.
	 */
	public static final int TOP_FATHER_ID = -2;

	/**
	 * The switch has only a default branch, so mOrder does not change the query. Returns every
	 * column of the rows whose parent equals father, or null if the query throws; the caller must
	 * close the cursor.
	 */
	public static Cursor getCursorFromBookmarks(ContentResolver contentResolver, int mOrder, long father) {

		Cursor ch = null;

		switch (mOrder) {
		default:
			try {
				String sqlstr = "parent = " + father;

				ch = contentResolver.query(BOOKMARKS_URI, null, sqlstr, null, null);

			} catch (Exception e) {
				Logger.v(TAG, "getStockBookmarks");
			}
		}

		return ch;
	}

	/**
	 * Resolves the folder title to its id first; a null or unknown title gives -1, which becomes
	 * TOP_FATHER_ID.
	 */
	public static Cursor getCursorFromBookmarks(ContentResolver contentResolver, int mOrder, String father) {

		long sel = -1;

		sel = findParentIdByTitle(contentResolver, father);
		if (sel == -1) {
			sel = TOP_FATHER_ID;

		}

		return getCursorFromBookmarks(contentResolver, mOrder, sel);
	}

	/**
	 * Looks up a folder (folder = 1) by exact title and returns the first match's id, or -1 for a
	 * null title, no match or an exception. The title goes in as a selection argument, not into
	 * the SQL text.
	 */
	public static long findParentIdByTitle(ContentResolver contentResolver, String father) {

		boolean exist = false;
		long id = -1;
		if (father != null) {

			Cursor ch = null;

			final String sqlstr = "title = ? AND folder = 1";

			final String colums[] = { "_id" };

			try {
				ch = contentResolver.query(BOOKMARKS_URI, colums, sqlstr, new String[] { father }, null);

				if (ch != null) {
					exist = ch.moveToFirst();
				}
				// 有父母 返回父母的id
				if (exist) {
					id = ch.getInt(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ch != null) {
					ch.close();
				}
			}

		}

		// 没有父母 返回默认
		return id;

	}

	/**
	 * Appends "1" until no folder has the title, recursing each time: if "News" and "News1" both
	 * exist, the result is "News11".
	 */
	private static String getRenameFolderTitleIfNeed(ContentResolver contentResolver, String title) {
		if (findParentIdByTitle(contentResolver, title) != -1) {// 已经存在
			return getRenameFolderTitleIfNeed(contentResolver, title + 1);
		}
		return title;
	}

	/**
	 * Returns the id of the first bookmark whose url matches exactly, or -1 when none matches or
	 * the query fails.
	 */
	private static long findBookmarkIdByUrl(ContentResolver contentResolver, String url) {

		long _id = -1;
		boolean exist = false;

		String[] cols = { "_id"

		};

		String selectionClause = "url = ?";

		Cursor cursor = null;
		try {

			cursor = contentResolver.query(BOOKMARKS_URI, cols, selectionClause, new String[] { String.valueOf(url) }, null);

			if (cursor != null) {

				exist = cursor.moveToFirst();
			}
			if (exist) {
				_id = cursor.getLong(cursor.getColumnIndex("_id"));
			}

		} catch (Exception e) {
			Logger.v(TAG, "setAsBookmark");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return _id;

	}

	/**
	 * Always returns a bean; when no row matches or the query fails, its fields keep whatever
	 * defaults BookmarkBean gives them. The folder column maps to true only when it is exactly 1.
	 */
	public static BookmarkBean findBookmarkById(ContentResolver contentResolver, long id) {

		BookmarkBean bb = new BookmarkBean();
		boolean exist = false;
		Cursor ch = null;

		try {

			final String sqlstr = "_id = " + id;
			String colums[] = { "_id", "title", "url", "folder", "parent", "folder_flag" };

			ch = contentResolver.query(BOOKMARKS_URI, colums, sqlstr, null, null);

			if (ch != null) {
				exist = ch.moveToFirst();
			}
			if (exist) {

				bb.setId(ch.getLong(0));
				bb.setTitle(ch.getString(1));
				bb.setUrl(ch.getString(2));
				bb.setFolder(ch.getInt(3) == 1 ? true : false);
				bb.setFather(ch.getInt(4));
				bb.setFolderFlag(ch.getInt(5));

			}

		} catch (Exception e) {

		} finally {
			if (ch != null && !ch.isClosed()) {
				ch.close();
			}
		}

		return bb;

	}

	/**
	 * Same lookup as findBookmarkIdByUrl, but against the history table.
	 */
	private static long findHistoryIdByUrl(ContentResolver contentResolver, String url) {

		long _id = -1;
		boolean exist = false;

		String[] cols = { "_id"

		};

		String selectionClause = "url = ?";

		Cursor c = null;
		try {

			c = contentResolver.query(HISTORY_URI, cols, selectionClause, new String[] { String.valueOf(url) }, null);

			if (c != null) {

				exist = c.moveToFirst();
			}
			if (exist) {
				_id = c.getLong(c.getColumnIndex("_id"));
			}

		} catch (Exception e) {
			Logger.v(TAG, "setAsBookmark");
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return _id;

	}

	/**
	 * Returns the visit count for the history id, or 0 when the row is missing, so a caller adding
	 * one would start at 1.
	 */
	private static long getHistoryVisitsById(ContentResolver contentResolver, long id) {

		boolean exist = false;

		long v = 0;

		Cursor ch = null;

		final String sqlstr = "_id = " + id;

		final String colums[] = { "visits" };

		try {
			ch = contentResolver.query(HISTORY_URI, colums, sqlstr, null, null);

			if (ch != null) {
				exist = ch.moveToFirst();
			}

			if (exist) {
				v = ch.getLong(0);
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (ch != null) {
				ch.close();
			}
		}

		return v;

	}

	public static void deleteBookmarkById(ContentResolver contentResolver, long id) {

		String selection = "_id = " + id;

		contentResolver.delete(BOOKMARKS_URI, selection, null);

	}

	/**
	 * Removes the rows whose parent is pid, that is, the contents of a folder; the folder row
	 * itself is kept.
	 */
	public static void deleteBookmarkFolderByParentId(ContentResolver contentResolver, long pid) {

		String selection = "parent = " + pid;

		contentResolver.delete(BOOKMARKS_URI, selection, null);

	}

	/**
	 * An unknown name maps to TOP_FATHER_ID, and that case is skipped, so the top-level list is
	 * never emptied through this method.
	 */
	public static void deleteBookmarkFolderByParentName(ContentResolver contentResolver, String name) {
		long pid = findParentIdByTitle(contentResolver, name);
		if (pid == -1) {
			pid = TOP_FATHER_ID;
		}
		if (pid != TOP_FATHER_ID) {
			deleteBookmarkFolderByParentId(contentResolver, pid);
		}
	}

	public static void deleteHistoryById(ContentResolver contentResolver, long id) {

		String selection = "_id = " + id;

		contentResolver.delete(HISTORY_URI, selection, null);

	}

	/**
	 * Deletes every bookmark with this exact url and reports whether at least one row went.
	 */
	public static boolean deleteBookmarkByUrl(ContentResolver contentResolver, String url) {

		String selectionClause = "url = ?";

		int row = contentResolver.delete(BOOKMARKS_URI, selectionClause, new String[] { String.valueOf(url) });

		if (row > 0) {
			return true;
		}

		return false;
	}

	/**
	 * True when any bookmark row has this url; false when none does or the query throws.
	 */
	public static boolean isHistoryIsBookmark(Context mContext, String url) {

		String selectionClause = "url = ?";
		Cursor c = null;
		String[] cols = { "_id" };

		try {
			c = mContext.getContentResolver().query(BOOKMARKS_URI, cols, selectionClause, new String[] { String.valueOf(url) }, null);

			if (c.getCount() > 0)
				return true;
			else
				return false;

		} catch (Exception e) {
			Logger.v(TAG, "isBookmark");
		} finally {

			if (c != null && !c.isClosed()) {
				c.close();
			}

		}

		return false;

	}

	/**
	 * For a non-folder whose url already exists, updates that row's title, url and parent and
	 * returns its id without inserting. Folders are always inserted, with the title renamed if it
	 * clashes with an existing folder. The new id is read from the second path segment of the
	 * returned URI, so a segment of "42" gives 42.
	 */
	public static long saveAsBookmarkByBean(ContentResolver contentResolver, String title, String url, boolean isFolder, long father, int flag) {

		ContentValues values = new ContentValues();

		long _id = -1;

		if (!isFolder) {

			_id = findBookmarkIdByUrl(contentResolver, url);

			if (title != null) {
				values.put("title", title);
			}

			if (url != null) {
				values.put("url", url);
			}

			values.put("parent", father);

			if (_id != -1) {

				contentResolver.update(BOOKMARKS_URI, values, "_id = " + _id, null);

				return _id;

			}

		} else {

			if (title != null) {
				title = getRenameFolderTitleIfNeed(contentResolver, title);
				values.put("title", title);
			}

			values.put("folder_flag", flag);
			values.put("folder", isFolder);
			values.put("parent", father);
		}

		values.put("deleted", 0);

		Uri ret = contentResolver.insert(BOOKMARKS_URI, values);

		// 返回数据插入的id
		String uId = ret.getPathSegments().get(1);

		_id = Integer.parseInt(uId);
		return _id;

	}

	/**
	 * Saves each bean in order and returns the sum of the returned row ids, not a count; a null or
	 * empty list gives 0.
	 */
	public static long saveBookMarks(ContentResolver contentResolver, List<BookmarkBean> mList) {
		long res = 0;
		if (mList != null && mList.size() > 0) {
			for (BookmarkBean info : mList) {

				res += saveAsBookmarkByBean(contentResolver, info.getTitle(), info.getUrl(), info.isFolder(), info.getFather(), info.getFolderFlag());

			}
		}
		return res;
	}

	/**
	 * Maps the folder title to an id, falling back to TOP_FATHER_ID when the title is null or
	 * unknown, and then saves.
	 */
	public static long saveAsBookmarkByBean(ContentResolver contentResolver, String title, String url, boolean isFolder, String father, int flag) {

		// 返回父母id也是用来判断这个father是否存在 有是父母 没有默认是book列表

		long sel = -1;

		sel = findParentIdByTitle(contentResolver, father);
		if (sel == -1) {
			sel = TOP_FATHER_ID;

		}
		return saveAsBookmarkByBean(contentResolver, title, url, isFolder, sel, flag);
	}

	/**
	 * Inserts the text into the search column and returns the new id, taken from the second path
	 * segment of the returned URI.
	 */
	public static long saveAsSearchByBean(ContentResolver contentResolver, String url) {
		ContentValues cv = new ContentValues();
		cv.put("search", url);
		Uri res = contentResolver.insert(SEARCHES_URI, cv);

		// 返回数据插入的id
		String uId = res.getPathSegments().get(1);

		return Integer.parseInt(uId);
	}

	/**
	 * When a history row with this url exists, its date is set to now and its visits go up by one
	 * (for example 3 becomes 4). Otherwise a row is inserted with visits set to 1 and date and
	 * created set to now. Failures are logged and swallowed.
	 */
	public static void saveAsHistoryByBean(ContentResolver contentResolver, String title, String url, String originalUrl) {

		try {

			long _id = -1;

			_id = findHistoryIdByUrl(contentResolver, url);

			if (_id != -1) {
				long nums = ContentUriWrapper.getHistoryVisitsById(contentResolver, _id);

				ContentValues values = new ContentValues();

				if (title != null) {
					values.put("title", title);
				}

				values.put("date", new Date().getTime());
				values.put("visits", nums + 1);

				contentResolver.update(HISTORY_URI, values, "_id = " + _id, null);

			}

			else {

				ContentValues values = new ContentValues();

				if (title != null) {
					values.put("title", title);
				}
				values.put("url", url);
				values.put("date", new Date().getTime());
				values.put("created", new Date().getTime());
				values.put("visits", 1);

				contentResolver.insert(HISTORY_URI, values);
			}

		} catch (Exception e) {
			Logger.v(TAG, "Some exception has occurred");
		}
	}

	/**
	 * Unchecking deletes every bookmark with this url. Checking saves a non-folder bookmark with a
	 * null parent title, which resolves to TOP_FATHER_ID.
	 */
	public static void switchHistoryToBookmark(ContentResolver contentResolver, String title, String url, boolean isBookmark, int flag) {

		if (!isBookmark) {

			ContentUriWrapper.deleteBookmarkByUrl(contentResolver, url);

		} else // 当历史切换成bookmark

		{

			ContentUriWrapper.saveAsBookmarkByBean(contentResolver, title, url, false, null, flag);
		}

	}

	public static Cursor getHistoryCursor(ContentResolver contentResolver) {

		// The sort order, not a filter: all history rows, newest first. The caller must close the
		// cursor.
		final String selection = "date DESC";

		Cursor c = contentResolver.query(HISTORY_URI, null, null, null, selection);

		return c;

	}

	/**
	 * Updates the title only when the url already has a history row; otherwise nothing is written.
	 */
	public static void updateHistoryByTitle(Context mContext, String url, String title) {

		long _id = findHistoryIdByUrl(mContext.getContentResolver(), url);
		if (_id != -1) {

			String sqlstr = "_id" + " = " + _id;

			ContentValues values = new ContentValues();
			values.put("title", title);

			mContext.getContentResolver().update(HISTORY_URI, values, sqlstr, null);
		}
	}

	private static final int DEFAULT_HISTORY_SIZE = 90;

	/**
	 * A null or non-numeric size keeps 90. The cutoff is today's midnight minus that many days, so
	 * with "30" it deletes the rows dated before midnight 30 days ago.
	 */
	public static void truncateHistoryByHistorySize(ContentResolver contentResolver, String histSize) {
		int HIST_SIZE = DEFAULT_HISTORY_SIZE;
		if (histSize != null) {
			try {
				HIST_SIZE = Integer.parseInt(histSize);
			} catch (NumberFormatException e) {
				// ignore
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, -HIST_SIZE);

		String selection = "date" + " < " + cal.getTimeInMillis();
		try {
			contentResolver.delete(HISTORY_URI, selection, null);
		} catch (Exception e) {
			Logger.v(TAG, "truncateHistory");
		}
	}

	/**
	 * Compresses the icon to PNG and writes it into every bookmark row with this url. On API 11
	 * and up, url is also put into the values, set to the same value that the selection matches.
	 */
	public static void updateFavicon(Activity currentActivity, String url, String originalUrl, Bitmap favicon) {
		final String selectionClause = "url = ?";
		final ContentValues values = new ContentValues();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		favicon.compress(Bitmap.CompressFormat.PNG, 100, output);
		values.put("favicon", output.toByteArray());
		if (Build.VERSION.SDK_INT >= 11) {
			values.put("url", url);
		}

		try {
			currentActivity.getContentResolver().update(BOOKMARKS_URI, values, selectionClause, new String[] { String.valueOf(url) });
		} catch (Exception e) {
			Logger.v(TAG, "pdateFavicon");
		}
	}

	public static void clearHistory(ContentResolver contentResolver) {

		contentResolver.delete(HISTORY_URI, null, null);

	}

	public static int clearBookmarks(ContentResolver contentResolver) {

		return contentResolver.delete(BOOKMARKS_URI, null, null);

	}

	public static void updateBookmarksByBean(ContentResolver contentResolver, ContentValues values, long id) {

		contentResolver.update(BOOKMARKS_URI, values, "_id = " + id, null);// 更新

	}

	/**
	 * The list always starts with the string form of TOP_FATHER_ID ("-2"), followed by the titles
	 * of all folder rows.
	 */
	public static List<String> getFoldersName(ContentResolver contentResolver) {

		List<String> l = new ArrayList<String>();

		l.add(String.valueOf(TOP_FATHER_ID));

		Cursor cursor = null;

		String[] colums = { "title"

		};

		String selectionClause = "folder" + " = " + 1;

		try {

			cursor = contentResolver.query(BOOKMARKS_URI, colums, selectionClause, null, null);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					l.add(cursor.getString(0));

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			Logger.v(TAG, "getFolders");
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return l;

	}

	/**
	 * Filled from resources on the first getFolderBean call and reused afterwards.
	 */
	private static String defaultFolderName;

	/**
	 * The first entry is a synthetic folder with id TOP_FATHER_ID and the localized default name.
	 * After it come the folder rows with their id, title, flag and parent. If the query fails,
	 * only that first entry is returned.
	 */
	public static List<FolderBean> getFolderBean(Context context) {
		ContentResolver contentResolver = context.getContentResolver();

		List<FolderBean> list = new ArrayList<FolderBean>();
		if (defaultFolderName == null) {
			defaultFolderName = context.getString(R.string.bookmark_default_dir);
		}
		FolderBean defaultFolder = new FolderBean();
		defaultFolder.setFolderId(TOP_FATHER_ID);
		defaultFolder.setFolderName(defaultFolderName);
		list.add(defaultFolder);

		Cursor cursor = null;

		String[] colums = { "_id", "title", "folder_flag", "parent"

		};

		String selectionClause = "folder" + " = " + 1;

		try {

			cursor = contentResolver.query(BOOKMARKS_URI, colums, selectionClause, null, null);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					FolderBean fb = new FolderBean();
					fb.setFolderId(cursor.getLong(0));
					fb.setFolderName(cursor.getString(1));
					fb.setFolderFlag(cursor.getInt(2));
					fb.setParent(cursor.getInt(3));
					list.add(fb);

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			Logger.v(TAG, "getFolders");
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return list;
	}

	/**
	 * findBookmarkIdByUrl gives -1 when nothing is found, so any positive id means the url is
	 * bookmarked.
	 */
	public static boolean isBookmarkByUrl(Context context, String url) {

		long id = findBookmarkIdByUrl(context.getContentResolver(), url);

		if (id > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static Cursor getSearchHistory(ContentResolver contentResolver) {
		{
			return BrowserProvider.getSearchHistory(contentResolver);
		}
	}

	public static Cursor getBookmarksSuggestionsByConstraint(ContentResolver contentResolver, String constraint) {

		{
			return BrowserProvider.getBookmarksSuggestions(contentResolver, constraint);
		}
	}

	/**
	 * Runs on an AsyncTask so PNG compression and the two updates happen off the calling thread. A
	 * null favicon does nothing.
	 */
	public static void updateFavicon(ContentResolver cr, String originalUrl, final String url, final Bitmap favicon) {
		if (favicon != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... unused) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					favicon.compress(Bitmap.CompressFormat.PNG, 100, os);
					ContentValues values = new ContentValues();
					values.put("favicon", os.toByteArray());
					updateImages(cr, originalUrl, values);
					updateImages(cr, url, values);
					return null;
				}

				// Stores the favicon under the url without its query part.
				private void updateImages(ContentResolver cr, String url, ContentValues values) {
					url = removeQuery(url);
					if (!TextUtils.isEmpty(url)) {
						values.put("url_key", url);
						cr.update(BrowserContract.Images.CONTENT_URI, values, null, null);
					}
				}
			}.execute();
		}
	}

	/**
	 * Drops everything from the first '?', so "a/b?x=1" becomes "a/b"; null stays null.
	 */
	static String removeQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		if (index != -1) {
			url = url.substring(0, index);
		}
		return url;
	}

}
