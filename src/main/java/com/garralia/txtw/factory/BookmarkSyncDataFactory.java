/*
 * Downloads bookmarks one page at a time and uploads local bookmark changes for a bind id.
 * getBookmarks asks for one page of up to pageSize entries and parses it into BookmarkEntity
 * results. updateBookmarks turns the list into a JSON array string with transforSyncData and sends
 * it under the "list" key. The Context is the only shared state.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.json.parse.BookmarkJsonParse;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.json.parse.SimpleJsonParse;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSyncDataFactory extends BrowserServiceDataSync {
	/**
	 * Sent as page_size on every download; it cannot be changed per call.
	 */
	private final int pageSize = 500;
	
	private Context mContext;
	
	public BookmarkSyncDataFactory(Context context) {
		mContext = context;
	}

	public ServerResult<BookmarkEntity> getBookmarks(int page, int bindId){
		Map<String, Object> requestMap = new HashMap<String, Object>();
		
	 	requestMap.put("bind_id", bindId);
	 	requestMap.put("page_size", pageSize);
	 	requestMap.put("cur_page", page);
	 	
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext, "/browser/bookmark/get", requestMap, 2);
	 	
		BookmarkJsonParse parse = new BookmarkJsonParse(mContext, requestMap, 2);
		
		return parse.parse(retObj);
	}
	
	/**
	 * cleanAll is forwarded unchanged as clean_all. data must not be null, because
	 * transforSyncData iterates over it directly.
	 */
	public ServerResult<Map<String, Object>> updateBookmarks(int cleanAll, List<BookmarkEntity> data, int bindId){
		Map<String, Object> requestMap = new HashMap<String, Object>();
	 	requestMap.put("bind_id", bindId);
 		requestMap.put("clean_all", cleanAll);
 		requestMap.put("list", transforSyncData(data));
		
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext, "/browser/bookmark/update", requestMap, 2);
		
		SimpleJsonParse parse = new SimpleJsonParse(mContext, requestMap,
				2);
		
		return parse.parse(retObj);
	}
	
	/**
	 * Maps each bookmark to a JSON object. folder becomes 1 or 0, folder_flag is always 1, the
	 * dirty state is sent as mode and position as order. An empty list gives "[]". If a put
	 * throws, the loop stops, and the array holds only the entries added before the failing one.
	 */
	private String transforSyncData(List<BookmarkEntity> list){
		String result = "";
		JSONArray jArr = new JSONArray();
		
		JSONObject obj;
		try {
			for (BookmarkEntity item : list) {
				obj = new JSONObject();
				obj.put("id", item.getId());
				obj.put("title", item.getTitle());
				obj.put("url", item.getUrl());
				obj.put("folder", item.isFolder()?1:0);
				obj.put("folder_flag",1);
				obj.put("parent", item.getFather());
				obj.put("mode", item.getDirty());
				obj.put("order", item.getPosition());
				
				jArr.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		result = jArr.toString();
		
		return result;
	}
	
}
