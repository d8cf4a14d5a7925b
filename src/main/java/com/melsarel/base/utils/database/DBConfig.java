/*
 * Holds the database name, schema version and entity classes that DataBaseHelper uses to open the
 * database and create its tables; the constructor goes through the setters, so their checks also
 * apply at construction.
 */
package com.melsarel.base.utils.database;

import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;

public class DBConfig
{
	private String dbName;
	private int dbVersion;
	/**
	 * 表实体类的数组
	 */
	private ArrayList<Class<? extends AbstractBaseModel>> dbTables;
	/**
	 * 功能说明：获取表实体类的数组
	 * @return
	 *
	 */
	public ArrayList<Class<? extends AbstractBaseModel>> getDbTables() {
		return dbTables;
	}
	
	/**
	 * 功能说明：设置表实体类的数组
	 * @param dbTables
	 *
	 */
	public void setDbTables(ArrayList<Class<? extends AbstractBaseModel>> dbTables)
	{
		// The list is stored as given and may be null, in which case table creation does nothing.
		this.dbTables = dbTables;
	}

	public String getDbName()
	{
		return dbName;
	}

	public void setDbName(String name)
	{
        // Rejects null or empty names; the name is also the key for the shared open helpers.
        if (StringUtil.isEmpty(name)) {
            throw new IllegalArgumentException("db name can't be null or \"\"");
        }
		this.dbName = name;
	}

	public int getDbVersion()
	{
		return dbVersion;
	}

	public void setDbVersion(int version)
	{
		// Versions start at 1, as SQLiteOpenHelper requires.
		if (version < 1) {
            throw new IllegalArgumentException("db Version must be >= 1, was " + version);
        }
		this.dbVersion = version;
	}
	
	/**
	 * 构造方法
	 * @param name 数据库名
	 * @param version 版本号
	 * @param dbTables 表的实体类
	 */
	public DBConfig(String name, int version,ArrayList<Class<? extends AbstractBaseModel>> dbTables)
	{
		setDbName(name);
		setDbVersion(version);
		setDbTables(dbTables);
	}
}
