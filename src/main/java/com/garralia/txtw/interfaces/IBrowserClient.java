/*
 * Callbacks that a browser page reports to its host: the page icon and title, the start and end of
 * a page load, load errors, downloads and progress. isFullScreen and requestFullScreen let the
 * page ask for and change full-screen mode.
 */
package com.garralia.txtw.interfaces;

import android.graphics.Bitmap;

public interface IBrowserClient {
	
	public boolean isFullScreen();
	
	public void onReceivedIcon(IWebViewTag view, Bitmap bitmap, String url);

	public void onReceivedTitle(IWebViewTag view, String title);

	public void onPageStart(IWebViewTag view, String url);

	public void onPageFinished(IWebViewTag view, String url);

	public void onDownloadStart(final String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength);
	
	/**
	 * Unlike the other callbacks, this one takes the view as Object rather than IWebViewTag.
	 */
	public void webProgressChanged(Object webview, int progress);
	
	public void onReceivedError(IWebViewTag view, int errorCode, String description,
			String failingUrl);
	
	public void requestFullScreen(boolean fullScreen);

}
