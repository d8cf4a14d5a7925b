/*
 * Fetches and decodes one bitmap over HTTP with 10-second connect and read timeouts. It returns
 * null for a null URL, no network, a status other than 200, or any exception, which is logged.
 */
package com.melsarel.base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.NetWorkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** fetches a bitmap over HTTP */
public class ImageDownloadFromHttp {
	private static final String TAG = "ImageDownloadFromHttp";
	private Context mContext;

	public ImageDownloadFromHttp(Context context) {
		mContext = context;
	}

	public Bitmap downloadBitmap(String url) {
		return downloadBitmap(url, true);
	}

	/** null when there is no network or the fetch fails; isLoadSaveFlash is left to the caller's file cache */
	public Bitmap downloadBitmap(String url, boolean isLoadSaveFlash) {
		if (url == null || !NetWorkUtil.isNetworkAvailable(mContext)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status except 200, including other 2xx codes, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream itself returns null when the bytes are not a decodable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			return null;
		} finally {
			// disconnect runs on every path, including the early null returns.
			if (conn != null) conn.disconnect();
		}
	}
}
