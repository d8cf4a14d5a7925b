/*
 * Records search keywords in the SearchKeywordEntity table. It skips a keyword that is already
 * stored, lists the keywords in full or without repeats, and deletes by exact keyword text. Unlike
 * the bookmark and history DAOs, delete here removes rows outright.
 */
package com.garralia.txtw.dao;

import android.content.Context;

import com.garralia.txtw.entity.SearchKeywordEntity;
import com.garralia.txtw.interfaces.IBaseDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索关键字记录DAO
 */

public class SearchKeywordDao extends AbstractDataBaseDao<SearchKeywordEntity> implements
		IBaseDao<SearchKeywordEntity> {
	private static final String tableName = SearchKeywordEntity.class.getSimpleName();

	public SearchKeywordDao(Context context) {
		super(tableName, context);
	}

	@Override
	public long save(SearchKeywordEntity entity) {
		// Quotes in the keyword are doubled, so rock 'n' roll gives keyword='rock ''n'' roll'.
		String where = "keyword='" + escapeSql(entity.getKeyword()) + "'";

		try {
			return addNotRepeat(entity, where);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public List<SearchKeywordEntity> findAll() {
		return query(null, null, null, null, null, null, null);
	}

	public List<SearchKeywordEntity> findAllDistinct() {
		// Raw SQL returns one map per row. The column is selected as KEYWORD, and the same
		// spelling is used as the map key below.
		List<Map<String, Object>> list = query("select distinct " +
				"KEYWORD"
				+ " from " + tableName, null);

		List<SearchKeywordEntity> listKeywords = new ArrayList<SearchKeywordEntity>();

		for (Map<String, Object> map : list) {
			SearchKeywordEntity entity = new SearchKeywordEntity();
			// Only the keyword is filled in; the other fields of each entity keep their defaults.
			entity.setKeyword((String) map.get("KEYWORD"));
			listKeywords.add(entity);

		}
		return listKeywords;
	}

	@Override
	public int update(SearchKeywordEntity entity) {
		return 0;
	}

	@Override
	public int delete(SearchKeywordEntity entity) {
		try {
			// Every row with this keyword is removed. A failure gives -1 and, unlike save, is not
			// logged.
			return delete("keyword" + "=" + "'" + escapeSql(entity.getKeyword()) + "'");
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int getCount(String where, String[] args) {
		return 0;
	}

}
