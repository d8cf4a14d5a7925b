/*
 * Reads an account reply into a map of status code, message and the integer "status" field,
 * printing any parse error.
 */
package com.garralia.txtw.json.parse;

import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CountCenterJsonParse extends RetStatus
{
	public static final String status = "status";
	
	public Map<String,Object> countCenterJsonParse(RetObj retobj)
	{
		Map<String,Object> results = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(retobj.getObj().toString());
			results.put("ret" , json.getInt("ret"));
			results.put("msg", json.getString("msg"));
			// Read last, so a reply without "status" still yields ret and msg.
			results.put(status, json.getInt(status));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
}
