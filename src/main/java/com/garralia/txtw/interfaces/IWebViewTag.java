/*
 * Defines a web view wrapper that extends IBrowserCore. It adds a page snapshot, registration of
 * long-click and browser-client listeners, attaching to a parent ViewGroup, and callbacks from the
 * web engine for page loads, errors, titles, progress and downloads.
 */
package com.garralia.txtw.interfaces;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public interface IWebViewTag extends IBrowserCore {
    Drawable getSnapshot();

    void registryLongClickListener(IBrowserLongClickListener listener);

    /**
     * Paired with unRegistryBrowserClient, which takes the same IBrowserClient instance to remove
     * it.
     */
    void registryBrowserClient(IBrowserClient browserClient);

    void unRegistryBrowserClient(IBrowserClient browserClient);

    boolean loadSuccess();

    int getCurrentProgress();

    boolean onShowCustomView(View customView, Object customViewCallback);

    boolean onHideCustomView();

    void onfullScreen(boolean fullscreen);

    /**
     * Interface fields are implicitly public static final, so this is a shared constant address
     * for an empty page.
     */
    String BLANK_PAGE = "about:blank";

    void reset();

    /**
     * The view, handler and error parameters here and below are typed as Object, so the interface
     * names no concrete web engine class for them.
     */
    void onPageFinished(Object view, String url);

    void onReceivedError(Object view, int errorCode, String description, String failingUrl);

    Object shouldInterceptRequest(Object view, String url);

    void onReceivedSslError(Object view, Object handler, Object error);

    void onReceivedTitle(Object view, String title);

    void onReceivedIconUrl(Object view, String iconUrl, boolean isPrecomposed);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    void onProgressChanged(Object view, int newProgress);

    boolean isLoading();

    boolean shouldOverrideUrlLoading(Object view, String url);

    void attachTo(ViewGroup parent, boolean show);

    void detach();

    String getWebIconUrl();

    void hide();

    void loadUrl(String url, boolean reload);

    void onConfigurationChanged(Configuration newConfig);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onLowMemory();

    void onScrollChanged(int left, int top, int oldLeft, int oldTop);

    void requestOverrideUrl(boolean override);

    /**
     * The upload callback is a com.tencent.smtt.sdk ValueCallback carrying an android.net.Uri.
     */
    void openFileChoose(com.tencent.smtt.sdk.ValueCallback<android.net.Uri> uploadFile, String acceptType, String capture);

}
