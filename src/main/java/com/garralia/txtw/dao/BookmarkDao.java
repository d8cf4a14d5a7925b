package com.garralia.txtw.dao;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.interfaces.IBaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkDao extends AbstractDataBaseDao<BookmarkEntity> implements
        IBaseDao<BookmarkEntity> {

    private static final String tableName = BookmarkEntity.class
            .getSimpleName();

    public BookmarkDao(Context context) {
        super(tableName, context);
    }

    @Override
    public long save(BookmarkEntity entity) {

        String where = "title='" + escapeSql(entity.getTitle())
                + "' and isDeleted=0 and father='"
                + entity.getFather() + "'";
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
     * 根据URL 进行保存操作
     *
     * @param entity
     */
    public long saveByUrl(BookmarkEntity entity) {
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
        return query(null, "isDeleted=? and father=-1 and "
                + "isRemote='false' and "
                + "isBookmarkList='true'"
                + " order by position asc", new String[]{String.valueOf(0)},
                null, null, null, null);
    }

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
                String where = "isDeleted=0 and isRemote"
                        + "='" + tmpEntity.isRemote() + "' and "
                        + "url='" + escapeSql(tmpEntity.getUrl())
                        + "' and father='" + tmpEntity.getFather() + "'";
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
            return 0;
        }
        String where = "url='" + escapeSql(url) + "' and "
                + "isDeleted='0'";
        Map<String, Object> valueMap = new HashMap<String, Object>();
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
        List<BookmarkEntity> bookmarkList = query(
                new String[]{"url"}, where, args, null, null,
                null, null);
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
