/*
 * Persists download records keyed by URL in a table named after DownloadEntity, using the shared
 * DownloadDBConfig. saveDownloadEntity either inserts a new row or copies the stored file name,
 * directory, status and id into the caller's entity; updateDownloadEntity writes progress fields
 * back by URL. The list queries split records on status 2, newest id first.
 */
package com.garralia.txtw.download;

import android.content.Context;

import com.melsarel.base.utils.database.DataBaseDao;
import com.melsarel.base.utils.download.DownloadEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDao extends DataBaseDao<DownloadEntity, Integer> {
    private static final String tableName = DownloadEntity.class.getSimpleName();

    public DownloadDao(Context context) {
        super(tableName, context, DownloadDBConfig.dbconfig);

    }

    public DownloadEntity getDownloadEntityByUrl(String url) {
        // The URL is passed as a bound argument, so it needs no quote escaping here; only the
        // first matching row is returned, or null when none match.
        List<DownloadEntity> list = query(null, "url = ?", new String[] { url }, null, null, null, null);
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    public boolean isDownloadEntityExistByPackageName(String packageName) {
        List<DownloadEntity> list = query(null, "packageName = ?", new String[] { packageName }, null, null, null, null);
        return (list != null && !list.isEmpty()) ? true : false;
    }

    public List<DownloadEntity> getAllDownloadEntities() {
        return query(null, null, null, null, null, "id desc", null);
    }

    /**
     * Returns the new row id only when a row is inserted; when a row with the same URL already
     * exists, or add throws, it returns -1 and the argument is filled from the stored row instead.
     */
    public int saveDownloadEntity(DownloadEntity downloadEntity) {
        int id = -1;
        DownloadEntity entityFromDb = getDownloadEntityByUrl(downloadEntity.getUrl());
        if (entityFromDb == null) {
            try {
                id = (int) add(downloadEntity);
                downloadEntity.setId(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            downloadEntity.setSaveFileName(entityFromDb.getSaveFileName());
            downloadEntity.setSaveDirPath(entityFromDb.getSaveDirPath());
            downloadEntity.setStatus(entityFromDb.getStatus());
            downloadEntity.setId(entityFromDb.getId());

            // A stored status of 2 is kept only while the file at saveDirPath/saveFileName still
            // exists; otherwise the entity gets status 12. This change is made on the in-memory
            // entity only and is not written to the table here.
            if (downloadEntity.getStatus() == 2) {
                if (!new File(entityFromDb.getSaveDirPath(), entityFromDb.getSaveFileName()).exists()) {
                    downloadEntity.setStatus(12);
                }
            }
        }

        return id;
    }

    public int updateDownloadEntity(DownloadEntity downloadEntity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("webFileLength", downloadEntity.getWebFileLength());
        map.put("saveFileName", downloadEntity.getSaveFileName());
        map.put("saveDirPath", downloadEntity.getSaveDirPath());
        map.put("percentage", downloadEntity.getPercentage());
        map.put("status", downloadEntity.getStatus());
        // Only these five columns change; the row is chosen by URL, with single quotes doubled so
        // a URL containing ' stays inside the literal.
        return update(map, "url = '" + String.valueOf(downloadEntity.getUrl()).replace("'", "''") + "'");
    }

    public int deleteDownloadEntityById(int id) {
        int iCount = -1;
        try {
            // Returns -1 when delete throws.
            iCount = delete(" id = " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iCount;

    }

    public List<DownloadEntity> getDownloadingTaskList() {
        // Every status other than 2, including 12, lands in this list.
        String sel = "status != 2";
        return query(null, sel, null, null, null, "id desc", null);
    }
    
    public List<DownloadEntity> getDownloadedTaskList() {
        String sel = "status == 2";
        return query(null, sel, null, null, null, "id desc", null);
    }

}
