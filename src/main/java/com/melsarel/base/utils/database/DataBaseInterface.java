/*
 * Contract for a store of entities T, subtypes of AbstractBaseModel, keyed by PK, where rows are
 * picked by raw SQL where clauses. The write methods declare Exception, while the map update,
 * query, getCount, clear and sqlCmd declare none; query2 declares it.
 */
package com.melsarel.base.utils.database;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface DataBaseInterface<T extends AbstractBaseModel, PK extends Serializable> {

	long add(T entity) throws Exception;

	int addAll(List<T> entityList) throws Exception;

	long addNotRepeat(T entity, String whereClause) throws Exception;

	/**
	 * The list variants pair each entity with the where clause at the same index.
	 */
	int addNotRepeatAll(List<T> entityList, List<String> whereClauseList) throws Exception;

	int delete(String whereClause) throws Exception;

	int deleteAll(List<String> whereClauseList) throws Exception;

	int update(T entity, String whereClause) throws Exception;

	int updateAll(List<T> entityList, List<String> whereClauseList) throws Exception;

	int update(Map<String, Object> map, String whereClause);

	List<T> query(String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit);

	List<T> query2(String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit) throws Exception;

	List<Map<String, Object>> query(String sql, String[] sqlArgs);

	int getCount(String whereClause);

	void clear();

	int sqlCmd(String sql);
}
