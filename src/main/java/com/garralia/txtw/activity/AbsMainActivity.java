/*
 * Abstract base for the browser's main screen. Once the layout is set, onContentChanged finds the
 * toolbar views, loads the navigation list, wires the click and preference listeners and builds
 * the tools popup, in that order, because later steps use views and objects made by earlier ones.
 * Subclasses do the tab work: new tab, screenshot, previous, next and home. mTabs answers the URL,
 * title, home and history queries that the buttons and dialogs rely on. In full-screen mode the
 * head bar and bottom menu are hidden and floating back/next/restore views appear; these views are
 * static, so isFullScreen and showBackAndNext work without an instance.
 */
package com.garralia.txtw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.navigation.AddNavigationMain;
import com.garralia.txtw.activity.navigation.EmulateController;
import com.garralia.txtw.activity.umeng.UmengBaseActivity;
import com.garralia.txtw.event.NavigationBean;
import com.garralia.txtw.providers.ContentUriWrapper;
import com.garralia.txtw.utils.StringUtil;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.DatabaseHelper;
import com.garralia.txtw.widgets.HomePageScrollLayout;
import com.garralia.txtw.widgets.ToolsPopWindow;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.SharedPreferenceUtil;
import com.melsarel.base.utils.UrlUtils;
import com.melsarel.base.utils.component.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * MainActvitiy 主窗口
 * </p>
 */
public abstract class AbsMainActivity extends UmengBaseActivity implements EmulateController.AddEmulateActivityListener,SharedPreferences.OnSharedPreferenceChangeListener {
	
	// ==============================================================
	// Constants
	// ==============================================================
	
	public static final int MAX_TAB_IN_PAGE = 30;
	/**
	 * Tab limit checked by reachTabNumCaps: with 12 tabs open, newTabOpen and backTabOpen open
	 * nothing and show a toast instead.
	 */
	public static final int TAB_NUM_CAPS = 12;
	
	private static final String TAG = "AbsMainActivity";
	
	// ==============================================================
	// Fields
	// ==============================================================
	
	public TabContoller mTabs;
	
	// ProgressDialog
	private ProgressDialog pDialog;
	
	public HomePageScrollLayout homePageGroup;
	
	/**
	 * Container size last reported through onSizeChange; both values stay 0 until that first call.
	 */
	private int mGridViewWidth, mGridViewHeight;
	
	/**
	 * Network-lost dialog; null means none is up, which lets createAndShowNetworkDialog build at
	 * most one and lets onNetworkToggle clear it when the network returns.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Set in setValue; the network dialog and the tab-limit toast use it, so they rely on setValue
	 * having run.
	 */
	private Activity mContext;
	
	/**
	 * True while the current page reports progress below 100; onNetworkToggle only raises the
	 * network dialog when a load is in progress.
	 */
	protected boolean mInLoad;
	/**
	 * Whether the current URL is bookmarked, as set by onBookmarkChange or setIsBookmark; the head
	 * popup receives it to show the right state.
	 */
	private boolean isBookmark;
	
	/**
	 * Starts false; checkNetwork only overwrites it when an active network exists.
	 */
	protected boolean mIsNetworkUp;
	/**
	 * Built by checkNetwork together with the filter below; it passes CONNECTIVITY_ACTION
	 * broadcasts to onNetworkToggle.
	 */
	protected BroadcastReceiver mNetworkStateIntentReceiver;
	protected IntentFilter mNetworkStateChangedFilter;
	
	private TextView tv_TabsCount;
	
	// 底部控件
	private RelativeLayout main;
	
	private ImageButton ibtn_bottom_menu;
	
	public MainUtils mainUtils;
	
	protected ImageButton ibtn_previous, ibtn_next;
	
	private RelativeLayout ibtn_NewTab;
	
	private ImageButton ibtn_Home;
	private Button btn_share;
	
	public ImageView btn_select_bookmark;
	public OnBookmarkChange onBookmarkChange;
	/**
	 * Floating restore view; its visibility is the only full-screen state that isFullScreen reads.
	 */
	private static View call_head_call;
	/**
	 * Floating back and next views; showBackAndNext shows or hides them from the tab's history.
	 */
	public static View call_back_bottom;
	public static View call_next_bottom;
	public View head;
	private View bottom;
	
	private View viewAddNaviagationContainer;
	
	public View add_navigation,search_sites_activity,classification_child_activity;
	
	DatabaseHelper dbHelper;
	private ToolsPopWindow toolsPopWindow;
	
	//是不是在导航
	protected boolean isNavagation;
	
	/**
	 * Navigation entries filled in setValue; both branches there end the list with one empty
	 * NavigationBean.
	 */
	public static ArrayList<NavigationBean> navigationInfo;
	
	public static boolean isScreenChange;
	
	public static ArrayList<Integer> isOpen;
	
	public int select=-1;
	
	// ==============================================================
	// Event handlers
	// ==============================================================
	
	@Override
	public void onContentChanged()
	{
		// The super call comes first so the new content view exists before any findViewById below.
		super.onContentChanged();
		
		// setView must run first, because setListener and setMenuPopView use the views it finds;
		// setValue then sets mContext and mainUtils, which the click handlers need.
		setView();
		setValue();
		setListener();
		setMenuPopView();
	}
	
	private void setView()
	{
		ibtn_previous = (ImageButton) findViewById(R.id.ibtn_previous);
		ibtn_next = (ImageButton) findViewById(R.id.ibtn_next);
		
		ibtn_NewTab = (RelativeLayout) findViewById(R.id.rl_NewTab);
		
		tv_TabsCount = (TextView) findViewById(R.id.tv_tabsCount_main);
		
		main = (RelativeLayout) findViewById(R.id.main);
		
		ibtn_bottom_menu = (ImageButton) findViewById(R.id.ibtn_bottom_menu);
		
		ibtn_Home = (ImageButton) findViewById(R.id.ibtn_Home);
		btn_share = (Button) findViewById(R.id.btn_share);
		
		btn_select_bookmark = (ImageView) findViewById(R.id.btn_select_bookmark);
		
		viewAddNaviagationContainer = findViewById(R.id.ll_container_addnavigation);
		
		head = findViewById(R.id.BarLayout);
		
		// 初始化头部颜色
		int intColor = SharedPreferenceUtil.getInt(this,
				"standardcolor", -9715877);
		// The header colour comes from the stored "standardcolor" int, with the literal as the
		// default when nothing is stored; onSharedPreferenceChanged repeats this read.
		head.setBackgroundColor(DrawUtils.getHexColor(intColor));
		
		bottom = findViewById(R.id.menu_gridview);
		//点击全屏        显示头部和底部按钮
		call_head_call = findViewById(R.id.call_head_bottom);
		
		call_back_bottom = findViewById(R.id.call_back_bottom);
		call_next_bottom = findViewById(R.id.call_next_bottom);
		add_navigation = findViewById(R.id.add_navigation);
		search_sites_activity = findViewById(R.id.search_sites_activity);
		classification_child_activity =findViewById(R.id.classification_child_activity);
	}
	
	private void setValue()
	{
		mContext=this;
		
		doMainUtils();
		
		// A fresh list each time the content changes, so entries from an earlier layout are not
		// kept.
		navigationInfo = new ArrayList<NavigationBean>();
		
		dbHelper = new DatabaseHelper(this);
		
		Resources resources = getResources();
		
		if (!dbHelper.hasNavigation())
		{
			String[] navigation = resources.getStringArray(R.array.navigation_items);
			
			for (int i = 0, len = navigation.length; i < len; i++)
			{
				String[] temp = navigation[i].split(",");
				// Two separate beans are built, one kept in memory and one saved, so the list and
				// the database never share an object.
				navigationInfo.add(getNavigationBean(i + 1, temp[0], temp[1]));
				dbHelper.save(getNavigationBean(i + 1, temp[0], temp[1]));
			}
		}
		else
		{
			navigationInfo = dbHelper.getScrollData();
		}
		navigationInfo.add(new NavigationBean());
	}
	
	private void setListener()
	{
		// Registers this activity for preference changes; onSharedPreferenceChanged then recolours
		// the header.
		SharedPreferenceUtil.getSharedPreferences(this,
				null, null,
				MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
		// One listener serves every toolbar button and dispatches on the view id.
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.btn_select_bookmark:
						// The bookmark popup opens only when the current tab has a non-empty URL.
						if (!StringUtil.isEmpty(getWebSite()))
						{
							mainUtils.showHeadPopupWindow(
									btn_select_bookmark, isBookmark);
						}
						break;
					case R.id.btn_share:
						// Sharing is refused on the home page, the blank page and the bundled 404
						// page; a toast explains why.
						if (!isHome() && !getWebSite().contains(getString(R.string.str_url_blank)) && !getWebSite().contains("file:///android_asset/html/error_404.html")) {
							mainUtils.showSharePopupWindow(btn_share);
						} else {
							ToastUtil.ToastLengthShort(AbsMainActivity.this, getString(R.string.cant_share_about_blank));
						}
						break;
					case R.id.ibtn_previous:
						navigatePrevious();
						break;
					case R.id.ibtn_next:
						// On the home page the next button switches to a tab through navigateToTab
						// instead of moving forward in history.
						if (isHome())
						{
							navigateToTab();
						}
						else
						{
							navigateNext();
						}
						break;
					case R.id.ibtn_bottom_menu:
						showMenuPopView(AbsMainActivity.this.ibtn_bottom_menu);
						break;
					case R.id.rl_NewTab:
						// The screenshot is taken before the new-tab dialog opens, so the capture
						// reflects the page rather than the dialog.
						loadScreenShot();
						showNewTabDialog();
						break;
					
					case R.id.ibtn_Home:
						navigateHome();
						break;
					default:
						break;
				}
			}
		};
		
		btn_select_bookmark.setOnClickListener(clickListener);
		btn_share.setOnClickListener(clickListener);
		ibtn_previous.setOnClickListener(clickListener);
		ibtn_next.setOnClickListener(clickListener);
		ibtn_bottom_menu.setOnClickListener(clickListener);
		ibtn_NewTab.setOnClickListener(clickListener);
		ibtn_Home.setOnClickListener(clickListener);
		
		// Three icon states: a null URL gives the plain home icon, a bookmarked URL the marked
		// icon, and any other URL the unmarked icon. createBookmark calls this after saving.
		onBookmarkChange = new OnBookmarkChange()
		{
			@Override
			public void onChange(String url)
			{
				if (url == null)
				{
					btn_select_bookmark.setImageResource(R.drawable.home_bookmark);
					isBookmark = false;
				}
				else if (ContentUriWrapper.isBookmarkByUrl(AbsMainActivity.this, url))
				{
					btn_select_bookmark.setImageResource(R.drawable.more_drop_down_mark);
					isBookmark = true;
				}
				else
				{
					btn_select_bookmark.setImageResource(R.drawable.more_drop_down);
					isBookmark = false;
				}
			}
		};

		// The restore view acts only while in full screen.
		call_head_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFullScreen()){
					exitFullScreen();
				}
			}
		});
		
		// The floating back and next views always call navigatePrevious and navigateNext; unlike
		// the toolbar next button, they never go to a tab from home.
		call_back_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				navigatePrevious();
			}
		});
		
		call_next_bottom.setOnClickListener(new View.OnClickListener() {

			
			
			@Override
			public void onClick(View arg0) {
				navigateNext();
			}
		});
	}
	
	/**
	 * changeUI(true) hides the header and shows the add-navigation container before
	 * AddNavigationMain is created.
	 */
	public void openAddNavigationActivity(MainActivity mMainActivity) {
		changeUI(true);
		new AddNavigationMain(mMainActivity);
	}
	
	public boolean isBookmark()
	{
		return isBookmark;
	}
	
	/**
	 * Unlike onBookmarkChange, this never picks the home icon; it only switches between marked and
	 * unmarked.
	 */
	public void setIsBookmark(boolean isBookmark)
	{
		this.isBookmark = isBookmark;
		if (isBookmark)
		{
			btn_select_bookmark.setImageResource(R.drawable.more_drop_down_mark);
		}
		else
		{
			btn_select_bookmark.setImageResource(R.drawable.more_drop_down);
		}
	}
	
	/**
	 * Seeds mIsNetworkUp from the current active network, then builds the filter and receiver for
	 * connectivity broadcasts.
	 */
	protected void checkNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null)
		{
			mIsNetworkUp = info.isAvailable();
		}
		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkStateIntentReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				{
					// Each broadcast carries its own NetworkInfo, whose availability is passed on
					// as the new state.
					NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					onNetworkToggle(info.isAvailable());
				}
			}
		};
	}
	
	/**
	 * @param view
	 * @param newProgress
	 */
	protected void onProgressChanged(WebView view,int newProgress) {
		// Progress 100 ends a load and any lower value marks one in progress; for example, 35 sets
		// mInLoad true and 100 sets it false.
		if (newProgress == 100)
		{
			// onProgessEnd
			if (mInLoad)
			{
				mInLoad = false;
			}
		}
		else
		{
			if (!mInLoad)
			{
				mInLoad = true;
			}
		}
		
	}
	
	public void onNetworkToggle(boolean up)
	{
		// A repeated state is ignored, so the dialog is not raised again and the WebView is not
		// told twice.
		if (up == mIsNetworkUp)
		{
			
			return;
		}
		else if (up)
		{
			mIsNetworkUp = true;
			if (mAlertDialog != null)
			{
				mAlertDialog.cancel();
				mAlertDialog = null;
			}
		}
		else
		{
			mIsNetworkUp = false;
			// Losing the network shows the dialog only if a page was mid-load; otherwise it only
			// records the state.
			if (mInLoad)
			{
				createAndShowNetworkDialog();
			}
		}
		// The current WebView, if there is one, is told the new network state in both directions.
		WebView w = mTabs.getCurrentWebView();
		if (w != null)
		{
			w.setNetworkAvailable(up);
		}
	}
	
	protected void createAndShowNetworkDialog()
	{
		// At most one dialog at a time; if building or showing it throws, the assignment never
		// happens, so mAlertDialog stays null and a later call can try again.
		if (mAlertDialog == null && mContext!=null)
		{
		    try{
		    	mAlertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.loadSuspendedTitle)
				.setMessage(R.string.loadSuspended)
				.setPositiveButton(android.R.string.ok, null).show();
		    }catch (Exception e) {
            }  
		}
	}
	
	// ==============================================================
	// Getters and Setters
	// ==============================================================
	public NavigationBean getNavigationBean(long id,String name,String url){
		NavigationBean navigationBean = new NavigationBean();
		navigationBean.setNavigationId(id);
		navigationBean.setNavigationName(name);
		navigationBean.setNavigationUrl(url);
		return navigationBean;
	}
	// ==============================================================
	// Methods
	// ==============================================================
	
	protected void doMainUtils()
	{
		// The head and share popups are prepared here, before setListener attaches the buttons
		// that show them.
		mainUtils = new MainUtils(this);
		mainUtils.load_Head_Popwindow();
		mainUtils.load_shareWindow();
	}
	
	public void exitFullScreen() {
		// The header stays hidden while the main activity shows the add-navigation or site-search
		// overlay; if no main activity is registered, the header is always shown again.
		MainActivity mainActivity = Controller.getInstance().getMainActivity();
		if (mainActivity != null ) {
			if (mainActivity.findViewById(R.id.add_navigation).getVisibility() != View.VISIBLE && mainActivity.findViewById(R.id.search_sites_activity).getVisibility() != View.VISIBLE) {
				head.setVisibility(View.VISIBLE);
			} else {
				head.setVisibility(View.GONE);
			}
		}else{
			head.setVisibility(View.VISIBLE);
		}
		// The rest of exit always runs: the bottom menu returns, the floating views hide, the
		// status bar returns and Controller is told full screen ended.
		bottom.setVisibility(View.VISIBLE);
		call_head_call.setVisibility(View.GONE);
		call_back_bottom.setVisibility(View.GONE);
		call_next_bottom.setVisibility(View.GONE);
		setStatusBarVisibility(true);
		Controller.getInstance().fullScreen(this, false);
	}

	public static boolean isFullScreen(){
		return call_head_call.getVisibility() == View.VISIBLE;
	}

	public void fullScreen() {
		head.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		// The restore view must become visible before showBackAndNext, which does nothing unless
		// isFullScreen is already true.
		call_head_call.setVisibility(View.VISIBLE);
		showBackAndNext(mTabs);
		setStatusBarVisibility(false);
		Controller.getInstance().fullScreen(this, true);
	}

	public void setStatusBarVisibility(boolean visible) {
		// FLAG_FULLSCREEN is used as the mask, so a value of 0 clears only that flag and the flag
		// itself sets it; other window flags stay as they are.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A placeholder item, so the hardware menu key reaches onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId,Menu menu)
	{
		// Returning false stops the system menu from opening; the tools popup is toggled instead.
		showMenuPopView(ibtn_bottom_menu);
		return false;
	}
	
	public int getContainerWidth()
	{
		return mGridViewWidth;
	}
	
	public int getContainerHeight()
	{
		return mGridViewHeight;
	}
	
	public void onSizeChange(int width,int height)
	{
		mGridViewWidth = width;
		mGridViewHeight = height;
		// mainUtils is asked to recompute only after the new size is stored, so
		// getContainerWidth/Height already return the new values.
		mainUtils.doRecommand();
	}
	
	// 显示GridView
	protected void showGridView()
	{
		mainUtils.showGridView();
	}
	
	// 隐藏GridView
	public void hideGridView()
	{
		mainUtils.hideGridView();
	}
	
	// 隐藏加号
	protected void showPlus()
	{
		// Previous is GONE and so frees its space, while the other buttons are INVISIBLE and keep
		// their layout slots.
		ibtn_previous.setVisibility(View.GONE);
		ibtn_next.setVisibility(View.INVISIBLE);
		ibtn_bottom_menu.setVisibility(View.INVISIBLE);
		ibtn_Home.setVisibility(View.INVISIBLE);
	}
	
	// 显示加号
	protected void hidePlus()
	{
		ibtn_previous.setVisibility(View.VISIBLE);
		ibtn_next.setVisibility(View.VISIBLE);
		ibtn_bottom_menu.setVisibility(View.VISIBLE);
		ibtn_Home.setVisibility(View.VISIBLE);
	}
	
	protected abstract void showNewTabDialog();
	
	// 刷新网页
	protected abstract void refreshWebView();
	
	protected abstract void loadScreenShot();
	
	protected abstract boolean navigateToTab();
	
	protected abstract boolean navigatePrevious();
	
	protected abstract boolean navigateNext();
	
	protected abstract void navigateHome();
	
	// 获取Tab的list
	protected List<Tab> getTabs()
	{
		return mTabs.getTabs();
	}
	
	// 设置Tab数目的text
	protected void setTabsCount(int count)
	{
		// A count of 0 is shown as 1.
		count = (count == 0) ? 1 : count;
		tv_TabsCount.setText(String.valueOf(count));
	}
	
	// 创建或者显示dialog
	protected void createOrShowDialog(String msg)
	{
		// A new dialog is built only when none is showing; while one is up, the call changes
		// nothing, not even the message.
		if (pDialog == null || !pDialog.isShowing())
		{
			pDialog = new ProgressDialog(this);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);
			pDialog.setMessage(msg);
			if (!pDialog.isShowing())
			{
				pDialog.show();
			}
		}
	}
	
	protected void createOrShowDialog(int msgId)
	{
		createOrShowDialog(this.getString(msgId));
	}
	
	// 取消Dialog
	protected void dismissDialog()
	{
		// Clearing the reference lets the next createOrShowDialog build a fresh dialog.
		if (pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
	// 显示Toast
	protected void toast(String msg,int duration)
	{
		try
		{
			// Toasts are centred vertically; any failure is printed instead of thrown.
			Toast toast = Toast.makeText(this, msg, duration);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 显示Toast
	protected void toast(int msgId,int duration)
	{
		try
		{
			Toast toast = Toast.makeText(this, msgId, duration);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 显示短时Toast
	protected void toast(String msg)
	{
		toast(msg, Toast.LENGTH_SHORT);
	}
	
	// 显示短时Toast
	protected void toast(int msgId)
	{
		toast(msgId, Toast.LENGTH_SHORT);
	}
	
	public void createBookmark(String name,String url)
	{
		// After saving, the icon is refreshed for the current page's URL, not for the url
		// argument.
		ContentUriWrapper.saveAsBookmarkByBean(getContentResolver(), name, url, false, null, 0);
		if (onBookmarkChange != null)
		{
			onBookmarkChange.onChange(getWebSite());
		}
	}
	
	public void copyToClipboard(String url)
	{
		ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		c.setText(url);
		toast(R.string.home_copyLink_tips);
	}
	
	// 打开新的Tab
	public void newTabOpen(String url)
	{
		// The tab limit is checked first; the counter is updated from mTabs after the tab is
		// added.
		if (!tipReachTabNumCaps())
		{
			mTabs.addTabForeground(url);
			setTabsCount(mTabs.getTabCount());
		}
	}
	
	// 后台打开新的Tab
	public void backTabOpen(String url)
	{
		if (!tipReachTabNumCaps())
		{
			mTabs.addTabBackground(url);
			setTabsCount(mTabs.getTabCount());
			// The toast is the only feedback, since the background tab does not become the current
			// one.
			toast(R.string.home_backOpen_tips);
		}
	}
	
	// 是否达到窗口个数上限，如果达到，则toast提示用户
	public boolean tipReachTabNumCaps() {
		// Reports the limit with a toast and returns the same answer as reachTabNumCaps.
		boolean tipOrNot = reachTabNumCaps();
		if (tipOrNot) {
			ToastUtil.ToastLengthShort(mContext, mContext.getString(R.string.maximum_number_of_windows));
		}
		return tipOrNot;
	}
	
	// 是否达到窗口个数上限
	public boolean reachTabNumCaps()
	{
		// Uses >=, so the limit is reached as soon as 12 tabs exist.
		return mTabs.getTabCount() >= TAB_NUM_CAPS ;
	}
	
	public boolean checkUser(String naviName,String naviUrl)
	{
		// Checks run in order (name, URL, URL format); the first failure shows a long toast and
		// the result stays false.
		boolean chech = false;
		if (StringUtil.isEmpty(naviName))
		{
			Toast.makeText(this, R.string.navigation_namenull, Toast.LENGTH_LONG).show();
		}
		else if (StringUtil.isEmpty(naviUrl))
		{
			Toast.makeText(this, R.string.navigation_urlnull, Toast.LENGTH_LONG).show();
		}
		else if (!UrlUtils.isURL(naviUrl))
		{
			Toast.makeText(this, R.string.invalid_website, Toast.LENGTH_LONG).show();
		}
		else
		{
			chech = true;
		}
		return chech;
	}
	
	public boolean isHome()
	{
		return mTabs.isHome();
	}
	
	public String getWebTitle()
	{
		return mTabs.getTitle();
	}
	
	public String getWebSite()
	{
		return mTabs.getUrl();
	}
	
	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// With no active network the answer is false; otherwise it depends on isConnected.
		return info == null ? false : info.isConnected();
	}
	
	public static interface OnBookmarkChange
	{
		public void onChange(String url);
	}
	public void onUrlLoading(String url) {
		
	}
	public void onMailTo(String url) {
		// mailto links go to whatever app handles ACTION_VIEW; if none does, the error is only
		// printed.
		Intent sendMail=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		try
		{
			startActivity(sendMail);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	public void onExternalApplicationUrl(final String url)
	{
		try
		{
			// Any launch failure, not only a missing handler, shows a dialog with the URL
			// formatted into its message.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
		catch (Exception e)
		{
			new AlertDialog.Builder(this).setTitle(R.string.Main_VndErrorTitle)
					.setMessage(String.format(getString(R.string.Main_VndErrorMessage), url))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							
						}
					}).setCancelable(true).create().show();
		}
	}
	
	private void setMenuPopView()
	{
		// The popup is the display width minus 10 pixels wide and 200 dip tall.
		toolsPopWindow = new ToolsPopWindow(this, getWindowManager()
				.getDefaultDisplay().getWidth() - 10, ScreenUtil.getSizeOfDip(this,200));
		
		ScreenUtil.getScreenDensity(this);
		
		toolsPopWindow.setFocusable(true);
		
		// PopupWindow needs a background to close on outside touches or the back key, so an empty
		// drawable is set.
		BitmapDrawable Bitmapdrawable = new BitmapDrawable();
		toolsPopWindow.setBackgroundDrawable(Bitmapdrawable);
	}
	
	// 点击显示工具菜单PopupWindow

	public void showMenuPopView(View v)
	{
		// Each call toggles the popup; it sits above the anchor at four fifths of its height, for
		// example 40 px for a 50 px button.
		if (toolsPopWindow != null && toolsPopWindow.isShowing())
		{
			toolsPopWindow.dismiss();
		}
		else
		{
			toolsPopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, v.getHeight() * 4 / 5);
		}
	}
	
	// 判断是不是要点击导航进入快捷访问的界面
	@Override
	public void changeUI(boolean isNews)
	{
			// The header and the add-navigation container are always shown in opposite states.
			if (isNews)
			{
				head.setVisibility(View.GONE);
				viewAddNaviagationContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				viewAddNaviagationContainer.setVisibility(View.GONE);
				head.setVisibility(View.VISIBLE);
				
			}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		// Only the "deepcolor" key triggers a repaint, and the colour is then re-read from
		// "standardcolor".
		if (key.equals("deepcolor"))
		{
			int intColor = SharedPreferenceUtil.getInt(this,
					"standardcolor",
					-9715877);
			head.setBackgroundColor(DrawUtils.getHexColor(intColor));
		}
	}
	
	@Override
	protected void onResume()
	{
		// The floating buttons are refreshed on resume, since history may have changed while the
		// activity was away.
		showBackAndNext(mTabs);
		super.onResume();
	}
	
	public static void showBackAndNext(TabContoller mTabs)
	{
		// Does nothing outside full screen or without tabs; back shows when history can go back or
		// the tab is not on home, next only when it can go forward.
		if(mTabs!=null && isFullScreen()){
			if(mTabs.canGoBack()|| !mTabs.isHome()) {
				call_back_bottom.setVisibility(View.VISIBLE);
			} else {
				call_back_bottom.setVisibility(View.GONE);
			}
			
			if(mTabs.canGoForward()) {
				call_next_bottom.setVisibility(View.VISIBLE);
			} else {
				call_next_bottom.setVisibility(View.GONE);
			}
		}
	}
	
}
