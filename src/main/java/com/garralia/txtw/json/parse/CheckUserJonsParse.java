/*
 * Parses an account-existence reply into a map. It always holds ret. When ret is 0 it also holds
 * is_exist set to true, with user id, msg, phone and email; any other ret gives is_exist false. A
 * success reply missing any of those four fields, or text that is not valid JSON, returns false
 * and no result is set.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查用户账号是否存在JSONObject解析接口(注意:此处检查用户名是验证用户名是否对应帐号,因为用户名有不同种类)
 */
public class CheckUserJonsParse extends ServerResult<Map<String, Object>> {
	//人人通互动平台用户id
	public static final String USER_ID = "user_id";
	public static final String IS_EXIST = "is_exist";
	//电话
	public static final String PHONE = "phone";
	//邮箱
	public static final String EMAIL = "email";
	public CheckUserJonsParse(Context context, Map<String, Object> params,
			int requestMethod ) {
		super(context, params, requestMethod);
	}
	@Override
	protected boolean onParseJsonObject(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			Map<String, Object> map = new HashMap<String, Object>();
			int ret=jsonObject.getInt("ret");
			map.put("ret", ret);
			if(ret==0){//返回成功
				String phone = jsonObject.getString(PHONE);
				String email=jsonObject.getString(EMAIL);
				String mag = jsonObject.getString("msg");
				String user_id = jsonObject.getString(USER_ID);
				map.put(IS_EXIST, true);
				map.put(USER_ID, user_id);
				map.put("msg", mag);
				map.put(PHONE, phone);
				map.put(EMAIL, email);
			}else{
				// Only ret and is_exist are set on this path, so a failure reply carries no msg.
				map.put(IS_EXIST, false);
			}
			setResultData(map);
	    } catch (JSONException e) {
	      e.printStackTrace();
	      return false;
	    }
		return true;
	}

}
