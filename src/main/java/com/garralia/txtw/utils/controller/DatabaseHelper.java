/*
 * Stores navigation entries (a name, a URL and a picture name) as rows of one SQLite table and
 * reads them back as NavigationBean objects. Every public method first gets a database from the
 * inner DBOpenHelper, which creates the table on first use and rebuilds it when the schema version
 * changes. The read methods close the database when they finish, while save and delete leave it
 * open. The query methods catch any exception, log it and return a default instead: -1 from getId,
 * the rows read so far from getScrollData and 0 from getCount.
 */
package com.garralia.txtw.utils.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garralia.txtw.event.NavigationBean;
import com.garralia.txtw.utils.UrlUtils;

import java.util.ArrayList;

public class DatabaseHelper {
	/**
	 * Column that save fills from the bean's getPicUrl and that getScrollData passes back to the
	 * bean as its fourth constructor argument.
	 */
	public static final String PIC_NAME = "pic_name";
	public static final String NAVIGATION_TABLE = "TBNavigation";
	public static final String NAVI_ID = "navigationId";
	public static final String NAVI_NAME = "navigationName";
	public static final String NAVI_URL = "navigationUrl";

	public static final String NAVIGATION_TABLE_DROP = "DROP TABLE IF EXISTS " + NAVIGATION_TABLE;
	/**
	 * The autoincrement id is the key that getId returns and that delete takes.
	 */
	private static final String NAVIGATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS  " + NAVIGATION_TABLE + " (" + NAVI_ID
			+ " integer primary key autoincrement, " + NAVI_NAME + " varchar(50), " + NAVI_URL + " varchar(50), "
			+ PIC_NAME + " varchar(100))";
	private DBOpenHelper dbOpenHelper;

	public DatabaseHelper(Context context) {
		super();
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Returns the new row id, which SQLiteDatabase.insert gives as -1 when the insert fails; no
	 * check for an existing row with the same URL is made, so duplicates are allowed.
	 */
	public long save(NavigationBean bean) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NAVI_NAME, bean.getNavigationName());
		values.put(NAVI_URL, bean.getNavigationUrl());
		values.put(PIC_NAME, bean.getPicUrl());
		return database.insert(NAVIGATION_TABLE, null, values);
	}

	/**
	 * The id is a long, so the where clause is built by concatenation; an id with no row deletes
	 * nothing.
	 */
	public void delete(long id) {
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		String where = NAVI_ID + " = " + id;
		database.delete(NAVIGATION_TABLE, where, null);
	}

	/**
	 * Scans every row in query order and stops at the first row whose normalized stored URL equals
	 * the argument exactly, so the caller must pass the URL already in that normalized form.
	 */
	public long getId(String mNavigationUrl) {
		Cursor cursor = null;
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		// Stays -1 when the table is empty, nothing matches or the query throws.
		long result = -1;
		try {
			cursor = database.query(NAVIGATION_TABLE, null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String mName = cursor.getString(cursor.getColumnIndex(NAVI_URL));
				//判断传进来的链接和mName的链接是否相等的时候，需要去掉http://之类的
				if (UrlUtils.analyseUrl(mName).equals(mNavigationUrl)) {
					result = cursor.getInt(cursor.getColumnIndex(NAVI_ID));
					break;
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("DBHelper", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		database.close();
		return result;
	}

	/**
	 * Builds one bean per row, including its id; an empty table gives an empty list, never null.
	 */
	public ArrayList<NavigationBean> getScrollData() {
		Cursor cursor = null;
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		ArrayList<NavigationBean> result = new ArrayList<NavigationBean>();
		try {
			cursor = database.query(NAVIGATION_TABLE, null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int mId = cursor.getInt(cursor.getColumnIndex(NAVI_ID));
				String mName = cursor.getString(cursor.getColumnIndex(NAVI_NAME));
				String mNavigationUrl = cursor.getString(cursor.getColumnIndex(NAVI_URL));
				String mPicName = cursor.getString(cursor.getColumnIndex(PIC_NAME));
				NavigationBean bean = new NavigationBean(mId, mName, mNavigationUrl, mPicName);
				result.add(bean);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("DBHelper", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		database.close();
		return result;
	}

	/**
	 * Counts rows by querying the whole table rather than using COUNT(*); returns 0 if the query
	 * throws.
	 */
	public int getCount() {
		Cursor cursor = null;
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		int result = 0;
		try {
			cursor = database.query(NAVIGATION_TABLE, null, null, null, null, null, null);
			cursor.moveToFirst();
			result = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		database.close();
		return result;
	}

	/**
	 * Each call opens and closes the database through getCount.
	 */
	public boolean hasNavigation() {
		if (getCount() > 0) {
			return true;
		}
		return false;
	}

	public class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			// Version 3: raising this number makes onUpgrade run on existing installs.
			super(context, "lwBrowse.db", null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(NAVIGATION_TABLE_CREATE);
			Logger.d(NAVIGATION_TABLE, "AFAF");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(NAVIGATION_TABLE_DROP);
			onCreate(db);
		}
	}
}
