package com.garralia.txtw.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.IBrowserClient;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

/**
 * 保存历史记录的检测器
 */
public class SaveHistoryClientControl implements IBrowserClient {
	/**
	 * Holds the latest title, icon URL and URL of the current page, then saves one history entry
	 * when the page finishes or fails.
	 */
	private String receivedUrl;
	private String receivedIconUrl;
	private HistoryControl hisControl;
	private String receivedTitle;
	private Context context;
	/**
	 * When this internal error page loads, the entry is saved under backupUrl instead. backupUrl
	 * is the last other URL seen in onPageStart.
	 */
	private static final String ERROR_PAGE_URL = "http://com.melsarel.browser.error/";
	private boolean canDownload;
	private String backupUrl;
	
	public SaveHistoryClientControl(Context context) {
		this.hisControl = new HistoryControl(context);
		this.context = context;
	}	
	@Override
	public void webProgressChanged(Object webview, int newProgress){
	}
	
	@Override
	public void onReceivedTitle(IWebViewTag mWebViewTag, String title) {
		this.receivedTitle = title;
	}

	@Override
	public void onReceivedIcon(IWebViewTag mWebViewTag, Bitmap icon, String favIconUrl) {
		this.receivedIconUrl = favIconUrl;
	}

	@Override
	public void onPageFinished(IWebViewTag mWebViewTag, String url) {
		//保存历史记录
		this.receivedUrl = url;
		//防止网站标题为空
		if(StringUtil.isEmpty(receivedTitle)) {
			receivedTitle = context.getResources().getString(R.string.website_not_found);
		}
		
		if(ERROR_PAGE_URL.equals(receivedUrl)) {
			this.receivedUrl = backupUrl;
		}

		// onDownloadStart sets canDownload, so a load that turns into a download is not saved.
		// onPageStart clears the flag for the next load.
		if(!canDownload) {
			requestSave(receivedTitle, receivedUrl, receivedIconUrl);
		}
	}

	@Override
	public void onReceivedError(IWebViewTag mWebViewTag, int errorCode, String description, String failingUrl) {
		// The error path saves whatever canDownload says.
		this.receivedUrl = failingUrl;
		if(ERROR_PAGE_URL.equals(failingUrl)) {
			this.receivedUrl = backupUrl;
		}
		
		if(StringUtil.isEmpty(receivedTitle)) {
			receivedTitle = context.getResources().getString(R.string.website_not_found);
		}
		//保存历史记录
		requestSave(receivedTitle, receivedUrl, receivedIconUrl);
	}

	@Override
	public void requestFullScreen(boolean isFull) {
		
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		canDownload = true;
	}
	
	@Override
	public void onPageStart(IWebViewTag mWebViewTag, String url) {
		canDownload = false;
		if(!ERROR_PAGE_URL.equals(url)) {
			backupUrl =url;
		}
	}
	
	public void requestSave(final String title,final String url,final String favIcon){
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<String>() {

			@Override
			public String call(AsyncTaskEmulate.IProgressListener progressListener) {
				// No-trace mode is read at save time on the background call. Empty URLs are never
				// stored.
				if(!AppPreference.getNoTraceMode(context)) {
				    if(!StringUtil.isEmpty(url)) {
				        hisControl.addHistory(title, url, favIcon);
				    }
				}
				return null;
			}
			
		}, new AsyncTaskEmulate.PostCall<String>() {
			
			@Override
			public void handle(String result) {
			}
		}, null);
	}

}
