/*
 * Turns a server reply for navigation sites into a map of fields that callers read by key. The map
 * always gets the status code "ret", the message and the count read first. Only when "ret" is 0
 * and the "list" array has entries is a bean built per array item and stored under "list". A JSON
 * error midway leaves whatever keys were already put, so callers must check for each key.
 */
package com.garralia.txtw.json.parse;

import com.garralia.txtw.service.beans.AddNavigationSitesBean;
import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNavigationMainJsonParse extends RetStatus {
	
	private static String LIST = "list";
	public static final String COUNT = "count";
	
	public Map<String,Object> addNavigationMainJsonParse(RetObj retobj)
	{
		Map<String,Object> results = new HashMap<String, Object>();
		try {
			// The reply's object is turned to text and parsed again here, so any object whose
			// toString is JSON text is accepted.
			JSONObject json = new JSONObject(retobj.getObj().toString());
			results.put("ret" , json.getInt("ret"));
			results.put("msg", json.getString("msg"));
			results.put(COUNT, json.getInt(COUNT));
			// A nonzero status skips the list, so failed replies carry no "list" key.
			if(json.getInt("ret")==0)
			{
				JSONArray jsonlist = json.getJSONArray(LIST);
				if (jsonlist != null && jsonlist.length() != 0) 
				{
						ArrayList<AddNavigationSitesBean> entities = new ArrayList<AddNavigationSitesBean>();
						for(int i = 0 ; i < jsonlist.length() ; ++i)
						{
							// Errors are caught per item: if item 2 of 3 lacks "url", that item is
							// skipped and the list holds 2 beans. A half-filled bean is never
							// added, because add runs only after every setter.
							try {
								AddNavigationSitesBean entity = new AddNavigationSitesBean();
								JSONObject object = jsonlist.getJSONObject(i);
								entity.setId(object.getInt("id"));
								entity.setLocalPicUrl(object.getString("local_pic_url"));
								entity.setRemotePicUrl(object.getString("remote_pic_url"));
								entity.setSitesName(object.getString("name"));
								entity.setSitesUrl(object.getString("url"));
								entities.add(entity);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						results.put(LIST, entities);
						return results;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the status is nonzero, the array is empty, or parsing failed; the map then
		// holds at most ret, msg and count.
		return results;
	}
}
