// Stand-in for the X5 SDK's WebView: a FrameLayout holding a platform WebView (the SDK's fallback to the system engine).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Hosts a platform WebView that fills this frame and forwards calls to it. The client setters wrap
 * each SDK-style client in a platform client that relays its callbacks with this wrapper as the
 * view and adapts the handler and result objects. With no X5 core, the extension getters return
 * null and night mode maps to the platform's force-dark setting.
 */
@SuppressWarnings("deprecation")
public class WebView extends FrameLayout {

    public static class HitTestResult {
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        private final int mType;
        private final String mExtra;

        HitTestResult(int type, String extra) {
            mType = type;
            mExtra = extra;
        }

        public int getType() {
            return mType;
        }

        public String getExtra() {
            return mExtra;
        }
    }

    private final android.webkit.WebView mWeb;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Scrolls happen in the inner view, so they are relayed to this frame's onScrollChanged
        // for code that watches the wrapper.
        mWeb = new android.webkit.WebView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                WebView.this.onScrollChanged(l, t, oldl, oldt);
            }
        };
        addView(mWeb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        this(context, attrs, defStyle);
    }

    public void setWebViewClient(final WebViewClient c) {
        mWeb.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(android.webkit.WebView v, android.webkit.HttpAuthHandler h, String host, String realm) {
                c.onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler() {
                    @Override
                    public void proceed(String username, String password) {
                        h.proceed(username, password);
                    }

                    @Override
                    public void cancel() {
                        h.cancel();
                    }
                }, host, realm);
            }

            @Override
            public void onReceivedLoginRequest(android.webkit.WebView v, String realm, String account, String args) {
                c.onReceivedLoginRequest(WebView.this, realm, account, args);
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                c.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return c.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, android.webkit.WebResourceRequest r) {
                // Only the request overload is called, never the URL one. The request passed on
                // exposes just getUrl, and a null answer lets the platform load normally.
                WebResourceResponse res = c.shouldInterceptRequest(WebView.this, r::getUrl);
                return res == null ? null : new android.webkit.WebResourceResponse(res.getMimeType(), res.getEncoding(), res.getData());
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                c.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
                c.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView v, android.webkit.SslErrorHandler h, android.net.http.SslError e) {
                // Only cancel reaches the platform handler, and the error passed on is empty,
                // unlike the SDK's handler and error, which can also proceed and describe the
                // error.
                c.onReceivedSslError(WebView.this, h::cancel, new SslError() {
                });
            }
        });
    }

    private static JsPromptResult js(final android.webkit.JsResult r) {
        return new JsPromptResult() {
            public void confirm() { r.confirm(); }

            public void cancel() { r.cancel(); }

            public void confirm(String result) { ((android.webkit.JsPromptResult) r).confirm(result); }
        };
    }

    public void setWebChromeClient(final WebChromeClient c) {
        mWeb.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onShowFileChooser(android.webkit.WebView v, final android.webkit.ValueCallback<Uri[]> cb, FileChooserParams p) {
                // The platform chooser is routed into the single-file openFileChooser, so at most
                // one file comes back, wrapped as a one-item array. Returning true obliges the
                // callback to be answered, which the default client does with null.
                c.openFileChooser(u -> cb.onReceiveValue(u == null ? null : new Uri[]{u}),
                        TextUtils.join(",", p.getAcceptTypes()), p.isCaptureEnabled() ? "*" : "");
                return true;
            }

            @Override
            public boolean onConsoleMessage(final android.webkit.ConsoleMessage m) {
                return c.onConsoleMessage(new ConsoleMessage() {
                    public String message() { return m.message(); }

                    public String sourceId() { return m.sourceId(); }

                    public int lineNumber() { return m.lineNumber(); }

                    public MessageLevel messageLevel() { return MessageLevel.valueOf(m.messageLevel().name()); }
                });
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView v, String url, String message, android.webkit.JsResult r) {
                return c.onJsAlert(WebView.this, url, message, js(r));
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView v, String url, String message, android.webkit.JsResult r) {
                return c.onJsConfirm(WebView.this, url, message, js(r));
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView v, String url, String message, String value, android.webkit.JsPromptResult r) {
                return c.onJsPrompt(WebView.this, url, message, value, js(r));
            }

            @Override
            public View getVideoLoadingProgressView() {
                return c.getVideoLoadingProgressView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback cb) {
                c.onShowCustomView(view, cb::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                c.onHideCustomView();
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView v, String title) {
                c.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView v, int progress) {
                c.onProgressChanged(WebView.this, progress);
            }

            @Override
            public void onReceivedIcon(android.webkit.WebView v, Bitmap icon) {
                c.onReceivedIcon(WebView.this, icon);
            }

            @Override
            public void onReceivedTouchIconUrl(android.webkit.WebView v, String url, boolean precomposed) {
                c.onReceivedTouchIconUrl(WebView.this, url, precomposed);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                c.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback cb) {
                c.onGeolocationPermissionsShowPrompt(origin, cb::invoke);
            }
        });
    }

    public void setDownloadListener(DownloadListener l) {
        mWeb.setDownloadListener(l::onDownloadStart);
    }

    public WebSettings getSettings() {
        return new WebSettings(mWeb.getSettings());
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult r = mWeb.getHitTestResult();
        return r == null ? null : new HitTestResult(r.getType(), r.getExtra());
    }

    // The X5 core's night mode; the system engine darkens the page instead.
    public void setDayOrNight(boolean day) {
        mWeb.getSettings().setForceDark(day ? android.webkit.WebSettings.FORCE_DARK_OFF : android.webkit.WebSettings.FORCE_DARK_ON);
    }

    // Null means the X5 core is not loaded and the system engine runs.
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public IX5WebSettingsExtension getSettingsExtension() {
        return null;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener goes on the inner view, which receives the touches, not on this frame.
        mWeb.setOnLongClickListener(l);
    }

    public void addJavascriptInterface(Object obj, String name) { mWeb.addJavascriptInterface(obj, name); }

    public void loadUrl(String url) { mWeb.loadUrl(url); }

    public String getUrl() { return mWeb.getUrl(); }

    public String getTitle() { return mWeb.getTitle(); }

    public void stopLoading() { mWeb.stopLoading(); }

    public void reload() { mWeb.reload(); }

    public void onPause() { mWeb.onPause(); }

    public void onResume() { mWeb.onResume(); }

    public boolean canGoBack() { return mWeb.canGoBack(); }

    public boolean canGoForward() { return mWeb.canGoForward(); }

    public void goBack() { mWeb.goBack(); }

    public void goForward() { mWeb.goForward(); }

    public void goBackOrForward(int steps) { mWeb.goBackOrForward(steps); }

    public WebBackForwardList copyBackForwardList() { return mWeb.copyBackForwardList(); }

    public void clearCache(boolean includeDiskFiles) { mWeb.clearCache(includeDiskFiles); }

    public void clearFormData() { mWeb.clearFormData(); }

    public void clearHistory() { mWeb.clearHistory(); }

    public void clearMatches() { mWeb.clearMatches(); }

    public void destroy() { mWeb.destroy(); }
}
