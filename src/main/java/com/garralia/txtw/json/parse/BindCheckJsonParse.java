/*
 * Parses the bind-check reply into a map for ServerResult. The map always holds ret and msg, and
 * when ret is 0 it also holds the bind id, account, password, age group and mark. If any of those
 * keys is missing, or the text is not valid JSON, the parse returns false and no result is set.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据账号获取绑定账号信息JSONObject解析接口
 */
public class BindCheckJsonParse extends ServerResult<Map<String, Object>>{
	public static final String BIND_ID = "bind_id";//绑定ID 
	public static final String USER_NAME = "user_name";//帐号 
	public static final String PASSWORD = "password";//密码 
	public static final String AGE_GROUP = "age_group";//孩子年级序号 
	public static final String MARK = "mark";//当前设备标志
	
	/**
	 * Named ret codes. A reply with either value, like any non-zero ret, leaves only ret and msg
	 * in the map.
	 */
	public static final int UNBIND = -35;//未绑定 
	public static final int UNLOCK_BIND = -55;//解锁大防火墙模式

	public BindCheckJsonParse(Context context, Map<String, Object> params, int requestMethod){
		super(context, params, requestMethod);
	}
	
	@Override
	protected boolean onParseJsonObject(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			Map<String, Object> mapData = new HashMap<String, Object>();
			int ret = jsonObject.getInt("ret"); 
			mapData.put("ret", ret);
			mapData.put("msg", jsonObject.getString("msg"));
			if (ret == 0) {//返回成功
				mapData.put(BIND_ID, jsonObject.getInt(BIND_ID));
				mapData.put(USER_NAME, jsonObject.getString(USER_NAME));
				mapData.put(PASSWORD, jsonObject.getString(PASSWORD));
				mapData.put(AGE_GROUP, jsonObject.getInt(AGE_GROUP));
				mapData.put(MARK, jsonObject.getInt(MARK));
			}
			setResultData(mapData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
