// Stand-in for the X5 SDK's WebSettings: forwards to the platform WebView's settings.
package com.tencent.smtt.sdk;

/**
 * Forwards each setter to the wrapped platform settings. Enum values cross over by name through
 * valueOf, so every name here must also exist in the platform enum or the call throws.
 */
@SuppressWarnings("deprecation")
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;

    /**
     * These enums hold fewer values than the SDK's, which mirror the platform's full sets.
     */
    public enum LayoutAlgorithm { NARROW_COLUMNS }

    public enum PluginState { ON }

    public enum RenderPriority { HIGH }

    public enum TextSize { SMALLER, NORMAL, LARGER, LARGEST }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) {
        s = settings;
    }

    public void setCacheMode(int mode) { s.setCacheMode(mode); }

    public void setAllowFileAccess(boolean allow) { s.setAllowFileAccess(allow); }

    public void setAllowFileAccessFromFileURLs(boolean allow) { s.setAllowFileAccessFromFileURLs(allow); }

    public void setAllowUniversalAccessFromFileURLs(boolean allow) { s.setAllowUniversalAccessFromFileURLs(allow); }

    public void setAllowContentAccess(boolean allow) { s.setAllowContentAccess(allow); }

    public void setLayoutAlgorithm(LayoutAlgorithm l) { s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name())); }

    public void setSupportZoom(boolean support) { s.setSupportZoom(support); }

    public void setBuiltInZoomControls(boolean enabled) { s.setBuiltInZoomControls(enabled); }

    public void setUseWideViewPort(boolean use) { s.setUseWideViewPort(use); }

    public void setSupportMultipleWindows(boolean support) { s.setSupportMultipleWindows(support); }

    public void setLoadWithOverviewMode(boolean overview) { s.setLoadWithOverviewMode(overview); }

    public void setAppCacheEnabled(boolean enabled) { s.setAppCacheEnabled(enabled); }

    public void setDatabaseEnabled(boolean enabled) { s.setDatabaseEnabled(enabled); }

    public void setDomStorageEnabled(boolean enabled) { s.setDomStorageEnabled(enabled); }

    public void setGeolocationEnabled(boolean enabled) { s.setGeolocationEnabled(enabled); }

    public void setAppCacheMaxSize(long size) { s.setAppCacheMaxSize(size); }

    public void setAppCachePath(String path) { s.setAppCachePath(path); }

    public void setDatabasePath(String path) { s.setDatabasePath(path); }

    public void setGeolocationDatabasePath(String path) { s.setGeolocationDatabasePath(path); }

    public void setPluginState(PluginState state) { s.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name())); }

    public void setRenderPriority(RenderPriority p) { s.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(p.name())); }

    public void setJavaScriptEnabled(boolean enabled) { s.setJavaScriptEnabled(enabled); }

    public void setNeedInitialFocus(boolean need) { s.setNeedInitialFocus(need); }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean can) { s.setJavaScriptCanOpenWindowsAutomatically(can); }

    public void setLoadsImagesAutomatically(boolean load) { s.setLoadsImagesAutomatically(load); }

    public void setBlockNetworkImage(boolean block) { s.setBlockNetworkImage(block); }

    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }

    public void setTextSize(TextSize t) { s.setTextSize(android.webkit.WebSettings.TextSize.valueOf(t.name())); }
}
