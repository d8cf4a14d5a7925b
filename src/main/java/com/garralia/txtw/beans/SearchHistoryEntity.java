package com.garralia.txtw.beans;

import com.melsarel.base.utils.database.AbstractBaseModel;

/**
 * A keyword searched from the older address bar; rows are keyed by name.
 */
public class SearchHistoryEntity extends AbstractBaseModel {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
