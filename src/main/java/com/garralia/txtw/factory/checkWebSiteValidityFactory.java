/*
 * Checks whether a URL is allowed by sending it as "url" to /url/rule/check2 on the default host
 * and parsing the reply into a Boolean result.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.json.parse.CheckWebSiteValidityJsonParse;
import com.garralia.txtw.json.parse.ServerResult;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

public class checkWebSiteValidityFactory extends BrowserServiceDataSync {
	private Context mContext;

	public checkWebSiteValidityFactory(Context context) {
		mContext = context;
	}
	
	public ServerResult<Boolean> checkValidity(String key){
		Map<String,Object> mapInputParams=new HashMap<String,Object>();
		mapInputParams.put("url",key);
		
		CheckWebSiteValidityJsonParse parse  = new CheckWebSiteValidityJsonParse(mContext,mapInputParams,2);
		// Four-argument overload, so a -9 or -1 code followed by a good reconnect sends the check
		// once more.
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext, "/url/rule/check2", mapInputParams, 2);
		return parse.parse(retObj);
	}
}
