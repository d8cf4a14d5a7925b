/*
 * Sends form-encoded POST requests to a fixed server path and returns the response body as one
 * string, or null when anything fails. Each call builds a new client through getHttpClient and
 * shuts its connection manager down afterwards, while a static cookie store is saved after each
 * successful response and attached to the next request, so the server's cookies carry over between
 * calls.
 */
package com.garralia.txtw.service;

import com.garralia.txtw.utils.controller.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/***
 *HTTP工具类
 */
public abstract class HttpHelper {

	private static final String SERVER_URL = "http://api.example/AppMarket/browse/";
	/**
	 * Used for all three limits in getHttpClient: waiting for a pooled connection, connecting, and
	 * waiting for response data.
	 */
	private static final int API_CONNECT_TIMEOUT = 6 * 1000;// 6 seconds
	private static final String TAG = "HttpHelper";
	
	/**
	 * Shared by every call on every thread; it stays null until the first response is read.
	 */
	private static CookieStore cookieStore;
	
	/**
	 * 提交请求到服务器
	 * @param control 控制器
	 * @param action 方法名
	 * @param params 参数列表 
	 * @return 服务器返回的内容，失败时为null
	 */
	public static String invoke(String control, String action,List<NameValuePair> params) {
		String result = null;
		DefaultHttpClient client = null;
		BufferedReader in = null;
		try {			
			// For example, invoke("Urls", "Search", data) posts to SERVER_URL followed by
			// "Urls/Search/".
			String url = SERVER_URL + control + "/" + action + "/";
			Logger.d(TAG, "url is" + url);
			// Request parameters and other properties.
			// 设置需要POST的表单数据
			HttpPost request = new HttpPost(url);
			// With null or empty params no body is attached, which is how the one-argument-short
			// overload and empty lists are sent.
			if (params != null && params.size() > 0) {
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);
			}
			// Execute HTTP Post Request and read in the result
			client = getHttpClient();
			// 设置cookie
			if (cookieStore != null)
				client.setCookieStore(cookieStore);
			
			HttpResponse response = client.execute(request);
			
			StringBuilder sb = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String tmp = in.readLine();
			// readLine drops line breaks, so a multi-line body comes back joined into a single
			// line.
			while (tmp != null) {
				sb.append(tmp);
				tmp = in.readLine();
			}
			result = sb.toString();

			Logger.d(TAG, "result is ( " + result + " )");
				
			// 保存cookie
			cookieStore = ((AbstractHttpClient) client).getCookieStore();

		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		} finally {
			try {
				if (in != null)
					in.close();
				// Shutting down the manager ends this call's client; the next call gets a fresh
				// one.
				if(client != null){
					((AbstractHttpClient) client).getConnectionManager().closeExpiredConnections();
					((AbstractHttpClient) client).getConnectionManager().shutdown();
				}
			} catch (IOException e) {
				Logger.v(TAG, "IOException has occurred");
			}
		}
		Logger.d(TAG, "over");
		return result;
	}

	/**
	 * Sends the request with no form body.
	 */
	public static String invoke(String control, String action) {
		return invoke(control, action, null);
	}

	/**
	 * Builds an HTTP/1.1 UTF-8 client with a thread-safe connection manager that registers only
	 * the plain "http" scheme on port 80; if setup throws, a default client without these timeouts
	 * is returned instead.
	 */
	public static DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = null;
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			//从连接池获取连接的超时时间
			ConnManagerParams.setTimeout(params, API_CONNECT_TIMEOUT);
			//建立连接的超时时间
			HttpConnectionParams.setConnectionTimeout(params, API_CONNECT_TIMEOUT);
			//获得服务端返回数据的最大等待时间
			HttpConnectionParams.setSoTimeout(params, API_CONNECT_TIMEOUT);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);

			client = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}

}
