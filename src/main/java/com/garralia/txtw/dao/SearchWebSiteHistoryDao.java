/*
 * Keeps website search history in a table named after SearchWebSiteHistoryEntity through the base
 * DAO. Entries are identified by name, with single quotes doubled before the name is put into the
 * clause; errors from the base calls are printed and swallowed.
 */
package com.garralia.txtw.dao;

import android.content.Context;

import com.garralia.txtw.beans.SearchWebSiteHistoryEntity;

import java.util.List;

public class SearchWebSiteHistoryDao extends AbstractDataBaseDao<SearchWebSiteHistoryEntity>{

	private static final String tableName = SearchWebSiteHistoryEntity.class.getSimpleName();

	public SearchWebSiteHistoryDao(Context context) {
		super(tableName, context);
	}

	public List<SearchWebSiteHistoryEntity> getEntities() {
		return query(null, null, null, null, null, null, null);
	}
	
	public long addEntitie(SearchWebSiteHistoryEntity entities) {
		long count = 0;
		try {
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
	
	/**
	 * Each entity is deleted with its own call, so a failure on one is printed and the loop
	 * continues with the rest; an empty list deletes nothing.
	 */
	public void deleteEntitys(List<SearchWebSiteHistoryEntity> entitys) {
		for (SearchWebSiteHistoryEntity entitie : entitys) {
			try {
				delete("name = '" + String.valueOf(entitie.getName()).replace("'", "''") + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
