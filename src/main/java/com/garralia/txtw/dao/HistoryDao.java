/*
 * Manages the HistoryEntity table. It adds entries, lists rows by their isDeleted value and hands
 * BrowserProvider a raw cursor. Delete and update take the same path: both write the entity's
 * fields over the live rows that share its URL, so nothing is removed from disk.
 */
package com.garralia.txtw.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.txtw.entity.HistoryEntity;
import com.garralia.txtw.interfaces.IBaseDao;

import java.util.List;

public class HistoryDao extends AbstractDataBaseDao<HistoryEntity> implements
        IBaseDao<HistoryEntity> {

    private static final String tableName = HistoryEntity.class.getSimpleName();
    private Context context;

    public HistoryDao(Context context) {
        super(tableName, context);
        // The context is kept as passed in and is used only to open the database in
        // queryByResolver.
        this.context = context;
    }

    @Override
    public long save(HistoryEntity entity) {
        try {
            // Any failure to add is logged and gives -1.
            return add(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public List<HistoryEntity> findAll() {
        return query(null, "isDeleted=?",
                new String[]{String.valueOf(0)}, null, null, null, null);
    }

    public List<HistoryEntity> findAll(int type) {
        // The argument is compared with isDeleted, so findAll(0) gives live rows and findAll(1)
        // gives rows whose flag is 1.
        return query(null, "isDeleted=?",
                new String[]{String.valueOf(type)}, null, null, null, null);
    }

    public List<HistoryEntity> find(String where, String... args) {
        return query(null, where, args, null, null, null, null);
    }

    public Cursor queryByResolver(String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        // The database is left open because the returned cursor still reads from it.
        SQLiteDatabase db = dbHelper.openDatabase(context, false);
        return db.query(tableName, projection, selection, selectionArgs, null,
                null, sortOrder);
    }

    @Override
    public int delete(HistoryEntity entity) {
        // Deleting only rewrites the entity over the live rows with its URL; the caller's entity
        // fields decide what changes.
        return update(entity);
    }

    @Override
    public int update(HistoryEntity entity) {
        // Every live row with this URL is updated, not just one.
        String where = " url='" + escapeSql(entity.getUrl()) + "' and isDeleted=0";

        try {
            // A failure is logged and gives 0 here, not -1 as in BookmarkDao.
            return super.update(entity, where);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isExist(String where, String... args) {
        List<HistoryEntity> listHistory = query(null, where, args, null, null,
                null, null);
        // A null or empty result both count as not found.
        if (listHistory != null && listHistory.size() != 0) {
            return true;
        }
        return false;
    }

    public int removeAll(List<HistoryEntity> delItemList, List<String> whereList)
            throws Exception {
        // Entry i of the first list is written over the rows picked by entry i of the second.
        // Exceptions reach the caller.
        return updateAll(delItemList, whereList);
    }

    public int getHistoryCount(String where) {
        // This calls the base class's one-argument getCount, not the two-argument override below.
        return getCount(where);
    }

    @Override
    public int getCount(String where, String[] args) {
        return 0;
    }
}
