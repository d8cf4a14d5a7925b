/*
 * Browser client that hands each download request to DownloadHandler. After a page load during
 * which a download started, it broadcasts the last received title with the title-change action.
 * canSendChangeTitle is set by onDownloadStart and cleared by onPageStart and, after use, by
 * onPageFinished, so one download-triggering load sends at most one broadcast. The other callbacks
 * only log errors or do nothing, and full screen is never reported.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garralia.txtw.interfaces.IBrowserClient;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.DownloadHandler;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;

public class DownloadClientControl implements IBrowserClient {

    private Context mContext;
    private String title;
    private boolean canSendChangeTitle;
    private String TAG = DownloadClientControl.class.getSimpleName();
    
    public DownloadClientControl(Context context) {
        mContext = context;
    }
    
    @Override
    public void webProgressChanged(Object objWebView, int newProgress) {
        
    }

    @Override
    public void onReceivedTitle(IWebViewTag wvt, String title) {

        // Empty titles are ignored, so the field keeps the last non-empty title and stays null
        // until one arrives.
        if (!StringUtil.isEmpty(title)) {
            this.title = title;
        }
    }

    @Override
    public void onReceivedIcon(IWebViewTag wvt, Bitmap bmp, String iconUrl) {
        
    }

    @Override
    public void onPageStart(IWebViewTag webTag, String url) {
        canSendChangeTitle = false;
    }
    
    @Override
    public void onPageFinished(IWebViewTag webTag, String url) {
        if (canSendChangeTitle) {
            Intent intent = new Intent("com.garralia.txtw.title_change");
            intent.putExtra("com.garralia.txtw.webview.title", title);
            mContext.sendBroadcast(intent);
        }
        canSendChangeTitle = false;
        
    }

    @Override
    public void onReceivedError(IWebViewTag wvt, int errorCode, String description,
            String failingUrl) {
        Log.i(TAG, "onReceivedError:"+failingUrl);
    }
    
    @Override
    public void requestFullScreen(boolean flag) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        canSendChangeTitle = true;
        DownloadHandler handler = new DownloadHandler(mContext);
        // start the download
        handler.handleDownload(url, userAgent, contentDisposition, mimetype,
               contentLength);
        
    }


}
