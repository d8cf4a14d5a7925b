/*
 * Wraps the Tencent X5 WebView so the host app drives it through IBrowserCore and
 * IBrowserCoreExtend and receives page events through an IWebViewTag proxy. Every constructor runs
 * init, which adds a small anchor child view, registers a filtering long-press wrapper and a
 * JavaScript bridge, installs a WebViewClient, WebChromeClient and DownloadListener that mostly
 * forward callbacks to the proxy, and applies many WebSettings. Resource requests go through an ad
 * filter first, then the proxy, then default handling. Touch events move the anchor view to the
 * last down or up point, and the host long-press listener receives that anchor. Callbacks reach
 * the host only after setProxy, and onDestory tears the view down.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garralia.txtw.R;
import com.garralia.txtw.control.JavaScriptInjectionController;
import com.garralia.txtw.interfaces.IBrowserCore;
import com.garralia.txtw.interfaces.IBrowserCoreExtend;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.receiver.NetworkObserver;
import com.garralia.txtw.util.ADFilterUtils;
import com.garralia.txtw.util.JavaScriptInjectionHelper;
import com.garralia.txtw.util.WebViewProxyUtil;
import com.garralia.txtw.util.view.DialogFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.melsarel.base.utils.Log;

public class TencentX5WebView extends WebView implements IBrowserCore, IBrowserCoreExtend {

    private static final String Tag = TencentX5WebView.class.getSimpleName();
    /**
     * Last down or up coordinates, truncated to int and relative to this view.
     */
    private int mDownX;
    private int mDownY;
    /**
     * 40x40 child that is moved to the touch point and handed to the host long-click listener
     * instead of the WebView, so the listener gets a view placed where the finger was.
     */
    private View mAnchorView = null;
    /**
     * Host listener stored by the overridden setOnLongClickListener; it is never registered with
     * the view itself and is called only through the wrapper.
     */
    private OnLongClickListener mLongClick = null;
    /**
     * Receiver of forwarded callbacks; null until setProxy, and most forwarding sites check it
     * before use.
     */
    private IWebViewTag mProxy = null;
    /**
     * Listener actually registered with the superclass in init; it filters by hit-test type and
     * then delegates to mLongClick.
     */
    private OnLongClickListener mLongClickWrapper = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning false for a non-image, non-link hit leaves the long press unconsumed, so
            // default handling continues.
            if (!interceptor(v, getHitTestResult())) return false;
            if (mLongClick != null) {
                // The anchor view is passed rather than v because it sits at the last touch
                // position.
                return mLongClick.onLongClick(mAnchorView);
            }
            return false;
        }

        // only image and link long presses are forwarded to the listener
        private boolean interceptor(View v, HitTestResult result) {
            // A long press on plain text yields a type outside these three, so interceptor returns
            // false and the host listener is not called.
            int type = result.getType();
            if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_ANCHOR_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                return true;
            }
            return false;
        }
    };

    /**
     * The private-browsing flag is passed unchanged to the X5 superclass; each constructor calls
     * init after super so the same clients and settings apply however the view is created.
     */
    @SuppressWarnings("deprecation")
    public TencentX5WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowing) {
        super(context, attrs, defStyle, privateBrowing);
        init(context);
    }

    public TencentX5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TencentX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TencentX5WebView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void loadUrl(String url) {
        com.melsarel.base.utils.Log.i(Tag, "load url:" + url);
        // Null and about:blank are dropped silently after logging, so loading about:blank to clear
        // a page does nothing here.
        if (url != null && !"about:blank".equals(url)) {
            super.loadUrl(url);
        }
    }

    @Override
    public void setProxy(IWebViewTag proxy) {
        // Replaces the current proxy; passing null stops all null-checked forwarding.
        this.mProxy = proxy;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Only stores the listener; the wrapper registered in init stays in place, so passing null
        // just clears what the wrapper delegates to.
        this.mLongClick = l;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; e.g. a down at (120.7, 300.2) puts the
        // anchor at (120, 300). mAnchorView is created by init, which every constructor runs.
        if (event.getAction() == 0) {
            mDownX = (int) event.getX();
            mDownY = (int) event.getY();
            mAnchorView.setX(mDownX);
            mAnchorView.setY(mDownY);
        } else if (1 == event.getAction()) {
            mDownX = (int) event.getX();
            mDownY = (int) event.getY();
            mAnchorView.setX(mDownX);
            mAnchorView.setY(mDownY);
        }
        // The event always reaches the superclass, so scrolling, clicks and long-press detection
        // still run.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void switchNightMode(boolean mode) {
        // true means night, so the flag is inverted: night mode calls setDayOrNight(false).
        setDayOrNight(!mode);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll positions are forwarded after the superclass has handled them.
        if (mProxy != null) {
            mProxy.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @SuppressWarnings("deprecation")
    private void init(final Context context) {
        // A plain View adds no visible content; it only marks a position.
        mAnchorView = new View(context);
        LayoutParams lp = new FrameLayout.LayoutParams(40, 40);
        addView(mAnchorView, lp);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Must call super because this class's override only stores the listener instead of
        // registering it.
        super.setOnLongClickListener(mLongClickWrapper);
        // Exposes a JavaScriptInjectionController to page scripts under the name Android.
        addJavascriptInterface(new JavaScriptInjectionController(getContext()), "Android");
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
                // The dialog receives the handler and is responsible for completing the auth
                // request.
                DialogFactory.showHttpAuthRequestDialog(webView, handler);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                com.melsarel.base.utils.Log.i(Tag, "onPageStart:" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs accepted by WebViewProxyUtil.useProxy go to the proxy; any other URL,
                // or a missing proxy, returns false so the WebView loads it itself.
                if (WebViewProxyUtil.useProxy(url)) {
                    if (mProxy != null) return mProxy.shouldOverrideUrlLoading(view, url);
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Runs for every resource request: when the observer's ping state is not ok,
                // syncRefresh is called before the request is handled.
                if (!NetworkObserver.isPingOk()) {
                    NetworkObserver.syncRefresh();
                }
                if (ADFilterUtils.hasAd(context, request.getUrl().toString())) {
                    // An ad match is answered with a response whose mime type, encoding and data
                    // are all null, so the resource is not loaded from the network.
                    return new WebResourceResponse(null, null, null);
                } else {
                    if (mProxy != null) {
                        // The proxy may supply its own response; null falls through to default
                        // loading.
                        WebResourceResponse ret = (WebResourceResponse) mProxy.shouldInterceptRequest(view, request.getUrl().toString());
                        if (ret != null) {
                            return ret;
                        }
                    }
                    com.melsarel.base.utils.Log.i(Tag, "request.getUrl().toString() is " + request.getUrl().toString());
                    return super.shouldInterceptRequest(view, request);
                }
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (ADFilterUtils.hasAd(context, url)) {
                    return new WebResourceResponse(null, null, null);
                } else {
                    if (mProxy != null) {
                        WebResourceResponse ret = (WebResourceResponse) mProxy.shouldInterceptRequest(view, url);
                        if (ret != null) {
                            return ret;
                        }
                    }
                    com.melsarel.base.utils.Log.i(Tag, "request.getUrl().toString() is " + url);
                    return super.shouldInterceptRequest(view, url);
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // The proxy is notified first, then the flash-check script is injected into every
                // finished page through a javascript: URL.
                if (mProxy != null) mProxy.onPageFinished(view, url);
                Log.d(getClass().getSimpleName(), "load flash js");
                // The script text comes from JavaScriptInjectionHelper reading
                // check_flash_website.js.
                view.loadUrl("javascript:" + JavaScriptInjectionHelper.getJSCode(getContext(), "check_flash_website.js"));
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mProxy != null)
                    mProxy.onReceivedError(view, errorCode, description, failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // With a proxy, the proxy alone decides what happens to the handler and super is
                // skipped; without one, default handling applies.
                if (mProxy != null) mProxy.onReceivedSslError(view, handler, error);
                else super.onReceivedSslError(view, handler, error);
            }
        });

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // File chooser requests go straight to the proxy.
                mProxy.openFileChoose(valueCallback, acceptType, capture);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Formats as "Console: text source:line" before choosing a log level.
                String message = "Console: " + consoleMessage.message() + " " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber();
                // Known levels map to matching Log priorities; any other level is logged at error
                // level under the tag "default:".
                switch (consoleMessage.messageLevel()) {
                    case TIP:
                        Log.v("JavaScript_console_message", message);
                        break;
                    case LOG:
                        Log.i("JavaScript_console_message", message);
                        break;
                    case WARNING:
                        Log.w("JavaScript_console_message", message);
                        break;
                    case ERROR:
                        Log.e("JavaScript_console_message", message);
                        break;
                    case DEBUG:
                        Log.d("JavaScript_console_message", message);
                        break;
                    default:
                        Log.e("default:", message);
                        break;
                }
                // Returning true marks the console message as handled.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                // Returning true tells the engine the app shows the dialog, so the dialog must
                // complete jsResult; s1 is the page's message text.
                DialogFactory.showJsAlertDialog(webView.getContext(), s1, jsResult);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                // Same contract as alert: the confirm dialog must confirm or cancel jsResult.
                DialogFactory.showJsConfirmDialog(webView.getContext(), s1, jsResult);
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
                // s2 is the prompt's default value; the dialog must complete jsPromptResult.
                DialogFactory.showJsPromptDialog(webView.getContext(), s1, s2, jsPromptResult);
                return true;
            }

            @Override
            public View getVideoLoadingProgressView() {
                // A new progress bar with the app's drawable is built on every call.
                ProgressBar progressBar = new ProgressBar(getContext());
                progressBar.setPadding(0, 0, 0, 0);
                progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_bar));
                return progressBar;
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // the X5 core shows its own full-screen view
                if (getX5WebViewExtension() == null) {
                    // Without an X5 extension the proxy handles full-screen video; with one, this
                    // callback does nothing here.
                    if (mProxy != null) mProxy.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                // Hide is forwarded whether or not an X5 extension exists.
                if (mProxy != null) mProxy.onHideCustomView();
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                if (mProxy != null) mProxy.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress value is forwarded unchanged.
                if (mProxy != null) mProxy.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                // After default handling, the touch-icon URL is forwarded to the proxy's icon-URL
                // callback.
                if (null != mProxy) mProxy.onReceivedIconUrl(view, url, precomposed);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // An empty origin is replaced with a fixed prompt text before being passed to
                // super.
                String message = TextUtils.isEmpty(origin) ? "是否允许打开位置信息" : origin;
                // The dialog gets the current page URL from getUrl rather than the origin, along
                // with the callback it must answer.
                DialogFactory.showGeolocationRequestDialog(getContext(), getUrl(), callback);
                super.onGeolocationPermissionsShowPrompt(message, callback);
            }
        });


        setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are ignored when no proxy is set.
                if (mProxy != null)
                    mProxy.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });

        WebSettings setting = getSettings();
        // File access is allowed, but pages loaded from file URLs cannot read other files or reach
        // other origins.
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setAllowContentAccess(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(false);
        setting.setLoadWithOverviewMode(true);
        setting.setAppCacheEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setGeolocationEnabled(true);
        // No app-cache size limit; the cache, database and geolocation paths below are app-private
        // directories created by getDir with mode 0.
        setting.setAppCacheMaxSize(Long.MAX_VALUE);
        setting.setAppCachePath(getContext().getDir("appcache", 0).getPath());
        setting.setDatabasePath(getContext().getDir("databases", 0).getPath());
        setting.setGeolocationDatabasePath(getContext().getDir("geolocation", 0).getPath());
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setJavaScriptEnabled(true);
        setting.setNeedInitialFocus(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images are not loaded automatically until loadImageAutomatically(true) is called.
        setting.setLoadsImagesAutomatically(false);
        setClickable(true);
        setLongClickable(true);
    }

    @Override
    public void onDestory() {
        // Teardown clears the cache including disk files, drops the host listener, removes the
        // anchor child, hides the view and calls destroy last; the view cannot be used afterwards.
        clearCache(true);
        mLongClick = null;
        removeAllViews();
        destroyDrawingCache();
        setVisibility(View.GONE);
        destroy();
    }

    @Override
    public Object getWebSetting() {
        // Returns the X5 WebSettings typed as Object; callers must cast it to
        // com.tencent.smtt.sdk.WebSettings.
        return getSettings();
    }

    @Override
    public void loadImageAutomatically(boolean loadImage) {
        WebSettings setting = getSettings();
        // Overrides the false set in init on the same settings object.
        setting.setLoadsImagesAutomatically(loadImage);
    }
}
