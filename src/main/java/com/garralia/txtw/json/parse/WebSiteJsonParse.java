/*
 * Parses a site listing into BookmarkEntity objects stored with setResultDataList, plus a total
 * count read through getTotalRecordCount. Only an empty body or text that is not a JSON object
 * fails. A missing count keeps the previous count, and a missing list yields an empty list. An
 * entry lacking name, local_pic_url, remote_pic_url or url is logged and skipped.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import com.garralia.txtw.entity.BookmarkEntity;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteJsonParse extends ServerResult<BookmarkEntity> {
	
	private static final String COUNT = "count";
	private static final String LIST = "list";
	private static final String TITLE = "name";
	private static final String WEB_SITE_ICON_URL = "remote_pic_url";
	private static final String SERVER_ICON_URL = "local_pic_url";
	private static final String URL = "url";
	private static final String ID = "id";

	/**
	 * Starts at 0 and keeps its previous value when a reply has no count.
	 */
	private int mRecordCount;

	/**
	 * 构造
	 * @param context
	 * @param params
	 * @param httpServiceType
	 */
	public WebSiteJsonParse(Context context, Map<String, Object> params,
			int httpServiceType) {
		super(context, params, httpServiceType);
	}

	@Override
	protected boolean onParseJsonObject(String obj) {
		// Empty input fails before any JSON parsing, so parse reports code 7.
		if (StringUtil.isEmpty(obj)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(obj);
			
			try {
				mRecordCount = jsonObject.getInt(COUNT);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				JSONArray jsonArray = jsonObject.getJSONArray(LIST);
				
				List<BookmarkEntity> webSiteList = new ArrayList<BookmarkEntity>();
				BookmarkEntity entity = null;
				// For example, three entries where the second lacks url produce a list of two.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject webSiteJson = jsonArray.getJSONObject(i);
						entity = new BookmarkEntity();
						entity.setTitle(webSiteJson.getString(TITLE));
						// The server's local_pic_url feeds the favicon URL and remote_pic_url the
						// remote icon URL.
						entity.setFavIconUrl(webSiteJson.getString(SERVER_ICON_URL));
						entity.setRemoteIconUrl(webSiteJson.getString(WEB_SITE_ICON_URL));
						entity.setUrl(webSiteJson.getString(URL));
						// Marks every parsed entry as coming from the server.
						entity.setRemote(true);
						webSiteList.add(entity);
					} catch (JSONException e2) {
						Log.w(TAG, e2.toString());
					}
				}
				setResultDataList(webSiteList);
			} catch (JSONException e) {
				Log.w(TAG, e.toString());
				setResultDataList(new ArrayList<BookmarkEntity>());
			}
		} catch (JSONException e) {
			// 无法解析为JSON时返回失败
			return false;
		} 
		
		return true;
		
	}
	
	public int getTotalRecordCount() {
		return mRecordCount;
	}

}
