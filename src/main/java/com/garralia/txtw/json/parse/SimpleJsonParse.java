/*
 * Parses a reply that carries only ret and msg into a two-entry map; if either key is missing or
 * mistyped, onParseJsonObject returns false and ServerResult.parse reports code 7.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单返回结果解析
 * 
 */
public class SimpleJsonParse  extends ServerResult<Map<String, Object>> {

	public SimpleJsonParse(Context context, Map<String, Object> params,int httpServiceType) {
		super(context, params,httpServiceType);
	}
	
	@Override
	protected boolean onParseJsonObject(String t) {
		try {
			JSONObject jsonObject = new JSONObject(t);
			int statusCode = jsonObject.getInt(RESULT);
			String msg = jsonObject.getString(MESSAGE);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(RESULT, statusCode);
			dataMap.put(MESSAGE, msg);
			// Set only after both keys were read, so on failure the previous result data stays.
			setResultData(dataMap);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
