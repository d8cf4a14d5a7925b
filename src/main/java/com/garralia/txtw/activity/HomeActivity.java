/*
 * Runs the browser's home screen, switching between a paged home view built by HomePageController
 * and web tabs held by the WebViewTagManager singleton. The mInMainPage flag selects the mode:
 * gotoWebViewTag clears it and gotoMainPage sets it, and most browser callbacks check it, together
 * with the displayed tag, before touching the toolbar, progress bar or action banner. Receivers
 * registered in onStart and removed in onStop deliver theme, traceless-mode, title and whitelist
 * changes, while mHandler runs delayed title updates, shortcut loading, plugin and update checks.
 * Taps on the search field open SearchActivity, and its result comes back through onActivityResult
 * to open a URL, search or translate.
 */
package com.garralia.txtw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.BrowserMenuController;
import com.garralia.txtw.control.HomePageActionBannerController;
import com.garralia.txtw.control.HomePageBookmarksManager;
import com.garralia.txtw.control.HomePageController;
import com.garralia.txtw.control.ShareController;
import com.garralia.txtw.control.ShortCutController;
import com.garralia.txtw.control.VersionController;
import com.garralia.txtw.control.WebShortcutController;
import com.garralia.txtw.control.WebViewTagController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.interfaces.IActionBannerListener;
import com.garralia.txtw.interfaces.IBrowserClient;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.receiver.LWDataSyncReceiver;
import com.garralia.txtw.receiver.NetworkObserver;
import com.garralia.txtw.util.AIDLUtil;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.CustomMachineUtil;
import com.garralia.txtw.util.FlashPluginUtils;
import com.garralia.txtw.util.PluginUtils;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.security.Security;
import com.garralia.txtw.util.view.BrowserMenu;
import com.garralia.txtw.util.view.DialogFactory;
import com.garralia.txtw.view.CirclePageIndicator;
import com.garralia.txtw.view.RelativeLayoutDrawer;
import com.lanveno.lssw.aidl.ILanveNoLsswChildCallBack;
import com.melsarel.base.utils.BitmapUtils;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for click, home-page, action-banner, tab-manager and
 * browser-client callbacks, so every event lands on the shared mInMainPage and mPageController
 * state.
 */
@Security({ "android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
		"android.permission.READ_PHONE_STATE",
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.REQUEST_INSTALL_PACKAGES",
		"android.permission.READ_PHONE_NUMBERS" })
@SuppressLint("ResourceAsColor")
public class HomeActivity extends ToolActionBarActivity implements
		View.OnClickListener, HomePageController.HomePageListener, IActionBannerListener,
		WebViewTagManager.WebViewTagListener, IBrowserClient {

	// MSG_CODE_SEARCH, MSG_CODE_WEB_VIEW_GROUP and MSG_FILECHOOSER_RESULTCODE are request codes
	// matched in onActivityResult; MSG_CHANGE_TITLE, MSG_CHECK_PLUGIN, MSG_SHORT_CUT and
	// MSG_CHECK_UPDATE are what codes handled by mHandler.
	public static final int MSG_CODE_SEARCH = 0;
	public static final int MSG_CODE_WEB_VIEW_GROUP = 1;
	public static final int MSG_FILECHOOSER_RESULTCODE = 2;
	public static final int MSG_CHANGE_TITLE = 3;
	public static final int MSG_CHECK_PLUGIN = 4;
	public static final int MSG_SHORT_CUT = 5;
	public static final int MSG_CHECK_UPDATE = 6;
	private static final String TAG = "Browser_" + HomeActivity.class.getSimpleName();
	// True while the home pages are visible; gotoWebViewTag clears it when g is false and
	// gotoMainPage sets it again.
	private boolean mInMainPage = true;
	private HomePageController mPageController;
	private WebShortcutController mWebShortcutController;
	private HomePageActionBannerController mActionBannerController;
	private ShortCutController mShortCutController;
	// Time of the last "press again to quit" toast in finish(); starting at 0 guarantees that the
	// first call shows the toast.
	private long exitTime = 0;
	private LWDataSyncReceiver mDataSyncReceiver;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A theme change picks the day or night style, shows the matching flash tip and
			// rebuilds the content before the search bar visibility is applied to the new home
			// view.
			if ("com.garralia.txtw.theme_change".equals(intent.getAction())) {
				int theme = R.style.ActivityTheme;
				if (AppPreference.getNightMode(context)) {
					theme = R.style.ActivityThemeNight;
					DialogFactory.showDayAndNightFlashTip(context, findViewById(R.id.root) , true, 1000);
				}else {
					DialogFactory.showDayAndNightFlashTip(context, findViewById(R.id.root) , false, 1000);
				}
				applyTheme(theme);
				enableSearchBar();
				if (mInMainPage) {
					// On the home page the thumbnail is captured one second later, after the
					// rebuilt view has had time to lay out.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setBitmapByte();
						}
					}, 1000);
				}
			} else if ("com.garralia.txtw.full_screen_mode_change".equals(intent.getAction())) {
			} else if ("com.garralia.txtw.exit_application".equals(intent.getAction())) {
				forceFinish();
			} else if ("com.garralia.txtw.no_trace_mode_change".equals(intent.getAction())) {
				// Traceless mode tints the back and forward buttons with a night or day drawable;
				// 0 clears the tint. inflateActionBanner applies the same rule when the banner is
				// first built.
				boolean isTraceless = AppPreference.getNoTraceMode(getApplicationContext());
				if (mActionBannerController != null) {
					if (isTraceless) {
						if (AppPreference.getNightMode(getApplicationContext())) {
							mActionBannerController.setBackAndForwardBackground(R.drawable.pic_traceless_night);
						}else {
							mActionBannerController.setBackAndForwardBackground(R.drawable.pic_traceless);
						}
					}else {
						mActionBannerController.setBackAndForwardBackground(0);
					}
				}
				if (isTraceless) {
					DialogFactory.showNoTraceTip(getApplicationContext(), findViewById(R.id.root), 1000);
				}
			} else if("com.garralia.txtw.title_change".equals(intent.getAction())) {
				// A title is applied only when a tab is displayed and the title is not empty, and
				// it is sent through mHandler 500 ms later as MSG_CHANGE_TITLE.
				String title = intent
						.getStringExtra("com.garralia.txtw.webview.title");
				IWebViewTag tag = null;

				WebViewTagManager manager = WebViewTagManager.getInstance();
				if (manager != null) {
					tag = manager.getDisplayTag();
				}

				if (null != tag) {
					if (!StringUtil.isEmpty(title)) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_CHANGE_TITLE;
						msg.obj = title;
						mHandler.sendMessageDelayed(msg, 500);
					}
				}
			} else if ("com.garralia.txtw.forbidden_by_white_urls".equals(intent.getAction())) {

			} else if ("com.garralia.txtw.change_white_urls".equals(intent.getAction())){
				// After the whitelist changes, the search bar and home controller are refreshed
				// and needRefresh is cleared so onResume does not broadcast the same change again.
				enableSearchBar();
				mPageController.notifyWhiteModeChanged();
				LWDataSyncReceiver.needRefresh = false;
			}
		}
	};
	
	// Registered in onStart for connectivity changes alongside mReceiver, and unregistered in
	// onStop.
	private BroadcastReceiver mNetworkObserver = new NetworkObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toolbar container is looked up here only to log its child count.
		ViewGroup toolbar = (ViewGroup) findViewById(R.id.tool_bar_container);
		Log.i(TAG, "container child count:" + toolbar.getChildCount());
		// mPageController must already exist at this point; init() is where it is created.
		setContentView(mPageController.getHomePageView());
		mPageController.setCirclePageIndicator((CirclePageIndicator) findViewById(R.id.indicator));
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		if (Build.VERSION.SDK_INT >= 11) {
			// Applied only from API level 11 upward.
			getWindow().setFlags(0x01000000, 0x01000000);
		}
		
		// 准备插件
		if (PluginUtils.isFlashEnable()) {
			FlashPluginUtils.getInstance().preparePlugins(this, mHandler);
		}
		
		// 按白名单模式显示或隐藏搜索栏
		enableSearchBar();
		
		// The address bar starts hidden on the home page; a search result or a received title
		// makes it visible again.
		findViewById(R.id.tool_bar_container).setVisibility(View.GONE);
		findViewById(R.id.tool_bar_shadow).setVisibility(View.GONE);

        // 网址栏高度设置
        FrameLayout toolBar = (FrameLayout) findViewById(R.id.tool_bar_container);
        ViewGroup.LayoutParams params = toolBar.getLayoutParams();
        // 56 dp converted to pixels and truncated to int, e.g. 112 px at a density of 2.0.
        params.height = ((int) ScreenUtil.convertDpToPixel(56, this));
        toolBar.setLayoutParams(params);
	}

	@Override
	protected void init() {
		super.init();
		mInMainPage = true;
		if (WebViewTagManager.getInstance() != null) {
			WebViewTagManager.getInstance().destory();
		}
		WebViewTagManager.init(this);
		WebViewTagManager.getInstance().setWebViewTagListener(this);

		if (HomePageBookmarksManager.getInstance() != null) {
			HomePageBookmarksManager.getInstance().destory();
		}
		mShortCutController = new ShortCutController(this);
		mPageController = new HomePageController(this);
		mPageController.setListener(this);
		mPageController.getHomePageView().findViewById(R.id.acSearch).setOnClickListener(this);
		
		// Both jobs are queued on mHandler: the update check after 200 ms and the shortcut load
		// after 500 ms.
		mHandler.sendEmptyMessageDelayed(MSG_SHORT_CUT, 500);

		mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, 200);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because the MSG_SHORT_CUT handler reads getIntent(), so the new
		// intent replaces the launch intent before the shortcut is loaded.
		setIntent(intent);
		mHandler.sendEmptyMessageDelayed(MSG_SHORT_CUT, 500);
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (WebViewTagManager.getInstance() != null) {
			WebViewTagManager.getInstance().onConfigurationChanged(newConfig);
		}
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
		}
		onDialogConfigurationChanged();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onContentSizeChanged(int l, int t, int r, int b) {
		super.onContentSizeChanged(l, t, r, b);
		if (mPageController != null) {
			mPageController.setContentClientHeight(l, t, r, b);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindService();
		 IntentFilter filter  = new IntentFilter();
		 filter.addAction("com.garralia.txtw.theme_change");
		 filter.addAction("com.garralia.txtw.full_screen_mode_change");
		 filter.addAction("com.garralia.txtw.exit_application");
		 filter.addAction("com.garralia.txtw.font_size_change");
		 filter.addAction("com.garralia.txtw.no_trace_mode_change");			 
		 filter.addAction("com.garralia.txtw.title_change");
		 filter.addAction("com.garralia.txtw.change_white_urls");
		 filter.addAction("com.garralia.txtw.forbidden_by_white_urls");
		 filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		 registerReceiver(mReceiver, filter);	
		 
		 IntentFilter filter1 = new IntentFilter();
		 filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		 registerReceiver(mNetworkObserver, filter1);
		 
		 IntentFilter filter2 = new IntentFilter();
		 filter2.addAction("com.garralia.txtw.action.response_query_white_urls");
		 mDataSyncReceiver = new LWDataSyncReceiver();
		 registerReceiver(mDataSyncReceiver, filter2);
		 
		// Returning to a web page resumes the tabs; returning to a visible home page clears the
		// search input.
		if (!mInMainPage) {
			WebViewTagManager instance = WebViewTagManager.getInstance();
			if (instance != null) {
				instance.onResume();
			}
		} else if (mPageController != null && mPageController.getHomePageView().getVisibility() == View.VISIBLE) {
			clearSearchBar();
		}
		
		// A pending reset is run once through BrowserMenuController, then the flag is cleared so
		// it is not repeated.
		if (AppPreference.getNeedResendResetBroadcast(this)) {
			BrowserMenuController controller = new BrowserMenuController(this);
			controller.resetBrowserFunction();
			AppPreference.setNeedResendResetBroadcast(this, false);
		}
	}
	
	// Binds only when one of the two child packages is installed. For an "intercept_url" reply,
	// access_status "1" becomes "1", "2" becomes "0", and any other value leaves an empty status.
	// For example, {"access_status":"2","url_id":"42"} broadcasts access_status "0" with access_id
	// 42L.
	private void bindService() {
		boolean lanveno = ApplicationManageUtil.checkIsIntalledByPkgName(this, "com.lanveno.lssw.child");
		boolean gelei = ApplicationManageUtil.checkIsIntalledByPkgName(this, "com.lanveno.lssw.gelei.child");
		if (lanveno || gelei) {
			AIDLUtil.getInstance().bind(this, new ILanveNoLsswChildCallBack.Stub() {
				@Override
				public void onSuccess(String action, String result,
						String errmsg) {
					if ("intercept_url".equals(action)) {
						try {
							JSONObject json = new JSONObject(result);
							String status = "";
							if ("1".equals(json.getString("access_status"))) {
								// 允许
								status = "1"; // the access_result receiver reads "1" as allowed, "0" as banned
							} else if ("2".equals(json.getString("access_status"))) {
								// 阻止
								status = "0";
							}
							Long pkg_id = Long.valueOf(json.getString("url_id"));
							Intent i = new Intent(
									"com.garralia.txtw.action.access_result");
							i.putExtra("access_status", status);
							i.putExtra("access_id", pkg_id);
							sendBroadcast(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						HomeActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
							}
						});
					}
				}
				
				@Override
				public void onFail(String action, int errorCode, String errorMsg,
						String str) {
					HomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
						}
					});
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (LWDataSyncReceiver.needRefresh) {
			Intent i = new Intent("com.garralia.txtw.change_white_urls");
			HomeActivity.this.sendBroadcast(i);
			LWDataSyncReceiver.needRefresh = false;
		}
		
		Intent i = new Intent("com.android.gnw.action.request_query_white_urls");
		sendBroadcast(i);
	}

	@Override
	protected void onStop() {
		if (!mInMainPage) {
			WebViewTagManager manager = WebViewTagManager.getInstance();
			if (manager != null) {
				manager.onPause();
				manager.unregisterConfigure();
			}
		}
		
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		
		if (mDataSyncReceiver != null) {
			unregisterReceiver(mDataSyncReceiver);
		}
		
		if (mNetworkObserver != null) {
			unregisterReceiver(mNetworkObserver);
		}
		
		super.onStop();
	}

	@Override
	public void requestFullScreen(boolean f) {
		super.requestFullScreen(f);
		RelativeLayoutDrawer root = (RelativeLayoutDrawer) findViewById(R.id.root);
		if (isFullScreen()) {
			root.lock(false);
		} else {
			if (mInMainPage && mPageController != null) {
				if (mPageController.getSelectedIndex() == 0) {
					root.unlock(false);
				} else {
					root.lock(true);
				}
			}
		}

		IWebViewTag tag = null;
		WebViewTagManager manager = WebViewTagManager.getInstance();
		if (manager != null) {
			tag = manager.getDisplayTag();
		}

		if (!mInMainPage && null != tag) {
			tag.onfullScreen(f);
		}

		if (mPageController != null) {
			mPageController.onFullScreen(f);
		}
	}

	@Override
	protected void onDestroy() {
		AIDLUtil.getInstance().unBind(this);
		super.onDestroy();
	}

	@Override
	protected View inflateToolbar(ViewGroup toolbar, boolean skipListener) {
		View viewRoot = LayoutInflater.from(this).inflate(
				R.layout.tool_bar_search_new, toolbar, false);
		viewRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		Log.i(TAG, "inflate tool bar");
		AutoCompleteTextView textView = (AutoCompleteTextView)viewRoot.findViewById(R.id.input);
		textView.setText("");
		viewRoot.findViewById(R.id.input).setFocusable(
				false);
		viewRoot.findViewById(R.id.input).setFocusableInTouchMode(
				false);
		if(!skipListener){
			// After the first layout the input is cleared once and the listener removes itself.
			// API 16 and above use removeOnGlobalLayoutListener; older versions use the deprecated
			// name.
			viewRoot.findViewById(R.id.input).getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@SuppressWarnings("deprecation")
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onGlobalLayout() {
							AutoCompleteTextView view = (AutoCompleteTextView)findViewById(R.id.input);
							view.setText("");
							view.getText().clear();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}else {
								view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
		}
		viewRoot.findViewById(R.id.input).setOnClickListener(this);
		return viewRoot;
	}

	@Override
	protected boolean enableToolbarShadow() {
		return false;
	}

	@Override
	public void finish() {
		if (System.currentTimeMillis() - exitTime > 2000) {
			ToastUtil.make(this, R.string.click_again_quit,
					Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			destroyInstance();
			destoryContent();
			super.finish();
		}
	}

	// Same teardown as finish() without the double-press check; the exit_application broadcast
	// uses it.
	private void forceFinish() {
		destroyInstance();
		destoryContent();
		super.finish();
	}

	// Releases the tab manager singleton, the static bookmark and share state, and the shortcut
	// controller.
	private void destroyInstance() {
		WebViewTagManager manager = WebViewTagManager.getInstance();
		if (manager != null) {
			manager.destory();
		}

		BookmarkController.onDestroy();
		ShareController.onDestroy();
		if (mShortCutController != null) {
			mShortCutController.destory();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acSearch:
		case R.id.input: {
			if (AppPreference.getWhiteWebsiteMode(this)) {
				if (mPageController.isHomePage()) {
					LWDataSyncReceiver.sendWhiteUrlModeForbiddenCast(this);
				}
				return;
			}
			Intent intent = new Intent(this, SearchActivity.class);
			String currentUrl = "";
			if (!mInMainPage) {
				IWebViewTag tag = null;
				tag = WebViewTagManager.getInstance().getDisplayTag();

				if (tag != null) {
					currentUrl = tag.getUrl();
				}
			}

			intent.putExtra("preset_content",
					currentUrl);

			startActivityForResult(intent, MSG_CODE_SEARCH);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == MSG_CODE_SEARCH) {
			handleSearchResult(data);
		} else if (MSG_CODE_WEB_VIEW_GROUP == requestCode) {
			boolean backMainPage = false;
			if (null != data) {
				backMainPage = data.getBooleanExtra("goto_main_page", false);
			}
			// Returns to the home page when the tab list asked for it or when no tabs remain, e.g.
			// after the last tab is closed and tagCount is 0.
			int tagCount = WebViewTagManager.getInstance().getTagGroups().size();

			if (backMainPage || tagCount <= 0) {
				gotoMainPage();
			}

			mActionBannerController.setWebTabCount(tagCount);
		} else if(MSG_FILECHOOSER_RESULTCODE == requestCode){
			// The file chooser result is forwarded only when the displayed tag is a
			// WebViewTagController.
			IWebViewTag webViewTag = WebViewTagManager.getInstance().getDisplayTag();
			if (webViewTag instanceof WebViewTagController) {
				((WebViewTagController)webViewTag).onActivityResultCallback(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (canBackward()) {
			WebViewTagManager.getInstance().backward();
		} else if(!mInMainPage){
			gotoMainPage();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onApplyTheme(int theme) {
		destoryContent();
		WebViewTagManager.getInstance().hide();
		WebViewTagManager.getInstance().onApplyTheme(theme);

		mPageController = new HomePageController(this);
		mPageController.setListener(this);
		mPageController.setCirclePageIndicator((CirclePageIndicator)findViewById(R.id.indicator));
		mPageController.getHomePageView().findViewById(R.id.acSearch).setOnClickListener(this);
		setContentView(mPageController.getHomePageView());
		
		findViewById(R.id.tool_bar_container).setVisibility(View.GONE);
		findViewById(R.id.tool_bar_shadow).setVisibility(View.GONE);

        // 网址栏高度设置
		FrameLayout toolBar = (FrameLayout) findViewById(R.id.tool_bar_container);
		ViewGroup.LayoutParams params = toolBar.getLayoutParams();
		params.height = ((int) ScreenUtil.convertDpToPixel(56, this));
		toolBar.setLayoutParams(params);

		IWebViewTag webViewTag = WebViewTagManager.getInstance()
				.getDisplayTag();
		// In web mode the displayed tab is re-attached with g false, and progress is restored when
		// it is still loading.
		if (null != webViewTag && !mInMainPage) {
			gotoWebViewTag(WebViewTagManager.getInstance().getDisplayTag(),
					false);

			if (webViewTag.isLoading()) {
				webProgressChanged(webViewTag, webViewTag.getCurrentProgress());
			}
		}
		if(null == webViewTag || mInMainPage){
			clearSearchBar();
		}
		// Dropping the menu makes setUpPopuMenu build it again with the current theme the next
		// time it opens.
		menuWindow = null;
		mActionBannerController.setWebTabCount(WebViewTagManager.getInstance()
				.getWebTagCount());
		WebViewTagManager.getInstance().show(mInMainPage);
	}

	// Missing extras default to 0, so an intent without search_type matches no case and loads
	// nothing, although a non-empty result still shows the toolbar.
	private void handleSearchResult(Intent data) {
		if (data == null)
			return;
		int searchType = data.getIntExtra(
				"search_type", 0);
		String strResult = data
				.getStringExtra("search_content");
		int searchEngineType = data
				.getIntExtra("search_engine", 0);
		int translationEngine = data.getIntExtra(
				"translator",
				0);
		WebViewTagManager manager = WebViewTagManager.getInstance();
		if (!TextUtils.isEmpty(strResult)) {
			findViewById(R.id.tool_bar_container).setVisibility(View.VISIBLE);
			// 1: 关键词搜索, 2: 打开网址, 3: 翻译
			switch (searchType) {
			case 2: {
				// A URL opened from the home page goes to a blank tab; from a web page it replaces
				// the current tab's page.
				if (ismInMainPage()) {
					if (null != manager) {
						manager.loadUrlWithBlank(strResult);
					}

				} else {
					if (null != manager) {
						manager.loadUrlWithCurrent(strResult);
					}
				}
			}
				break;
			case 1: {
				if (null != manager) {
					manager.keywordSearch(strResult, searchEngineType);
				}
			}
				break;

			case 3: {
				if (null != manager) {
					manager.keywordTranslate(strResult, translationEngine);
				}
			}
				break;
			}
		} else if (mInMainPage) {
			findViewById(R.id.tool_bar_container).setVisibility(View.GONE);
		}

	}

	@Override
	protected View inflateActionBanner(ViewGroup actionBanner) {
		mActionBannerController = new HomePageActionBannerController(this,
				this);
		View rootView = mActionBannerController.attach(actionBanner);
		mActionBannerController.updateBackwardAndForwardBtn(canForward(),
				canBackward());
		boolean isTraceless = AppPreference.getNoTraceMode(getApplicationContext());
		if (mActionBannerController != null) {
			if (isTraceless) {
				if (AppPreference.getNightMode(getApplicationContext())) {
					mActionBannerController
							.setBackAndForwardBackground(R.drawable.pic_traceless_night);
				} else {
					mActionBannerController
							.setBackAndForwardBackground(R.drawable.pic_traceless);
				}
			} else {
				mActionBannerController.setBackAndForwardBackground(0);
			}
		}
		return rootView;
	}

	// With g false the activity switches into web mode: the home view and indicator are hidden,
	// the drawer is locked unless in full screen, and the tab's title and icon are shown. In every
	// case the tag is attached to web_view_lay, this activity becomes its client and the banner is
	// refreshed.
	private void gotoWebViewTag(IWebViewTag tag, boolean g) {
		Log.i(TAG, "goto web view");

		if (!g) {
			mInMainPage = false;
			if(!isFullScreen()){
				((RelativeLayoutDrawer)findViewById(R.id.root)).lock(true);
			}
			findViewById(R.id.tool_bar_shadow).setVisibility(View.GONE);
			mPageController.getHomePageView().setVisibility(View.GONE);
			findViewById(R.id.indicator).setVisibility(View.GONE);
			onReceivedTitle(tag, tag.getTitle());
			onReceivedIcon(tag, null, tag.getWebIconUrl());
		}

		tag.attachTo((ViewGroup) findViewById(R.id.web_view_lay), g);
		tag.registryBrowserClient(this);

		// The back argument equals canBackward() || !mInMainPage, so in web mode the back button
		// stays enabled even without history, because backward() then returns to the home page.
		mActionBannerController.updateBackwardAndForwardBtn(canForward(),
				!canBackward() && ismInMainPage() ? false : true);
		mActionBannerController.showStopActionBtn(tag.isLoading());
		mActionBannerController.setWebTabCount(WebViewTagManager.getInstance()
				.getWebTagCount());
		setProgressVisibility(tag.isLoading() ? View.VISIBLE : View.GONE);
	}

	private void clearSearchBar() {
		AutoCompleteTextView acTextView = (AutoCompleteTextView) findViewById(R.id.input);
		acTextView.setText("");
	}

	// Whitelist-only mode hides the search bar and home icon and shows the whitelist tip;
	// otherwise the reverse. It reads mPageController, so it cannot run while that is null.
	private void enableSearchBar(){
		boolean isOnlyWhiteUrl = AppPreference.getWhiteWebsiteMode(this);
		if (isOnlyWhiteUrl) {
			mPageController.getHomePageView().findViewById(R.id.rlSearchBar).setVisibility(View.GONE);
			mPageController.getHomePageView().findViewById(R.id.ivHomeIcon).setVisibility(View.GONE);
			mPageController.getHomePageView().findViewById(R.id.rlWhiteListTip).setVisibility(View.VISIBLE);
		} else {
			mPageController.getHomePageView().findViewById(R.id.rlSearchBar).setVisibility(View.VISIBLE);
			mPageController.getHomePageView().findViewById(R.id.ivHomeIcon).setVisibility(View.VISIBLE);
			mPageController.getHomePageView().findViewById(R.id.rlWhiteListTip).setVisibility(View.GONE);
		}
	}

	// Sets mInMainPage first, then shows the home view and indicator, hides the toolbar and
	// progress, detaches the tabs and disables the back, forward and stop buttons.
	private void gotoMainPage() {
		mInMainPage = true;

		clearSearchBar();

		findViewById(R.id.tool_bar_container).setVisibility(View.GONE);
		if (null != mPageController) {
			mPageController.getHomePageView().setVisibility(View.VISIBLE);
		}
		findViewById(R.id.indicator).setVisibility(View.VISIBLE);
		
		// runOnUiThread executes at once when called on the UI thread. mPageIndex is reset to
		// match the first page, so later drawer offsets start from index 0.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mPageController.switchSelected(0, false);				
				mPageIndex = 0;
			}
		});
		findViewById(R.id.content_container).bringToFront();
		
		// The drawer is unlocked only outside full screen, matching the rules in
		// requestFullScreen.
		if (!isFullScreen()) {
			RelativeLayoutDrawer root = (RelativeLayoutDrawer) findViewById(R.id.root);
			root.unlock(false);
			root.requestLayout();
		}
		setProgressVisibility(View.GONE);

		WebViewTagManager tagmanager = WebViewTagManager.getInstance();
		if (null != tagmanager) {
			tagmanager.detach();
		}
		mActionBannerController.showStopActionBtn(false);
		mActionBannerController.updateBackwardAndForwardBtn(false, false);
	}

	// Nulling each controller after destroying it makes repeated calls, from finish and from
	// onApplyTheme, skip objects that are already released.
	private void destoryContent() {
		if (mPageController != null) {
			mPageController.destory();
			mPageController = null;
		}
		if (mWebShortcutController != null) {
			mWebShortcutController.destory();
			mWebShortcutController = null;
		}
	}

	// Always false on the home page or when no tab manager exists; otherwise the manager's history
	// answer.
	private boolean canBackward() {
		return WebViewTagManager.getInstance() != null && !mInMainPage ? WebViewTagManager
				.getInstance().canBackward() : false;
	}

	// True only in web mode with a tab manager that can go forward.
	private boolean canForward() {
		return WebViewTagManager.getInstance() != null && !mInMainPage
				&& WebViewTagManager.getInstance().canForward()
				&& !mInMainPage ? true : false;
	}

	// PNG snapshot of the content container, passed to WebViewTagGroupActivity; it stays null
	// until the first capture completes.
	byte[] bitmapByte;

	// The capture is posted to the container so it runs after pending layout. The thumbnail uses a
	// 1.4 factor and RGB_565; PNG is lossless, so the quality value 100 has no effect.
	private void setBitmapByte() {
		getContainer().post(
				new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = BitmapUtils
								.createViewThumbnail(getContainer(), 1.4f,
										Bitmap.Config.RGB_565);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						bitmapByte = stream.toByteArray();
					}
				});
	}

	// Index of the last home page the pager settled on; onPageScrolled uses it to place the
	// drawer.
	private int mPageIndex;

	@Override
	public void onPageScrollStateChanged(int state) {
		if (0 == state && !isFullScreen() && null != mPageController) {
			mPageIndex = mPageController.getSelectedIndex();
			RelativeLayoutDrawer root = (RelativeLayoutDrawer) findViewById(R.id.root);
			if (mPageIndex <= 0) {
				root.unlock(false);
			} else {
				root.lock(true);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (0 == position && 0 != positionOffset && !isFullScreen()) {
			int index = Math.min(mPageIndex, 1);
			RelativeLayoutDrawer root = (RelativeLayoutDrawer) findViewById(R.id.root);
			root.unlock(null);
			root.offsetDrawerByPercent(index - positionOffset);

		}
	}

	@Override
	public void onLoadComplete() {
		if (mInMainPage) {
			setBitmapByte();
		}
	}

	@Override
	public void openWebViewGroup() {
		if (mInMainPage) {
			setBitmapByte();
		}
		
		getContainer().post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(HomeActivity.this, WebViewTagGroupActivity.class);
				intent.putExtra("bitmap", bitmapByte);
				startActivityForResult(intent, MSG_CODE_WEB_VIEW_GROUP);
			}
		});

	}

	@Override
	public void gotoMainPage(Context context) {
		if (null != mPageController && mInMainPage) {
			int selectedIndex = mPageController.getSelectedIndex();
			if (selectedIndex > 0 ) {
				mPageController.switchSelected(selectedIndex - 1, true);
			}else if (selectedIndex == 0) {
				mPageController.switchSelected(selectedIndex + 1, true);
			}
		} else {
			gotoMainPage();
		}
	}

	@Override
	public void backward() {
		if (!canBackward() && !ismInMainPage()) {
			Log.e(TAG, "GotoMainPage");
			gotoMainPage();
		} else if (WebViewTagManager.getInstance() != null
				&& WebViewTagManager.getInstance().getDisplayTag() != null) {
			Log.e(TAG, "backward");
			WebViewTagManager.getInstance().backward();
		}

	}

	@Override
	public void forward() {
		if (WebViewTagManager.getInstance() != null) {
			WebViewTagManager.getInstance().forward();
		}
	}

	@Override
	public void openMenu(View anchor) {
		showPopupMenu(anchor);
	}

	@Override
	public void stopLoading() {
		if (WebViewTagManager.getInstance() != null) {
			WebViewTagManager.getInstance().stopLoading();
		}
	}

	@Override
	public void attachWeb(IWebViewTag webViewTag, boolean g) {
		gotoWebViewTag(webViewTag, g);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHANGE_TITLE) {
					findViewById(R.id.tool_bar_container).setVisibility(
							View.VISIBLE);
					String title = (String) msg.obj;
					AutoCompleteTextView acView = (AutoCompleteTextView) findViewById(R.id.input);

					acView.setText(title);
			} else if (msg.what == MSG_CHECK_PLUGIN) {
				// The plugin check runs only when Flash is enabled, the device passes the machine
				// check and the named package is installed.
				if (!PluginUtils.isFlashEnable()) {
					return;
				}

				boolean isIntalledByPkgName = ApplicationManageUtil
						.checkIsIntalledByPkgName(HomeActivity.this, "com.melsarel.lwmachine.lib");
				if (CustomMachineUtil.isLwMachine(HomeActivity.this) && isIntalledByPkgName) {
					FlashPluginUtils.getInstance().checkPluginIsInstall(HomeActivity.this);
				}
			} else if (msg.what == MSG_SHORT_CUT) {
				// Reads whatever intent is current, which onNewIntent may have replaced.
				mShortCutController.loadOutsideSupportFile(getIntent());
			} else if(msg.what == MSG_CHECK_UPDATE){
			    new VersionController().checkUpdate(HomeActivity.this, false);
            }
		}
	};

	@Override
	public void webProgressChanged(Object webobj, int progress) {
		if (webobj == WebViewTagManager.getInstance().getDisplayTag()
				&& !mInMainPage) {
			updateProgress(progress);
		}
	}

	@Override
	public void onReceivedTitle(IWebViewTag tag, String title) {
		if (!mInMainPage) {
			IWebViewTag webViewTag = WebViewTagManager.getInstance()
					.getDisplayTag();
			if (webViewTag == null || tag == webViewTag) {
				findViewById(R.id.tool_bar_container).setVisibility(
						View.VISIBLE);
				EditText acView = (EditText) findViewById(R.id.input);
				acView.setText(title);
			}
		}
		Log.i(TAG, "on receive title");
	}

	@Override
	public void onReceivedIcon(IWebViewTag tag, Bitmap bitmap, String iconUrl) {
		if (mInMainPage) {
          
		}
	}

	@Override
	public void onPageFinished(IWebViewTag tag, String url) {
		if (tag != WebViewTagManager.getInstance().getDisplayTag()) {
			return;
		}

		mActionBannerController.updateBackwardAndForwardBtn(canForward(),

		canBackward() || !ismInMainPage() ? true : false);
		mActionBannerController.showStopActionBtn(false);
		setProgressVisibility(View.GONE);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (WebViewTagManager.getInstance() != null) {
			WebViewTagManager.getInstance().onLowMemory();
			if (mActionBannerController != null) {
				mActionBannerController.updateBackwardAndForwardBtn(
						canForward(), canBackward());
			}
		}
	}

	@Override
	public void onReceivedError(IWebViewTag tag, int errorCode,
			String description, String failingUrl) {
		if (!mInMainPage
				&& tag == WebViewTagManager.getInstance().getDisplayTag()) {
			mActionBannerController.updateBackwardAndForwardBtn(canForward(),
					canBackward());
			mActionBannerController.showStopActionBtn(false);
			setProgressVisibility(View.GONE);
		}
	}

	@Override
	public void onPageStart(IWebViewTag tag, String url) {
		if (!mInMainPage
				&& tag == WebViewTagManager.getInstance().getDisplayTag()) {
			setProgressVisibility(View.VISIBLE);
			mActionBannerController.showStopActionBtn(true);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			openMenu(mActionBannerController.getRootView());
			return true;
		}

		WebViewTagManager instance = WebViewTagManager.getInstance();
		if (instance != null) {
			if (instance.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean ismInMainPage() {
		return mInMainPage;
	}

	// 工具栏菜单
	private BrowserMenu menuWindow;

	// The menu is built lazily and toggled by each call. The dismiss listener is set on every call
	// so it captures the current anchor view. Outside full screen its height subtracts the toolbar
	// and status bar, e.g. 1920 - (168 + 72) = 1680 px.
	protected void showPopupMenu(final View view) {
		if (null == menuWindow) {
			setUpPopuMenu(view);
		}
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
         	
		     @Override  
		     public void onDismiss() {  
		    	 findViewById(R.id.shade).setVisibility(View.GONE);
		    	 if (menuWindow != null) {
		    		 menuWindow.setIsShowing(false);
					}
		    	 view.findViewById(R.id.menu).setActivated(false);
		    	 if (AppPreference.getNightMode(getApplicationContext())) {
		    		 setStatusBarColor(R.color.color_14161a);
				 }else {
					 setStatusBarColor(R.color.white);
				 }
		     }  
		 });
		if (menuWindow.getIsShowing()) {
			findViewById(R.id.shade).setVisibility(View.GONE);
			menuWindow.dismiss();
			view.findViewById(R.id.menu).setActivated(false);
		} else {

			menuWindow.setInMainPage(mInMainPage);
			view.findViewById(R.id.menu).setActivated(true);
			int offset = (int) getResources().getDimension(
					R.dimen.tool_bar_height) + ScreenUtil.getStatusbarHeight(this);
			if (AppPreference.getFullScreenMode(this)) {
				menuWindow.autoFitScreen(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
			} else {
				menuWindow.autoFitScreen(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this) - offset);
			}
			menuWindow.showAtLocation(view,  Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, (int) ScreenUtil.convertDpToPixel(10, this));
			menuWindow.setIsShowing(true);
			
			// The shade and darker status bar appear 300 ms after the menu is shown.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					findViewById(R.id.shade).setVisibility(View.VISIBLE);
					if (AppPreference.getNightMode(getApplicationContext())) {
						setStatusBarColor(R.color.color_14161a);
					}else {
						setStatusBarColor(R.color.color_7f7f7f);
					}
				}
			}, 300);
		}

	}

	// Sets the window's alpha and adds the dim-behind flag before applying the changed attributes.
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	// Builds the menu with the activity's initial theme and a BrowserMenuController that carries
	// out the menu actions.
	protected void setUpPopuMenu(View view) {
		menuWindow = new BrowserMenu(this, getInitTheme());
		menuWindow.setAnimationStyle(R.style.popwin_anim_style);
		menuWindow.setBackgroundDrawable(new ColorDrawable());
		menuWindow.setOnOutSideTouchListener();
		menuWindow.setControl(new BrowserMenuController(this));
	}

	// A visible menu is dismissed, resized by the same height rule as showPopupMenu and shown
	// again at the top-left of the view.
	protected void onMenuConfigurationChanged(View view) {
		if (null == menuWindow) {
			return;
		}
		if (menuWindow.isShowing()) {
			menuWindow.dismiss();

			int offset = (int) getResources().getDimension(
					R.dimen.tool_bar_height) + ScreenUtil.getStatusbarHeight(this);
			if (AppPreference.getFullScreenMode(this)) {
				menuWindow.autoFitScreen(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
			} else {
				menuWindow.autoFitScreen(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this) - offset);
			}
			menuWindow.showAtLocation(view,  Gravity.TOP | Gravity.LEFT, 0, 0);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
	}
}
