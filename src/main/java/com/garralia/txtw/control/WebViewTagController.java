/*
 * Wraps a single web engine view in an inflated layout with a failure tip and a floating button,
 * and turns the engine's callbacks into events for registered IBrowserClient and
 * IBrowserLongClickListener objects. loadUrl normalizes a URL, pushes it onto mInnerStack and
 * either loads it or sends it to a remote website-validity check, whose answer comes back through
 * onCheckResult as a load or a synthetic error. Progress, title, icon and error callbacks update
 * shared state (mBackUrl, mIsLoading, mTmpLoadSuccess, mHasLoaded, mLoadProgress). A delayed
 * PageFinishRunnable then settles the load into mHistory and tells clients the page finished. The
 * constructor builds the view and engine, attachTo and detach move the view between containers,
 * and onDestory releases the engine and leaves IMPL null, so no engine-backed call may follow it.
 */
package com.garralia.txtw.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;

import com.garralia.txtw.R;
import com.garralia.txtw.dao.BookmarkDao;
import com.garralia.txtw.entity.HitTestResult;
import com.garralia.txtw.factory.ValidateFactory;
import com.garralia.txtw.interfaces.IBrowserClient;
import com.garralia.txtw.interfaces.IBrowserConfigChangedListener;
import com.garralia.txtw.interfaces.IBrowserCore;
import com.garralia.txtw.interfaces.IBrowserCoreExtend;
import com.garralia.txtw.interfaces.IBrowserLongClickListener;
import com.garralia.txtw.interfaces.ICheckResult;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.receiver.CheckWebSiteValidityReceiver;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ClipBoardHelper;
import com.garralia.txtw.util.FlashPluginUtils;
import com.garralia.txtw.util.JavaScriptInjectionHelper;
import com.garralia.txtw.util.SystemInfo;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.UrlUtil;
import com.garralia.txtw.util.WebHistoryList;
import com.garralia.txtw.util.filter.IPValidateFilter;
import com.garralia.txtw.view.AndroidWebView;
import com.garralia.txtw.view.FloatingActionButton;
import com.garralia.txtw.view.TencentX5WebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.melsarel.base.utils.BitmapUtils;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.NetWorkUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 内核适配器
 */

public class WebViewTagController implements IBrowserCoreExtend, IWebViewTag, View.OnClickListener, IBrowserConfigChangedListener, ICheckResult {

    private final static String TAG = "WebViewTagController";
    /**
     * Milliseconds between a finish, stop or rejected check and the PageFinishRunnable that
     * settles the load.
     */
    private static final long DELAY_PAGE_FINISH = 500;
    /**
     * Progress threshold: with mHasLoaded set and progress above 60, a load counts as successful
     * even after an error; at or below it, errors on stacked URLs mark the page failed.
     */
    private static final int DEFAULT_SUCCESS_PROGRESS = 60;

    /**
     * Produced only inside this class, by onCheckResult when the check answers "0"; it selects the
     * unreachable tip in onReceivedError.
     */
    private final int ERROR_BAN = -911;// 访问被屏蔽
    private final int ERROR_PAGE_NOT_FOUND = -2;// 找不到网站

    private Context mContext = null;// 上下文环境

    private ViewGroup mRoot = null;
    private ViewGroup mFullVideo = null;

    /**
     * Engine view, assigned once in initCore and nulled by onDestory; most methods call it without
     * a null check, so they must not run after onDestory.
     */
    private IBrowserCore IMPL = null;
    private TipController mFailTip = null;
    private FloatingActionButton mFloatingBtn = null;
    /**
     * Set semantics: registering the same client twice keeps one entry, and the iteration order of
     * dispatches is unspecified.
     */
    private HashSet<IBrowserClient> mBrowserClient = new HashSet<IBrowserClient>();
    private CheckWebSiteValidityReceiver mWebSiteFilter = null;
    private HashSet<IBrowserLongClickListener> mLongClickListener = new HashSet<IBrowserLongClickListener>();
    /**
     * mTmpLoadSuccess is the provisional result of the current load (set in loadUrl, cleared by
     * errors and stops, committed at finish); mUrlCheckAgain tells reload whether to run the
     * validity check again; mHasLoaded is set by a raw progress report between 41 and 59 and
     * cleared at finish.
     */
    private boolean mTmpLoadSuccess, mUrlCheckAgain, mHasLoaded;
    /**
     * Nothing in this class reassigns it, so initCore builds the X5 view unless this initializer
     * changes.
     */
    private int mWebCore = TENCENT_WEB_CORE;
    /**
     * Typed Object because it holds either the platform or the X5 CustomViewCallback;
     * onHideCustomView tests both types.
     */
    private Object mCustomVideoViewCallback = null;
    private View mCustomVideoView = null;
    /**
     * Null while no custom video view is shown; otherwise records whether any client was already
     * fullscreen, so hiding the video leaves fullscreen only if showing it entered fullscreen.
     */
    private Boolean mBackupFullScreenState = null;
    /**
     * Pending file-chooser callback from openFileChoose; answered and cleared by
     * onActivityResultCallback.
     */
    private ValueCallback<Uri> mUploadMessage;
    private static final int ANDROID_WEB_CORE = 0;
    private static final int TENCENT_WEB_CORE = 1;
    /**
     * Committed icon URL and title; mTempIconUrl and mTempTitle collect values during a load and
     * are copied here by PageFinishRunnable.
     */
    private String mIconUrl = null;
    private String mTitle = null;
    /**
     * URLs requested during the current load in request order, without duplicates; empty means no
     * load is being tracked. loadUrl and PageFinishRunnable synchronize on this list.
     */
    private List<String> mInnerStack = new ArrayList<String>();
    private WebHistoryList mHistory;
    private ValidateFactory mFilter;
    /**
     * True while no fake-finish timer is pending; onProgressChanged clears it so only one timer is
     * armed per load at the 90 cap.
     */
    private boolean fakeSuccess = true;
	/**
	 * When true, main-frame link clicks open in a new tag through WebViewTagManager instead of in
	 * this one.
	 */
	private boolean mOpenWithNew;

	/**
	 * True while a validity check is outstanding; stopLoading then aborts the check rather than
	 * the engine.
	 */
	private boolean mUrlChecking;

	/**
	 * URL of the load in progress, or the URL to retry after a network failure; getUrl and reload
	 * prefer it over history, and PageFinishRunnable clears it.
	 */
	private String mBackUrl;

	/**
	 * Icon URL and title received during the current load; loadUrl resets them to null once
	 * online.
	 */
	private String mTempIconUrl;

	private String mTempTitle;

	/**
	 * Result of the last settled load, read by goBack and goForward when offline.
	 */
	private boolean mLoadSuccess;

	private boolean mIsLoading;

	/**
	 * Kept between 0 and 90 by dispatchUpdateProgress and never lowered within a load; reset to 0
	 * when a new load starts.
	 */
	private int mLoadProgress;

    /**
     * The context must be an Activity, since openFileChoose casts it to start the chooser.
     */
    public WebViewTagController(Activity context) {
        mContext = context;
        mHistory = new WebHistoryList();
        // The view has to exist first because initCore adds the engine to the R.id.content child
        // of mRoot.
        setupView();
        initCore(mContext);
    }

    /**
     * The root is inflated without a parent; attachTo adds it to a container later.
     */
    private void setupView() {
        mRoot = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.web_view_tag, null);
        mFullVideo = (ViewGroup) mRoot.findViewById(R.id.full_screen_video);
        mFloatingBtn = (FloatingActionButton) mRoot.findViewById(R.id.floating_btn);
        mFloatingBtn.setOnClickListener(this);
        mFloatingBtn.setAnim(AnimationUtils.loadAnimation(mContext, R.anim.fling_in),
                AnimationUtils.loadAnimation(mContext, R.anim.fling_out));
        mFailTip = new TipController(mContext);
        mFailTip.attachTo(mRoot);
        // The tip's retry action goes through reload, so it reuses mBackUrl and the mUrlCheckAgain
        // flag.
        mFailTip.setRetryRunnable(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
        // Called after the tip is attached so the floating button stays above it.
        mFloatingBtn.bringToFront();
        mWebSiteFilter = new CheckWebSiteValidityReceiver(mContext);
    }

    private void showWebError() {
        mFailTip.showWebErrorTip();
    }

    private void showWebUnreach() {
        mFailTip.showWebUnreachableTip();
    }

    @Override
    public void onClick(View v) {
        // The floating button is the way out of fullscreen: it tells every client, clears the
        // fullscreen and read-mode preferences, then hides itself.
        if (v.getId() == R.id.floating_btn) {
            dispatchRequestFullScreen(false);
            AppPreference.setFullScreenMode(mContext, false);
            AppPreference.setReadMode(mContext, false);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 设置全屏
     *
     * @param fullscreen 全屏模式开关
     */
    private void dispatchRequestFullScreen(Boolean fullscreen) {
        // Sends the same request to every registered client; with no clients nothing happens.
        for (IBrowserClient client : mBrowserClient) {
            client.requestFullScreen(fullscreen);
        }
    }

    /**
     * 初始化核心
     *
     * @param context
     */
    private void initCore(Context context) {
        // loadUrl skips the remote validity check for any URL this filter rejects.
        mFilter = ValidateFactory.just(new IPValidateFilter());
        ViewGroup mCoreLayout = (ViewGroup) mRoot.findViewById(R.id.content);
        if (mWebCore == TENCENT_WEB_CORE) {
            TencentX5WebView core = new TencentX5WebView(context);
            core.setOnLongClickListener(mOnLongClick);
            core.setProxy(this);

            // The X5 settings extension may be absent; prefetch options follow the
            // intelligent-preload preference only when it exists.
            IX5WebSettingsExtension coreSettingsExtension = core.getSettingsExtension();
            if (coreSettingsExtension != null) {
                coreSettingsExtension.setPreFectch(AppPreference.getIntelligentPreload(mContext));
                coreSettingsExtension.setPreFectchEnableWhenHasMedia(AppPreference.getIntelligentPreload(mContext));
            }
            IMPL = core;
            mCoreLayout.addView(core, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initWebSetting(core.getSettings());
        } else {
            AndroidWebView core = new AndroidWebView(context);
            core.setOnLongClickListener(mOnLongClick);
            core.setProxy(this);
            IMPL = core;
            mCoreLayout.addView(core, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initWebSetting(core.getSettings());
        }
        // Night mode is applied from preferences right after creation, before any page loads.
        if (IMPL instanceof IBrowserCoreExtend) {
            ((IBrowserCoreExtend) IMPL).switchNightMode(AppPreference.getNightMode(mContext));
        }
    }

    /**
     * Takes either engine's settings as Object; user-agent preference 0 sets the phone string
     * (filled with OS release and device model), 1 the PC string, 2 the iPhone string, and other
     * values leave the engine default.
     */
    @SuppressLint("NewApi")
	@SuppressWarnings({"deprecation"})
    public void initWebSetting(Object settings) {
        if (settings instanceof WebSettings) {
            WebSettings wv = (WebSettings) settings;
            //设置WebView的User-Agent信息
            int browsType = AppPreference.getUserAgent(mContext);
            //手机浏览
            if(browsType == 0)
            	wv.setUserAgentString(mContext.getString(R.string.user_agent_phone, Build.VERSION.RELEASE, Build.MODEL));
            //PC浏览
            else if(browsType == 1){
            	wv.setUserAgentString(mContext.getString(R.string.user_agent_pc));
            }
            //iPhone浏览
            else if(browsType == 2)
            	wv.setUserAgentString(mContext.getString(R.string.user_agent_iphone));

            wv.setTextSize(BrowserConfigureController.getTencentWebFontSize(mContext));
            wv.setBlockNetworkImage(AppPreference.getNoImageMode(mContext));
        } else if (settings instanceof android.webkit.WebSettings) {
            android.webkit.WebSettings wv = (android.webkit.WebSettings) settings;
            int browsType = AppPreference.getUserAgent(mContext);
            //手机浏览
            if(browsType == 0)
            	wv.setUserAgentString(mContext.getString(R.string.user_agent_phone, Build.VERSION.RELEASE, Build.MODEL));
            //PC浏览
            else if(browsType == 1)
            	wv.setUserAgentString(mContext.getString(R.string.user_agent_pc));
            //iPhone浏览
            else if(browsType == 2)
            	wv.setUserAgentString(mContext.getString(R.string.user_agent_iphone));

            wv.setTextSize(BrowserConfigureController.getWebFontSize(mContext));
            wv.setBlockNetworkImage(AppPreference.getNoImageMode(mContext));
        }
        // Link-open preference 0 means links open in a new tag.
        requestOverrideUrl(AppPreference.getLinkOpenWay(mContext)==0);
    }

    @Override
    public void registryLongClickListener(IBrowserLongClickListener listener) {
        mLongClickListener.add(listener);
    }

    /**
     * 更新加载进度
     */
    private void dispatchUpdateProgress(int progress) {
        // Progress only rises and is capped at 90. Example: at 20, a report of 95 gives max 95
        // then min 90; a later report of 50 leaves 90.
        mLoadProgress = Math.max(progress, mLoadProgress);
        mLoadProgress = Math.min(90, mLoadProgress);
        // Uses the raw report, not the capped value, so only a report of 41 to 59 sets mHasLoaded.
        if(progress > 40 && progress < DEFAULT_SUCCESS_PROGRESS) {
        	mHasLoaded = true;
        }
        for (IBrowserClient client : mBrowserClient) {
            client.webProgressChanged(this, mLoadProgress);
        }
    }

    /**
     * 长按
     */
    private void dispatchOnLongClick(View v) {
        // Builds an engine-independent HitTestResult from whichever engine is in use, then gives
        // it and the pressed view to every long-click listener.
        HitTestResult result;
        if (IMPL instanceof TencentX5WebView) {
            WebView.HitTestResult r = ((TencentX5WebView) IMPL).getHitTestResult();
            result = new HitTestResult(r.getExtra(), r.getType());
        } else {
            android.webkit.WebView.HitTestResult r = ((AndroidWebView) IMPL).getHitTestResult();
            result = new HitTestResult(r.getExtra(), r.getType());
        }
        for (IBrowserLongClickListener listener : mLongClickListener) {
            listener.onLongClick(this, result, v);
        }
    }

    /**
     * 页面开始加载
     */
    private void dispatchOnPageStart(String url) {
        for (IBrowserClient client : mBrowserClient) {
            client.onPageStart(this, url);
        }
    }

    /**
     * 页面完成
     */
    private void dispatchPageFinish(IWebViewTag view, String url) {
        for (IBrowserClient client : mBrowserClient) {
            client.onPageFinished(view, url);
        }
    }

    /**
     * 是否是全屏模式
     */
    private boolean checkFullScreen() {
        // True if any client reports fullscreen, false with no clients; once one answers true the
        // remaining clients are not asked.
        boolean res = false;
        for (IBrowserClient client : mBrowserClient) {
            if (res || client.isFullScreen()) {
                res = true;
            }
        }
        return res;
    }

    /**
     * 图标加载完成
     */
    private void dispatchOnReceivedIcon(Bitmap icon, String url) {
        for (IBrowserClient client : mBrowserClient) {
            client.onReceivedIcon(this, icon, url);
        }
    }

    /**
     * 标题
     */
    private void dispatchOnReceivedTitle(String title) {
        for (IBrowserClient client : mBrowserClient) {
            client.onReceivedTitle(this, title);
        }
    }

    /**
     * 加载错误
     */
    private void dispatchOnReceivedError(int errorCode, String description,
                                         String failingUrl) {
        for (IBrowserClient client : mBrowserClient) {
            client.onReceivedError(this, errorCode, description, failingUrl);
        }
    }

    /**
     * 下载监听
     */
    private void dispatchOnDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        for (IBrowserClient client : mBrowserClient) {
            client.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    /**
     * Logs the stack newest first, for tracing redirects.
     */
    private void logStack() {
        int size = mInnerStack.size();
        Log.i(TAG, "inner stack:");
        for (int i = size - 1; i >= 0; i--) {
            String str = mInnerStack.get(i);
            Log.i(TAG, str + "\n");
        }
    }

    /**
     * For a request whose host contains "baidu" and whose URL contains "su?pre=1", refetches it
     * without the wd and word parameters (keys compared case-insensitively) and serves that
     * response; any other request, or any failure, returns null so the engine loads normally.
     */
    @SuppressWarnings("Since15")
    @Override
    public Object shouldInterceptRequest(Object view, String url) {
        if (IMPL instanceof TencentX5WebView && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host) || !host.contains("baidu") || !uri.toString().contains("su?pre=1")) {
                return null;
            }
            Log.w(TAG, "forbidden request " + url);
            try {
                Uri.Builder builder = Uri.parse(uri.getScheme() + "://" + uri.getHost()).buildUpon();
                builder.encodedPath(uri.getEncodedPath());
                try {
                    // getQueryParameterNames returns a set and getQueryParameter the first value,
                    // so a repeated key keeps only its first value; an opaque URI throws
                    // UnsupportedOperationException and no parameters are copied.
                    for (String key : uri.getQueryParameterNames()) {
                        String value = uri.getQueryParameter(key);
                        if (!"wd".equals(key.toLowerCase()) && !"word".equals(key.toLowerCase())) {
                            builder.appendQueryParameter(key, value);
                        }
                    }
                } catch (UnsupportedOperationException e) {
                }
                uri = builder.build();
                try {
                    URL callbackUrl = new URL(uri.toString());
                    URLConnection conn = callbackUrl.openConnection();
                    // Ten-second connect and read timeouts; the stream is opened here, on the
                    // engine's request thread.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    return new WebResourceResponse(conn.getContentType(), conn.getContentEncoding(), conn.getInputStream());
                } catch (MalformedURLException e) {
                    Log.i(TAG, e.toString());
                } catch (IOException e) {
                    Log.i(TAG, e.toString());
                }
            } catch (NullPointerException e) {
            } catch (UnsupportedOperationException e) {
            }
            return null;
        } else if (IMPL instanceof AndroidWebView && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getHost()) || !uri.getHost().contains("baidu") || !uri.toString().contains("su?pre=1")) {
                return null;
            }
            Log.w(TAG, "forbidden request " + url);
            try {
                Uri.Builder builder = Uri.parse(uri.getScheme() + "://" + uri.getHost()).buildUpon();
                builder.encodedPath(uri.getEncodedPath());
                try {
                    for (String key : uri.getQueryParameterNames()) {
                        String value = uri.getQueryParameter(key);
                        if (!"wd".equals(key.toLowerCase()) && !"word".equals(key.toLowerCase())) {
                            builder.appendQueryParameter(key, value);
                        }
                    }
                } catch (UnsupportedOperationException e) {
                }
                uri = builder.build();
                try {
                    URL callbackUrl = new URL(uri.toString());
                    URLConnection conn = callbackUrl.openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    return new WebResourceResponse(conn.getContentType(), conn.getContentEncoding(), conn.getInputStream());
                } catch (MalformedURLException e) {
                    Log.i(TAG, e.toString());
                } catch (IOException e) {
                    Log.i(TAG, e.toString());
                }
            } catch (NullPointerException e) {
            } catch (UnsupportedOperationException e) {
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Clears cache only when idle, so a load in progress keeps its cache.
     */
    @Override
    public void onLowMemory() {
        if (!isLoading()) {
            Log.i(TAG, "low memory! clear cache:" + getUrl());
            clearCache();
        }
    }

    /**
     * Back is consumed only when a custom video view was torn down; otherwise it returns false for
     * the caller to handle.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onHideCustomView();
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mFailTip.onConfigurationChanged(newConfig);
    }

    @Override
    public int getCurrentProgress() {
        return mLoadProgress;
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void onfullScreen(boolean fullscreen) {
        // The floating button is visible only in fullscreen, as the way back out.
        if (fullscreen) {
            mFloatingBtn.show(false);
        } else {
            mFloatingBtn.hide(false);
        }
    }

    @Override
    public void reset() {
        mFloatingBtn.hide(false);
        mFailTip.dismissAllTip();
    }

    /**
     * If the root is already in attachContainer it is only raised and resumed; otherwise it is
     * removed from its old parent and added here with its existing layout params, or match-parent
     * ones. hide selects INVISIBLE, not GONE.
     */
    @Override
    public void attachTo(ViewGroup attachContainer, boolean hide) {
        ViewGroup oldRoot = (ViewGroup) mRoot.getParent();
        mRoot.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        if (oldRoot != null) {
            if (oldRoot == attachContainer) {
                mRoot.bringToFront();
                mRoot.postInvalidate();
                onResume();
                return;
            } else {
                oldRoot.removeView(mRoot);
            }
        }
        ViewGroup.LayoutParams params = mRoot.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        attachContainer.addView(mRoot, params);
        mRoot.bringToFront();
        mRoot.postInvalidate();
        onResume();
    }

    /**
     * Pauses the engine but keeps the view in its container.
     */
    @Override
    public void hide() {
        onPause();
        mRoot.setVisibility(View.GONE);
    }

    /**
     * Pauses the engine and removes the root from any parent; a root with no parent is just
     * hidden.
     */
    @Override
    public void detach() {
        onPause();
        ViewGroup oldRoot = (ViewGroup) mRoot.getParent();
        mRoot.setVisibility(View.GONE);
        if (oldRoot != null) {
            oldRoot.removeView(mRoot);
        }
    }

    @Override
    public String getWebIconUrl() {
        return mIconUrl;
    }

    /**
     * Normalizes the URL, starts tracking the load on mInnerStack, then either loads it or sends
     * it for a validity check whose result arrives in onCheckResult.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void loadUrl(String url, boolean checkUrl) {
        if (TextUtils.isEmpty(url)) {
            // Blank input loads about:blank and never goes through the check.
            url = "about:blank";
            checkUrl = false;
        }
        //非PC浏览模式下将百度替换为wap版
        if(SystemInfo.BAI_DU_PC.contains(url)){
        	int type = AppPreference.getUserAgent(mContext);
        	if(type != 1){
        		url = url.replaceAll("baidu.com", "wap.baidu.com").replace("www.", "");
        	}
        }
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") && !"about:blank".equals(url)) {
            url = "http://" + url;
        }
        // Offline, nothing is pushed or loaded: the URL is kept in mBackUrl with a recheck
        // pending, so the tip's retry goes through reload and the check again.
        if (!NetWorkUtil.isNetworkAvailable(mContext)) {
            mFailTip.showNetworkFailTip();
            mBackUrl = url;
            mUrlCheckAgain = true;
            if (checkFullScreen()) {
                mFloatingBtn.show(false);
            }
            return;
        }
        mTempIconUrl = null;
        mTempTitle = null;
        // The keyword is taken before any tn parameter is appended.
        String keyword = UrlUtil.getKeyword(url);// 关键字
        // about:blank and captive-portal hosts skip the check.
        checkUrl = checkUrl && !"about:blank".equals(url);
        // A URL with no host throws NullPointerException at getHost().contains, which is caught,
        // leaving url unchanged.
        try {
            Uri uri = Uri.parse(url);
            checkUrl = checkUrl && !WebViewTagManager.getInstance().isCaptivePortalHost(uri.getHost());
            // A keyword URL on a host containing "baidu" with no tn parameter gets "tn=baidulocal"
            // appended.
            if (uri.getHost().contains("baidu") && !TextUtils.isEmpty(keyword) && TextUtils.isEmpty(uri.getQueryParameter("tn"))) {// 是否为搜索关键字
                url = uri.buildUpon().appendQueryParameter("tn", "baidulocal").toString();
            }
        } catch (NullPointerException e) {
        } catch (UnsupportedOperationException e) {

        }
        synchronized (mInnerStack) {
            // Only the first URL of a load resets progress, sets mBackUrl, fires page start and
            // reports 20; later URLs in the same load, such as a checked URL loaded again from
            // onCheckResult, are only appended.
            if (mInnerStack.isEmpty()) {
                mLoadProgress = 0;
                mBackUrl = url;
                mIsLoading = true;
                Log.i(TAG, "on page start:" + url);
                dispatchOnPageStart(url);
                dispatchUpdateProgress(20);
            }
            if (!mInnerStack.contains(url)) {
                mInnerStack.add(url);
            }
            logStack();
        }
        // Optimistic result; errors and stops clear it before PageFinishRunnable commits it.
        mTmpLoadSuccess = true;
        // URLs containing either fragment clear the cache, including disk files, before loading.
        if (url.contains("ku6") || url.contains(".56.")) {
            clearCache(true);
        }
        // A URL rejected by mFilter is loaded without the remote check.
        boolean valid = mFilter.valid(url);
        checkUrl = checkUrl && valid;
        if (checkUrl) {
            mUrlChecking = true;
            // Asynchronous: the result returns through onCheckResult, which loads the URL
            // unchecked or reports an error.
            mWebSiteFilter.checkWebSiteValidity(url, keyword, this);
            Log.i(TAG, "checking url:" + url);
        } else {
            if (url.startsWith("http://172.16.100.50/")) {
                // This one fixed address is also handed to the Flash plugin player after loading.
                IMPL.loadUrl(url);
                FlashPluginUtils.getInstance().go2DolphinPlayer(mContext, url);
            } else {
                IMPL.loadUrl(url);
            }
        }
    }

    /**
     * 网页内复制
     */
    public void doCopyInHtml() {
        // X5 only: runs the copy_form.js asset through a javascript: URL on the engine directly,
        // so mInnerStack and progress are not touched.
        if (IMPL instanceof TencentX5WebView) {
            ((TencentX5WebView) IMPL).loadUrl("javascript:" + JavaScriptInjectionHelper
                    .getJSCode(mContext, "copy_form.js"));
        }
    }

    /**
     * 处理网页中粘贴
     */
    public void doPasteInHtml() {
        // X5 only: runs paste_form.js with the current clipboard text.
        if (IMPL instanceof TencentX5WebView) {
            String copyData = ClipBoardHelper.getCopyData(mContext);
            ((TencentX5WebView) IMPL).loadUrl("javascript:" + JavaScriptInjectionHelper
                    .getPasteCode(mContext, "paste_form.js", copyData));
        }
    }

    /**
     * Draws the visible X5 area into a full-size ARGB_8888 bitmap when the extension exists;
     * otherwise uses the failure tip's snapshot, or a half-scale RGB_565 thumbnail of the engine
     * view. A zero-size view or an OutOfMemoryError is caught and gives null.
     */
    @Override
    public Drawable getSnapshot() {
        try {
            if (IMPL instanceof TencentX5WebView) {
                IX5WebViewExtension coreExtension = ((TencentX5WebView) IMPL).getX5WebViewExtension();
                if (coreExtension != null) {
                    Bitmap b = Bitmap.createBitmap(
                            ((TencentX5WebView) IMPL).getWidth(), ((TencentX5WebView) IMPL).getHeight(), Bitmap.Config.ARGB_8888);
                    coreExtension.snapshotVisible(new Canvas(b), true, false, false, false);
                    return new BitmapDrawable(mContext.getResources(), b);
                }
            }
            //tip 有可能会截取到
            Bitmap result = mFailTip.getSnapshot();
            if (result == null) {
                result = BitmapUtils.createViewThumbnail((View) IMPL, 0.5f, Bitmap.Config.RGB_565);
            }
            if (result != null) {
                return new BitmapDrawable(result);
            }
        } catch (Exception e) {
            //ignore
        } catch (Error e) {
            //ignore
        }
        return null;
    }

    @Override
    public void requestOverrideUrl(boolean newWindow) {
        mOpenWithNew = newWindow;
    }

    @Override
    public void unRegistryBrowserClient(IBrowserClient client) {
        mBrowserClient.remove(client);
    }

    /**
     * Each new client sets the floating button from its own fullscreen state, so the last one
     * registered decides.
     */
    @Override
    public void registryBrowserClient(IBrowserClient client) {
        mBrowserClient.add(client);
        onfullScreen(client.isFullScreen());
    }

    @Override
    public void onPageFinished(Object view, String url) {
        // When this fixed address finishes loading, the process is ended with System.exit five
        // seconds later.
        if ("http://172.29.2.252/ess/commonauth".equals(url)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 5000);
        }
        // Settling is delayed so that a redirect's loadUrl can push the next URL before
        // PageFinishRunnable runs.
        mRoot.postDelayed(new PageFinishRunnable(url), DELAY_PAGE_FINISH);
        // With no-image mode on, automatic image loading is left as it is.
        if (AppPreference.getNoImageMode(mContext)) {
            return;
        }
        if (IMPL instanceof IBrowserCoreExtend) {
            ((IBrowserCoreExtend) IMPL).loadImageAutomatically(true);
        }
    }

    /**
     * Shows the tip that fits the error, marks the load failed when the failing URL belongs to the
     * current load and the failure came early, then always forwards the error to clients.
     */
    @Override
    public void onReceivedError(Object view, int errorCode, String description, String failingUrl) {
        Log.i(TAG, errorCode + " on receive error:" + description + failingUrl);
        if (!NetWorkUtil.isNetworkAvailable(mContext)) {
            mFailTip.showNetworkFailTip();
        } else if (errorCode == ERROR_PAGE_NOT_FOUND) {
            if (!TextUtils.isEmpty(failingUrl) && (!mHasLoaded || mLoadProgress <= DEFAULT_SUCCESS_PROGRESS)) {
                String failingUrl2 = failingUrl.endsWith("/") ? failingUrl.substring(0, failingUrl.length() - 1) : null;
                if (mInnerStack.contains(failingUrl) || mInnerStack.contains(failingUrl2)) {
                    mTmpLoadSuccess = false;
                    dispatchOnReceivedIcon(null, null);
                    onReceivedTitle(view, mContext.getResources().getString(R.string.website_not_found1));
                }
            }
            // Not-found always shows the error tip and stops, even when the URL is not on the
            // stack.
            showWebError();
            stopLoading();
        } else if (errorCode == ERROR_BAN) {
            showWebUnreach();
            stopLoading();
        } else if (!mHasLoaded || mLoadProgress <= DEFAULT_SUCCESS_PROGRESS) {
            if (!TextUtils.isEmpty(failingUrl)) {
                String failingUrl2 = failingUrl.endsWith("/") ? failingUrl.substring(0, failingUrl.length() - 1) : null;
                if (mInnerStack.contains(failingUrl) || mInnerStack.contains(failingUrl2)) {
                    showWebError();
                    mTmpLoadSuccess = false;
                    dispatchOnReceivedIcon(null, null);
                    onReceivedTitle(view, mContext.getResources().getString(R.string.web_error_tip1));
                }
            }
        }
        dispatchOnReceivedError(errorCode, description, failingUrl);
        if (checkFullScreen()) {
            mFloatingBtn.show(false);
        }
    }

    /**
     * Every SSL error cancels the request for both engines; there is no path that proceeds.
     */
    @Override
    public void onReceivedSslError(Object view, Object handler, Object error) {
        if (handler instanceof SslErrorHandler) {
            ((SslErrorHandler) handler).cancel();
        } else if (handler instanceof android.webkit.SslErrorHandler) {
            ((android.webkit.SslErrorHandler) handler).cancel();
        }
    }

    @Override
    public void onProgressChanged(final Object webView, final int progress) {
        if (isLoading()) {
            dispatchUpdateProgress(progress);
            Log.i(TAG, "load progress:" + mLoadProgress);
            if (mLoadProgress == 90 && fakeSuccess) {
                fakeSuccess = false;
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fakeSuccess = true;
                        Log.d(TAG, "fake success:" + getUrl());
                        onPageFinished(webView, getUrl());
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onReceivedIconUrl(Object view, String url, boolean isPrecomposed) {
        mTempIconUrl = url;
        if (!TextUtils.isEmpty(mTempIconUrl)) {// 兼容首页icon
            mIconUrl = mTempIconUrl;
        }
        dispatchOnReceivedIcon(null, mTempIconUrl);
    }

    @Override
    public void openFileChoose(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        mUploadMessage = uploadFile;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(i, "File Browser"), 2);
    }

    public void onActivityResultCallback(int requestCode, int resultCode, Intent intent) {
        // The callback gets null when the chooser was cancelled or returned no intent; it is
        // answered once and then cleared.
        if (mUploadMessage == null) return;
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (result != null) {
            ToastUtil.make(mContext, R.string.upload_added);
        }
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    @Override
    public boolean onShowCustomView(View view, Object callback) {
        if (mRoot.getVisibility() != View.VISIBLE) {
            return false;
        }
        try {
            onHideCustomView();
            mFullVideo.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullVideo.setVisibility(View.VISIBLE);
            mCustomVideoView = view;
            mCustomVideoViewCallback = callback;
            mBackupFullScreenState = checkFullScreen();
            if (!mBackupFullScreenState) {
                dispatchRequestFullScreen(true);
            }
            mFullVideo.bringToFront();
            if (mCustomVideoView != null)
                mCustomVideoView.setKeepScreenOn(true);
            return true;
        } catch (Exception e) {
            return false;
        } catch (Error e) {
            return false;
        }
    }

    @SuppressWarnings("Since15")
    @Override
    public boolean onHideCustomView() {
        // Returns true if a callback or view was torn down; with nothing showing it returns false
        // and only hides the container. Fullscreen is left only when onShowCustomView entered it.
        boolean ret = false;

        if(mCustomVideoViewCallback != null) {
        	if(mCustomVideoViewCallback instanceof WebChromeClient.CustomViewCallback) {
        		((WebChromeClient.CustomViewCallback)mCustomVideoViewCallback).onCustomViewHidden();
        	} else if(mCustomVideoViewCallback instanceof IX5WebChromeClient.CustomViewCallback) {
        		((IX5WebChromeClient.CustomViewCallback)mCustomVideoViewCallback).onCustomViewHidden();
        	}
        	mCustomVideoViewCallback = null;
            ret = true;
        }

        if(mCustomVideoView != null) {
        	mCustomVideoView.setKeepScreenOn(false);
        	mFullVideo.removeView(mCustomVideoView);
        	mCustomVideoView = null;
            ret = true;
        }

        if (mBackupFullScreenState != null && !mBackupFullScreenState) {
            dispatchRequestFullScreen(false);
        }
        mFullVideo.setVisibility(View.GONE);
        mBackupFullScreenState = null;
        return ret;
    }

    @Override
    public void onReceivedTitle(Object view, String title) {
        // Same pattern as the icon: a non-empty title is committed immediately, and clients get
        // every title, empty ones included.
        mTempTitle = title;
        if (!TextUtils.isEmpty(mTempTitle)) {// 兼容首页title
            mTitle = mTempTitle;
        }
        dispatchOnReceivedTitle(title);
    }

    @Override
    public boolean shouldOverrideUrlLoading(Object view, String url) {
        Log.i(TAG, "should override:" + url);
        // Main frame is assumed unless the hit test is null (platform) or null or type 0 (X5),
        // which marks navigations not caused by a tapped element.
        boolean forMainFrame = true;
        if (view instanceof android.webkit.WebView) {
            if (((android.webkit.WebView) view).getHitTestResult() == null) {
                forMainFrame = false;
            }
        } else if (view instanceof WebView) {
            WebView.HitTestResult result = ((WebView) view).getHitTestResult();
            if (result == null || result.getType() == 0) {
                forMainFrame = false;
            }
        }
        String lowerCaseUrl = url.toLowerCase();
        // Anything that does not start with one of these schemes is handed to other apps; "http"
        // already covers "https".
        if (!lowerCaseUrl.startsWith("http") && !lowerCaseUrl.startsWith("https")
                && !lowerCaseUrl.startsWith("ftp") && !lowerCaseUrl.startsWith("rtsp")
                && !lowerCaseUrl.startsWith("mms"))
            processAppUrl(url);
        else if (url.startsWith("http://search.114so.cn/search_web.html")) {
            // This fixed search address is never loaded: it is reported as not found and a finish
            // is scheduled, with the next reload rechecking.
            mUrlCheckAgain = true;
            // Forcing mHasLoaded true for the call makes onReceivedError's early-failure test
            // depend only on mLoadProgress at most 60; the old value is restored afterwards.
            boolean tmp = mHasLoaded;
            mHasLoaded = true;
            onReceivedError(null, ERROR_PAGE_NOT_FOUND, null, url);
            mHasLoaded = tmp;
            mRoot.postDelayed(new PageFinishRunnable(url), DELAY_PAGE_FINISH);
        }else {
            if (mOpenWithNew && forMainFrame) {
                // The current tag is told it finished on its history URL before the manager opens
                // the link in a new blank tag.
                dispatchPageFinish(this, mHistory.getCurrent());
                WebViewTagManager.getInstance().loadUrlWithBlank(url);
            } else {
                loadUrl(url, true);
            }
        }
        return true;
    }

    /**
     * Clearing component and selector keeps the intent from naming a specific component; with no
     * handler the exception is logged and ignored.
     */
    protected void processAppUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true so the engine's own long-press handling does not also run.
     */
    private View.OnLongClickListener mOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            dispatchOnLongClick(v);
            return true;
        }
    };

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // In fullscreen, scrolling down (t growing) hides the button with animation and scrolling
        // up shows it; negative offsets from overscroll are ignored.
        if (checkFullScreen() && t >= 0 && oldt >= 0) {
            int dy = t - oldt;
            if (dy > 0) {
                mFloatingBtn.hide(true);
            } else if (dy < 0) {
                mFloatingBtn.show(true);
            }
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        dispatchOnDownload(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    @Override
    public void goBackOrForward(int steps) {
        if (IMPL != null) {
            IMPL.goBackOrForward(steps);
        }
    }

    @Override
    public Object copyBackForwardList() {
        if (IMPL != null) {
            return IMPL.copyBackForwardList();
        } else {
            return null;
        }
    }

    @Override
    public void onDestory() {
        onHideCustomView();
        mWebSiteFilter.destory();
        detach();
        mBrowserClient.clear();
        mLongClickListener.clear();
        IMPL.onDestory();
        IMPL = null;
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        // Always passes true, so disk files are cleared whatever the argument.
        IMPL.clearCache(true);
    }

    @Override
    public void loadUrl(String url) {
        // Loads with the validity check on.
        loadUrl(url, true);
    }

    @Override
    public String getUrl() {
        // During a load, or after an offline attempt, mBackUrl wins; otherwise the current history
        // entry is returned.
        String currentPage = mHistory.getCurrent();
        return !TextUtils.isEmpty(mBackUrl) ? mBackUrl : currentPage;
    }

    @Override
    public void stopLoading() {
        // With a check pending there is no engine load to stop: the check is aborted, a recheck is
        // marked for reload, and the aborted URL is settled after the usual delay.
        if (mUrlChecking) {
            String checkingUrl = mWebSiteFilter.abortCheck(this);
            mIsLoading = false;
            mTmpLoadSuccess = false;
            mUrlChecking = false;
            mUrlCheckAgain = true;
            mRoot.postDelayed(new PageFinishRunnable(checkingUrl), DELAY_PAGE_FINISH);
            Log.i(TAG, "stop loading:" + checkingUrl);
        } else {
            // The engine is loading, so clients are told at once with the URL being loaded.
            mIsLoading = false;
            // Clearing mTmpLoadSuccess and mIsLoading makes any queued PageFinishRunnable settle
            // at once instead of waiting for more stacked URLs.
            mTmpLoadSuccess = false;
            dispatchPageFinish(this, getUrl());
            IMPL.stopLoading();
            Log.i(TAG, "stop loading:" + getUrl());
        }
    }

    @Override
    public boolean canGoBack() {
        return IMPL.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return IMPL.canGoForward();
    }

    @Override
    public void goBack() {
        // While loading, back only stops the load. Offline without a successful page, the network
        // tip is shown instead of navigating.
        if (isLoading()) {
            stopLoading();
        } else {
            if (!NetWorkUtil.isNetworkAvailable(mContext) && !loadSuccess()) {
                mFailTip.showNetworkFailTip();
                if (checkFullScreen()) {
                    mFloatingBtn.show(false);
                }
            } else {
                IMPL.goBack();
                Log.i(TAG, "go back");
            }
        }
    }

    @Override
    public void goForward() {
        // Same rules as goBack, in the forward direction.
        if (isLoading()) {
            stopLoading();
        } else {
            if (!NetWorkUtil.isNetworkAvailable(mContext) && !loadSuccess()) {
                mFailTip.showNetworkFailTip();
                if (checkFullScreen()) {
                    mFloatingBtn.show(false);
                }
            } else {
                IMPL.goForward();
                Log.i(TAG, "go forward");
            }
        }
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void reload() {
        // Ignored while loading. It reloads mBackUrl or the current page, running the check again
        // only if mUrlCheckAgain is set.
        if (!isLoading()) {
            if (!NetWorkUtil.isNetworkAvailable(mContext)) {
                mFailTip.showNetworkFailTip();
                if (checkFullScreen()) {
                    mFloatingBtn.show(false);
                }
            } else {
                String url = TextUtils.isEmpty(mBackUrl) ? getUrl() : mBackUrl;
                Log.i(TAG, "reload:" + url);
                loadUrl(url, mUrlCheckAgain);
            }
        }
    }

    @Override
    public boolean loadSuccess() {
        return mLoadSuccess;
    }

    @Override
    public void onPause() {
        IMPL.onPause();
    }

    @Override
    public void onResume() {
        IMPL.onResume();
    }

    @Override
    public void switchNightMode(boolean night) {
        // Applies night mode to the engine when it supports it, and always to the failure tip.
        if (IMPL instanceof IBrowserCoreExtend) {
            ((IBrowserCoreExtend) IMPL).switchNightMode(night);
        }
        mFailTip.switchNightMode(night);
    }

    @Override
    public void loadImageAutomatically(boolean load) {
        if (IMPL instanceof IBrowserCoreExtend) {
            ((IBrowserCoreExtend) IMPL).loadImageAutomatically(load);
        }
    }

    @Override
    public Object getWebSetting() {
        return IMPL.getWebSetting();
    }

    @Override
    public void onFontSizeChanged(Object textSize) {
        final Object webSetting = getWebSetting();
        if (webSetting == null) return;
        // The type of textSize selects which engine's settings are cast.
        if (textSize instanceof WebSettings.TextSize) {
            ((WebSettings) webSetting).setTextSize((WebSettings.TextSize) textSize);
        } else if (textSize instanceof android.webkit.WebSettings.TextSize) {
            ((android.webkit.WebSettings) webSetting).setTextSize((android.webkit.WebSettings.TextSize) textSize);
        }
    }

    @Override
    public void onOpenTypeChanged(int type) {
        // The type argument is not used; the preference is read again instead.
        requestOverrideUrl(AppPreference.getLinkOpenWay(mContext) == 0);
    }

    @Override
    public void clearCache() {
        // Acts only when IMPL is a com.tencent.smtt.sdk.WebView; the X5 view also loses form data,
        // back history and find matches. PageFinishRunnable calls this after keyword pages.
        if (IMPL instanceof WebView) {
            clearCache(true);
            if (IMPL instanceof TencentX5WebView) {
                ((TencentX5WebView) IMPL).clearFormData();
                ((TencentX5WebView) IMPL).clearHistory();
                ((TencentX5WebView) IMPL).clearMatches();
            }
        }
    }

    @Override
    public void onBlockNetworkImage(boolean block) {
        final Object webSetting = getWebSetting();
        if (webSetting == null) {
            return;
        }
        if (IMPL instanceof TencentX5WebView) {
            ((WebSettings) webSetting).setBlockNetworkImage(block);
        } else if (IMPL instanceof AndroidWebView) {
            ((android.webkit.WebSettings) webSetting).setBlockNetworkImage(block);
        }
        // Turning image blocking on also clears the cache, including disk files.
        if (block) {
            IMPL.clearCache(true);
        }
    }

    @Override
    public void onCheckResult(String url, String result) {
        // Result "1" allows the URL: it is loaded unchecked, and since it is already on
        // mInnerStack no second page-start fires. Any other result is logged as blocked; "0"
        // becomes ERROR_BAN (unreachable tip) and anything else -1, which takes the generic error
        // branch.
        mUrlChecking = false;
        if ("1".equals(result)) {
            FileUtil.FileLogUtil.writeLogtoSdcard("web_intercept", "resultCode:" + result + " 绿网浏览器 - 放行:" + url, true);
            mUrlCheckAgain = false;
            loadUrl(url, false);
        } else {
            FileUtil.FileLogUtil.writeLogtoSdcard("web_intercept", "resultCode:" + result + " 绿网浏览器 - 禁止:" + url, true);
            mUrlCheckAgain = true;
            boolean tmp = mHasLoaded;
            mHasLoaded = true;
            // mHasLoaded is forced true only for this call, so the early-failure test depends on
            // progress alone.
            onReceivedError(null, "0".equals(result) ? ERROR_BAN : -1, null, url);
            mHasLoaded = tmp;
            mRoot.postDelayed(new PageFinishRunnable(url), DELAY_PAGE_FINISH);
        }
    }

    /**
     * 加载完成
     */
    private class PageFinishRunnable implements Runnable {
        /**
         * URL used as the finished page when mInnerStack is empty, as after a stop or a rejected
         * check.
         */
        private String mUrl;

        private PageFinishRunnable(String url) {
            mUrl = url;
        }

        /**
         * Each run removes the oldest stacked URL and settles the load only if the stack is now
         * empty, the load failed, or it is no longer loading. Example: stack [a, b] after a
         * redirect; the first run removes a and waits, and the next removes b and settles on b.
         */
        @Override
        public void run() {
            synchronized (mInnerStack) {
                String mTempUrl = mUrl;
                if (!mInnerStack.isEmpty()) {
                    mTempUrl = mInnerStack.remove(0);
                }
                if (mInnerStack.isEmpty() || !mTmpLoadSuccess || !isLoading()) {
                    // Late rescue: a load that reached above 60 after setting mHasLoaded counts as
                    // successful even after an error.
                    mTmpLoadSuccess = mTmpLoadSuccess || (mHasLoaded && mLoadProgress > DEFAULT_SUCCESS_PROGRESS);
                    // When settling early with URLs still stacked, the result is recorded under
                    // mBackUrl instead of the URL just removed.
                    if (!mInnerStack.isEmpty() && (!mTmpLoadSuccess || !isLoading())) {
                        mTempUrl = mBackUrl;
                    }
                    // A URL equal to the stored download link is kept out of history, and the
                    // stored link is cleared so this happens only once.
                    String downloadLinks = AppPreference.getDownloadLinks(mContext);
                    if (downloadLinks != null && downloadLinks.equals(mTempUrl)) {
                        AppPreference.setDownloadLinks(mContext, null);
                    } else {
                        mHistory.addHistory(mTempUrl);
                    }

                    mLoadSuccess = mTmpLoadSuccess;
                    if (mLoadSuccess && NetWorkUtil.isNetworkAvailable(mContext)) {
                        mFailTip.dismissAllTip();
                    }
                    mIconUrl = mTempIconUrl;
                    mTitle = mTempTitle;
                    // An empty icon or title is sent to clients as null so they clear stale
                    // values.
                    if (TextUtils.isEmpty(mIconUrl)) {
                        dispatchOnReceivedIcon(null, null);
                    }
                    if (TextUtils.isEmpty(mTitle)) {
                        dispatchOnReceivedTitle(null);
                    }
                    // Resetting these fields makes the next loadUrl count as the first URL of a
                    // new load.
                    mInnerStack.clear();
                    Log.i(TAG, "load finish:" + mHistory.getCurrent());
                    mIsLoading = false;
                    mHasLoaded = false;
                    String backUrl = mBackUrl;
                    mBackUrl = null;
                    // Pages that carry a search keyword clear the cache after finishing.
                    if (!TextUtils.isEmpty(UrlUtil.getKeyword(mTempUrl))) {
                        clearCache();
                    }
                    // Clients get the load's start URL when known, and the bookmark with that URL
                    // gets the new icon URL; otherwise the current history entry is reported.
                    if (!TextUtils.isEmpty(backUrl)) {
                        dispatchPageFinish(WebViewTagController.this, backUrl);
                        new BookmarkDao(mContext).updateIconUrl(backUrl, mIconUrl, false);
                    } else {
                        dispatchPageFinish(WebViewTagController.this, mHistory.getCurrent());
                    }
                }
            }
        }
    }

    /**
     * Accepts no proxy; this controller is itself the proxy given to the engine views in initCore.
     */
    @Override
    public void setProxy(IWebViewTag proxy) {
    }
}
