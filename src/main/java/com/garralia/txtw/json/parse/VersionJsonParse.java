/*
 * Parses a version-check reply into a map holding ret and msg plus version_code, update_type, path
 * and patch_desc. Each of the four is copied only when present and not JSON null. Unlike the login
 * parser, these optional keys are read whatever the ret value is.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionJsonParse extends ServerResult<Map<String, Object>>{

	public static final String version_code="version_code";
	public static final String update_type="update_type";
	public static final String patch_desc= "patch_desc";
	public static final String path= "path";
	//版本是最新版本返回码
	public static final int Latest_Code=-38;

	public VersionJsonParse(Context context, Map<String, Object> params,int httpServiceType) {
		super(context, params,httpServiceType);
	}

	@Override
	protected boolean onParseJsonObject(String obj) {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject= new JSONObject(obj);

			dataMap.put(RESULT, jsonObject.getInt(RESULT));
			dataMap.put(MESSAGE, jsonObject.getString(MESSAGE));
			
			if(!jsonObject.isNull(version_code)){
				// getString turns a numeric value into its text, so version_code is always stored
				// as a String.
				dataMap.put(version_code, jsonObject.getString(version_code));
			}

			if(!jsonObject.isNull(update_type)){
				dataMap.put(update_type, jsonObject.getString(update_type));
			}
			if(!jsonObject.isNull(path)){
				dataMap.put(path, jsonObject.getString(path));
			}
			
			if(!jsonObject.isNull(patch_desc)){
				dataMap.put(patch_desc, jsonObject.getString(patch_desc));
			}
			
			setResultData(dataMap);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
