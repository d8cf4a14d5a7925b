/*
 * Reads, adds and deletes search-history rows in a table named after the SearchHistoryEntity
 * class, using the base DAO's query, addNotRepeat, clear and delete. Rows are matched on the name
 * column, and any exception is printed rather than passed to the caller.
 */
package com.garralia.txtw.dao;

import android.content.Context;

import com.garralia.txtw.beans.SearchHistoryEntity;

import java.util.List;

public class SearchHistoryDao extends AbstractDataBaseDao<SearchHistoryEntity>{

	private static final String tableName = SearchHistoryEntity.class.getSimpleName();

	public SearchHistoryDao(Context context) {
		super(tableName, context);
	}

	public List<SearchHistoryEntity> getEntities() {
		return query(null, null, null, null, null, null, null);
	}
	
	public long addEntitie(SearchHistoryEntity entities) {
		long count = 0;
		try {
			// Single quotes are doubled so the name stays inside the SQL literal: O'Neil becomes
			// name='O''Neil', and a null name becomes the text null. If addNotRepeat throws, 0 is
			// returned.
			count = addNotRepeat(entities, "name='" + String.valueOf(entities.getName()).replace("'", "''") + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public void deleteAllEntitys(){
		try {
			clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteEntitys(List<SearchHistoryEntity> entitys) {
		for (SearchHistoryEntity entitie : entitys) {
			try {
				delete("name = '" + String.valueOf(entitie.getName()).replace("'", "''") + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
