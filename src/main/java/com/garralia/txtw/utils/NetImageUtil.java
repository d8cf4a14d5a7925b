/*
 * Downloads an image over HTTP with Apache HttpClient and decodes it into a Bitmap scaled down
 * toward a requested width. The URL is encoded by HttpURLConnectionHelper and fetched with a fresh
 * client using the timeouts below. The body is read fully into a byte array and decoded twice:
 * once for bounds only, then with a sample size.
 */
package com.garralia.txtw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetImageUtil {

	/**
	 * 连接超时
	 * */
	protected static int CONNECT_DELAY = 7000;
	/**
	 * 读取内容超时
	 * */
	protected static int READ_DELAY = 7000;
	
	/**
	 * 获取网络图片bitmap
	 * */
	public static Bitmap getBitmapFromUrl(String webPath, int width) throws IOException, URISyntaxException {
		Bitmap bitmap = null;
		HttpClient httpClient = null;
		InputStream is = null;
		try {
			// 要请求的URL
			String encodeURL = HttpURLConnectionHelper.getEncodeURL(webPath);
			URI uri = new URI(encodeURL);
			// 初始化一个HttpClient
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_DELAY);
			HttpConnectionParams.setSocketBufferSize(httpParams,
					8192);
			// 设置读取超时
			HttpConnectionParams.setSoTimeout(httpParams, READ_DELAY);
			httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpGet = new HttpGet(uri);
			// 使用给定的URL得到一个response对象
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// 是否成功响应
			if (httpResponse.getStatusLine().getStatusCode() >= 400) {
					// Any status of 400 or above becomes an IOException, which reaches the caller.
					throw new IOException();
			}
			HttpEntity httpEntity = httpResponse.getEntity();

			byte[] b = EntityUtils.toByteArray(httpEntity);

			int length = b == null ? 0 : b.length;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Returns null, sizes are in the options variable
			BitmapFactory.decodeByteArray(b, 0, length, options);
			// The sample size is the integer ratio of image width to requested width, 1 when the
			// image is not wider. Example: outWidth 1000 and width 300 give 3; BitmapFactory
			// rounds it down to a power of two, so the bitmap is 500 pixels wide.
			int ratio = 1;// 缩放比
			if (options.outWidth > width) {
				ratio = options.outWidth / width;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = ratio;
			// Null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeByteArray(b, 0, length, options);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
			// 关闭连接
			if (httpClient != null) {
				httpClient.getConnectionManager().closeExpiredConnections();
				// Each call builds its own client, so shutting its connection manager here
				// releases that call's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return bitmap;
	}
	
	
}
