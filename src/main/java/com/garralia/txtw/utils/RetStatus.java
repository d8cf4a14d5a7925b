/*
 * Turns server replies held in RetObj into maps keyed by ret and msg, and builds JSON the other
 * way. exceptionMessage reports a failed request as ret 1 with the RetObj message, simpleMessage
 * parses a {ret, msg} body, and getSimpleJsonString serializes a code and message with JsonUtils.
 */
package com.garralia.txtw.utils;

import android.content.Context;

import com.melsarel.base.utils.httputil.HttpRetStatus;
import com.melsarel.base.utils.httputil.JsonUtils;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析。 JSON 状态返回
 */
public class RetStatus extends HttpRetStatus {
	

	public static final String MESSAGE = "msg";
	public static final String RESULT = "ret";

	/**
	 * 连接服务器异常
	 */
	public Map<String, Object> exceptionMessage(RetObj retObj) {
		Map<String, Object> resultServiceHelperMap = new HashMap<String, Object>();
		resultServiceHelperMap.put(RESULT, 1);
		resultServiceHelperMap.put(MESSAGE, retObj.getMsg());
		return resultServiceHelperMap;
	}
	
	/**
	 * 解析{ret, msg} 这样类型的json字符串
	 * 
	 * @param retObj
	 * @return
	 */
	public Map<String, Object> simpleMessage(RetObj retObj) {
		Map<String, Object> resultServiceHelperMap = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(retObj.getObj().toString());
			// 没有ret时的默认结果
			int ret = 1;
			// A missing or null ret counts as 1, the same code exceptionMessage uses for a
			// failure.
			if (!object.isNull(RESULT)) {
				ret = object.getInt(RESULT);
			}
			// 返回结果
			resultServiceHelperMap.put(RESULT, ret);
			// msg is copied only when ret is not -1. Example: ret -1 with msg x yields a map
			// holding ret -1 alone.
			if (ret != ServiceFailCode.UNKNOW) {
				if (!object.isNull(MESSAGE)) {
					resultServiceHelperMap
							.put(MESSAGE, object.getString(MESSAGE));
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On invalid JSON the exception is logged and the map may lack ret.
		return resultServiceHelperMap;
	}
	
	/**
	 * 返回一个json
	 * 
	 * @param context
	 * @param result
	 *            标识成功和失败
	 * @param message
	 *            消息（服务器返回的或者客户端自己加的）
	 * @return
	 */
	public String getSimpleJsonString(Context context, int result,
			String message) {
		// 装载进某一个集合内
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(RESULT, result);
		map.put(MESSAGE, message);
		return JsonUtils.parseObj2Json(map);
	}

	/**
	 * Used while parsing
	 * 
	 * 
	 */
	public static final class ServiceFailCode {
		/**
		 * 未知异常
		 */
		public static final int UNKNOW = -1;
	}

}
