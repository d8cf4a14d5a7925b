/*
 * Stores download records in the database file download.db through DataBaseDao, using each
 * record's URL as its practical key. Lookups by URL, display name or package name return the first
 * match, or null or false, and log any exception instead of throwing it. saveDownloadEntity merges
 * an entity with the stored row for the same URL before it inserts anything. updateDownloadState
 * writes progress back by URL. The list queries split taskType 0 rows by status, with the highest
 * id first.
 */
package com.melsarel.base.dao;

import android.content.Context;

import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.DBConfig;
import com.melsarel.base.utils.database.DataBaseDao;
import com.melsarel.base.utils.download.DownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDao extends DataBaseDao<DownloadEntity, Integer> {
    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 2;
    /**
     * Model classes passed to the database config; the static block below adds DownloadEntity to
     * this list.
     */
    static ArrayList<Class<? extends AbstractBaseModel>> mBeanList = new ArrayList<Class<? extends AbstractBaseModel>>();
    static DBConfig config = new DBConfig(DB_NAME, DB_VERSION, mBeanList);

    /**
     * The table name is the entity class's simple name.
     */
    private static final String tableName = DownloadEntity.class.getSimpleName();
    private static final String TAG = DownloadDao.class.getSimpleName();
    static {
        mBeanList.add(DownloadEntity.class);
    }

    public DownloadDao(Context context) {
        super(tableName, context, config);
    }

    /**
     * Returns the first row whose url equals the argument, which is bound as a query parameter. It
     * returns null when nothing matches or when the query throws; the exception is only logged.
     */
    public DownloadEntity getDownloadEntityByUrl(String url) {
        try {
            List<DownloadEntity> list = query(null, "url = ?", new String[]{ url }, null, null, null, null);
            if(list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getDownloadEntityByUrl exception " + e.toString(), e);
        }
        return null;
    }
    
    /**
     * Same as the URL lookup, but matched on the displayName column.
     */
    public DownloadEntity getDownloadEntityByDisplayName(String displayName) {
        try {
            List<DownloadEntity> list = query(null, "displayName = ?", new String[]{ displayName }, null, null, null, null);
            if(list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getDownloadEntityByUrl exception " + e.toString(), e);
        }
        return null;
    }

    /**
     * True only when at least one row has this package name. A failing query gives false, the same
     * result as no match.
     */
    public boolean isDownloadEntityExistByPackageName(String packageName) {
        try {
            List<DownloadEntity> list = query(null, "packageName = ?", new String[]{ packageName }, null, null, null, null);
            if(list != null && !list.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isDownloadEntityExistByPackageName exception" + e.toString(), e);
        }
        return false;
    }
    
    /**
     * All rows, highest id first. If the query throws, an empty list is returned instead.
     */
    public List<DownloadEntity> getAllDownloadEntities() {
        try {
            List<DownloadEntity> list = query(null, null, null, null, null, "id desc", null);
            return list;
        } catch (Exception e) {
            Log.e(TAG, "getAllDownloadEntities exception" + e.toString(), e);
            return new ArrayList<DownloadEntity>();
        }
    }

    /**
     * Inserts the entity only when no row shares its URL, and returns the new id, which is also
     * set on the entity. Otherwise it writes nothing, copies the stored file name, directory,
     * status and id onto the entity, and returns -1. It also returns -1 when the insert throws.
     * For example, an entity whose URL is stored as id 7 with status 2 comes back with id 7, and
     * with status 14 if the saved file is gone.
     */
    public int saveDownloadEntity(DownloadEntity entity) {
        DownloadEntity temp = getDownloadEntityByUrl(entity.getUrl());
        int downloadId = -1;
        if (temp == null) {
            try {
                // The id returned by add is narrowed to int.
                downloadId = (int) add(entity);
                entity.setId(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            entity.setSaveFileName(temp.getSaveFileName());
            entity.setSaveDirPath(temp.getSaveDirPath());
            entity.setStatus(temp.getStatus());
            entity.setId(temp.getId());

            // A completed download whose file is gone is marked as missing
            if (entity.getStatus() == 2) {
                File f = new File(temp.getSaveDirPath(), temp.getSaveFileName());
                if (!f.exists()) entity.setStatus(14);
            }
        }
        return downloadId;
    }
    
    /**
     * Updates the length, file, date, percentage and status columns of every row with the entity's
     * URL; id and url are not written. It returns the count from update, or 0 if update throws.
     */
    public int updateDownloadState(DownloadEntity entity) {
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("webFileLength", entity.getWebFileLength());
            values.put("saveFileName", entity.getSaveFileName());
            values.put("saveDirPath", entity.getSaveDirPath());
            values.put("saveFileDate", entity.getSaveFileDate());
            values.put("percentage", entity.getPercentage());
            values.put("status", entity.getStatus());
            // Quotes in the URL are doubled so it stays one SQL literal
            return update(values, "url = '" + String.valueOf(entity.getUrl()).replace("'", "''") + "'");

        } catch (Exception e) {
            Log.e(TAG, "updateDownloadState exception " + e.toString(), e);
        }
        return 0;
    }
    
    /**
     * Returns the result of delete for the row with this id, or -1 if it throws. Note that
     * updateDownloadState reports failure as 0 instead.
     */
    public int deleteDownloadEntityById(int downloadId) {
        try {
            return delete(" id = " + downloadId);            
        } catch (Exception e) {
            Log.e(TAG, "deleteDownloadEntityById exception " + e.toString(), e);
        }
        return -1;
    }

    public List<DownloadEntity> getDownloadingTaskList() {
        try {
            // Rows of taskType 0 with any status other than 2, newest first; an empty list on
            // failure.
            List<DownloadEntity> list = query(null, "status != 2 AND taskType == 0", null, null, null, "id desc", null);
            return list;            
        } catch (Exception e) {
            Log.e(TAG, "getDownloadingTaskList exception " + e.toString(), e);
        }
        return new ArrayList<DownloadEntity>();
    }
    
    public List<DownloadEntity> getPendingTaskList() {
        try {
            // Narrower than getDownloadingTaskList: only taskType 0 rows whose status is 11.
            List<DownloadEntity> list = query(null, "status == 11 AND taskType == 0", null, null, null, "id desc", null);
            return list;            
        } catch (Exception e) {
            Log.e(TAG, "getDownloadingTaskList exception " + e.toString(), e);
        }
        return new ArrayList<DownloadEntity>();
    }
    

    public List<DownloadEntity> getDownloadedTaskList() {
        try {
            // Rows of taskType 0 with status 2, newest first. Exceptions here are printed rather
            // than logged through Log.
            List<DownloadEntity> list  = query(null, "status == 2 AND taskType == 0", null, null, null, "id desc", null);
            return list;            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<DownloadEntity>();
    }
}
