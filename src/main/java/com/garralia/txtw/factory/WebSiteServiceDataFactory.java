/*
 * Loads website lists for the browser: a keyword search of hot sites with paging, and the
 * navigation page entries. Both build a parameter map, send it by POST through the five-argument
 * overload, and pass the result to a parser created with the same map.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.entity.NavigationEntity;
import com.garralia.txtw.json.parse.NavigationJsonParse;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.json.parse.WebSiteJsonParse;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

public class WebSiteServiceDataFactory extends BrowserServiceDataSync {
	private Context mContext;
	public WebSiteServiceDataFactory(Context context) {
		mContext = context;
	}

	/**
	 * 根据关键词请求
	 */
	public ServerResult<BookmarkEntity> getHotWebList(String key, int pageSize,int pageIndex) {
	    // Starts from the shared paging map and adds the keyword; key "news", pageSize 20,
	    // pageIndex 1 sends cur_page 1, page_size 20, key news.
	    Map<String, Object> mapInputParams = buildPageParams(pageSize, pageIndex);
		mapInputParams.put("key",key);
		
		WebSiteJsonParse webSiteParse = new WebSiteJsonParse(mContext,
				mapInputParams, 2);
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(
				mContext, "/browser/urls/get", mapInputParams,
				2, "POST");
		return webSiteParse.parse(retObj);
	}

	/**
	 * 导航页 /explorer/get
	 */
	public ServerResult<NavigationEntity> getNavigationWebs() {
		Map<String, Object> mapInputParams = new HashMap<String, Object>();
		mapInputParams.put("type", 0);

		NavigationJsonParse webSiteParse = new NavigationJsonParse(mContext,
				mapInputParams, 2);
		// /explorer/get is routed to the news host by getServiceAddress; the request uses response
		// type 3 while the parser was created with 2.
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext,
				"/explorer/get", mapInputParams, 
				3, "POST");

		return webSiteParse.parse(retObj);
	}
}
