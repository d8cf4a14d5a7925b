/*
 * Reads an update-check reply into a map holding the status code, message, version code, update
 * type and download path. All values after "ret" are read with getString, so they are stored as
 * text. Any exception is printed and the partly filled map is returned.
 */
package com.garralia.txtw.json.parse;

import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckUpdateJsonParse extends RetStatus 
{
	public static final String path="path";
	public static final String version_code="version_code";
	public static final String update_type="update_type";
	
	public Map<String,Object> checkUpdateJsonParse(RetObj retobj)
	{
		Map<String,Object> results = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(retobj.getObj().toString());
			results.put("ret" , json.getInt("ret"));
			results.put("msg", json.getString("msg"));
			
			// Keys are filled in order; if version_code is missing, update_type and path are left
			// out as well.
			results.put(version_code, json.getString(version_code));
			results.put(update_type, json.getString(update_type));
			results.put(path, json.getString(path));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
	
	
}
