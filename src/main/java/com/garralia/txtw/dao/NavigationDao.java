/*
 * Reads NavigationEntity rows, either all of them or only those with a given opt value. A null
 * result from query becomes an empty list, so callers can loop over the result without a null
 * check.
 */
package com.garralia.txtw.dao;

import android.content.Context;

import com.garralia.txtw.entity.NavigationEntity;

import java.util.ArrayList;
import java.util.List;

public class NavigationDao extends AbstractDataBaseDao<NavigationEntity> {

	public NavigationDao(Context context) {
		super(NavigationEntity.class.getSimpleName(), context);
	}

	/**
	 * 根据类型获取所有
	 *
	 * @param opt 类型
	 */
	public List<NavigationEntity> getNavigation(int opt) {

		// opt is bound as an argument, so opt 2 runs " opt=? " with {"2"}.
		List<NavigationEntity> list = query(null, " opt=? ", new String[]{String.valueOf(opt)}, null, null, null, null);
		return list == null ? new ArrayList<NavigationEntity>() : list;
	}

	/**
	 * 获取所有类型
	 */
	public List<NavigationEntity> getNavigation() {
		List<NavigationEntity> list = query(null, null, null, null, null, null, null);
		return list == null ? new ArrayList<NavigationEntity>() : list;
	}

}
