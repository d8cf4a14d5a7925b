/*
 * Reads a connect reply into a map of status code, message and the "token" string, printing any
 * parse error.
 */
package com.garralia.txtw.json.parse;

import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterfaceCenterJsonParse extends RetStatus {
	public static final String token = "token";
	public Map<String,Object> connectJsonParse(RetObj retobj){
		Map<String,Object> results = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(retobj.getObj().toString());
			results.put("ret" , json.getInt("ret"));
			results.put("msg", json.getString("msg"));
			// If "token" is missing, the map has no token key rather than a null value.
			results.put(token, json.getString(token));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
}
