/*
 * Stores bookmarks and folders in the BookmarkEntity table and serves two kinds of callers: app
 * code that passes entity objects, and BrowserProvider, which speaks the contract's column names.
 * Resolver calls go through CONTRACT_ROWS, a subquery that renames columns and hides deleted,
 * remote and non-list rows. Resolver writes touch only the real rows whose ids that subquery
 * yields. Deletions here update rows instead of removing them. Entity saves first look for a live
 * row with the same title or URL under the same parent.
 */
package com.garralia.txtw.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.interfaces.IBaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkDao extends AbstractDataBaseDao<BookmarkEntity> implements
        IBaseDao<BookmarkEntity> {

    /**
     * The table name is the entity's simple class name, the same string the base class is built
     * with.
     */
    private static final String tableName = BookmarkEntity.class
            .getSimpleName();

    /**
     * The live rows of the bookmark list under the column names of the older screens' contract
     * (BrowserContract.Bookmarks): folder is 1 or 0, and the top level is parent -2.
     */
    private static final String CONTRACT_ROWS = "(SELECT id AS _id, title, url,"
            + " CASE WHEN isFolder='true' THEN 1 ELSE 0 END AS folder,"
            + " CASE WHEN father=-1 THEN -2 ELSE father END AS parent,"
            + " folderFlag AS folder_flag, favIcon AS favicon FROM " + tableName
            + " WHERE isDeleted=0 AND isBookmarkList='true' AND isRemote='false')";

    /** The contract's top level, ContentUriWrapper.TOP_FATHER_ID. */
    private static final long CONTRACT_TOP = -2;

    /**
     * Holds the application context, used to open the database for the resolver methods.
     */
    private Context context;

    public BookmarkDao(Context context) {
        super(tableName, context);
        this.context = context.getApplicationContext();
    }

    /** Bookmark rows for a content resolver, with the contract's columns. */
    public Cursor queryByResolver(String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        // The database is left open because the returned cursor reads rows from it as the caller
        // moves through them. The false flag here contrasts with true in updateContractRows, which
        // writes.
        SQLiteDatabase db = dbHelper.openDatabase(context, false);
        // The subquery stands in for a table name, so projection, selection and sort order use
        // contract names. For example, folder = 0 picks rows whose isFolder is not 'true'.
        return db.query(CONTRACT_ROWS, projection, selection, selectionArgs, null,
                null, sortOrder);
    }

    /** Adds a bookmark or folder given in the contract's columns to the bookmark list. */
    public long saveByResolver(ContentValues values) throws Exception {
        BookmarkEntity entity = new BookmarkEntity();
        entity.setTitle(values.getAsString("title"));
        entity.setUrl(values.getAsString("url"));
        // getAsBoolean gives null when folder is absent or not a boolean, and Boolean.TRUE.equals
        // turns that into false.
        entity.setFolder(Boolean.TRUE.equals(values.getAsBoolean("folder")));
        Long parent = values.getAsLong("parent");
        // The null check comes first, so a missing parent never reaches the unboxing comparison. A
        // missing parent or the contract's top level -2 becomes DEFAULT_FOLDER, and any other
        // value such as 7 is stored as father 7.
        entity.setFather(parent == null || parent == CONTRACT_TOP ? BookmarkController.DEFAULT_FOLDER : parent);
        Integer folderFlag = values.getAsInteger("folder_flag");
        entity.setFolderFlag(folderFlag == null ? 0 : folderFlag);
        entity.setBookmarkList(true);
        // Marks the new row as added for whatever reads the dirty column.
        entity.setDirty(BookmarkController.DIRTY_ADD);
        // Any exception from add propagates to the caller. BrowserProvider catches it and also
        // treats a -1 id as failure.
        return add(entity);
    }

    /** Writes the contract's columns to the rows the selection picks, marked as updated. */
    public int updateByResolver(ContentValues values, String selection, String[] selectionArgs) {
        // Only the six recognised contract keys are translated to table columns; any other key,
        // such as _id, is dropped.
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if ("title".equals(key) || "url".equals(key)) {
                row.put(key, values.getAsString(key));
            } else if ("parent".equals(key)) {
                long parent = values.getAsLong(key);
                // Reverses the CASE in CONTRACT_ROWS, so -2 is written back as DEFAULT_FOLDER and
                // other parents are written unchanged.
                row.put("father", parent == CONTRACT_TOP ? BookmarkController.DEFAULT_FOLDER : parent);
            } else if ("folder".equals(key)) {
                // Stored as the text "true" or "false", matching the isFolder='true' tests used
                // across this class.
                row.put("isFolder", String.valueOf(values.getAsBoolean(key)));
            } else if ("folder_flag".equals(key)) {
                row.put("folderFlag", values.getAsInteger(key));
            } else if ("favicon".equals(key)) {
                row.put("favIcon", values.getAsByteArray(key));
            }
        }
        // The dirty marker is set even when no recognised key was given, so such a call still
        // rewrites dirty on every selected row.
        row.put("dirty", BookmarkController.DIRTY_UPDATE);
        return updateContractRows(row, selection, selectionArgs);
    }

    /** Marks the rows the selection picks deleted, as BookmarkController.removeBookmark does. */
    public int deleteByResolver(String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        // The row stays on disk; only its flags change.
        row.put("isDeleted", BookmarkController.DELETED);
        row.put("dirty", BookmarkController.DIRTY_DELETE);
        return updateContractRows(row, selection, selectionArgs);
    }

    /**
     * Updates the real table, limited to the ids of live list rows that also match the caller's
     * selection in contract names. With selection _id = ? and args {"5"}, the where becomes id IN
     * (SELECT _id FROM (...) WHERE _id = ?). A null selection picks every row the subquery
     * returns. The method returns the number of rows updated.
     */
    private int updateContractRows(ContentValues row, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.openDatabase(context, true);
        try {
            return db.update(tableName, row, "id IN (SELECT _id FROM " + CONTRACT_ROWS
                    + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
        } finally {
            // Closes the database even when the update throws.
            dbHelper.closeDatabase(db);
        }
    }

    @Override
    public long save(BookmarkEntity entity) {

        // Builds the duplicate test: for a folder titled News under father 3 it reads title='News'
        // and isDeleted=0 and father='3' and isFolder='true'. The folder and list conditions are
        // added only when the entity has them set.
        String where = "title='" + escapeSql(entity.getTitle())
                + "' and isDeleted=0 and father='"
                + entity.getFather() + "'";
        if (entity.isFolder())
            where += " and isFolder='true'";
        if (entity.isBookmarkList())
            where += " and isBookmarkList='true'";

        try {
            // addNotRepeat decides from this where-string whether the entity is added. Any
            // exception comes back as -1.
            return addNotRepeat(entity, where);
        } catch (Exception e) {
            e.printStackTrace();
            // 返回-1表示保存失败
            return -1;
        }
    }

    /**
     * 根据URL 进行保存操作
     *
     * @param entity
     */
    public long saveByUrl(BookmarkEntity entity) {
        // Same duplicate test as save, but keyed by URL instead of title.
        String where = "url='" + escapeSql(entity.getUrl())
                + "' and isDeleted=0 and father='" + entity.getFather() + "'";
        if (entity.isFolder())
            where += " and isFolder='true'";
        if (entity.isBookmarkList())
            where += " and isBookmarkList='true'";

        try {
            return addNotRepeat(entity, where);
        } catch (Exception e) {
            e.printStackTrace();
            // 返回-1表示保存失败
            return -1;
        }
    }

    /**
     * 根据父文件夹ID，查找所有书签（包括文件夹），按照position排序
     *
     * @param father
     */
    public List<BookmarkEntity> find(long father) {
        // Children of one folder that are live, local and in the bookmark list, in ascending
        // position order; the order clause rides at the end of the selection text.
        return query(
                null,
                "isDeleted=? and father=? and "
                        + "isRemote='false' and "
                        + "isBookmarkList='true'"
                        + " order by position asc",
                new String[]{String.valueOf(0), String.valueOf(father)},
                null, null, null, null);
    }

    @Override
    public List<BookmarkEntity> findAll() {
        // Only the top level, father -1, is returned, not every bookmark.
        return query(null, "isDeleted=? and father=-1 and "
                + "isRemote='false' and "
                + "isBookmarkList='true'"
                + " order by position asc", new String[]{String.valueOf(0)},
                null, null, null, null);
    }

    /**
     * Passes the caller's selection and arguments straight to query.
     */
    public List<BookmarkEntity> find(String where, String[] args) {
        return query(null, where, args, null, null, null, null);
    }

    /**
     * 该方法仅对象单条进行“删除”操作，通过更新实体实现‘逻辑删除’，磁盘上的数据仍然存在。
     *
     * @param entity 需要删除的实体
     */
    @Override
    public int delete(BookmarkEntity entity) {
        try {
            // The row is picked only by the entity's id, and whatever fields the entity carries
            // are written. An id of 0 or less makes update throw, and that exception is turned
            // into -1 here.
            return update(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 删除多个书签，而且是逻辑删除，把此条目置为 deleted
     *
     * @param entityList
     */
    public int deleteMultiFake(List<BookmarkEntity> entityList) {
        try {
            List<String> whereList = new ArrayList<String>();
            for (int i = 0; i < entityList.size(); i++) {
                BookmarkEntity tmpEntity = entityList.get(i);
                // Each entity gets its own where, matched to it by position in updateAll: entity i
                // is written over the rows picked by where i.
                String where = "isDeleted=0 and isRemote"
                        + "='" + tmpEntity.isRemote() + "' and "
                        + "url='" + escapeSql(tmpEntity.getUrl())
                        + "' and father='" + tmpEntity.getFather() + "'";
                // Entries without a URL, such as folders, are told apart by title as well. For
                // example, a folder Work at the top level gives isDeleted=0 and isRemote='false'
                // and url='' and father='-1' and title='Work'.
                if (TextUtils.isEmpty(tmpEntity.getUrl())) {
                    where += " and title='" + escapeSql(tmpEntity.getTitle()) + "'";
                }
                whereList.add(where);
            }

            return updateAll(entityList, whereList);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    @Override
    public int update(BookmarkEntity entity) {
        // The row is picked by id alone, so ids of 0 or less are refused before any SQL is run.
        // The exception is thrown outside the try below.
        if (entity.getId() <= 0) {
            throw new IllegalArgumentException("error id of entity"
                    + entity.getId());
        }
        String where = "id=" + entity.getId();

        try {
            return update(entity, where);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 更新书签的图标地址
     *
     * @param url
     * @param iconUrl
     */
    public int updateIconUrl(String url, String iconUrl, boolean remote) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null URL returns 0 without touching the database.
            return 0;
        }
        String where = "url='" + escapeSql(url) + "' and "
                + "isDeleted='0'";
        Map<String, Object> valueMap = new HashMap<String, Object>();
        // The remote flag chooses the column. Every live row with this URL is updated, whatever
        // folder it sits in.
        if (remote)
            valueMap.put("remoteIconUrl", iconUrl);
        else
            valueMap.put("favIconUrl", iconUrl);
        return update(valueMap, where);
    }

    /**
     * 根据给定的URL进行Update操作
     *
     * @param entity
     */
    public int updateByUrl(BookmarkEntity entity) {
        try {
            // Only the live row or rows with this URL under the entity's own father are rewritten.
            String where = "url='" + escapeSql(entity.getUrl())
                    + "' and isDeleted=0 and father='"
                    + entity.getFather() + "'";
            return update(entity, where);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 给定一个指定类型的实体数组以及要被处理的where条件的数据，更新其在磁盘中的内容
     *
     * @param entityList
     */
    public int updateMulti(List<BookmarkEntity> entityList,
                           List<String> whereList) {
        try {
            // The two lists are paired by position, as in deleteMultiFake; any failure gives -1.
            return updateAll(entityList, whereList);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 检查数据条目是否存在
     *
     * @param tableName
     * @param where
     * @param args
     * @return true 存在该数据条目
     */
    public boolean isExist(String tableName, String where, String[] args) {
        // True when the caller's selection matches at least one row.
        List<BookmarkEntity> listBookmark = query(null, where, args, null,
                null, null, null);
        return listBookmark.size() > 0;
    }

    /**
     * 根据url获取该url是否被收藏且bookmarkid
     *
     * @param url
     */
    public int getBookmarkId(String url) {
        String where = "url=? and isDeleted"
                + "=0";
        String[] args = {url};
        // Only the id and url columns are read.
        List<BookmarkEntity> bookmarkList = query(
                new String[]{"id", "url"}, where, args, null, null,
                null, null);
        // An id is returned only for exactly one live match. No match, or the same URL saved in
        // two folders, gives 0.
        if (bookmarkList.size() == 1) {
            return bookmarkList.get(0).getId();
        }
        return 0;
    }

    @Override
    public int getCount(String where, String[] args) {
        return 0;
    }

}
