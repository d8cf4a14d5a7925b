/*
 * Keeps up to MAX_WEBVIEW_PAGE browser tags in a process-wide singleton, keyed by URL strings
 * compared by object identity, and routes navigation, lifecycle and theme calls either to the
 * shown tag or to every tag. The public load methods all go through openWeb. It picks a tag by
 * creating one, reusing the entry for the same key object, re-keying the current tag, or recycling
 * an older tag once the limit is reached. It then hands the tag to the WebViewTagListener and
 * loads it. Each WebEntity's index gives its age order; sort renumbers it and findAvailableWebView
 * rotates it. getInstance returns null until init has created the instance.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.IBrowserConfigChangedListener;
import com.garralia.txtw.interfaces.IBrowserCoreExtend;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.thread.Executable;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * WebViewTag管理
 */
public class WebViewTagManager {


	private static final String TAG = WebViewTagManager.class.getSimpleName();
	public static final String EXTRA_WEB_TAG_COUNT = "EXTRA_WEB_TAG_COUNT";


    private static WebViewTagManager mInstance;

	/**
	 * IdentityHashMap compares keys with ==, so two equal URL strings that are different objects
	 * are separate tags, and a lookup only finds an entry when given the very same String object.
	 */
	private IdentityHashMap<String, WebEntity> mWebViews;
	private static boolean inited;

    private Activity mContext;

	/**
	 * The tag currently attached for display; navigation, key and pause/resume calls act only on
	 * it, and it is null when no tag exists.
	 */
	private WebEntity mCurrentWeb;
	private WebViewTagListener mListener;
	private BrowserConfigureController mBrowserConfig;
	private BrowserLongClickController mLongClickController;
	/**
	 * Set while a captive portal probe is in flight so a second call to checkCaptivePortal does
	 * nothing until postResult clears it.
	 */
	private boolean mCaptivePortalChecking;
	/**
	 * Hosts taken from captive portal redirects; guarded by its own lock because onRun adds to it
	 * and isCaptivePortalHost reads it.
	 */
	private HashSet<String> mCaptivePortalLogin;
	private WhiteModeController mVendorWhiteController;

	public static final int MAX_WEBVIEW_PAGE = 16;



	private WebViewTagManager() {
		mWebViews = new IdentityHashMap<String, WebEntity>();
		mCaptivePortalChecking = false;
		mCaptivePortalLogin = new HashSet<String>();
	}


	/**
	 * Builds the controllers that every created tag is wired to, registers the configuration
	 * broadcast and prepares QbSdk; any failure while setting up cookie syncing is swallowed so
	 * construction still completes.
	 */
	private WebViewTagManager(Activity context) {
		this.mContext = context;
		mWebViews = new IdentityHashMap<String, WebEntity>();
		mLongClickController = new BrowserLongClickController(context);
		mVendorWhiteController = new WhiteModeController(context);
		mCaptivePortalChecking = false;
		mCaptivePortalLogin = new HashSet<String>();
		mBrowserConfig = new BrowserConfigureController(mContext);
		mBrowserConfig.registerBroadcast(context);
		QbSdk.preInit(context);
		try {
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
	}

	/**
	 * Double-checked creation under the class lock; inited is set to true on every call that finds
	 * the instance null, which makes getInstance return it instead of throwing.
	 */
	public static WebViewTagManager init(Activity context) {
		if (mInstance == null) {
			synchronized (WebViewTagManager.class) {
				if (mInstance == null) {
					mInstance = new WebViewTagManager(context);
					Log.i(TAG, "instance");
				}
				
				inited = true;
			}
		}
		
		return mInstance;
	}

	/**
	 * Returns null when no instance exists, returns the instance when init has marked it ready,
	 * and throws only when an instance exists while inited is false.
	 */
	public static WebViewTagManager getInstance() {
		synchronized (WebViewTagManager.class) {
			if (mInstance == null || inited) {
				return mInstance;
			}

			throw new IllegalStateException("WebViewTagManager.getInstance: 需要先调init初始化");
		}
	}


	/**
	 * removeAllWebView runs before mBrowserConfig is cleared because it unregisters each tag from
	 * mBrowserConfig, which would otherwise be null at that point.
	 */
	public void destory() {
		synchronized (WebViewTagManager.class) {
			mInstance = null;
			inited = false;
			mLongClickController.destory();
			QbSdk.clear(mContext);
			removeAllWebView();

			if (mBrowserConfig != null) {
				mBrowserConfig.unRegisterBroadcast(mContext);
				mBrowserConfig.destory();
				mBrowserConfig = null;
			}

			Log.i(TAG, "destory");
		}
	}


	public void unregisterConfigure() {
		if (mBrowserConfig != null) {
			mBrowserConfig.unRegisterBroadcast(mContext);
		}
	}

	public void setWebViewTagListener(WebViewTagListener listener) {
		this.mListener = listener;
	}

	public void hide() {
		if (mCurrentWeb != null) {
			mCurrentWeb.impl.hide();
		}
	}

	public void detach() {
		if (mCurrentWeb != null) {
			mCurrentWeb.impl.detach();
		}
	}

	public void onLowMemory() {
		for (WebEntity value : mWebViews.values()) {
			value.impl.onLowMemory();
		}
	}

	public void show(boolean forward) {
		if (mCurrentWeb != null && mListener != null) {
			mListener.attachWeb(mCurrentWeb.impl, forward);
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mCurrentWeb != null) {
			return mCurrentWeb.impl.onKeyDown(keyCode, event);
		}

		return false;
	}


	public void onConfigurationChanged(Configuration newConfig) {
		for (WebEntity value : mWebViews.values()) {
			value.impl.onConfigurationChanged(newConfig);
		}
	}


	public void onPause() {
		if (mCurrentWeb != null) {
			mCurrentWeb.impl.onPause();
		}
	}


	public void onResume() {
		if (mCurrentWeb != null) {
			mCurrentWeb.impl.onResume();
		}
	}


	/**
	 * Returns the tags ordered by age; as a side effect, sort renumbers every entry's index.
	 */
	public List<IWebViewTag> getTagGroups() {
		List<IWebViewTag> results = new ArrayList<IWebViewTag>();
		sort(results);

		return results;
	}


	/**
	 * Copies the entries into an array-backed list, orders them by index, then rewrites each index
	 * to its position. For example, indices 0, 2, 5 become 0, 1, 2. With a null list only the
	 * renumbering is done.
	 */
	private void sort(List<IWebViewTag> list) {
		List<WebEntity> wrapper = null;
		int entries;
		entries = mWebViews.values().size();
		WebEntity[] values = new WebEntity[entries];
		wrapper = Arrays.asList(mWebViews.values().toArray(values));

		Collections.sort(wrapper, new Comparator<WebEntity>() {
			@Override
			public int compare(WebEntity lhs, WebEntity rhs) {
				// Indices stay small and non-negative, so the subtraction cannot overflow.
				return lhs.index - rhs.index;
			}
		});

		for (int i = 0, len = wrapper.size(); i < len; i++) {
			WebEntity entity = wrapper.get(i);
			entity.index = i;

			if (list != null) {
				list.add(entity.impl);
			}
		}
	}


	/**
	 * Night mode is on only when the theme is exactly the night style; every tag that supports it
	 * is switched, background tags included, and then resumed.
	 */
	public void onApplyTheme(int theme) {
		for (WebEntity value : mWebViews.values()) {
			if (value != null) {
				if (value.impl instanceof IBrowserCoreExtend) {
					boolean enable = theme == R.style.ActivityThemeNight;
					((IBrowserCoreExtend) value.impl).switchNightMode(enable);
					value.impl.onResume();
				}
			}
		}
	}

	public int getWebTagCount() {
		return mWebViews.size();
	}

	public void forward() {
		if (mCurrentWeb != null) {
			mCurrentWeb.impl.goForward();
		}
	}

	public void backward() {
		if (mCurrentWeb != null) {
			mCurrentWeb.impl.goBack();
		}
	}

	public void stopLoading() {
		if (mCurrentWeb != null) {
			mCurrentWeb.impl.stopLoading();
		}
	}


	/**
	 * True once the map holds MAX_WEBVIEW_PAGE (16) or more tags.
	 */
	public boolean checkOpenLimit() {
		return mWebViews.size() >= MAX_WEBVIEW_PAGE;
	}

	/**
	 * Destroys each tag and detaches config listeners before clearing the map; expects
	 * mBrowserConfig to be non-null whenever a tag is a config listener.
	 */
	public void removeAllWebView() {
		for (WebEntity value : mWebViews.values()) {
			value.impl.onDestory();

			if (value.impl instanceof IBrowserConfigChangedListener) {
				mBrowserConfig.unRegistryListener((IBrowserConfigChangedListener) value.impl);
			}
		}

		mWebViews.clear();
		mCurrentWeb = null;
	}


	/**
	 * neighbourKey ends as the key right after the match, or the last key seen before it when the
	 * match is last. If nothing was shown, or the removed tag was the shown one, that neighbour is
	 * opened in the foreground. Returns whether the tag was found in the map.
	 */
	public boolean removeWebViewTag(IWebViewTag webViewTag) {
		String matchKey = null;
		String neighbourKey = null;

		for (Iterator<String> iterator = mWebViews.keySet().iterator();iterator.hasNext();) {
			String key = iterator.next();
			IWebViewTag impl = mWebViews.get(key).impl;

			if (impl != webViewTag) {
				neighbourKey = key;
				continue;
			}

			matchKey = key;
			if (iterator.hasNext()) {
				neighbourKey = iterator.next();
			}

			break;
		}

		if (matchKey != null) {
			mWebViews.remove(matchKey);
		}

		if (mCurrentWeb == null || (mCurrentWeb != null && mCurrentWeb.impl == webViewTag)) {
			mCurrentWeb = null;
			if (neighbourKey != null) {
				// neighbourKey is the map's own key object, so openWeb's identity lookup finds
				// that existing entry instead of creating a new tag.
				openWeb(neighbourKey, false, false, false, true);
			}
		}

		webViewTag.onDestory();

		if (webViewTag instanceof IBrowserConfigChangedListener) {
			mBrowserConfig.unRegistryListener((IBrowserConfigChangedListener) webViewTag);
		}

		sort(null);

		return matchKey != null;
	}


	public boolean canBackward() {
		return mCurrentWeb != null && mCurrentWeb.impl.canGoBack();
	}

	public boolean canForward() {
		return mCurrentWeb != null && mCurrentWeb.impl.canGoForward();
	}

	/**
	 * Expects a listener to have been set, since attachWeb is called without a null check; the
	 * previous tag is detached only when it differs from the chosen one.
	 */
	public void switchWebViewTag(IWebViewTag webViewTag) {
		for (WebEntity value : mWebViews.values()) {
			if (value.impl == webViewTag) {
				if (mCurrentWeb != null && mCurrentWeb != value) {
					mCurrentWeb.impl.detach();
				}

				mCurrentWeb = value;
				mListener.attachWeb(webViewTag, false);
			}
		}
	}


	/**
	 * Loads without changing the shown tag; a new tag is attempted only when the link-open
	 * preference is 0.
	 */
	public void loadUrlSilent(String url) {
		openWeb(url, AppPreference.getLinkOpenWay(mContext) == 0, true, false, true);
	}

	public void loadUrlWithBlank(String url) {
		openWeb(url, true, false, false, true);
	}

	/**
	 * makeNew first tries a fresh tag. Otherwise an existing entry under the same key object is
	 * reused and reloaded only if it has not loaded successfully. With RetainKey, the current tag
	 * is re-keyed to this URL. Failing both, a tag is created, or an old one is recycled at the
	 * limit. Foreground calls swap mCurrentWeb, detaching the old tag. record is passed through to
	 * loadUrl.
	 */
	private void openWeb(String _url, boolean makeNew, boolean background, boolean RetainKey, boolean record) {
		String url = _url;
		if (TextUtils.isEmpty(url)) {
			url = "about:blank";
		}

		boolean load = true;
		boolean reload = false;
		WebEntity webViewTag = null;
		if (makeNew) {
			// A fresh String object guarantees a new identity key, so createWebViewTag adds a
			// separate tag even when an equal URL is already open.
			url = new String(url);
			webViewTag = createWebViewTag(url);
		}

		if (webViewTag == null) {
			webViewTag = mWebViews.get(url);
			if (webViewTag != null) {
				// An already loaded tag is only re-attached and not loaded again; a failed one is
				// reloaded rather than given a new loadUrl.
				load = reload = !webViewTag.impl.loadSuccess();
			} else if (mCurrentWeb != null && RetainKey) {
				replaceKey(url, mCurrentWeb);
				webViewTag = mCurrentWeb;
			}else {
				webViewTag = createWebViewTag(url);
				Log.i(TAG, "group size:" + mWebViews.values().size());
				if (webViewTag == null) {
					// Reached when the limit blocks creation; an old tag is reset and takes this
					// URL as its key.
					webViewTag = findAvailableWebView(url);
				}
			}
		}

		if (!background) {
			if (mCurrentWeb != null && mCurrentWeb != webViewTag) {
				mCurrentWeb.impl.detach();
			}

			mCurrentWeb = webViewTag;
		}

		if (mListener != null) {
			mListener.attachWeb(webViewTag.impl, background);
		}

		if (webViewTag.impl instanceof IBrowserCoreExtend) {
			((IBrowserCoreExtend) webViewTag.impl).switchNightMode(AppPreference.getNightMode(mContext));
		}

		if (reload) {
			if (webViewTag.impl.isLoading()) {
				webViewTag.impl.stopLoading();
			}

			webViewTag.impl.reload();
		} else if (load){
			if (webViewTag.impl.isLoading()) {
				webViewTag.impl.stopLoading();
			}

			webViewTag.impl.loadUrl(url, record);
		}
	}

	/**
	 * Finds the entry's current key by reference, drops it and re-inserts the entry under url; the
	 * entry keeps its index and tag.
	 */
	private void replaceKey(String url, WebEntity entry) {
		String keyAlias = null;
		for (Iterator<String> it = mWebViews.keySet().iterator();it.hasNext();) {
			String key = it.next();
			if (mWebViews.get(key) == entry) {
				keyAlias = key;
				break;
			}
		}

		if (keyAlias != null) {
			mWebViews.remove(keyAlias);
		}

		mWebViews.put(url, entry);
	}

	/**
	 * Never forces a new tag; when the link-open preference is non-zero the current tag is
	 * re-keyed and reused.
	 */
	public void loadUrlWithCurrent(String s) {
		openWeb(s, false, false, AppPreference.getLinkOpenWay(mContext) != 0, true);
	}

	public void loadUrl(String url) {
		loadUrl(url, true);
	}

	public void loadUrl(String url, boolean record) {
		openWeb(url, AppPreference.getLinkOpenWay(mContext) == 0, false, false, record);
	}

	/**
	 * Expects a shown tag, since mCurrentWeb is dereferenced without a null check; acts only when
	 * the tag is a WebViewTagController.
	 */
	public void copyForm() {
		if (mCurrentWeb.impl instanceof WebViewTagController) {
			((WebViewTagController) mCurrentWeb.impl).doCopyInHtml();
		}
	}

	public void pasteForm() {
		if (mCurrentWeb.impl instanceof WebViewTagController) {
			((WebViewTagController) mCurrentWeb.impl).doPasteInHtml();
		}
	}

	public IWebViewTag getDisplayTag() {
		if (mCurrentWeb != null) {
			return mCurrentWeb.impl;
		}

		return null;
	}


	/**
	 * Returns null at or above the limit, or when reflection fails (the stack trace is printed).
	 * Returns the existing entry when one is stored under this exact key object. Otherwise it
	 * instantiates the resource-named class through its Activity constructor and wires the tag to
	 * history, download, long-click and config handling.
	 */
	private WebEntity createWebViewTag(String url) {
		Log.i(TAG, "create web:" + url);

		if (mWebViews.size() < MAX_WEBVIEW_PAGE) {
			WebEntity webViewTag = mWebViews.get(url);

			if (webViewTag == null) {
				try {
					// the concrete web view class name comes from resources
					String webViewTagClassName = mContext.getResources().getString(R.string.web_proxy);
					Class<?> webViewTagClass = mContext.getClassLoader().loadClass(webViewTagClassName);

					Constructor<?> constructor = webViewTagClass.getConstructor(Activity.class);
					constructor.setAccessible(true);
					IWebViewTag tag = (IWebViewTag) constructor.newInstance(mContext);
					tag.registryBrowserClient(new SaveHistoryClientController(mContext));
					tag.registryBrowserClient(new DownloadClientController(mContext));
					tag.registryLongClickListener(mLongClickController);

					if (tag instanceof IBrowserConfigChangedListener && mBrowserConfig != null) {
						mBrowserConfig.registryListener((IBrowserConfigChangedListener) tag);
					}

					// The new tag's index equals the count before insertion, so it sorts as the
					// newest; with 3 tags open it gets index 3.
					webViewTag = new WebEntity(tag, mWebViews.size());
					WebEntity replace = mWebViews.put(url, webViewTag);
					Log.i(TAG, url + " create replace " + (replace != null));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "exist web size:" + mWebViews.size());
			}

			return webViewTag;
		}

		return null;
	}


	/**
	 * Prefers the first tag that has not loaded successfully. Failing that, it recycles the oldest
	 * (index 0), moving it to the end while every other index drops by one. With 16 tags, index 0
	 * becomes 15 and 1..15 become 0..14.
	 */
	private WebEntity findAvailableWebView(String url) {
		String repalceable = null;

		for (Iterator<String> iter = mWebViews.keySet().iterator();iter.hasNext();) {
			String key = iter.next();
			WebEntity entry = mWebViews.get(key);
			if (!entry.impl.loadSuccess()) {
				repalceable = key;
				break;
			}
		}

		if (repalceable == null) {
			for (String key : mWebViews.keySet()) {
				WebEntity entry = mWebViews.get(key);
				if (entry.index == 0) {
					entry.index = mWebViews.size() - 1;
					repalceable = key;
				}	else {
					entry.index--;
				}
			}
		}

		if (repalceable != null) {
			WebEntity entry = mWebViews.remove(repalceable);
			entry.impl.reset();
			// The recycled tag is re-keyed to the new URL and keeps the rotated index.
			mWebViews.put(url, entry);
			return entry;
		}

		Log.i(TAG, "replace web size:" + mWebViews.size());

		return null;
	}


	/**
	 * Reuses the first open tag whose key contains the search engine host as a substring. That tag
	 * is reset, made current and attached in the foreground, and its key stays unchanged. With no
	 * match, loadUrl opens the URL following the link-open preference.
	 */
	public void keywordSearch(String keyword, int searchid) {
		String url = SearchEngineController.getSearchEngineUrl(searchid, keyword);
		String host = Uri.parse(url).getHost();

		String existHost = null;
		for (Iterator<String> iter = mWebViews.keySet().iterator();iter.hasNext();) {
			String detectHost = iter.next();
			if (detectHost.contains(host)) {
				existHost = detectHost;
				break;
			}
		}

		WebEntity webViewTag = null;
		if (existHost != null) {
			webViewTag = mWebViews.get(existHost);
			webViewTag.impl.reset();

			if (mCurrentWeb != null && mCurrentWeb != webViewTag) {
				mCurrentWeb.impl.detach();
			}

			mCurrentWeb = webViewTag;
		}

		if (webViewTag != null) {
			if (mListener != null) {
				mListener.attachWeb(webViewTag.impl, false);
			}

			if (webViewTag.impl instanceof IBrowserCoreExtend) {
				((IBrowserCoreExtend) webViewTag.impl).switchNightMode(AppPreference.getNightMode(mContext));
			}

			webViewTag.impl.loadUrl(url);
		}	else {
			loadUrl(url);
		}
	}


	/**
	 * Same as keywordSearch with the translate engine URL, except that the current tag is detached
	 * even when it is the one being reused, before it is attached again.
	 */
	public void keywordTranslate(String keyword, int translateid) {
		String url = SearchEngineController.getTranslateEngineUrl(translateid, keyword);
		String host = Uri.parse(url).getHost();

		String existHost = null;
		for (Iterator<String> iter = mWebViews.keySet().iterator();iter.hasNext();) {
			String detectHost = iter.next();
			if (detectHost.contains(host)) {
				existHost = detectHost;
				break;
			}
		}

		WebEntity webViewTag = null;
		if (existHost != null) {
			webViewTag = mWebViews.get(existHost);
			webViewTag.impl.reset();

			if (mCurrentWeb != null) {
				mCurrentWeb.impl.detach();
			}

			mCurrentWeb = webViewTag;
		}

		if (webViewTag != null) {
			if (mListener != null) {
				mListener.attachWeb(webViewTag.impl, false);
			}

			if (webViewTag.impl instanceof IBrowserCoreExtend) {
				((IBrowserCoreExtend) webViewTag.impl).switchNightMode(AppPreference.getNightMode(mContext));
			}

			webViewTag.impl.loadUrl(url);
		}	else {
			loadUrl(url);
		}
	}


	/**
	 * The probe only starts when no check is running; onRun requests a fixed http URL without
	 * following redirects, and postResult clears the flag.
	 */
	public void checkCaptivePortal(Context context, String src) {
		if (!mCaptivePortalChecking) {
			mCaptivePortalChecking = true;

			final String redirect = src;
			new Executable<String>(redirect) {
				@Override
				public String onRun(Object... params) {
					HttpURLConnection connection = null;
					String location = null;

					try {
						Log.i(TAG, "check captive portal");

						connection = (HttpURLConnection) new URL("http://www.baidu.com")
								.openConnection();
						// Redirects must not be followed, so a portal's 302 and its Location
						// header stay visible.
						connection.setInstanceFollowRedirects(false);
						// 8000 ms connect and read timeouts bound how long the flag stays set.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.setUseCaches(false);

						connection.getInputStream();

						final int code = connection.getResponseCode();
						Map<String, List<String>> headers = connection.getHeaderFields();

						// a redirect means a captive portal login page
						if (code == 302) {

							Map<String, List<String>> temp = headers;
							StringBuilder tempMessage = new StringBuilder();
							String tempKey = null;
							List<String> tempVals = null;
							tempMessage.append("result code 302\n");
							for (Iterator<String> it = temp.keySet().iterator(); it.hasNext() ;) {
								tempKey = it.next();
								tempMessage.append("key:" + tempKey + "{ ");
								tempVals = temp.get(tempKey);
								if (!tempVals.isEmpty()) {
									for (String val : tempVals) {
										tempMessage.append(" [ ");
										tempMessage.append(val);
										tempMessage.append(" ] ");
									}
								}
								tempMessage.append(" }\n");
							}
							FileUtil.FileLogUtil.writeLogtoSdcard(TAG, tempMessage.toString(), false);

							// Only the first Location value is used; its host is remembered so
							// isCaptivePortalHost can recognise the portal.
							if (headers.containsKey("Location")) {
								List<String> locList= headers.get("Location");
								if (!locList.isEmpty()) {
									location = locList.get(0);
									Uri uri = Uri.parse(location);
									synchronized (mCaptivePortalLogin) {
										mCaptivePortalLogin.add(uri.getHost());
									}
								}
							}
						}
					} catch (IOException e) {
						// Network failures leave location null, so postResult opens nothing.
						Log.i(TAG, e.toString());
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}

					return location;
				}

				@Override
				public void postResult(String result) {
					mCaptivePortalChecking = false;

					if (!TextUtils.isEmpty(result)) {
						// Opens the portal URL in the foreground by re-keying the current tag, or
						// creating one if none is shown, with record set to false.
						openWeb(result, false, false, true, false);
					}
				}


			}.start(null);
		}
	}

	/**
	 * Null or empty hosts are reported as false without taking the lock.
	 */
	public boolean isCaptivePortalHost(String host) {
		if (!TextUtils.isEmpty(host)) {
			synchronized (mCaptivePortalLogin) {
				return mCaptivePortalLogin.contains(host);
			}
		}

		return false;
	}


	/**
	 * index is the tag's age position, with 0 the oldest; sort keeps it contiguous from 0.
	 */
	private class WebEntity {
		IWebViewTag impl;
		int index;

		WebEntity(IWebViewTag webViewTag, int index) {
			this.impl = webViewTag;
			this.index = index;
		}
	}

	/**
	 * Called whenever a tag should be displayed; background is true when the page loads without
	 * taking focus.
	 */
	public interface WebViewTagListener {
		void attachWeb(IWebViewTag webViewTag, boolean background);
	}
}
