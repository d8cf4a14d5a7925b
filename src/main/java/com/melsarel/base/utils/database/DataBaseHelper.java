/*
 * Opens SQLite databases through one SQLiteOpenHelper per database name, cached in a static map
 * shared by every instance, and defines how each database's tables are created and migrated.
 * openDatabase builds the inner helper on first use for the config's name and returns a writable
 * or readable handle. The helper's onCreate turns the config's entity classes into CREATE TABLE
 * statements, and onUpgrade runs schema changes chosen by the database name and the old version.
 * Opening and closing lock on the same static string, so they run one at a time across all
 * instances.
 */
package com.melsarel.base.utils.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melsarel.base.utils.ExceptionUtil;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能说明：获取SQLiteDatabase对象的封装类
 * 
 * 
 */
public class DataBaseHelper {
    private static final String TAG = DataBaseHelper.class.getSimpleName();
    /**
     * Static, so each constructor call overwrites it for all instances; onUpgrade reads it when
     * removing a stored preference.
     */
    private static Context mContext = null;

    /**
     * Keyed by database name: a later instance whose config has the same name reuses the helper,
     * and with it the table list and version, of the first config.
     */
    private static HashMap<String, DatabaseHelper> mDatabaseHelperMap = new HashMap<String, DatabaseHelper>();

    private DBConfig mConfig;

    /**
     * 构造方法，传入context和数据库配置参数，创建数据库管理器。
     *
     * @param context
     * @param config
     *            数据库的配置参数
     */
    public DataBaseHelper(Context context, DBConfig config) {
        this.mConfig = config;
        mContext = context;
    }

    /**
     * 功能说明：获取一个SQLiteDatabase对象
     *
     * @param context
     * @param readOrWrite
     *            为true，获取可写的数据库，否则，获取可读的数据库
     * @return
     *
     */
    public SQLiteDatabase openDatabase(Context context, boolean readOrWrite) {
        // TAG is a static final string, so this lock is shared by every DataBaseHelper and by
        // closeDatabase.
        synchronized (TAG) {
            DatabaseHelper mDatabaseHelper = mDatabaseHelperMap.get(mConfig
                    .getDbName());
            try {
                if (null == mDatabaseHelper) {
                    mDatabaseHelper = new DatabaseHelper(context, mConfig);
                    mDatabaseHelperMap.put(mConfig.getDbName(), mDatabaseHelper);
                }
                if (readOrWrite == true) {
                    return mDatabaseHelper.getWritableDatabase();
                }

                return mDatabaseHelper.getReadableDatabase();
            } catch (SQLiteDatabaseCorruptException e) {
                FileUtil.FileLogUtil.writeLogtoSdcard(TAG,
                        ExceptionUtil.getThrowableMessage(e), true);
                // 当数据库表格式化的时候，重置表同步的时间
                SharedPreferenceUtil.setBooleanValue(context,
                        "needResetSyncTime", true);
                if (readOrWrite == true) {
                    return mDatabaseHelper.getWritableDatabase();
                }
                return mDatabaseHelper.getReadableDatabase();
            }

        }
    }

    /**
     * 功能说明：关闭数据库
     *
     * @param db
     */
    public void closeDatabase(SQLiteDatabase db) {
        synchronized (TAG) {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * 功能说明：创建表，升级数据库
     * 
     * 
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String TAG = DatabaseHelper.class.getSimpleName();

        private DBConfig mDataConfig;

        /**
         * 构造方法
         *
         * @param context
         * @param config
         *            数据库参数配置
         */
        DatabaseHelper(Context context, DBConfig config) {
            // A null cursor factory selects the default one; the version must be at least 1, which
            // DBConfig enforces.
            super(context,
                    config.getDbName(),
                    null,
                    config.getDbVersion());
            this.mDataConfig = config;
            Log.i(TAG, mDataConfig.getDbName());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Migrations are chosen by database name; any name not matched here falls to the
                // last branch.
                if ( "parent.db".equals(mDataConfig.getDbName())) {
                    // CONTENT is added on any upgrade of parent.db where it is missing, whatever
                    // the versions.
                    if (!isExistField(db, "AlarmNotifyEntity", "CONTENT")) {
                        db.execSQL("alter table AlarmNotifyEntity add CONTENT TEXT");
                    }

                    // DETAIL and WARNID are added only for an upgrade that ends at exactly version
                    // 3 and starts from version 2 or lower.
                    if (oldVersion <= 2 && newVersion == 3) {
                        if (!isExistField(db, "AlarmNotifyEntity", "DETAIL")) {
                            db.execSQL("alter table AlarmNotifyEntity add DETAIL TEXT");
                        }

                        if (!isExistField(db, "AlarmNotifyEntity", "WARNID")) {
                            db.execSQL("alter table AlarmNotifyEntity add WARNID INTEGER");
                        }
                    }
                } else if ("txtw_touch_reading.db".equals(mDataConfig.getDbName())) {
                    if (oldVersion < 2) {
                        db.execSQL("alter table EBookEntity add STAGE INT default 0");
                    }
                } else if ("download.db".equals(mDataConfig.getDbName())) {
                    if (oldVersion < 2) {
                        // Empties DownloadEntity instead of altering it: the where clause 1 = 1
                        // matches every row.
                        db.delete("DownloadEntity", " 1 = 1 ", null);
                    }
                } else {
                    FileUtil.FileLogUtil.writeLogtoSdcard("onUpgrade", "oldVersion \uff1a "
                            + oldVersion + ", newVersion \uff1a " + newVersion);

                    // The steps below are cumulative, since each runs when the old version is
                    // under its threshold. An upgrade from 5 runs the steps for 6, 7 and 8 in that
                    // order, and one from 3 runs them all.
                    if (oldVersion < 4) {
                        if (!isExistField(db, "LocationEntity", "RADIUS")) {
                            db.execSQL("alter table LocationEntity add RADIUS FLOAT");
                        }
                        if (!isExistField(db, "ParentSetEntity", "UPDATETIME")) {
                            db.execSQL("alter table ParentSetEntity add UPDATETIME TEXT");
                        }
                    }

                    if (oldVersion < 4) {
                        db.execSQL("DROP TABLE IF EXISTS TimeFamilyEntity");
                        db.execSQL("DROP TABLE IF EXISTS TimeSchoolEntity");
                        SharedPreferenceUtil.remove(mContext, "schoolLastGetTime");
                    }

                    // createTable uses CREATE TABLE IF NOT EXISTS, so only the dropped
                    // ScreenLockShowAppEntity and any other missing table are built again from
                    // their current entity fields.
                    if (oldVersion <= 4) {
                        db.execSQL("DROP TABLE IF EXISTS ScreenLockShowAppEntity");
                        createTable(db);
                    }

                    if (oldVersion < 6) {
                        db.execSQL("alter table ApplicationInfo add reviewStatusFamily INTEGER default 0");
                    }

                    if (oldVersion < 7) {
                        db.execSQL("alter table WebsiteStatisticsEntity add UPDATETIME TEXT");
                    }

                    // The column check matters after the block above, because a recreated
                    // ScreenLockShowAppEntity may already have HIDETIME.
                    if (oldVersion < 8 && !isExistField(db, "ScreenLockShowAppEntity", "HIDETIME")) {
                        db.execSQL("alter table ScreenLockShowAppEntity add HIDETIME TEXT");
                    }

                }
            } catch (Exception e) {
                // Any exception stops the remaining steps and is only printed, so onUpgrade
                // returns normally.
                e.printStackTrace();
            }

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
            FileUtil.FileLogUtil.writeLogtoSdcard("TxtwOnDowngrade", "oldVersion \uff1a "
                    + oldVersion + ", newVersion \uff1a " + newVersion);
            db.execSQL("DROP TABLE IF EXISTS txtw.db");
            // Re-creates the tables from the config; IF NOT EXISTS keeps the tables that already
            // exist.
            onCreate(db);
            super.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * 判断是否存在指定表
         *
         * @param db
         * @param tab_name
         *            表名
         * @return
         */
        private boolean isExistTable(SQLiteDatabase db, String tab_name) {
            // Checks sqlite_master by name only, so an index, view or trigger with that name also
            // counts; any error gives false.
            String where = "name = ?";
            Cursor cursor = null;
            try {
                cursor = db.query("sqlite_master", null, where, new String[] { tab_name }, null, null, null);
                int result = cursor.getCount();

                if (result > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        /**
         *
         * 判断某表的某列是否存在
         *
         * @param db
         * @param tab_name
         *            表名
         * @param col_name
         *            列明
         * @return
         */
        private boolean isExistField(SQLiteDatabase db, String tab_name,
                                     String col_name) {
            // Searches the table's stored CREATE statement rather than its column list. The
            // pattern %col_name% matches the name anywhere in that text, including inside longer
            // names, and SQLite's LIKE ignores ASCII case. Columns added later with ALTER TABLE
            // ADD also match, since SQLite rewrites the stored statement.
            String where = "name = ? AND sql LIKE ?";
            Cursor cursor = null;
            try {
                cursor = db.query("sqlite_master", null, where,
                        new String[] { tab_name, "%" + col_name + "%" }, null, null, null);
                int result = cursor.getCount();

                if (result > 0) {
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        /**
         * 功能说明：创建数据库的表
         *
         * @param db
         *
         */
        private void createTable(SQLiteDatabase db) {
            // Each entity class is instantiated through its no-arg constructor only to produce its
            // SQL. A class that can't be instantiated is logged and skipped, while an error from
            // execSQL is not caught here and goes to the caller.
            ArrayList<Class<? extends AbstractBaseModel>> list = mDataConfig.getDbTables();
            if (null != list && false == list.isEmpty()) {
                for (Class<? extends AbstractBaseModel> clazz : list) {
                    try {
                        String sqlString = clazz.newInstance()
                                .generateCreateSqlstatement(); // 获取创建表的sql语句
                        System.out.println("sqlString----" + sqlString);
                        db.execSQL(sqlString);
                    } catch (IllegalAccessException e) {
                        System.out.println("sqlString----" + e.toString());
                        Log.v(TAG, "IllegalAccessException");
                    } catch (InstantiationException e) {
                        System.out.println("sqlString----" + e.toString());
                        Log.v(TAG, "InstantiationException");
                    }
                }
            }
        }

        /**
         * 功能说明：删除数据库的表
         *
         * @param db
         *
         */
        private void deleteTable(SQLiteDatabase db) {
            // Same pattern as createTable with DROP statements; instantiation failures are skipped
            // without any log.
            ArrayList<Class<? extends AbstractBaseModel>> list = mDataConfig
                    .getDbTables();
            if (null != list && false == list.isEmpty()) {
                for (Class<? extends AbstractBaseModel> clazz : list) {
                    try {
                        String sqlString = clazz.newInstance()
                                .generateDeleteSqlstatement(); // 获取删除表的sql语句
                        db.execSQL(sqlString);
                    } catch (IllegalAccessException e) {
                    } catch (InstantiationException e) {
                    }
                }
            }
        }
    }

}
