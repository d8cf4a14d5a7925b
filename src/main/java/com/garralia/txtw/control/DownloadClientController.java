/*
 * Acts as a browser client that follows page titles and hands downloads to DownloadHandler. Each
 * download start records the link, copies cookies and sets a flag. The next page finish then
 * broadcasts the last non-empty title once. A page start clears the flag first, so only a finish
 * that follows a download without an intervening page start sends the broadcast.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.garralia.txtw.interfaces.IBrowserClient;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;

public class DownloadClientController implements IBrowserClient{
	
	private String TAG = DownloadClientController.class.getSimpleName();
	private Context mContext ;
	/**
	 * Set by onDownloadStart and cleared by both onPageStart and onPageFinished.
	 */
	private boolean canSendChangeTitle ;
	private String title ;
	
	public DownloadClientController(Context mainContext){
		this.mContext = mainContext ;
	}

	@Override
	public void onReceivedTitle(IWebViewTag tag, String title) {
		// Empty titles are ignored, so the last non-empty title is kept.
		if(!StringUtil.isEmpty(title))
		{
			this.title = title ;
		}
	}

	@Override
	public void onReceivedIcon(IWebViewTag tag, Bitmap icon, String url) {
		
	}

	@Override
	public void onPageFinished(IWebViewTag tag, String url) {
		if(canSendChangeTitle){
			Intent intent = new Intent();
			intent.setAction("com.garralia.txtw.title_change");
			// Uses the stored title, which is null if no non-empty title has arrived yet.
			intent.putExtra("com.garralia.txtw.webview.title", title);
			mContext.sendBroadcast(intent);
		}
		canSendChangeTitle = false ;
		
	}

	@Override
	public void onReceivedError(IWebViewTag tag, int errorCode,
			String description, String failingUrl) {
		
		Log.i(TAG, "onReceivedError:"+failingUrl);
	}
	
  //---------------------download Start--------------------------
 	// 下载开始时同步 cookie 并交给下载处理器
 	@Override
 	public void onDownloadStart(final String url, final String userAgent,final String contentDisposition,final String mimetype,final long contentLength) {
 		AppPreference.setDownloadLinks(mContext, url);
 		canSendChangeTitle = true;
 		// Below Lollipop, the X5 cookie string is split on ';' and each trimmed pair is copied
 		// into the system CookieManager, e.g. "a=1; b=2" gives "a=1" and "b=2". Newer versions
 		// skip the copy.
 		String cookieString = CookieManager.getInstance().getCookie(url);
 			if(cookieString!=null){
 				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
 	 			    String[] singleCookies = cookieString.split(";");
 	 			    for (int i = 0; i < singleCookies.length; i++) {
 	 			        String singleCookie = singleCookies[i].trim();
 	 			        android.webkit.CookieManager.getInstance().setCookie(url, singleCookie);
 	 			    }
 	 			} 
 			}
 			DownloadHandler downloadHandler = new DownloadHandler(mContext);
 			downloadHandler.handleDownload(url, userAgent, contentDisposition, mimetype, contentLength);
 	}

	@Override
	public void onPageStart(IWebViewTag tag, String url) {
		canSendChangeTitle = false ;
	}

	@Override
	public void webProgressChanged(Object webView,int newProgress) {
		
	}

	@Override
	public void requestFullScreen(boolean full) {
		
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}
	
}
