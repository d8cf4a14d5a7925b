/*
 * Reads a skin-list reply into a map of status code, message, count and a list of SkinItem objects
 * under "list". The array is taken out as JSON text and handed to JsonUtils, which is given a Gson
 * type for the target.
 */
package com.garralia.txtw.json.parse;

import com.garralia.txtw.beans.SkinItem;
import com.garralia.txtw.utils.RetStatus;
import com.google.gson.reflect.TypeToken;
import com.melsarel.base.utils.httputil.JsonUtils;
import com.melsarel.base.utils.httputil.RetObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SkinJsonParse extends RetStatus {
	public static final String count = "count";
	public static final String list = "list";

	public Map<String, Object> skinJsonParse(RetObj retobj) {
		Map<String, Object> results = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(retobj.getObj().toString());

			System.out.println(retobj.getObj().toString());
			results.put("ret", json.getInt("ret"));
			results.put("msg", json.getString("msg"));
			results.put(count, json.getInt(count));
			// The anonymous TypeToken subclass keeps the generic type ArrayList<SkinItem>, which a
			// plain class literal would lose to erasure.
			Type type = new TypeToken<ArrayList<SkinItem>>() {
			}.getType();
			// getString on an array value returns its JSON text, which is then parsed again into
			// typed items.
			results.put(list,
					JsonUtils.parseJson2Object((json.getString(list)), type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
}
