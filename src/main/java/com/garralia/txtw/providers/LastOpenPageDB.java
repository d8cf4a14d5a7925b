/*
 * Keeps the list of last-open page urls in a private SQLite database with one table, lastpage,
 * holding _id and url. insert adds urls, delete clears the table, and queryALL reads them back.
 * Each call opens the writable database and closes it before returning.
 */
package com.garralia.txtw.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LastOpenPageDB {

	 
	LastOpenPageDBHelper database;
	
    public LastOpenPageDB(final Context context) {
        this.database = new LastOpenPageDBHelper(context);
    }

    private static final String LAST_PAGE_TABLE = "lastpage";
    private static final String LASTPAGE_TABLE_DROP = "DROP TABLE IF EXISTS lastpage";
    private static final String LASTPAGE_TABLE_CREATE = "CREATE TABLE lastpage" + "(" + "_id" + " INTEGER PRIMARY KEY," + "url TEXT" + ")" + ";";

	public static final String DATABASE_NAME = "lastpage.db";

    

    /**
     * Schema version 3; any upgrade drops the table and recreates it empty, so stored urls do not
     * survive.
     */
    class LastOpenPageDBHelper extends SQLiteOpenHelper {

        public LastOpenPageDBHelper(Context context) {
            super(context, DATABASE_NAME, null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(LASTPAGE_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
           
            db.execSQL(LASTPAGE_TABLE_DROP);
            onCreate(db);
        }

    }

    /**
     * Reuses one ContentValues; each put replaces url, so every insert writes one row for one list
     * entry. Duplicates are stored as separate rows.
     */
    public void insert(final List<String> urlList) {

        final SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        for(int i=0;i<urlList.size();i++){
    		
    		contentValues.put("url", urlList.get(i));
    		
    		db.insert(LAST_PAGE_TABLE, null, contentValues);
    	}
        db.close();
    }

    public void delete() {
    	final SQLiteDatabase db = this.database.getWritableDatabase();
    	db.delete(LAST_PAGE_TABLE, null, null);
    	db.close();
    }

    
    
    /**
     * Returns the urls in whatever order the unsorted query yields; an empty table gives an empty
     * list.
     */
    public List<String> queryALL() {

    	 
        final SQLiteDatabase db = this.database.getWritableDatabase();

        Cursor c = db.query(LAST_PAGE_TABLE, null, null, null, null, null, null);

        List<String> l = new ArrayList<String>();

        while (c.moveToNext()) {

        	final String url = c.getString(c.getColumnIndex("url"));
        	
        	l.add(url);
        }

        c.close();
        db.close();

        return  l;
    }

}
