package com.garralia.txtw.beans;

import com.melsarel.base.utils.database.AbstractBaseModel;

/**
 * An address typed in the older address bar; rows are keyed by name.
 */
public class SearchWebSiteHistoryEntity extends AbstractBaseModel {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
