/*
 * Keeps VendorWhiteEntity rows keyed by URL. save returns the id of a row already stored with that
 * URL and adds the entity otherwise. findAll lists every row, and execueSqls runs caller-supplied
 * SQL statements one after another. delete, update and getCount return 0 without touching the
 * table.
 */
package com.garralia.txtw.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.txtw.entity.VendorWhiteEntity;
import com.garralia.txtw.interfaces.IBaseDao;

import java.util.List;

public class VendorWhiteDao extends AbstractDataBaseDao<VendorWhiteEntity> implements
        IBaseDao<VendorWhiteEntity> {

    /**
     * TAG is also the lock in execueSqls. String literals are interned, so any code that locks on
     * the same literal shares this lock.
     */
    private static final String TAG = "VendorWhiteDao";

    private Context mContext;

    public VendorWhiteDao(Context context) {
        super(VendorWhiteEntity.class.getSimpleName(), context);
        mContext = context;
    }

    @Override
    public long save(VendorWhiteEntity entity) {
        try {
            // The URL is bound as an argument rather than built into the SQL text.
            List<VendorWhiteEntity> entityList = query(null,
                    "url=?", new String[]{entity.getUrl()},
                    null, null, null, null);
            if (entityList != null && !entityList.isEmpty()) {
                // When the URL is already stored, the first matching row's id is returned and the
                // entity is neither added nor updated.
                return entityList.get(0).getId();
            }
            return add(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception the result is 0, not the -1 the other DAOs return.
        return 0;
    }

    @Override
    public List<VendorWhiteEntity> findAll() {
        return query(null, null, null, null, null, null, null);
    }

    public void execueSqls(List<String> insertSqlList) {
        synchronized (TAG) {
            for (String sql : insertSqlList) {
                // The database is opened for each statement and not closed here. Each statement
                // runs on its own, so one that throws stops the rest while earlier ones stay
                // applied.
                SQLiteDatabase db = dbHelper.openDatabase(mContext, true);
                db.execSQL(sql);
            }
        }
    }

    @Override
    public int delete(VendorWhiteEntity entity) {
        return 0;
    }

    @Override
    public int update(VendorWhiteEntity entity) {
        return 0;
    }

    @Override
    public int getCount(String where, String[] args) {
        return 0;
    }

}
