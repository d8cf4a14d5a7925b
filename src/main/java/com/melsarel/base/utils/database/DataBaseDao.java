/*
 * Stores and loads entity objects in one SQLite table by reflection, turning fields into
 * ContentValues columns and cursor rows back into new instances. Most public operations lock on
 * the shared TAG string, open the database through dbHelper, run createTable with the entity's own
 * create statement, do their work, and close the database in a finally block. Batch methods call
 * the single-row methods in a loop, so each row opens and closes its own connection and takes the
 * lock again. Bitmap and Drawable fields are stored as byte blobs, Intent fields as URI strings,
 * and every other field as toString text that is parsed back by the field's simple type name. Most
 * errors are printed and swallowed, leaving -1, 0, an empty or partial list, or a partly filled
 * entity.
 */
package com.melsarel.base.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.melsarel.base.utils.BitmapUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库操作封装类：实现添加，删除，更新，查询功能
 * 特点：可自动建表
 * 
 */
public class DataBaseDao<T extends AbstractBaseModel, PK extends Serializable> implements DataBaseInterface<T, PK> {

	/**
	 * TAG is a string literal and literals are interned, so synchronizing on it serializes every
	 * DataBaseDao instance, whatever its entity type or table. Because Java locks are reentrant,
	 * addNotRepeat can call isExist while already holding it.
	 */
	private static final String TAG = "DataBaseDao";
	
	/** 图片类型集合 */
	private static Set<String> setBitmapClass = new HashSet<String>();
	static {
		// Full class names of the field types sent through the blob path, used with
		// EntityUtil.containClassType on both write and read.
		setBitmapClass.add(Bitmap.class.getName());
		setBitmapClass.add(Drawable.class.getName());
		setBitmapClass.add(BitmapDrawable.class.getName());
	}
	
	/** 数据库助手类 */
	protected DataBaseHelper dbHelper;				

	/** 执行CRUD功能的表名 */
	protected String tableName;	
	
	/** 本地上下文 */
	private Context context;						
	/** 应用实体类 */
	protected Class<T> entityClass;					

	/**
	 * 构造函数，
	 * @param tableName :表名
	 * @param context	:上下文
	 * @param dbConfig : 数据库配置类
	 */
	@SuppressWarnings("unchecked")
	public DataBaseDao(String tableName, Context context, DBConfig dbConfig) {
		// Takes the entity class from the generic type argument of the runtime subclass; if that
		// fails, the error is printed and entityClass stays null.
		try {
			entityClass = (Class<T>) EntityUtil.getGenericClass(this.getClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.tableName = tableName;
		this.context = context;
		// 初始化数据库助手类
		dbHelper = new DataBaseHelper(context, dbConfig);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when insert reports an error or any
	 * exception is caught, so despite the throws clause nothing propagates from the insert itself.
	 */
	@Override
	public long add(T entity) throws Exception {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, true);
			long insertRow = -1;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				insertRow = db.insert(tableName, null, translateEntity2ContentValues(entity));
				Log.v(TAG, "add----insert:" + insertRow);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
			return insertRow;
		}
	}

	/**
	 * A null list throws, and each element is inserted under its own lock and connection, so the
	 * batch is not atomic: with three entities where the second fails, the result is 2 and rows
	 * one and three stay inserted.
	 */
	@Override
	public int addAll(List<T> entityList) throws Exception {
		if (entityList == null) {
			throw new RuntimeException("The list of entity should not be null");
		}
		int rowNum = 0;
		for (T entity : entityList) {
			long insertRow = add(entity);
			// Only inserts that did not return -1 are counted.
			if (insertRow != -1) {
				rowNum++;
			}
		}
		return rowNum;
	}

	/**
	 * The existence check and the insert run under one hold of the shared lock, so no other DAO
	 * call can insert between them. A match returns -1, the same value as a failed insert, and if
	 * the existence query throws, isExist answers false and the insert goes ahead.
	 */
	@Override
	public long addNotRepeat(T entity, String whereClause) throws Exception {
		synchronized (TAG) {
			if (isExist(entity, whereClause)) {
				return -1;
			}
			SQLiteDatabase db = dbHelper.openDatabase(context, true);
			long insertRow = -1;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				insertRow = db.insert(tableName, null, translateEntity2ContentValues(entity));
				Log.v(TAG, "addOrNot----insert:" + insertRow);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
			return insertRow;
		}
	}

	/**
	 * Entities and where clauses are paired by index, so both lists must be non-null and of equal
	 * size; the result counts only rows whose insert did not return -1.
	 */
	@Override
	public int addNotRepeatAll(List<T> entityList, List<String> whereClauseList) throws Exception {
		if (entityList == null || whereClauseList == null) {
			throw new RuntimeException("The collection should not be null");
		}
		int entityListSize = entityList.size();
		if (entityListSize != whereClauseList.size()) {
			throw new RuntimeException("The size of collections is not equal the size of whereClause");
		}

		int rowNum = 0;
		for (int i = 0; i < entityListSize; i++) {
			long insertRow = addNotRepeat(entityList.get(i), whereClauseList.get(i));
			if (insertRow != -1) {
				rowNum++;
			}
		}
		return rowNum;
	}

	/**
	 * The where clause is raw SQL with no bound arguments; a null clause lets
	 * SQLiteDatabase.delete remove every row. Returns the deleted count, or -1 after a caught
	 * exception.
	 */
	@Override
	public int delete(String whereClause) throws Exception {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, true);
			int deleteRow = -1;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				deleteRow = db.delete(tableName, whereClause, null);
				Log.v(TAG, "delete-----deleteRow:" + deleteRow);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
			return deleteRow;
		}
	}

	/**
	 * Sums the per-clause results, and a failed delete adds -1: clauses deleting 3 rows and then
	 * failing give 2.
	 */
	@Override
	public int deleteAll(List<String> whereClauseList) throws Exception {
		if (whereClauseList == null) {
			throw new RuntimeException("The collection should not be null");
		}

		int rowNum = 0;
		int whereClauseList_size = whereClauseList.size();
		for (int i = 0; i < whereClauseList_size; i++) {
			rowNum += delete(whereClauseList.get(i));
		}
		return rowNum;
	}

	/**
	 * translateEntity2ContentValues writes every non-key field, turning nulls into "", so an
	 * update overwrites all such columns, not only the changed ones.
	 */
	@Override
	public int update(T entity, String whereClause) throws Exception {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, true);
			int updateRow = -1;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				updateRow = db.update(tableName, translateEntity2ContentValues(entity), whereClause, null);
				Log.v(TAG, "update-----updateRow:" + updateRow);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
			return updateRow;
		}
	}

	/**
	 * Same pairing rule as addNotRepeatAll; failed updates each contribute -1 to the sum.
	 */
	@Override
	public int updateAll(List<T> entityList, List<String> whereClauseList) throws Exception {
		if (entityList == null || whereClauseList == null) {
			throw new RuntimeException("The collection should not be null");
		}
		int entityListSize = entityList.size();
		if (entityListSize != whereClauseList.size()) {
			throw new RuntimeException("The size of collections is not equal the size of whereClause");
		}
		int rowNum = 0;
		for (int i = 0; i < entityListSize; i++) {
			rowNum += update(entityList.get(i), whereClauseList.get(i));
		}
		return rowNum;
	}

	/**
	 * Errors are printed and whatever rows were already added are returned, so a failure part way
	 * through gives a short list rather than an exception.
	 */
	@Override
	public List<T> query(String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, false);
			List<T> list = new ArrayList<T>();
			Cursor cursor = null;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				cursor = db.query(tableName, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);
				// With null columns every entity field is read from the row; otherwise only the
				// listed names, which must also be fields declared on entityClass.
				if (columns == null) {
					while (cursor.moveToNext()) {
						T entity = getEntityFromCursor(cursor);
						list.add(entity);
					}
				} else {
					while (cursor.moveToNext()) {
						T entity = getEntityFromCursor(cursor, columns);
						list.add(entity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.closeDatabase(db);
			}
			return list;
		}
	}

	@Override
	public List<T> query2(String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit) throws Exception {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, false);
			List<T> list = new ArrayList<T>();
			Cursor cursor = null;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				cursor = db.query(tableName, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);
				if (columns == null) {
					while (cursor.moveToNext()) {
						T entity = getEntityFromCursor(cursor);
						list.add(entity);
					}
				} else {
					while (cursor.moveToNext()) {
						T entity = getEntityFromCursor(cursor, columns);
						list.add(entity);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.closeDatabase(db);
			}
			return list;
		}
	}

	@Override
	public int getCount(String whereClause) {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, false);
			Cursor cursor = null;
			int num = 0;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				// whereClause is appended right after the table name with no space, so it must
				// carry its own leading space and keyword, for example " where id=1"; an empty
				// string counts all rows. The count comes from fetching all rows and calling
				// cursor.getCount.
				cursor = db.rawQuery("select * from " + tableName + whereClause, null);
				num = cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.closeDatabase(db);
			}
			return num;
		}
	}

	/**
	 * Passing null as the where clause deletes every row while the table itself remains.
	 */
	@Override
	public void clear() {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, true);
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				db.delete(tableName, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
		}
	}

	/**
	 * Every value is read with getString, so numbers come back as text; duplicate column names in
	 * the result overwrite each other in the HashMap, and the last one wins. createTable still
	 * runs for this DAO's table even if the SQL targets another table.
	 */
	@Override
	public List<Map<String, Object>> query(String sql, String[] sqlArgs) {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, false);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Cursor cursor = null;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				cursor = db.rawQuery(sql, sqlArgs);
				int columnCount = cursor.getColumnCount();
				while (cursor.moveToNext()) {
					Map<String, Object> mapObj = new HashMap<String, Object>();
					for (int i = 0; i < columnCount; i++) {
						mapObj.put(cursor.getColumnName(i), cursor.getString(i));
					}
					list.add(mapObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.closeDatabase(db);
			}
			return list;
		}
	}
	
	/**
	 * 将T转换为ContentValues
	 * 
	 * @param entity
	 *            :数据实体
	 * @return ContentValues
	 * @throws Exception
	 */
	protected ContentValues translateEntity2ContentValues(T entity) throws Exception {
		// The primary key field is left out, so inserts and updates never write it. A null Bitmap
		// or Drawable field skips the blob path and is stored as "", and a null Integer is also
		// stored as "", which reads back as null because empty values are skipped for non-String
		// fields.
		ContentValues values = new ContentValues();

		Field fieldArr[] = EntityUtil.getAllFields(entityClass);
		for (Field field : fieldArr) {
			/**
			 * 排除主键，需跳过
			 */
			PrimaryKey fieldAnnontation = field.getAnnotation(PrimaryKey.class);
			if (fieldAnnontation != null) {
				continue;
			}
			Object objRes = null;
			objRes = EntityUtil.getPrivateProperty(entity, field.getName());
			/** 处理特殊字段，目前为Bitmap */
			if (objRes != null) {
				String bitmapClassType = EntityUtil.containClassType(setBitmapClass, field.getType());
				if (bitmapClassType != null) {
					translateBitmap2ContentValues(field.getName(), bitmapClassType, values, objRes);
					continue;
				}
			}
			// Intent fields are matched by simple type name ignoring case, and the value is read
			// again from the entity.
			if(Intent.class.getSimpleName().equalsIgnoreCase(field.getType().getSimpleName())){
				translateIntentContentValues(field.getName(),field.getType().getSimpleName(), values, EntityUtil.getPrivateProperty(entity, field.getName()));
			}else{
				String resValue = objRes != null ? objRes.toString() : "";
				values.put(field.getName(), resValue);
			}
		}
		return values;
	}

	/**
	 * The first parameter holds the field name used as the column key; a null Intent puts nothing,
	 * and the true or false result is not used by translateEntity2ContentValues.
	 */
	private boolean translateIntentContentValues(String bitmapName, String bitmapClassType, ContentValues values, Object obj){
		if (bitmapClassType.equals(Intent.class.getSimpleName())) {
			Intent intent = (Intent)obj;
			if (intent != null) {
				values.put(bitmapName, intent.toUri(0));
			}
			return true;
		} 
		return false;
	}
	

	/**
	 * 转换Bitmap进入ContentValues
	 */
	private boolean translateBitmap2ContentValues(String bitmapName, String bitmapClassType, ContentValues values, Object obj) {
		// A Drawable is first drawn into a Bitmap and then turned into bytes by BitmapUtils, so
		// both types end up as the same kind of blob column.
		if (bitmapClassType.equals(Bitmap.class.getName())) {
			Bitmap bitmap = (Bitmap) obj;
			if (bitmap != null) {
				values.put(bitmapName, BitmapUtils.translateBitmap2byte(bitmap));
			}
			return true;
		} else if (bitmapClassType.equals(Drawable.class.getName()) || bitmapClassType.equals(BitmapDrawable.class.getName())) {
			Drawable drawable = (Drawable) obj;
			if (drawable != null) {
				values.put(bitmapName, BitmapUtils.translateBitmap2byte(BitmapUtils.drawableToBitmap(drawable)));
			}
			return true;
		}
		return false;
	}

	/**
	 * 转换contentValues中的bytes为Bitmap
	 */
	private void translateContentValues2Bitmap(T entity, Field field, String fieldClassType, byte[] value) {
		// For a Bitmap field, decodeByteArray returns null when the bytes cannot be decoded, and
		// the field then keeps its default value; a null blob is skipped entirely.
		if (value != null) {
			try {
				if (fieldClassType.equals(Bitmap.class.getName())) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(value, 0, value.length);
					if (bitmap != null) {
						EntityUtil.setFieldValue(entity, field.getName(), bitmap);
					}
				} else if (fieldClassType.equals(Drawable.class.getName()) || fieldClassType.equals(BitmapDrawable.class.getName())) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(value, 0, value.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从数据库获取数据并转换为T(所有字段)
	 * 
	 * @param cursor
	 * @return
	 */
	private T getEntityFromCursor(Cursor cursor) {
		// Needs an accessible no-argument constructor. Any exception, such as a missing column
		// from getColumnIndexOrThrow or a failed parse, ends the loop, and the entity comes back
		// with only the fields set before it; if instantiation fails, null is returned.
		T entity = null;
		Field fieldArr[] = EntityUtil.getAllFields(entityClass);
		int fieldArr_size = fieldArr.length;

		try {
			entity = entityClass.newInstance();
			for (int j = 0; j < fieldArr_size; j++) {
				Field field = fieldArr[j];
				String columnName = field.getName();
				String propType = field.getType().getSimpleName();
				int columnIndex = 0;
				// Only this one field name gets a second lookup by its exact name when the
				// upper-cased column is not found; every other field is looked up upper-cased
				// only.
				if ("reviewStatusFamily".equalsIgnoreCase(columnName)) {
					try {
						/** 先按大写列名查找 */
						columnIndex = cursor.getColumnIndexOrThrow(columnName.toUpperCase());
					} catch (Exception e) {
						/** 找不到时按原列名查找 */
						columnIndex = cursor.getColumnIndexOrThrow(columnName);
					}
				} else {
					columnIndex = cursor.getColumnIndexOrThrow(columnName.toUpperCase());
				}

				/** Bitmap的处理 */
				String fieldClassType = EntityUtil.containClassType(setBitmapClass, field.getType());
				// Blob-typed fields are read with getBlob and decoded, instead of going through
				// the string parsing below.
				if (fieldClassType != null) {
					byte[] value = cursor.getBlob(columnIndex);
					translateContentValues2Bitmap(entity, field, fieldClassType, value);
				} else {
					String value = cursor.getString(columnIndex);
					// A NULL column leaves the field at its default. A null written through
					// translateEntity2ContentValues was stored as "", so it reads back as "" for a
					// String. For other types an empty value also leaves the field at its default.
					if (value != null && (value.length() > 0 || "String".equalsIgnoreCase(propType))) {
						// Type names are compared ignoring case, so "long" also matches Long, and
						// likewise float, short, boolean, double and byte, while "Character" must
						// match exactly. Any other field type, such as a date, is left at its
						// default. Boolean.parseBoolean gives true only for "true" in any case, so
						// a stored "1" reads as false.
						if ("String".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, value);
						} else if ("int".equalsIgnoreCase(propType) || "Integer".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, Integer.parseInt(value));
						} else if ("long".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, Long.parseLong(value));
						} else if ("float".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, Float.parseFloat(value));
						} else if ("short".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, Short.parseShort(value));
						} else if ("boolean".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, Boolean.parseBoolean(value));
						} else if ("char".equalsIgnoreCase(propType) || "Character".equals(propType)) {
							// Empty stored values are skipped above, so charAt(0) has a character.
							EntityUtil.setFieldValue(entity, columnName, value.charAt(0));
						} else if ("double".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, Double.parseDouble(value));
						} else if ("byte".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columnName, Byte.parseByte(value));
						}else if("intent".equalsIgnoreCase(propType)){
							// Reverses the toUri(0) encoding used on write; malformed text throws
							// URISyntaxException, which stops filling the remaining fields.
							EntityUtil.setFieldValue(entity, columnName, Intent.parseUri(value,0));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 从数据库获取数据并转换为T(仅指定列)
	 * 
	 * @param cursor
	 * @param columns
	 * @return
	 */
	private T getEntityFromCursor(Cursor cursor, String[] columns) {
		T entity = null;
		int columns_size = columns.length;

		try {
			entity = entityClass.newInstance();
			for (int j = 0; j < columns_size; j++) {
				// getDeclaredField finds only fields declared on entityClass itself, and an
				// unknown name throws NoSuchFieldException, leaving the remaining columns unset.
				Field field = entityClass.getDeclaredField(columns[j]);
				int columnIndex = 0;
				if ("reviewStatusFamily".equalsIgnoreCase(columns[j])) {
					try {
						/** 先按大写列名查找 */
						columnIndex = cursor.getColumnIndexOrThrow(columns[j].toUpperCase());
					} catch (Exception e) {
						/** 找不到时按原列名查找 */
						columnIndex = cursor.getColumnIndexOrThrow(columns[j]);
					}
				} else {
					columnIndex = cursor.getColumnIndexOrThrow(columns[j].toUpperCase());
				}
				String propType = field.getType().getSimpleName();
				String fieldClassType = EntityUtil.containClassType(setBitmapClass, field.getType());
				if (fieldClassType != null) {
					byte[] value = cursor.getBlob(columnIndex);
					translateContentValues2Bitmap(entity, field, fieldClassType, value);
				} else {
					// Same type mapping as the all-fields variant.
					String value = cursor.getString(columnIndex);
					if (value != null && (value.length() > 0 || "String".equalsIgnoreCase(propType))) {
						if ("String".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], value);
						} else if ("int".equalsIgnoreCase(propType) || "Integer".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Integer.parseInt(value));
						} else if ("long".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Long.parseLong(value));
						} else if ("float".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Float.parseFloat(value));
						} else if ("short".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Short.parseShort(value));
						} else if ("boolean".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Boolean.parseBoolean(value));
						} else if ("char".equalsIgnoreCase(propType) || "Character".equals(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], value.charAt(0));
						} else if ("double".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Double.parseDouble(value));
						} else if ("byte".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Byte.parseByte(value));
						} else if ("intent".equalsIgnoreCase(propType)) {
							EntityUtil.setFieldValue(entity, columns[j], Intent.parseUri(value, 0));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 检测是否存在相关实体
	 * 
	 * @param entity
	 * @param whereClause
	 * @return
	 */
	private boolean isExist(T entity, String whereClause) {
		// Runs the raw where clause with no arguments and reports whether any row matched.
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, false);
			int countLen = 0;
			Cursor cursor = null;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				cursor = db.query(tableName, null, whereClause, null, null, null, null);
				countLen = cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed query counts as "not found"; finally still closes the cursor and the
				// database before this value is returned.
				return false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.closeDatabase(db);
			}
			return countLen > 0 ? true : false;
		}
	}

	@Override
	public int update(Map<String, Object> map, String whereClause) {
		synchronized (TAG) {
			int updateRow = -1;
			// An empty or null map returns -1 without opening the database or creating the table.
			if (map == null || map.isEmpty()) {
				return updateRow;
			}
			SQLiteDatabase db = dbHelper.openDatabase(context, true);
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				updateRow = db.update(tableName, getContentValuesFromMap(map), whereClause, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.closeDatabase(db);
			}
			return updateRow;
		}
	}

	/**
	 * 截取Map里的数据进入ContentValues
	 * 
	 * @param map
	 * @return
	 */
	private ContentValues getContentValuesFromMap(Map<String, Object> map) {
		ContentValues contentValues = new ContentValues();
		boolean pkState = false;

		/** 获取主键 */
		ArrayList<Field> pkList = EntityUtil.getFieldByAnnotation(entityClass, PrimaryKey.class);
		// Keys that name a primary key field are skipped, so the key column cannot be changed
		// through a map update; each key is checked against every key field.
		for (String itemKey : map.keySet()) {
			pkState = false;
			if (pkList != null) {
				for (Field itemField : pkList) {
					if (itemField.getName().equals(itemKey)) {
						pkState = true;
						break;
					}
				}
			}

			if (pkState) {
				continue;
			} else {
				Object objRes = map.get(itemKey);
				/** 处理特殊字段，目前为Bitmap */
				if (objRes != null) {
					// Here the blob type is chosen from the value's runtime class, not from a
					// declared field type as in translateEntity2ContentValues.
					String bitmapClassType = EntityUtil.containClassType(setBitmapClass, objRes.getClass());
					if (bitmapClassType != null) {
						translateBitmap2ContentValues(itemKey, bitmapClassType, contentValues, objRes);
						continue;
					}
				}
				// A null value is stored as an empty string, not as SQL NULL.
				String resValue = map.get(itemKey) != null ? map.get(itemKey).toString() : "";
				contentValues.put(itemKey, resValue);
			}
		}
		return contentValues;
	}
	
	public Bitmap rawQueryBitmap(String sql, String[] sqlArgs) {
		synchronized (TAG) {
			SQLiteDatabase db = dbHelper.openDatabase(context, false);
			Bitmap resBitmap = null;
			Cursor cursor = null;
			try {
				/** 如果表未找到，则自动建表 */
				createTable(db, entityClass);
				cursor = db.rawQuery(sql, sqlArgs);
				// Decodes column 0 of every row, and each non-null blob replaces the previous
				// result, so the last such row wins; with no rows, null is returned.
				while (cursor.moveToNext()) {
					byte[] value = cursor.getBlob(0);
					if (value != null) {
						resBitmap = BitmapFactory.decodeByteArray(value, 0, value.length);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.closeDatabase(db);
			}
			return resBitmap;
		}
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 * @param cls
	 */
	private void createTable(SQLiteDatabase db, Class<? extends AbstractBaseModel> cls) {
		// Instantiates cls through its no-argument constructor only to get its create statement,
		// runs it on every call, and prints and ignores any failure so the caller's operation
		// continues.
		try {
			AbstractBaseModel model = cls.newInstance();
			String sqlString = model.generateCreateSqlstatement();
			System.out.println("sqlString----" + sqlString);
			db.execSQL(sqlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the SQL unchanged, without calling createTable; the null check covers openDatabase
	 * throwing before db is assigned.
	 */
	@Override
	public int sqlCmd(String sql) {
		synchronized (TAG) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.openDatabase(context, false);
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					dbHelper.closeDatabase(db);
				}
			}
		}
		// The result is 0 whether the statement succeeded or failed, so callers cannot use it to
		// detect errors.
		return 0;
	}

}
