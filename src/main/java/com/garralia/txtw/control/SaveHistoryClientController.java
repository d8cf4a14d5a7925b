/*
 * Saves each visited page to history through HistoryController, building the record from separate
 * browser callbacks. Title and icon URL are remembered as they arrive, and onPageStart stores the
 * last URL that is not the error page. A page finish or load error then writes title, URL and icon
 * in a background task. The internal error-page URL is replaced by that stored URL, and a finish
 * after a download has started is not saved.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.IBrowserClient;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

public class SaveHistoryClientController implements IBrowserClient {

	/**
	 * Compared exactly with page and error URLs, so the history records the address that was being
	 * loaded instead of this one.
	 */
	private static final String ERROR_PAGE_URL = "http://com.melsarel.browser.error/";

	private String receivedUrl;
	private String receivedTitle;
	private HistoryController hisControl;
	private Context context;
	private String backupUrl ;
	
	private String receivedIconUrl;
	private boolean canDownload;

	public SaveHistoryClientController(Context context) {
		this.hisControl = new HistoryController(context);
		this.context = context;
	}

	@Override
	public void webProgressChanged(Object webView, int newProgress) {

	}

	@Override
	public void onReceivedTitle(IWebViewTag webView, String title) {
		receivedTitle = title;
	}

	@Override
	public void onReceivedIcon(IWebViewTag webView, Bitmap iconObj, String iconUrl) {
		receivedIconUrl = iconUrl;
	}

	@Override
	public void onPageFinished(IWebViewTag webView, String url) {
		this.receivedUrl = url;
		if (StringUtil.isEmpty(receivedTitle)) {
			receivedTitle = context.getResources().getString(R.string.website_not_found);
		}
		
		if(ERROR_PAGE_URL.equals(receivedUrl)){
			receivedUrl = backupUrl;
		}
		
		// A download started since the last page start suppresses the save, because canDownload is
		// cleared only in onPageStart.
		if (!canDownload) requestSave(receivedTitle, receivedUrl, receivedIconUrl);
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void requestFullScreen(boolean fullScreen) {

	}

	@Override
	public void onReceivedError(IWebViewTag webView, int errorCode, String description, String failUrl) {
		this.receivedUrl = failUrl;
		
		if(ERROR_PAGE_URL.equals(failUrl)){
			receivedUrl = backupUrl;
		}
		
		if (StringUtil.isEmpty(receivedTitle)) {
			receivedTitle = context.getResources().getString(R.string.website_not_found);
		}

		// Errors are saved whether or not a download has started.
		requestSave(receivedTitle, receivedUrl, receivedIconUrl);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		canDownload = true;
	}

	/**
	 * 保存历史记录
	 */
	public void requestSave(final String title, final String url, final String favIcon) {

		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<String>() {
			@Override
			public String call(AsyncTaskEmulate.IProgressListener progressListener) {
				// Both checks run on the background thread: no-trace mode or an empty URL skips
				// the write entirely.
				if (AppPreference.getNoTraceMode(context)) {
					return null;
				}
				if (StringUtil.isEmpty(url)) {
					return null;
				}
				hisControl.addHistory(title, url, favIcon);
				return null;
			}
		}, new AsyncTaskEmulate.PostCall<String>() {
			@Override
			public void handle(String result) {
			}
		}, null);

	}

	@Override
	public void onPageStart(IWebViewTag webView, String url) {
		// Each new load clears the download flag, and an error-page load leaves backupUrl at the
		// previous real URL.
		canDownload = false;
		if(ERROR_PAGE_URL.equals(url)){
			return;
		}
		backupUrl = url;
	}
}
