/*
 * Base class for table entities that builds SQLite CREATE TABLE and DROP TABLE statements from the
 * subclass by reflection. The table is named after the subclass's simple name, and each field that
 * EntityUtil.getAllFields returns becomes a column whose SQL type comes from the TYPES map.
 */
package com.melsarel.base.utils.database;

import com.melsarel.base.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/***
 * 表实体类基类
 *
 */
public abstract class AbstractBaseModel implements Serializable {

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -4685989463430616599L;
	/**
	 * Keyed by a field type's simple name, so any class named Date or List maps the same way
	 * whatever its package; a type not listed becomes NONE.
	 */
	private static Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("Date", "TIME");
		TYPES.put("String", "TEXT");
		TYPES.put("Integer", "INTEGER");
		TYPES.put("int", "INTEGER");
		TYPES.put("short", "SMALLINT");
		TYPES.put("Short", "SMALLINT");
		TYPES.put("long", "BIGINT");
		TYPES.put("Long", "BIGINT");
		TYPES.put("float", "FLOAT");
		TYPES.put("Float", "FLOAT");
		TYPES.put("double", "DOUBLE");
		TYPES.put("Double", "DOUBLE");
		TYPES.put("char", "CHARACTER(20)");
		TYPES.put("Character", "CHARACTER(20)");
		TYPES.put("boolean", "BOOLEAN");
		TYPES.put("Boolean", "BOOLEAN");
		TYPES.put("ArrayList", "TEXT");
		TYPES.put("List", "TEXT");
	}

	/**
	 * 功能说明：生成创建表的语句
	 * @return
	 *
	 */
	public String generateCreateSqlstatement() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(getClass().getSimpleName());
		builder.append(" (");
		int i = 0;
		// Column order follows the order EntityUtil.getAllFields returns; i only decides whether a
		// comma goes first.
		for (Field field : EntityUtil.getAllFields(getClass())) {
			if (i != 0) {
				builder.append(",");
			}
			String fieldName = field.getName();
			if (EntityUtil.sqlite3Keywords.contains(fieldName)) {
				fieldName += "_sok";
			}
			// Column names are upper-cased with a fixed locale, so a field named count becomes
			// COUNT whatever the device locale.
			builder.append(field.getName().toUpperCase(Locale.CHINA)); // 字段名字
			String sqltype = TYPES.get(field.getType().getSimpleName());
			if (StringUtil.isEmpty(sqltype)) {
				sqltype = "NONE";
			}
			builder.append(" "); // 根据字段类型从某个map获取对应sql类型 ，其中id类型
			builder.append(sqltype);
			// A field annotated with PrimaryKey becomes an autoincrementing key, which SQLite
			// accepts only on an INTEGER column.
			if (null != field.getAnnotation(PrimaryKey.class)) {
				builder.append(" PRIMARY KEY AUTOINCREMENT ");// 设定id为自增主键
			}
			i++;
		}
		builder.append(");");
		return builder.toString();

	}

	/**
	 * 功能说明：生成删除表的语句
	 * @return
	 *
	 */
	public String generateDeleteSqlstatement() {
		// Drops the table named after the subclass; DataBaseHelper creates an instance through the
		// no-arg constructor only to call this method or generateCreateSqlstatement.
		StringBuilder builder = new StringBuilder();
		builder.append("DROP TABLE IF EXISTS ");
		builder.append(getClass().getSimpleName());
		return builder.toString();
	}
}
