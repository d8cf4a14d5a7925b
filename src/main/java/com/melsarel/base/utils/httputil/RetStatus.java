/*
 * Turns server replies carried by a RetObj into a small map with a "ret" code and a "msg" text,
 * and reads those entries back. simpleMessage parses the reply body as JSON, while
 * exceptionMessage copies the RetObj's own state and message. The static readers treat a code of 0
 * as success and 100 as "no usable code".
 */
package com.melsarel.base.utils.httputil;

import android.content.Context;

import com.melsarel.base.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义了 request.getObj() 返回的数据类型
 *
 * */
public class RetStatus extends HttpRetStatus {

	
    public final static String RESULT = "ret" ;
    public final static String MESSAGE = "msg" ;
	
	public Map<String, Object> exceptionMessage(RetObj request) {
		Map<String , Object> map = new HashMap<String, Object>();
		map.put(RESULT, request.getState());
		map.put(MESSAGE, request.getMsg());
		return map;
	}
	
	public Map<String, Object> simpleMessage(RetObj request) {
		Map<String , Object> map = new HashMap<String, Object>();
		try {
			
			JSONObject json = new JSONObject(request.getObj().toString());
			// Defaults to 1 when "ret" is absent or JSON null, so a reply without a code is never
			// counted as success.
			int ret = 1 ;
			if (!json.isNull(RESULT)) {
				ret = json.getInt(RESULT);
			}
			map.put(RESULT, ret);
		
			// A -1 code replaces whatever the server sent with a fixed failure text.
			if (ret == -1) {
			    //服务器返回错误
				map.put(MESSAGE, "操作失败");
			}  else {
				if (!json.isNull(MESSAGE)) {
					map.put(MESSAGE, json.getString(MESSAGE));
				}
			}
			
		} catch (JSONException e) {
			// On a parse failure the map may be empty or hold only "ret"; getServiceCode then
			// yields 100 for an empty map.
			e.printStackTrace();
		}
		return map;
	}
	
	public String getSimpleJsonString(Context context, int ret, String message) {
	    Map<String , Object> map = new HashMap<String, Object>();
	    map.put(RESULT, ret);
	    map.put(MESSAGE, message);
	    return JsonUtils.parseObj2Json(map);
	}
	
	/**
	 * 绑定返回错误码*
	 */
	public static final class ServiceFailCode {
		public static final int UNKNOW = -1;
	}

	/**
	 * 判断访问服务端是否成功（return 0就是成功）
	 *
	 * @param map 服务端返回的结果
	 * */
	public static boolean isAccessServiceSucess(Map<String, Object> map) {
		return getServiceCode(map) == 0;
	}
	
	/**
	 * 获取服务端返回的错误码
	 * 
	 * @param map Map<String, Object> 数据
	 * @return int 错误码，无结果时为 100
	 * */
	public static int getServiceCode(Map<String, Object> map) {
		if (map == null) {
			return 100;
		} else {
			if (map.get(RESULT) == null) {
				return 100;
			}
			// The value is read through toString, so an Integer 0 and a String "0" both give 0;
			// 100 is passed as the fallback.
			return StringUtil.stringToInt(map.get(RESULT).toString(), 100);
		}
	}
	
	/**
	 * 获取服务端返回的错误信息
	 * 
	 * @param map Map<String, Object> 数据
	 * @return String 提示信息
	 * */
	public static String getServiceMessage(Map<String, Object> map) {
	    if (map == null) {
	        return "map 为空";
	    } else {
	        // Returns null when no "msg" entry exists.
	        return (String) map.get(MESSAGE);
	    }
    }
	
}
