/*
 * Parses the home-page logo reply into a map of ret, msg and, when present and not null, logo_img.
 * Both ret and msg are required: if either is missing, or the text is not valid JSON, the parse
 * returns false and no map is set.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取主页背景JSONObject解析接口
 */
public class HomePageIconJsonParse extends ServerResult<Map<String, Object>> {
	public static final String msg = "msg";
	public static final String ret = "ret";
	public static final String logo_img = "logo_img";
	public static final int Latest_Code = -38;

	public HomePageIconJsonParse(Context context, Map<String, Object> params,
			int requestMethod ) {
		super(context, params, requestMethod);
	}
	@Override
	protected boolean onParseJsonObject(String response) {
//		{ "ret": "0", "msg": "获取logo成功", "logo_img": "abcd.jpg" }
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
			Map<String, Object> acatars = new HashMap<String, Object>();
			acatars.put("ret", jsonObject.getInt("ret"));
			acatars.put("msg", jsonObject.getString("msg"));
			// getInt above already guarantees that ret is present, so this line always replaces
			// the Integer with its String form; for example, 0 becomes "0".
			if(!jsonObject.isNull(ret)){
				acatars.put(ret, jsonObject.getString(ret));
			}
			if (!jsonObject.isNull(msg)) {
				acatars.put(msg, jsonObject.getString(msg));
			}
			if (!jsonObject.isNull(logo_img)) {
				acatars.put(logo_img, jsonObject.getString(logo_img));
			}
			setResultData(acatars);
	    } catch (JSONException e) {
	      e.printStackTrace();
	      return false;
	    }
		return true;
	}

}
