package com.melsarel.base.utils.httputil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonUtils {
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public static String parseObj2Json(Object obj) {
		return gson.toJson(obj);
	}

	public static Object parseJson2Object(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/** the value of key in a JSON object as text, "" when it is missing, null or the text is no JSON object */
	public static String getJsonValue(String json, String key) {
		try {
			JSONObject object = new JSONObject(json);
			return object.isNull(key) ? "" : object.get(key).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** the intercept_url request for the companion app */
	public static String creatCheckUrlJson(String url, long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", url);
		map.put("url_id", id);
		return parseObj2Json(map);
	}
}
