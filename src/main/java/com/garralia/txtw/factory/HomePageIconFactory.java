/*
 * Fetches home page icon data by sending an empty-parameter GET to /logo/get, which
 * getServiceAddress routes to the news host, and hands the response to HomePageIconJsonParse.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.json.parse.HomePageIconJsonParse;
import com.garralia.txtw.json.parse.ServerResult;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

public class HomePageIconFactory extends BrowserServiceDataSync{
	
	/**
	 * Kept from the constructor and used for the parser, the request and the URL resources.
	 */
	private Context mContext;
	
	public HomePageIconFactory(Context context) {
		mContext = context;
	}
	
	public ServerResult<Map<String, Object>> getHomeIcon(){
		Map<String, Object> mapInputParams = new HashMap<String, Object>();
	    HomePageIconJsonParse parse = new HomePageIconJsonParse(mContext, mapInputParams, 2);
        RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext, "/logo/get", 
                mapInputParams, 2, "GET");
        return parse.parse(retObj);
		
	}
}
