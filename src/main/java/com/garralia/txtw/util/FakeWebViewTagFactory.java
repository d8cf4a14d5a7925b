/*
 * Builds an IWebViewTag for the main page that has no web view behind it. It reports a fixed URL,
 * a localized title, the snapshot drawable passed in, zero progress, a successful load and no
 * navigation history. Every void method has an empty body, so loading, navigation, lifecycle and
 * page callbacks do nothing and registered listeners and clients are not kept. Only the
 * application context is held by the returned object.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.interfaces.IBrowserClient;
import com.garralia.txtw.interfaces.IBrowserLongClickListener;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.tencent.smtt.sdk.ValueCallback;

public class FakeWebViewTagFactory {

    /**
     * Returned by getUrl, so code holding a tag can recognise the main page by comparing its URL.
     */
    public static final String FADE_MAIN_WEB_PAGE_URL = "http://com.garralia.txtw/main.jpg";

    public static IWebViewTag fakeMainPage(Context con, final Drawable snapshot) {
        // The application context outlives any Activity passed in, and getTitle reads its string
        // from it.
        final Context appCon = con.getApplicationContext();
        return new IWebViewTag() {

            @Override
            public void reset() {
            }

            @Override
            public void loadUrl(String targetUrl) {

            }

            @Override
            public void loadUrl(String targetUrl, boolean withoutTitle) {

            }

            @Override
            public String getUrl() {
                return FADE_MAIN_WEB_PAGE_URL;
            }

            @Override
            public String getTitle() {
                return appCon.getString(R.string.main_page);
            }

            @Override
            public Drawable getSnapshot() {
                // Returns the drawable given to fakeMainPage unchanged; it may be null if the
                // caller passed null.
                return snapshot;
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onDestory() {
            }

            @Override
            public Object getWebSetting() {
                // Callers get null here and from copyBackForwardList and getWebIconUrl.
                return null;
            }

            @Override
            public void goBack() {
            }

            @Override
            public void goForward() {
            }

            @Override
            public void stopLoading() {
            }

            @Override
            public void reload() {
            }

            @Override
            public int getCurrentProgress() {
                // Progress stays 0 and isLoading is false, while loadSuccess reports true.
                return 0;
            }

            @Override
            public void requestOverrideUrl(boolean override) {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public void hide() {
            }

            @Override
            public void detach() {
            }

            @Override
            public void attachTo(ViewGroup viewGroup, boolean load) {
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returning false leaves every key event unconsumed.
                return false;
            }

            @Override
            public boolean loadSuccess() {
                return true;
            }

            @Override
            public void onLowMemory() {
            }

            @Override
            public void registryLongClickListener(
                    IBrowserLongClickListener longClickListener) {
            }

            @Override
            public void registryBrowserClient(IBrowserClient browserClient) {
            }

            @Override
            public void goBackOrForward(int step) {
            }

            @Override
            public boolean canGoBack() {
                return false;
            }

            @Override
            public boolean canGoForward() {
                return false;
            }

            @Override
            public Object copyBackForwardList() {
                return null;
            }

            @Override
            public void onReceivedIconUrl(Object webView, String url, boolean precomposed) {

            }

            @Override
            public String getWebIconUrl() {
                return null;
            }

            @Override
            public void openFileChoose(ValueCallback<Uri> uploadFile, String acceptType, String capture) {

            }

            @Override
            public boolean onShowCustomView(View view, Object callback) {
                return false;
            }

            @Override
            public boolean onHideCustomView() {
                return false;
            }

            @Override
            public void onfullScreen(boolean isFull) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onProgressChanged(Object webView, int newProgress) {

            }

            @Override
            public void onPageFinished(Object webView, String url) {

            }

            @Override
            public void onReceivedTitle(Object webView, String title) {

            }

            @Override
            public void clearCache(boolean includeDiskFiles) {

            }

            @Override
            public void setProxy(IWebViewTag proxy) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(Object webView, String url) {
                return false;
            }

            @Override
            public void onReceivedError(Object webView, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(Object webView, Object sslErrorHandler, Object sslError) {

            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public Object shouldInterceptRequest(Object webView, String url) {
                return null;
            }

            @Override
            public void unRegistryBrowserClient(IBrowserClient browserClient) {
            }
        };
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void createMainPageSnapshot(final HomeActivity con) {
    }
}
