/*
 * A WebView that hands page, navigation, error, title, progress, touch-icon, download and scroll
 * events to an IWebViewTag set through setProxy, and otherwise falls back to the default WebView
 * handling. Every constructor runs init, which adds a small child anchor view, registers a
 * long-click wrapper, installs the WebViewClient, WebChromeClient and DownloadListener, and then
 * sets up WebSettings. Touches move the anchor to the finger position, and the outer long-click
 * listener receives that anchor rather than the web view. Proxy calls are guarded by null checks,
 * so events that arrive before setProxy take the default path.
 */
package com.garralia.txtw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.IBrowserCore;
import com.garralia.txtw.interfaces.IBrowserCoreExtend;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.WebViewProxyUtil;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.Log;

public class AndroidWebView extends WebView implements IBrowserCore,
		IBrowserCoreExtend {
	private static final String Tag = AndroidWebView.class.getSimpleName();
	private boolean mLoading;

	/**
	 * Receiver of the forwarded callbacks; while it is null, each guarded callback uses the
	 * default WebViewClient or WebChromeClient behavior, and downloads are ignored.
	 */
	private IWebViewTag mProxy;
	/**
	 * Outer listener stored by setOnLongClickListener; the View never calls it directly, only
	 * through mLongClickWrapper.
	 */
	private OnLongClickListener mLongClick;

	/**
	 * Coordinates of the last ACTION_DOWN, cut to int. ACTION_UP or ACTION_CANCEL uses them to move
	 * the anchor back by the same amount.
	 */
	private int mDownX, mDownY;

	/* cheat View to hold some info for context view */
	private View mAnchorView;

	/**
	 * This wrapper is the listener actually registered with the View in init. It passes
	 * mAnchorView instead of the web view, so the receiver can read the touch position from the
	 * anchor. With no outer listener it returns false, leaving the long click unconsumed.
	 */
	private OnLongClickListener mLongClickWrapper = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			if (mLongClick != null && !mLoading) {
				return mLongClick.onLongClick(mAnchorView);
			}
			return false;
		}
	};

	public AndroidWebView(Context context) {
		super(context);
		init(context);
	}

	public AndroidWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AndroidWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AndroidWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		init(context);
	}

	@Override
	public void loadImageAutomatically(boolean autoLoadImage) {
		
	}

	/**
	 * Only stores the listener; calling super here would replace mLongClickWrapper, and the anchor
	 * would no longer be passed on.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		mLongClick = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The anchor is shifted by the touch point on down and shifted back on up or cancel, so its net
		// offset returns to zero. Example: a down at (120, 300) moves it +120/+300, and the up
		// moves it -120/-300. This runs before super, so a long click raised later already sees
		// the moved anchor.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			mAnchorView.offsetLeftAndRight(mDownX);
			mAnchorView.offsetTopAndBottom(mDownY);
		} else if (MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {
			mAnchorView.offsetLeftAndRight(-mDownX);
			mAnchorView.offsetTopAndBottom(-mDownY);
		}

		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void switchNightMode(boolean isNightMode) {
		if(isNightMode) {
			setBackgroundResource(R.color.color_191c21);
		} else {
			setBackgroundResource(R.color.color_C9);
		}
	}

	/**
	 * The WebView handles the scroll first, then the proxy gets the new and old offsets.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mProxy != null) {
			mProxy.onScrollChanged(l, t, oldl, oldt);
		}
	}

	private void init(Context context) {
		setKeepScreenOn(true);
		mAnchorView = new View(context);
		// ViewGroup.LayoutParams sizes are in pixels, so the anchor is 40x40 px regardless of
		// screen density.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(40, 40);
		addView(mAnchorView, params);
		// super is needed because this class's setOnLongClickListener only records the listener.
		super.setOnLongClickListener(mLongClickWrapper);
		setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				// The proxy gets the first chance to answer. Its result is cast to
				// WebResourceResponse, a non-null one is served, and a null one falls through to
				// the default network load.
				if (mProxy != null) {
					WebResourceResponse response = (WebResourceResponse) mProxy
							.shouldInterceptRequest(view, request.getUrl()
									.toString());
					if (response != null)
						return response;
				}
				Log.i(Tag,
						"request.getUrl().toString() is "
								+ request.getUrl().toString());
				return super.shouldInterceptRequest(view, request);
			}

			// String-URL overload used by older platform versions; same proxy-first logic as the
			// request overload above.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				if (mProxy != null) {
					WebResourceResponse response = (WebResourceResponse) mProxy
							.shouldInterceptRequest(view, url);
					if (response != null)
						return response;
				}
				Log.i(Tag, "request.getUrl().toString() is " + url);
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm,
					String account, String args) {
				super.onReceivedLoginRequest(view, realm, account, args);
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedClientCertRequest(WebView view,
					ClientCertRequest request) {
				super.onReceivedClientCertRequest(view, request);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i(Tag, "onPageStart:" + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs accepted by WebViewProxyUtil.useProxy reach the proxy, whose return
				// value decides; every other URL returns false, so the WebView loads it itself.
				if (WebViewProxyUtil.useProxy(url) && mProxy != null) {
					return mProxy.shouldOverrideUrlLoading(view, url);
				}
				Log.i(Tag, "shouldOverrideUrlLoading");
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mProxy != null) {
					mProxy.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mProxy != null) {
					mProxy.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// With a proxy, it alone decides whether to proceed or cancel; without one, the
				// default handler cancels the load.
				if (mProxy != null) {
					mProxy.onReceivedSslError(view, handler, error);
				} else {
					super.onReceivedSslError(view, handler, error);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mProxy != null) {
					mProxy.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mProxy != null)
					mProxy.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url,
					boolean precomposed) {
				super.onReceivedTouchIconUrl(view, url, precomposed);
				if (mProxy != null) {
					mProxy.onReceivedIconUrl(view, url, precomposed);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// The dialog is given the current page URL from getUrl rather than the requesting
				// origin, along with the callback it must answer.
				DialogFactory.showGeolocationRequestDialog(getContext(),
						getUrl(), callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (mProxy != null) {
					mProxy.onDownloadStart(url, userAgent, contentDisposition,
							mimetype, contentLength);
				}
			}
		});
		// Initialize the WebView's settings
		WebSettings settings = getSettings();

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		// Enable wide viewport
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		settings.setLoadWithOverviewMode(true);
		// Enable app cache, database and DOM storage
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Enable JavaScript
		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(true);
		
		// Long-clickable must be on for the wrapper registered above to fire.
		setClickable(true);
		setLongClickable(true);

	}

	@Override
	public void setProxy(IWebViewTag proxy) {
		mProxy = proxy;
	}

	/**
	 * Clears the outer listener and removes child views, including the anchor, before destroy(),
	 * which must come last because the WebView cannot be used after it.
	 */
	@Override
	public void onDestory() {
		clearCache(true);
		mLongClick = null;
		removeAllViews();
		destroyDrawingCache();
		setVisibility(View.GONE);
		destroy();
	}

	/**
	 * Returns the WebSettings object typed as Object, so callers must cast it.
	 */
	@Override
	public Object getWebSetting() {
		return getSettings();
	}

}
