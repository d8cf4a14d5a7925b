/*
 * Parses a login reply into a map for ServerResult.parse. The ret and msg keys are required, and a
 * missing or mistyped one makes onParseJsonObject return false. Only when ret is 0 are user_list,
 * nick_name, product_id and oem_type added, each only when present and not JSON null.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginJsonParser extends ServerResult<Map<String, Object>>{

	/**产品ID*/
	public static final String PRODUCT_ID = "product_id";
	/**OEM类型*/
	public static final String OEM_TYPE = "oem_type";
	/**昵称*/
	public static final String NICK_NAME = "nick_name";
	/**用户列表*/
	public static final String USER_LIST = "user_list";
	
	public OtherLoginJsonParser(Context context, Map<String, Object> params,int httpServiceType) {
		super(context, params,httpServiceType);
	}

	@Override
	protected boolean onParseJsonObject(String obj) {
		Map<String, Object> resultData= new HashMap<String, Object>();
		try {
			JSONObject jsonObject= new JSONObject(obj);
			// getInt throws when ret is absent or not numeric, so the catch returns false and no
			// result data is set.
			resultData.put(RESULT, jsonObject.getInt(RESULT));
			resultData.put(MESSAGE, jsonObject.getString(MESSAGE));
			
			//结果成功时才处理信息
			if (jsonObject.getInt(RESULT)==0) {
				if (!jsonObject.isNull(USER_LIST)) {
					JSONArray array = jsonObject.getJSONArray(USER_LIST);
					List<String> userList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						// Each array element is stored as its text form, so numbers or nested
						// objects in user_list end up as strings.
						userList.add(array.get(i).toString().toString());
					}
					resultData.put(USER_LIST, userList);
				}
				
				if (!jsonObject.isNull(NICK_NAME)) {
					resultData.put(NICK_NAME, jsonObject.getString(NICK_NAME));
				}
				
				if (!jsonObject.isNull(PRODUCT_ID)) {
					resultData.put(PRODUCT_ID,jsonObject.getInt(PRODUCT_ID));
				}
				
				if (!jsonObject.isNull(OEM_TYPE)) {
					resultData.put(OEM_TYPE,jsonObject.getInt(OEM_TYPE));
				}
				
			}
			// The map is stored only after every key was read; a JSONException on any optional key
			// skips this and yields false.
			setResultData(resultData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
