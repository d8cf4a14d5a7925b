/*
 * A WebView that takes its settings from the Controller preferences, keeps its own loading flag,
 * progress and last requested URL, and sends each loadUrl call down one of three routes. A URL is
 * loaded directly, or it is fetched on a background task as a wap page or through the filter rules
 * from setFilter; the fetched HTML goes into the view with loadDataWithBaseURL, and a failed fetch
 * falls back to a direct load. Touch handling switches zoom on or off by the number of fingers
 * down. The two-argument constructor also adds a link and image context menu that calls
 * MainActivity, and sends downloaded video URLs to the system player. Four WebView methods are
 * looked up by reflection once and kept in static fields shared by every instance.
 */
package com.garralia.txtw.widgets.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.beans.BaseSiteDate;
import com.garralia.txtw.download.DownloadTaskUtil;
import com.garralia.txtw.entity.RuleEntity;
import com.garralia.txtw.utils.HttpURLConnectionHelper;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.Global;
import com.garralia.txtw.utils.controller.Logger;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.UrlUtils;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class BrowserWebView extends WebView {
	private static FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private Context mContext;

	static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(-1, -1);

	private FrameLayout mBrowserFrameLayout;
	private FrameLayout mLayout;
	private int mProgress = 100;
	private boolean mIsLoading = false;

	private String mLoadedUrl;

	/**
	 * Static, so the reflective lookup in loadMethods runs once per process, not once per view.
	 */
	private static boolean mBoMethodsLoaded = false;

	private static Method mOnPauseMethod = null;
	private static Method mOnResumeMethod = null;
	private static Method mSetFindIsUp = null;
	private static Method mNotifyFindDialogDismissed = null;

	private boolean databaseEnabled;
	private String databasePath;
	private boolean domStorageEnabled;
	private boolean geolocationEnabled;
	private String geolocationDatabasePath;
	private static int minimumFontSize = 8;
	private static int minimumLogicalFontSize = 8;
	private static int defaultFontSize = 16;
	private static int defaultFixedFontSize = 13;
	private boolean appCacheEnabled;
	private String appCachePath;
	private long appCacheMaxSize = Long.MAX_VALUE;

	public WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;

	public boolean showContainer;
	/**
	 * 用于判断下载的地址是否为视频地址
	 */
	private static final String VIDEO_SUFFIX_3GP = ".3gp";
	private static final String VIDEO_SUFFIX_MP4 = ".mp4";

	private static final String TAG = "BrowserWebView";
	public static final int CONTEXT_MENU_OPEN_IN_NEW_TAB = 11;
	public static final int CONTEXT_MENU_OPEN_IN_BACKGROUND = 12;
	public static final int CONTEXT_MENU_DOWNLOAD = 13;
	public static final int CONTEXT_MENU_COPY = 14;
	public static final int CONTEXT_MENU_SEND_MAIL = 15;
	public static final int CONTEXT_MENU_SHARE = 16;

	public boolean isPicSwitch = false;
	/**
	 * Kept so a new load can cancel the fetch that is still running before it starts another.
	 */
	private AsyncTask wapLoadTask;
	private AsyncTask baseLoadTask;
	/**
	 * While true, loadUrl skips the wap and filter routes, so a fallback load cannot start the
	 * same failing fetch again.
	 */
	private boolean reLoad = false;

	/**
	 * adBlockOn is true exactly when setFilter received a non-null list; loadUrl also needs that
	 * list to be non-empty before it uses the filter route.
	 */
	private ArrayList<Map<String, RuleEntity>> filterList;
	private String domain;
	private boolean adBlockOn = false;
	private int errorCode;
	private Handler handler;

	public BrowserWebView(Context context) {
		super(context);
		mContext = context;
		// mContext is assigned before initializeOptions because every Controller preference read
		// there needs it.
		initializeOptions();
		loadMethods();

	}

	public BrowserWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initializeOptions();
		loadMethods();
		// Only this constructor installs the context menu and download listener; the other two
		// only set options and look up the methods.
		setOnCreateContextMenuListener(menuListener);
		setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Logger.v(TAG, "onDownloadStart-----url" + url);
				boolean isVideoUrl = isVideoUrl(url);
				if (isVideoUrl) {
					try {
						// Any exception, such as no app handling the intent, is dropped so the
						// download callback returns normally.
						callSystemVideoPlayer(url);
					} catch (Exception e) {

					}
				}
			}
		});
	}

	public BrowserWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initializeOptions();
		loadMethods();
	}

	// 设置过滤相关的信息
	public void setFilter(ArrayList<Map<String, RuleEntity>> list) {
		this.filterList = list;
		this.adBlockOn = list != null;
	}

	// 下载apk包
	public void downloadApk(final String url) {
		// Looper.prepare gives this worker thread a message queue so the download code can post to
		// it; Looper.loop then blocks and keeps the thread running until its looper quits.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				DownloadTaskUtil.startSimpleDownloadTask(mContext, url);
				Looper.loop();
			}
		}).start();

	}

	// 用手机的视频播放器打开
	private void callSystemVideoPlayer(String url) {
		Logger.v(TAG, "callSystemVideoPlayer----url:" + url);
		Intent it = new Intent(Intent.ACTION_VIEW);

		// The MIME type is always video/mp4, even for a .3gp URL.
		it.setDataAndType(Uri.parse(url), "video/mp4");
		mContext.startActivity(it);
	}

	// 获取链接的后缀名
	private String getSuffixOfUrl(String url) {
		int startIndex = url.lastIndexOf(".");
		if (startIndex != -1) {
			return url.substring(startIndex + 1);
		} else {
			return null;
		}
	}

	// 判断下载的地址是否为视频地址
	public static boolean isVideoUrl(String url) {
		// This is a substring test anywhere in the URL, so "clip.mp4?x=1" counts as video; null is
		// false.
		return url != null && (url.contains(VIDEO_SUFFIX_3GP) || url.contains(VIDEO_SUFFIX_MP4));
	}

	public boolean canScroll() {
		// True when the content is wider than the view.
		return computeHorizontalScrollRange() > getWidth();
	}

	public boolean canScrollLeft() {
		int scrollX = getScrollX();
		if (scrollX > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean canScrollRight() {
		// For example, with a range of 1500 and a width of 1000 the last offset is 500: scrollX
		// 400 gives true and 500 gives false.
		if (getScrollX() < computeHorizontalScrollRange() - getWidth()) {
			return true;
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initializeOptions() {
		setKeepScreenOn(true);
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptCanOpenWindowsAutomatically(Controller.getInstance().isJavaScriptCanOpenWindowsAutomatically(
				mContext));
		webSetting.setJavaScriptEnabled(Controller.getInstance().isJavascriptEnable(mContext));
		webSetting.setLoadsImagesAutomatically(Controller.getInstance().isLoadImagesAutomatically(mContext));
		// One preference drives both settings, so when images are off they are neither loaded
		// automatically nor fetched from the network.
		webSetting.setBlockNetworkImage(!Controller.getInstance().isLoadImagesAutomatically(mContext));
		webSetting.setUseWideViewPort(Controller.getInstance().isUseWideViewPortEnable(mContext));
		webSetting.setLoadWithOverviewMode(Controller.getInstance().isLoadWithOverviewMode(mContext));
		// With no-trace on, form data is not saved and cookies are refused; CookieManager is
		// process-wide, so the cookie setting applies to every WebView in the app.
		webSetting.setSaveFormData(!Controller.getInstance().isNoTraceEnable(mContext));
		webSetting.setSavePassword(Controller.getInstance().isSavePassword(mContext));
		webSetting.setDefaultZoom(WebSettings.ZoomDensity.valueOf(Controller.getInstance().getZoom(mContext)));

		String ua = Controller.getInstance().getUserAgent(mContext);
		webSetting.setUserAgentString(ua);

		webSetting.setPluginState(WebSettings.PluginState.ON);

		webSetting.setSupportZoom(true);
		// Zoom starts out enabled, but onTouchEvent changes it on every press and release.
		webSetting.setBuiltInZoomControls(true);
		webSetting.setNeedInitialFocus(true);

		int cacheMode = WebSettings.LOAD_DEFAULT;
		webSetting.setCacheMode(cacheMode);

		webSetting.setMinimumFontSize(minimumFontSize);
		webSetting.setMinimumLogicalFontSize(minimumLogicalFontSize);

		webSetting.setDefaultFontSize(defaultFontSize);
		webSetting.setDefaultFixedFontSize(defaultFixedFontSize);
		webSetting.setTextSize(WebSettings.TextSize.valueOf(Controller.getInstance().getTextSize(mContext)));

		webSetting.setAllowFileAccess(true);

		CookieManager.getInstance().setAcceptCookie(!Controller.getInstance().isNoTraceEnable(mContext));

		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSetting.setSupportMultipleWindows(false);

		setEnabled(true);
		setClickable(true);
		setLongClickable(true);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		setDrawingCacheEnabled(true);

		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		setVisibility(View.VISIBLE);
	}

	public WebSettings getWebSettings() {
		WebSettings webSetting = getSettings();

		return webSetting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();

		// The hit test runs on every event, so a press on an image, or an image inside a link,
		// sets isPicSwitch until the next release or cancel clears it.
		WebView.HitTestResult result = getHitTestResult();
		if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			// 用户想要点击图片
			isPicSwitch = true;
		}
		// 除 ACTION_DOWN / ACTION_POINTER_DOWN 外，还用 261、517 截取多指按下事件
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == 5
				|| action == 261 || action == 517) {// 用户按下屏幕
			Logger.i("browserwebview", "action_down");
			// A single finger turns zoom off, so a one-finger drag scrolls the page; two or more
			// fingers turn it on for pinch zoom.
			if (event.getPointerCount() > 1) {
				// 多点触控
				getSettings().setBuiltInZoomControls(true);
				getSettings().setSupportZoom(true);
			} else {
				// 单点触控
				getSettings().setBuiltInZoomControls(false);
				getSettings().setSupportZoom(false);
			}

			// 多指抬起时的值为 262、518
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == 6
				|| action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP || action == 6
				|| action == 262 || action == 518) {// 用户抬起屏幕
			Logger.i("browserwebview", "action_up");
			isPicSwitch = false;
			getSettings().setBuiltInZoomControls(false);
			getSettings().setSupportZoom(false);
		}
		// Only zoom settings and the flag are changed here; the event is always passed to WebView
		// and its result returned.
		return super.onTouchEvent(event);
	}

	private OnCreateContextMenuListener menuListener = new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			int resultType = result.getType();
			// The menu is built only for links and images; for other hit types nothing is added.
			if (resultType == HitTestResult.SRC_ANCHOR_TYPE || resultType == HitTestResult.SRC_IMAGE_ANCHOR_TYPE
					|| (resultType == HitTestResult.IMAGE_TYPE)) {
				MainActivity mMainActivity = (MainActivity) mContext;

				// getExtra holds the link or image URL for these hit types, and every menu item
				// acts on this value.
				final String url = result.getExtra().toString();

				MenuItem item = menu.add(Menu.NONE, CONTEXT_MENU_OPEN_IN_NEW_TAB, Menu.NONE, R.string.Main_MenuOpenNewTab);
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						mMainActivity.newTabOpen(url);

						// Returning false leaves the click unconsumed after the action has run.
						return false;
					}
				});

				item = menu.add(Menu.NONE, CONTEXT_MENU_OPEN_IN_BACKGROUND, Menu.NONE, R.string.Main_MenuOpenInBackground);
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						mMainActivity.backTabOpen(url);
						return false;
					}
				});

				item = menu.add(Menu.NONE, CONTEXT_MENU_COPY, Menu.NONE, R.string.Main_MenuCopyLinkUrl);
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						mMainActivity.copyToClipboard(url);

						return false;
					}
				});

				menu.setHeaderTitle(result.getExtra());
			}
		}
	};

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void loadUrl(String url) {
		// An empty URL is ignored, and mLoadedUrl keeps its earlier value.
		if (StringUtil.isEmpty(url)) {
			return;
		}

		this.mLoadedUrl = url;
		// The top domain is recorded before routing because the filter fetch sends it along with
		// the URL.
		this.domain = UrlUtils.getTopDomain(url);
		// Routes in this order: a fallback reload goes direct, then the wap preference, then the
		// filter route when filtering is on and rules exist, and otherwise a direct load.
		if (reLoad) {
			super.loadUrl(url);
		} else if (Controller.getInstance().getWapWeb(this.mContext)) {
			loadWapUrl(url);
		} else if (adBlockOn && filterList.size() > 0) {
			loadBaseUrl(url);
		} else {
			super.loadUrl(url);
		}
	}

	// 按过滤规则加载页面
	private void loadBaseUrl(final String url) {

		// Only one filtered fetch runs at a time; the earlier task is cancelled before a new one
		// starts.
		if (baseLoadTask != null) {
			baseLoadTask.cancel(true);
		}

		// The view is marked as loading before the fetch, since the WebView itself has not yet
		// started a page.
		notifyPageStarted();

		baseLoadTask = AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<BaseSiteDate>() {
			@Override
			public BaseSiteDate call(AsyncTaskEmulate.IProgressListener progressListener) {
				// The handler set by setHandler is passed to the fetch along with the filter
				// rules.
				BaseSiteDate data = HttpURLConnectionHelper.getBaseSiteContent(mContext, url, domain, filterList,
						handler);

				return data;
			}

		}, new AsyncTaskEmulate.PostCall<BaseSiteDate>() {

			@Override
			public void handle(BaseSiteDate data) {
				// Any failure, meaning no result, a status other than 200 or no body, falls back
				// to a direct load, and the reLoad flag stops that load from coming back here.
				if (data == null || data.getStatusCode() != 200 || data.getContent() == null) {

					reLoad = true;
					BrowserWebView.this.loadUrl(url);
					reLoad = false;
				} else {
					String text = data.getContent();

					// The requested URL is both the base URL and the history URL, so relative
					// links resolve against it and history shows it rather than a data URL.
					BrowserWebView.this.loadDataWithBaseURL(url, text, "text/html", data.getCharset(), url);

					// JavaScript is set again from the preference after the HTML is loaded.
					BrowserWebView.this.getSettings().setJavaScriptEnabled(Controller.getInstance().isJavascriptEnable(mContext));

				}

			}

		}, null);

		return;
	}

	// wap页面加载
	private void loadWapUrl(final String url) {

		// Only one wap fetch runs at a time; the earlier task is cancelled first.
		if (wapLoadTask != null) {
			wapLoadTask.cancel(true);
		}

		notifyPageStarted();

		wapLoadTask = AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<BaseSiteDate>() {
			@Override
			public BaseSiteDate call(AsyncTaskEmulate.IProgressListener progressListener) {
				BaseSiteDate data = HttpURLConnectionHelper.getWapSiteContent(mContext, url);

				return data;
			}
		}, new AsyncTaskEmulate.PostCall<BaseSiteDate>() {

			@Override
			public void handle(BaseSiteDate data) {
				if (data == null || data.getStatusCode() != 200 || data.getContent() == null) {

					// The flag makes the nested loadUrl go straight to WebView; it is cleared
					// below after either branch.
					reLoad = true;
					BrowserWebView.this.loadUrl(url);
				} else {
					String text = data.getContent();

					BrowserWebView.this.loadDataWithBaseURL(url, text, "text/html", data.getCharset(), url);

					BrowserWebView.this.getSettings().setJavaScriptEnabled(Controller.getInstance().isJavascriptEnable(mContext));
				}

				reLoad = false;

			}

		}, null);

		return;
	}

	public void stopTask() {
		// Cancels both kinds of background fetch; a direct WebView load already under way is not
		// affected.
		if (baseLoadTask != null) {
			baseLoadTask.cancel(true);
		}
		if (wapLoadTask != null) {
			wapLoadTask.cancel(true);
		}
	}

	public void loadAdSweep() {
		// Calls the WebView loader directly, so mLoadedUrl, domain and routing are left unchanged.
		super.loadUrl(Global.getAdSweepString(this.mContext));
	}

	public void setErrorCode(int code) {
		this.errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setProgress(int progress) {
		// The value is only stored here; this class's getProgress returns it instead of the
		// WebView's own progress.
		mProgress = progress;
	}

	@Override
	public int getProgress() {
		return mProgress;
	}

	public void notifyPageStarted() {
		mIsLoading = true;
	}

	public void notifyPageFinished() {
		// Progress starts at 100 and is reset to 100 here, so it reads 100 whenever no page is
		// loading.
		mProgress = 100;
		mIsLoading = false;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public String getLoadedUrl() {
		return mLoadedUrl;
	}

	public void resetLoadedUrl() {
		// After this, BrowserTabContainer.getUrl returns null until the next non-empty loadUrl.
		mLoadedUrl = null;
	}

	public boolean isSameUrl(String url) {
		if (url != null) {
			// Compares case-insensitively against WebView.getUrl, the page the view reports as
			// current, not against mLoadedUrl.
			return url.equalsIgnoreCase(this.getUrl());
		}

		return false;
	}

	public void doOnPause() {
		// Does nothing when the lookup failed; errors from the call are logged, not thrown.
		if (mOnPauseMethod != null) {
			try {
				mOnPauseMethod.invoke(this);
			} catch (IllegalArgumentException e) {
				Logger.e("CustomWebView", "doOnPause(): " + e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.e("CustomWebView", "doOnPause(): " + e.getMessage());
			} catch (InvocationTargetException e) {
				Logger.e("CustomWebView", "doOnPause(): " + e.getMessage());
			}
		}
	}

	public void doOnResume() {
		if (mOnResumeMethod != null) {
			try {
				mOnResumeMethod.invoke(this);
			} catch (IllegalArgumentException e) {
				Logger.e("CustomWebView", "doOnResume(): " + e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.e("CustomWebView", "doOnResume(): " + e.getMessage());
			} catch (InvocationTargetException e) {
				Logger.e("CustomWebView", "doOnResume(): " + e.getMessage());
			}
		}
	}

	public void doSetFindIsUp(boolean isUp) {
		// The boolean is passed as the single argument to the reflected method.
		if (mSetFindIsUp != null) {
			try {
				mSetFindIsUp.invoke(this, isUp);
			} catch (IllegalArgumentException e) {
				Logger.e("CustomWebView", "doSetFindIsUp(): " + e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.e("CustomWebView", "doSetFindIsUp(): " + e.getMessage());
			} catch (InvocationTargetException e) {
				Logger.e("CustomWebView", "doSetFindIsUp(): " + e.getMessage());
			}
		}
	}

	public void doNotifyFindDialogDismissed() {
		if (mNotifyFindDialogDismissed != null) {
			try {
				mNotifyFindDialogDismissed.invoke(this);
			} catch (IllegalArgumentException e) {
				Logger.e("CustomWebView", "doNotifyFindDialogDismissed(): " + e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.e("CustomWebView", "doNotifyFindDialogDismissed(): " + e.getMessage());
			} catch (InvocationTargetException e) {
				Logger.e("CustomWebView", "doNotifyFindDialogDismissed(): " + e.getMessage());
			}
		}
	}

	private void loadMethods() {
		// Each pair is cleared together when either member of the pair is missing, and the loaded
		// flag is set even after a failure, so a failed lookup is not tried again.
		if (!mBoMethodsLoaded) {
			try {
				mOnPauseMethod = WebView.class.getMethod("onPause");
				mOnResumeMethod = WebView.class.getMethod("onResume");
			} catch (SecurityException e) {
				Logger.e("CustomWebView", "loadMethods(): " + e.getMessage());

				mOnPauseMethod = null;
				mOnResumeMethod = null;
			} catch (NoSuchMethodException e) {
				Logger.e("CustomWebView", "loadMethods(): " + e.getMessage());

				mOnPauseMethod = null;
				mOnResumeMethod = null;
			}

			try {
				mSetFindIsUp = WebView.class.getMethod("setFindIsUp", boolean.class);
				mNotifyFindDialogDismissed = WebView.class.getMethod("notifyFindDialogDismissed");
			} catch (SecurityException e) {
				Logger.e("CustomWebView", "loadMethods(): " + e.getMessage());

				mSetFindIsUp = null;
				mNotifyFindDialogDismissed = null;
			} catch (NoSuchMethodException e) {
				Logger.e("CustomWebView", "loadMethods(): " + e.getMessage());

				mSetFindIsUp = null;
				mNotifyFindDialogDismissed = null;
			}

			mBoMethodsLoaded = true;
		}
	}

}
