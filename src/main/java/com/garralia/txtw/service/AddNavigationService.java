/*
 * Fetches lists of navigation sites from the server and logo images from their URLs on AsyncTask
 * threads, and merges the site lists into the list an adapter shows. Callers start
 * asynProcessSitesData, asynGetSearchData or loadLogoImage, and each of them runs
 * LoadData_AsyncTask. Its doInBackground returns a map with a "ret" state (0 success, 1 exception,
 * 2 no network) and a "msg" body, and its onPostExecute parses the body, drops duplicates and
 * hands the list to the adapter. The factory's isLoading flag is raised before a task runs and
 * lowered when results reach the adapter. Logo downloads report back through a Handler rather than
 * through the result map.
 */
package com.garralia.txtw.service;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.navigation.AddNavigationFactory;
import com.garralia.txtw.adapter.AddNavigationSitesAdapter;
import com.garralia.txtw.service.beans.AddNavigationSitesBean;
import com.garralia.txtw.service.beans.RemoteClassificationBean;
import com.garralia.txtw.service.beans.RemoteClassificationBeans;
import com.garralia.txtw.service.beans.RemoteNavigationSitesBean;
import com.garralia.txtw.service.beans.RemoteNavigationSitesBeans;
import com.garralia.txtw.service.beans.RequestNavigationParams;
import com.garralia.txtw.utils.controller.Global;
import com.garralia.txtw.utils.controller.Logger;
import com.google.gson.Gson;
import com.melsarel.base.utils.NetWorkUtil;
import com.melsarel.base.utils.component.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddNavigationService {
	
	private static final String METHOD_LOAD_DATA = "loadData";
	
	private static final String METHOD_GET_SEARCH_DATA = "getSearchData";
	
	private static final String METHOD_LOAD_IMAGE = "loadImage";
	
	private static final String TAG = "AddNavigationService";
	
	private String tempSearchTxt;
	
	private RequestNavigationParams navigationParams;
	
	/**
	 * Held by reference: parsed sites are appended to this same list in place, and the list is
	 * then passed back to the adapter.
	 */
	private List<AddNavigationSitesBean> navigationSitesItemList;
	
	private AddNavigationSitesAdapter navigationSitesAdapter;
	
	private Context context;
	
	private AddNavigationFactory addNavigationFactory;
	
	/**
	 * Takes the context from the factory's main activity; the request params are read when a task
	 * runs in the background, and the list and adapter are used when it finishes.
	 */
	public AddNavigationService(AddNavigationFactory addNavigationFactory, List<AddNavigationSitesBean> navigationSitesItemList, AddNavigationSitesAdapter sitesAdapter, RequestNavigationParams navigationParams) {
		this.addNavigationFactory = addNavigationFactory;
		this.context = addNavigationFactory.getMainActivity();
		this.navigationSitesItemList = navigationSitesItemList;
		this.navigationSitesAdapter = sitesAdapter;
		this.navigationParams = navigationParams;
	}
	
	/**
	 * Leaves the factory, list, adapter and params null, so only loadLogoImage fits this form; the
	 * task's pre and post steps check the factory for null before touching it.
	 */
	public AddNavigationService(Context context) {
		this.context = context;
	}
	
	/**
	 * Loads one page of a category: the background step first turns the category name into a key,
	 * then requests that page.
	 */
	public void asynProcessSitesData(){
		LoadData_AsyncTask loadData = new LoadData_AsyncTask();
		loadData.execute(METHOD_LOAD_DATA);
	}
	
	public void asynGetSearchData(){
		LoadData_AsyncTask loadData = new LoadData_AsyncTask();
		loadData.execute(METHOD_GET_SEARCH_DATA);
	}
	
	/**
	 * Shows a cached logo when a non-empty file exists in the download path, otherwise downloads
	 * it; a zero-length file counts as missing and is deleted first. The local name is the URL's
	 * last segment without its extension, so a URL ending in /i/abc.png maps to a file named abc.
	 * An empty URL shows the default icon, and any exception is only logged.
	 */
	public void loadLogoImage(final ImageView logo, String logoUrl,final Boolean isSDCard){
		try{
			final String imgpath=Global.getDownloadPath();
			if(logoUrl.length()>0){
				//获得下载到本地的图片保存地址
				final String imageUrl=imgpath+logoUrl.substring(logoUrl.lastIndexOf("/")+1,logoUrl.lastIndexOf("."));
				File image=new File(imageUrl);
									
				if(image.exists()&&image.length()!=0){
					logo.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
				}else{
					if(image.exists()&&image.length()==0){
						image.delete();
					}
					
					LoadData_AsyncTask task=new LoadData_AsyncTask();
					// The Handler is created on the calling thread, so handleMessage runs there;
					// msg.obj holds the saved path on success and null on failure, and null shows
					// the default icon.
					task.execute(METHOD_LOAD_IMAGE,logoUrl,new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(msg.obj!=null){
								String imageUrl=(String)msg.obj;
								logo.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
							}else{
								logo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_navigation_icon));
							}
						}
					});
				}
			}else{
				logo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_navigation_icon));
			}
		} catch (Exception e) {
			Logger.v(TAG, "Some exception has occurred");
		}
	}
	
	
	public class LoadData_AsyncTask extends AsyncTask<Object, Integer, Map<String, Object>> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it, to pick
		 * how the result is handled.
		 */
		private String method = "";
				
		@Override
		protected void onPreExecute() {
			// When a factory is set, every path through onPostExecute sets isLoading back to false.
			if (addNavigationFactory != null)
				addNavigationFactory.isLoading = true;//设置已开始下载
			super.onPreExecute();  
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			method = (String) params[0];
			
			// Starts at 2 so that the no-network return reports 2; each request branch then
			// overwrites it with 0 or 1.
			int state = 2;
			Map<String, Object> ret = new HashMap<String, Object>();
			String retStr = "";
			if(!NetWorkUtil.isNetworkAvailable(context)){
				ret.put("ret", state);
				ret.put("msg", retStr);
				return ret;
			}
			
			if (method.equals(METHOD_LOAD_DATA)) {
				try {
					// Makes a separate category request first (see getClassificationInfo), so one
					// page load costs two server calls on this background thread.
					String categoryKey = getClassificationInfo(navigationParams.getCategoryName());
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("key", categoryKey));
					data.add(new BasicNameValuePair("page", navigationParams.getPage()));
					data.add(new BasicNameValuePair("count",navigationParams.getCount()));
					retStr = HttpHelper.invoke("Urls", "Select", data);
					state = 0;// 请求服务器成功
				} catch (Exception e) {
					state = 1;
					e.printStackTrace();
				}
			} else if (method.equals(METHOD_GET_SEARCH_DATA)) {// 交给服务器请求
				try {
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("searchTxt", navigationParams.getSearchTxt()));
					data.add(new BasicNameValuePair("page", navigationParams.getPage()));
					data.add(new BasicNameValuePair("count", navigationParams.getCount()));
					
					retStr = HttpHelper.invoke("Urls", "Search", data);
					state = 0;// 请求服务器成功
				} catch (Exception e) {
					state = 1;
					e.printStackTrace();
				}
			} else if(method.equals(METHOD_LOAD_IMAGE)){
				final String imgpath=Global.getDownloadPath();
				String logoUrl=(String)params[1];
				// 以logo链接中的文件名（不含扩展名）作为本地图标文件名
				final String imageUrl=logoUrl.substring(logoUrl.lastIndexOf("/")+1,logoUrl.lastIndexOf("."));
				
				HttpURLConnection con = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					// Streams the logo straight into the download directory in 4096-byte chunks,
					// and tells the handler the file path only after the copy is flushed.
					con = (HttpURLConnection) new URL(logoUrl).openConnection();
					bis = new BufferedInputStream(con.getInputStream());
					bos = new BufferedOutputStream(new FileOutputStream(imgpath+imageUrl));
			
					byte[] b = new byte[4096];
					int i = 0;
					while ((i = bis.read(b)) > 0) {
						bos.write(b, 0, i);
					}
					bos.flush();
					
					Message msg=((Handler)params[2]).obtainMessage();
					msg.obj=imgpath+imageUrl;
					msg.sendToTarget();
					state = 0;
					retStr = imgpath+imageUrl;
				} catch (Exception e) {
					// On failure the handler still gets a message, with null, and any partial file
					// is removed so that a later loadLogoImage does not take it for a cached
					// image.
					state = 1;
					Message msg=((Handler)params[2]).obtainMessage();
					msg.obj=null;
					msg.sendToTarget();
					File file=new File(imgpath+imageUrl);
					if(file.exists()){
						file.delete();
					}
				}finally{
					try {
						if (bos != null)
							bos.close();
						if (bis != null)
							bis.close();
						if (con != null)
							con.disconnect();
					} catch (IOException e) {
						Logger.v(TAG, "Some exception has occurred");
					}
				}
			}
					
			ret.put("ret", state);
			ret.put("msg", retStr);
			return ret;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The state is stored as an Integer, so toString and parseInt give back 0, 1 or 2.
			int ret = Integer.parseInt(result.get("ret").toString());
			List<RemoteNavigationSitesBean> remoteNavigationSitesItemsList =  new ArrayList<RemoteNavigationSitesBean>();
			// States 0 and 1 both enter here; a body that cannot be parsed, such as the empty text
			// left by state 1, ends in the catch below, which still publishes the list already
			// held.
			if (ret != 2) {// 请求服务器成功
				if (method.equals(METHOD_LOAD_DATA) || method.equals(METHOD_GET_SEARCH_DATA)) {
					try {
						 Gson gson = new Gson();
						 RemoteNavigationSitesBeans remoteNavigationSitesItems = gson.fromJson(result.get("msg").toString(), RemoteNavigationSitesBeans.class);
						 // Only the first response sets totalRecord while it is 0; later pages
						 // leave it unchanged.
						 if(addNavigationFactory.totalRecord == 0 && remoteNavigationSitesItems != null){
							 addNavigationFactory.totalRecord = Integer.parseInt(remoteNavigationSitesItems.getTotal());//获取总的数据量
						 }
						 remoteNavigationSitesItemsList = remoteNavigationSitesItems.getList();
						 
						 if(method.equals(METHOD_GET_SEARCH_DATA)){
							 // When the flag is set, the new search replaces earlier results
							 // instead of being appended to them.
							 if(Global.isSameSearchContent){
								 navigationSitesItemList.clear();
							 }
						 }
						 
						int len = remoteNavigationSitesItemsList == null ? 0 : remoteNavigationSitesItemsList.size();
						for (int i = 0; i < len; i++) {
							RemoteNavigationSitesBean remoteNavigationSitesItem = (RemoteNavigationSitesBean)remoteNavigationSitesItemsList.get(i);
							
							String remoteName = remoteNavigationSitesItem.getName();
							String remoteUrl = remoteNavigationSitesItem.getUrl();
							if(remoteUrl.contains("http://")){
								remoteUrl = remoteUrl.substring("http://".length(), remoteUrl.length());
							}
							
							String remoteIcon = remoteNavigationSitesItem.getIcon();
							AddNavigationSitesBean navigationSitesItem = new AddNavigationSitesBean();
							navigationSitesItem.setSitesName(remoteName);
							navigationSitesItem.setSitesUrl(remoteUrl);
							navigationSitesItem.setRemotePicUrl(remoteIcon);
							
							// 跳过已存在相同地址的网站
							boolean isContains = false;
							// Linear scan over the held list; a site whose URL already appears is
							// skipped, so repeated pages add nothing twice.
							for(int j = 0; j < navigationSitesItemList.size(); j++){
								if(remoteUrl.equals(navigationSitesItemList.get(j).getSitesUrl())){
									isContains = true;
									break;
								}
							}
							if(!isContains){
								navigationSitesItemList.add(navigationSitesItem);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// The toast appears only when nothing at all is held; the adapter is
						// refreshed and isLoading cleared either way.
						if(navigationSitesItemList == null || navigationSitesItemList.size() < 1){
							ToastUtil.ToastLengthLong(context, context.getString(R.string.browser_msg_no_info));
						}
						navigationSitesAdapter.setData(navigationSitesItemList);
						navigationSitesAdapter.notifyDataSetChanged();// 通知Adapter更新数据
						addNavigationFactory.isLoading = false;
						return;
					}
					// Both branches publish the list and clear isLoading; only an empty list also
					// shows the no-info toast.
					if (navigationSitesItemList != null && navigationSitesItemList.size() >= 1) {
						navigationSitesAdapter.setData(navigationSitesItemList);
						navigationSitesAdapter.notifyDataSetChanged();// 通知Adapter更新数据
						addNavigationFactory.isLoading = false;
					}else{
						ToastUtil.ToastLengthLong(context, context.getString(R.string.browser_msg_no_info));
						navigationSitesAdapter.setData(navigationSitesItemList);
						navigationSitesAdapter.notifyDataSetChanged();// 通知Adapter更新数据
						addNavigationFactory.isLoading = false;
					}
					return;
				}
			}else{//请求服务器失败
				ToastUtil.ToastLengthLong(context, context.getString(R.string.network_exception));
			}
			// Reached on network failure and after every loadImage, which also resets the adapter
			// data when a factory is set.
			if (addNavigationFactory == null)
				return;
			navigationSitesAdapter.setData(navigationSitesItemList);
			navigationSitesAdapter.notifyDataSetChanged();// 通知Adapter更新数据
			addNavigationFactory.isLoading = false;
		}
	}
	
	
	/**
	 * Asks the server for every category (no form fields), then returns the key whose name equals
	 * categoryName, or null when no name matches or the request or parse fails, because the list
	 * then stays empty.
	 */
	private String getClassificationInfo(String categoryName) {
		List<RemoteClassificationBean> remoteClassificationList =  new ArrayList<RemoteClassificationBean>();
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		
		String retStr = null;
		try {
			retStr = HttpHelper.invoke("Urls", "SelectCategroy", data);
		} catch (Exception e) {
		}
		
		Gson gson = new Gson();
		
		try{
			RemoteClassificationBeans RemoteClassificationItems = gson.fromJson(retStr, RemoteClassificationBeans.class);
			remoteClassificationList = RemoteClassificationItems.getList();
		}catch(Exception e){
			e.printStackTrace();
		}

		String classificationKey = null;
		int len = remoteClassificationList.size();
		for(int i = 0; i < len; i++){
			RemoteClassificationBean remoteClassificationItem = (RemoteClassificationBean) remoteClassificationList.get(i);
			String name = remoteClassificationItem.getName();
			String key = remoteClassificationItem.getKey();
			Logger.d(TAG, "name:"+name+"key"+key);
			
			if(categoryName.equals(name)){
				classificationKey = key;
				break;
			}
		}
		
		return classificationKey;
	}
	
}
