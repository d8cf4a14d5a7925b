/*
 * A content provider that exposes history and the bookmark list under one authority. The
 * UriMatcher sends the history URI to HistoryDao, which is used only for queries. The bookmarks
 * URI goes to BookmarkDao's resolver methods for query, insert, update and delete. The framework
 * calls onCreate before the other methods, and the two DAOs built there serve every later call.
 * Unmatched URIs give null or 0, while getType throws. The static helpers send queries through a
 * ContentResolver for search history and bookmark suggestions.
 */
package com.garralia.txtw.dao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.garralia.txtw.entity.HistoryEntity;
import com.garralia.txtw.providers.BrowserContract;
import com.melsarel.base.utils.UMengUtil;

public class BrowserProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garralia.txtw";

    public final static Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    public final static String TABLE_HISTORY = HistoryEntity.class
            .getSimpleName();

    /**
     * The match codes 0, 1 and 10 are distinct from each other and from UriMatcher.NO_MATCH.
     */
    private final static int URI_MATCH_HISTORY_ID = 10;
    public final static int URI_MATCH_HISTORY = 0;
    /** The bookmark list, in the older screens' contract (BrowserContract.Bookmarks). */
    public final static String TABLE_BOOKMARKS = "bookmarks";
    private final static int URI_MATCH_BOOKMARKS = 1;

    private final static UriMatcher uMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        uMatcher.addURI(AUTHORITY, TABLE_HISTORY, URI_MATCH_HISTORY);
        uMatcher.addURI(AUTHORITY, TABLE_HISTORY + "/#",
                URI_MATCH_HISTORY_ID);
        // Bookmarks have no per-id path, so a URI such as .../bookmarks/5 does not match and is
        // ignored by every method below.
        uMatcher.addURI(AUTHORITY, TABLE_BOOKMARKS, URI_MATCH_BOOKMARKS);
    }

    /**
     * Column names shared by History; SQLite matches column names without regard to case.
     */
    interface CommonColumns {
        String _ID = "_ID";
        String TITLE = "TITLE";
        String URL = "URL";
    }

    interface HistoryColumns {
        String LASTVISIT = "LASTVISIT";
        String FAVICON = "FAVICON";
        String ISBOOKMARK = "ISBOOKMARK";
        String ISDELETED = "ISDELETED";

    }

    private HistoryDao historyDao;
    private BookmarkDao bookmarkDao;

    @Override
    public String getType(Uri uri) {
        int mathchCode = uMatcher.match(uri);
        switch (mathchCode) {
            case URI_MATCH_HISTORY:
                return History.CONTENT_TYPE;
            case URI_MATCH_HISTORY_ID:
                return History.CONTENT_ITEM_TYPE;
            case URI_MATCH_BOOKMARKS:
                // The directory MIME type is built from the table name, giving
                // vnd.android.cursor.dir/bookmarks.
                return "vnd.android.cursor.dir/" + TABLE_BOOKMARKS;
            default:
                throw new IllegalArgumentException("unknown URI");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int matchCode = uMatcher.match(uri);
        switch (matchCode) {
            case URI_MATCH_HISTORY:

                // A history insert writes nothing and returns null.
                break;
            case URI_MATCH_BOOKMARKS:
                try {
                    long id = bookmarkDao.saveByResolver(values);
                    return id == -1 ? null : ContentUris.withAppendedId(uri, id);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        historyDao = new HistoryDao(getContext());
        bookmarkDao = new BookmarkDao(getContext());
        UMengUtil.onResume(getContext());
        // A new object is never null, so this always reports that creation succeeded.
        return historyDao != null ? true : false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        int matchCode = uMatcher.match(uri);
        switch (matchCode) {
            case URI_MATCH_HISTORY:
                try {
                    // Errors from the history query are logged and give a null cursor.
                    return historyDao.queryByResolver(projection, selection,
                            selectionArgs, sortOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            case URI_MATCH_BOOKMARKS:
                // Unlike the history branch, exceptions from the bookmark query are not caught
                // here.
                return bookmarkDao.queryByResolver(projection, selection,
                        selectionArgs, sortOrder);
            default:
                break;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only bookmark rows can be deleted through the provider; history URIs give 0 and nothing
        // changes.
        if (uMatcher.match(uri) == URI_MATCH_BOOKMARKS) {
            return bookmarkDao.deleteByResolver(selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Only bookmark rows can be updated; any other URI gives 0 with no write.
        if (uMatcher.match(uri) == URI_MATCH_BOOKMARKS) {
            return bookmarkDao.updateByResolver(values, selection, selectionArgs);
        }
        return 0;
    }

    /** The searches made, newest first; nothing serves BrowserContract.Searches yet, so no cursor. */
    public static Cursor getSearchHistory(ContentResolver contentResolver) {
        return contentResolver.query(BrowserContract.Searches.CONTENT_URI, null, null, null, "date DESC");
    }

    /** The bookmarks whose title or address holds the typed text. */
    public static Cursor getBookmarksSuggestions(ContentResolver contentResolver, String constraint) {
        // The text is wrapped in % for a substring match, so news becomes %news%. It is passed as
        // an argument, so quotes in it cannot break the SQL, though a typed % or _ still acts as a
        // wildcard. The selection uses the contract's column names folder, title and url.
        String like = "%" + constraint + "%";
        return contentResolver.query(BrowserContract.Bookmarks.CONTENT_URI, null,
                "folder = 0 AND (title LIKE ? OR url LIKE ?)", new String[]{like, like}, null);
    }

    public static final class History implements CommonColumns, HistoryColumns {
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/browser-history";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/browser-history";
        public final static Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_HISTORY);
    }

}
