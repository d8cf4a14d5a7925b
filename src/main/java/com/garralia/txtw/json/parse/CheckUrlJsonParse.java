/*
 * Reads a URL-check reply into a map, or returns null when there is no reply text at all. "ret"
 * and "msg" are required, while flag, typeid and prevent_id are added only when present and not
 * JSON null.
 */
package com.garralia.txtw.json.parse;

import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.httputil.RetObj;
import com.melsarel.base.utils.httputil.RetStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckUrlJsonParse extends RetStatus
{
	public static final String TYPE_ID = "typeid";
	public static final String PREVENT_ID = "prevent_id";
	public static final String  FLAG = "flag";
	
	public Map<String,Object> checkUrlRule(RetObj retobj)
	{
		// Callers must tell null (no reply) apart from a map that lacks keys (a reply that could
		// not be fully parsed).
		if(retobj == null || retobj.getObj()==null || StringUtil.isEmpty(retobj.getObj().toString()))
		{
			return null;
		}
		Map<String,Object> results = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(retobj.getObj().toString());
			results.put("ret" , json.getInt("ret"));
			results.put("msg", json.getString("msg"));
			System.out.println("CheckUrlJsonParse : "+retobj.getObj().toString());
			// isNull is true both for a missing key and for an explicit null, so either case
			// leaves the key out of the map instead of failing the parse.
			if(!json.isNull(FLAG))
			{
				results.put(FLAG, json.getInt(FLAG));
			}
			if(!json.isNull(TYPE_ID))
			{
				results.put(TYPE_ID, json.getInt(TYPE_ID));
			}
			if(!json.isNull(PREVENT_ID))
			{
				results.put(PREVENT_ID, json.getInt(PREVENT_ID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
}
