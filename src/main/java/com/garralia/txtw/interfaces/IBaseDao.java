/*
 * Generic persistence contract: save returns a long, delete and update return ints, and there are
 * listing and counting by selection.
 */
package com.garralia.txtw.interfaces;

import java.util.List;

public interface IBaseDao<T> {
	public long save(T entity);
	public int delete(T entity);
	public int update(T entity);
	public List<T> findAll();
	public int getCount(String selection,String[] selectionArgs);
}
