/*
 * Sets up the database configuration that every DAO here passes to DataBaseDao. That configuration
 * is one database file at version 1, whose table list holds the bookmark and history entity
 * classes. Subclass constructors hand the base class the application context rather than the
 * caller's. The quote-escaping helper is used by subclasses that build SQL where-strings by hand.
 */
package com.garralia.txtw.dao;

import android.content.Context;

import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.entity.HistoryEntity;
import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.DBConfig;
import com.melsarel.base.utils.database.DataBaseDao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据库抽象DAO，所有数据库相关的操作都必须继承此类。
 *
 * 这里一个实体对应着一个表，每个实体的操作也不一样，因此这里并没有把各种操作封装，供开发者自己组合。
 *
 */

public class AbstractDataBaseDao<T extends AbstractBaseModel> extends DataBaseDao<T, Serializable> {
    static ArrayList<Class<? extends AbstractBaseModel>> mTableList = new ArrayList<Class<? extends AbstractBaseModel>>();
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "brower.db";

    static DBConfig config = new DBConfig(DB_NAME, DB_VERSION,
            mTableList);

    static {
        // The static block runs after the field initializers above, so config is built before
        // these two classes are added to the list it was given.
        mTableList.add(BookmarkEntity.class);
        mTableList.add(HistoryEntity.class);
    }

    public AbstractDataBaseDao(String tableName, Context context) {
        // The base class receives the application context, not the one passed in.
        super(tableName, context.getApplicationContext(), config);
    }

    /**
     * 转义SQL字符串中的单引号，null按"null"处理
     */
    protected static String escapeSql(String value) {
        // The value becomes the text of a single-quoted SQL literal, so each quote is doubled:
        // it's becomes it''s, which SQLite reads back as it's.
        return String.valueOf(value).replace("'", "''");
    }
}
