/*
 * Relays setting-change broadcasts to a set of listeners. Once registerBroadcast has hooked the
 * receiver to four app-specific actions, onReceive reads the new value from AppPreference and
 * calls the matching dispatch method, which notifies every listener. Font-size preferences map to
 * a TextSize enum for either the smtt SDK or the platform WebView. destory unregisters through
 * getContext(), so the receiver is expected to be registered on that same context.
 */
package com.garralia.txtw.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;

import com.garralia.txtw.interfaces.IBrowserConfigChangedListener;
import com.garralia.txtw.util.AppPreference;
import com.tencent.smtt.sdk.WebSettings;

import java.util.HashSet;

public class BrowserConfigureController extends BaseController {
    /**
     * Being a HashSet, it notifies a listener added twice only once. Listeners must not register
     * or unregister from inside a callback, because the dispatch loops iterate this set directly
     * and would throw ConcurrentModificationException.
     */
    private HashSet<IBrowserConfigChangedListener> mListener = new HashSet<IBrowserConfigChangedListener>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener == null)
                return;

            if ("com.garralia.txtw.font_size_change".equals(intent.getAction())) {
                dispatchSizeChanged(getTencentWebFontSize(context));
            } else if ("com.garralia.txtw.link_open_way_change".equals(intent.getAction())) {
                dispatchOpenTypeChanged(AppPreference.getLinkOpenWay(context));
            } else if ("com.garralia.txtw.clear_webview_cache".equals(intent.getAction())) {
                // Before listeners are told to clear their caches, all platform WebView cookies
                // are removed and the two WebView databases are deleted.
                CookieManager.getInstance().removeAllCookie();
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
                dispatchClearCacheRequest();
            } else if ("com.garralia.txtw.no_image_mode_change".equals(intent.getAction())) {
                // Reads the preference through getContext() rather than the context passed to
                // onReceive.
                dispatchOnBlockNetworkImage(AppPreference.getNoImageMode(getContext()));
            }
        }
    };

    public BrowserConfigureController(Context context) {
        super(context);
    }

    public void registryListener(IBrowserConfigChangedListener listener) {
        mListener.add(listener);
    }

    public void unRegistryListener(IBrowserConfigChangedListener listener) {
        mListener.remove(listener);
    }

    public void registerBroadcast(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garralia.txtw.font_size_change");
        filter.addAction("com.garralia.txtw.link_open_way_change");
        filter.addAction("com.garralia.txtw.clear_webview_cache");
        filter.addAction("com.garralia.txtw.no_image_mode_change");
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * The exception is swallowed, for example when the receiver was never registered, so calling
     * this twice is harmless.
     */
    public void unRegisterBroadcast(Context context) {
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * A preference of 13 maps to SMALLER, 18 to LARGER and 20 to LARGEST; any other value, such as
     * 16, stays NORMAL.
     */
    public static WebSettings.TextSize getTencentWebFontSize(Context context) {
        int size = AppPreference.getFontSize(context);
        WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;

        switch (size) {
            case 13:
                textSize = WebSettings.TextSize.SMALLER;
                break;

            case 18:
                textSize = WebSettings.TextSize.LARGER;
                break;

            case 20:
                textSize = WebSettings.TextSize.LARGEST;
                break;
        }

        return textSize;
    }

    /**
     * Same mapping as getTencentWebFontSize, using the platform WebView enum.
     */
    public static android.webkit.WebSettings.TextSize getWebFontSize(Context context) {
        int size = AppPreference.getFontSize(context);
        android.webkit.WebSettings.TextSize textSize = android.webkit.WebSettings.TextSize.NORMAL;

        switch (size) {
            case 13:
                textSize = android.webkit.WebSettings.TextSize.SMALLER;
                break;

            case 18:
                textSize = android.webkit.WebSettings.TextSize.LARGER;
                break;

            case 20:
                textSize = android.webkit.WebSettings.TextSize.LARGEST;
                break;
        }

        return textSize;
    }

    /**
     * Takes Object so either TextSize type can be passed; onReceive passes the smtt value.
     */
    private void dispatchSizeChanged(Object size) {
        for (IBrowserConfigChangedListener l : mListener) {
            l.onFontSizeChanged(size);
        }
    }

    private void dispatchOnBlockNetworkImage(boolean block) {
        for (IBrowserConfigChangedListener l : mListener) {
            l.onBlockNetworkImage(block);
        }
    }

    private void dispatchClearCacheRequest() {
        for (IBrowserConfigChangedListener l : mListener) {
            l.clearCache();
        }
    }

    private void dispatchOpenTypeChanged(int openType) {
        for (IBrowserConfigChangedListener l : mListener) {
            l.onOpenTypeChanged(openType);
        }
    }

    /**
     * Listeners are cleared after the receiver is removed, so no broadcast reaches an emptied set.
     */
    @Override
    public void destory() {
        super.destory();
        unRegisterBroadcast(getContext());
        mListener.clear();
    }
}
