/*
 * Callbacks from a search bar: starting a search with a type, keyword and position, edits to the
 * keyword and search URL, and loaded keyword history.
 */
package com.garralia.txtw.interfaces;

import com.garralia.txtw.entity.SearchKeywordEntity;

import java.util.List;

public interface ISearchBannerListener {
	public void onStartSearch(int searchType,String searchKeyword,int position);
	public void onKeywordChanged(String filter);
    public void onLoadKeywordHistory(List<SearchKeywordEntity> list);
	public void onSearchUrlChanged(String filter);
}
