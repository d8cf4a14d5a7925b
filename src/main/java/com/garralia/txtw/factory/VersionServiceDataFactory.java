/*
 * Asks the server whether a browser upgrade is available. It sends the terminal type from
 * resources and the device ID to /system/upgradebrowser, then parses the reply with
 * VersionJsonParse.
 */
package com.garralia.txtw.factory;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garralia.txtw.R;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.json.parse.VersionJsonParse;
import com.garralia.txtw.util.AppPreference;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

public class VersionServiceDataFactory extends BrowserServiceDataSync {
	private Context mContext;
	public VersionServiceDataFactory(Context context){
		mContext = context;
	}
	
	
	/**
	 * 请求升级接口
	 */
	public ServerResult<Map<String, Object>> checkUpdate(){
	    TelephonyManager mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
        Map<String, Object> mapInputParams=new HashMap<String, Object>();
		mapInputParams.put("oem", mContext.getResources().getString(R.string.str_oem_type));  //【终端类型】
		mapInputParams.put("equipment_id", AppPreference.getDeviceID(mContext));
		VersionJsonParse versionParse = new VersionJsonParse(mContext, mapInputParams, 2);
		// Uses the four-argument overload, so the default host is used and, after a good reconnect
		// on code -9 or -1, the same parameter map is sent once more.
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext, "/system/upgradebrowser",
				mapInputParams, 2);
		return versionParse.parse(retObj);
	}
	
}
