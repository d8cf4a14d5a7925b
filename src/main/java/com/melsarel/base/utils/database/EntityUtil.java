/*
 * Reflection helpers for database entities: they find a DAO's entity class from its generic
 * superclass, list the fields to persist, read and write fields by name even when private, and
 * check column names against SQLite keywords. Every field they return or use is made accessible
 * first.
 */
package com.melsarel.base.utils.database;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** reflection helpers for the entities of DataBaseDao */
public class EntityUtil {

	/** SQLite keywords that cannot name a column as they are */
	public static final Set<String> sqlite3Keywords = new HashSet<String>(Arrays.asList("abort", "action", "add", "after",
			"all", "alter", "analyze", "and", "as", "asc", "attach", "autoincrement", "before", "begin", "between", "by",
			"cascade", "case", "cast", "check", "collate", "column", "commit", "conflict", "constraint", "create", "cross",
			"current_date", "current_time", "current_timestamp", "database", "default", "deferrable", "deferred", "delete",
			"desc", "detach", "distinct", "drop", "each", "else", "end", "escape", "except", "exclusive", "exists",
			"explain", "fail", "for", "foreign", "from", "full", "glob", "group", "having", "if", "ignore", "immediate",
			"in", "index", "indexed", "initially", "inner", "insert", "instead", "intersect", "into", "is", "isnull",
			"join", "key", "left", "like", "limit", "match", "natural", "no", "not", "notnull", "null", "of", "offset",
			"on", "or", "order", "outer", "plan", "pragma", "primary", "query", "raise", "references", "regexp",
			"reindex", "release", "rename", "replace", "restrict", "right", "rollback", "row", "savepoint", "select",
			"set", "table", "temp", "temporary", "then", "to", "transaction", "trigger", "union", "unique", "update",
			"using", "vacuum", "values", "view", "virtual", "when", "where"));

	/** the first type argument of the generic superclass, e.g. DownloadEntity for DownloadDao */
	public static Class<?> getGenericClass(Class<?> clazz) {
		// Walks up until a superclass is parameterized: for X extends Y and Y extends Base<E>, the
		// result is E.
		Type type = clazz.getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			clazz = clazz.getSuperclass();
			type = clazz.getGenericSuperclass();
		}
		// The cast requires the first type argument to be a plain class, not a type variable or
		// another parameterized type.
		return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
	}

	/** the instance fields of the class and its superclasses below AbstractBaseModel, static and transient ones left out */
	public static Field[] getAllFields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// Stops at AbstractBaseModel and Object so their fields never become columns; fields of
		// the subclass come before those of its superclasses.
		for (Class<?> c = clazz; c != null && c != AbstractBaseModel.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// not entity data.
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
					// Private fields must be made accessible before they can be read or written.
					field.setAccessible(true);
					list.add(field);
				}
			}
		}
		return list.toArray(new Field[list.size()]);
	}

	private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
		// Searches from the class upward, so a field in a subclass hides a superclass field with
		// the same name.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the hierarchy declares the name.
		throw new NoSuchFieldException(name);
	}

	public static Object getPrivateProperty(Object entity, String fieldName) throws Exception {
		return findField(entity.getClass(), fieldName).get(entity);
	}

	public static void setFieldValue(Object entity, String fieldName, Object value) throws Exception {
		// Setting null on a primitive field, or a value of the wrong type, throws
		// IllegalArgumentException.
		findField(entity.getClass(), fieldName).set(entity, value);
	}

	/** the name of type when it is in classNames, else null */
	public static String containClassType(Set<String> classNames, Class<?> type) {
		// Compares fully qualified names such as "java.lang.String", or "int" for primitives.
		return classNames.contains(type.getName()) ? type.getName() : null;
	}

	public static ArrayList<Field> getFieldByAnnotation(Class<?> clazz, Class<? extends Annotation> annotation) {
		ArrayList<Field> list = new ArrayList<Field>();
		// Built on getAllFields, so static, transient and synthetic fields are never returned,
		// even when annotated.
		for (Field field : getAllFields(clazz)) {
			if (field.getAnnotation(annotation) != null) {
				list.add(field);
			}
		}
		return list;
	}
}
