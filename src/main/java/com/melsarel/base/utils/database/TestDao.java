package com.melsarel.base.utils.database;

import android.content.Context;

public class TestDao extends DataBaseDao<AbstractBaseModel, Integer> {

	public TestDao(Context context, DBConfig config) {
		// Both constructors pass the table name and config on to DataBaseDao.
		this(TABLE_NAME, context, config);// 构造方法，以表名
	}

	public TestDao(String table_name, Context context, DBConfig config) {
		super(table_name, context, config);
	}

	public static final String TABLE_NAME = "test";

}
