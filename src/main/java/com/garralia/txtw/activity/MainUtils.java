/*
 * Provides the home-page shortcut grid, a share popup and a "more" popup for MainActivity, and
 * keeps the navigation shortcuts in step across the database, two static lists and the pager. The
 * static lists MainActivity.navigationInfo and MainActivity.isOpen hold one entry per page, so
 * every add or delete changes both by index before the pager is told the new count. doRecommand
 * must run before addPage, deletePage or the getters, because it assigns mViewPager.
 * load_shareWindow and load_Head_Popwindow must run before their show methods, which reuse the
 * popups they build. Shortcuts are stored through DatabaseHelper, and bookmarks through
 * ContentUriWrapper.
 */
package com.garralia.txtw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.HomePageAddEasywayAdapter;
import com.garralia.txtw.adapter.ShareGridViewAdapter;
import com.garralia.txtw.event.NavigationBean;
import com.garralia.txtw.providers.ContentUriWrapper;
import com.garralia.txtw.utils.UrlUtils;
import com.garralia.txtw.utils.controller.DatabaseHelper;
import com.garralia.txtw.utils.controller.ShareUrlController;
import com.garralia.txtw.widgets.AutoFitScrollLayout;
import com.garralia.txtw.widgets.PageControllView;
import com.garralia.txtw.widgets.ScrollLayout;
import com.melsarel.base.utils.ScreenUtil;

import java.util.ArrayList;

public class MainUtils {

	public static final int OPEN = 1;

	public static final int DELETE = 2;

	String[] shareString;

	private int[] images = { R.drawable.bookmark_history, R.drawable.ic_menu_addbookmark,
			R.drawable.refresh, R.drawable.system_settings, R.drawable.full_screen,
			R.drawable.download_manager, R.drawable.quit, };

	int[] shareImageViewId;

	View head_contentView;

	View contentView;

	View share_contentView;

	TextView head_navigation;

	PopupWindow head_popWindow;

	private LinearLayout rl_head_navigation;

	private LinearLayout rl_head_bookmark;

	private LinearLayout rl_head_openNavigationBookMark;

	private ImageView iv_img_bookmark;

	private ImageView img_navigation;

	private MainActivity mContext;

	PopupWindow share_popWindow;

	private ViewGroup mViewGroup;

	private int enableColor;

	private int disableColor;

	private DatabaseHelper dbHelper;

	TextView head_bookmark;

	GridView gridview;
	String bookmark_history;
	String add_bookmark;
	String refresh;
	String system_settings;
	String full_screen;
	String no_full_screen;
	String download_manager;
	String quit;
	HomePageAddEasywayAdapter homeAdapter;
	int id;
	PopupWindow popWindow;
	LayoutInflater inflater;
	GridView share_gridView;

	private AutoFitScrollLayout mViewPager;

	private PageControllView group;
	Resources res;

	public MainUtils(Activity context) {
		// The cast throws ClassCastException unless the caller passes a MainActivity.
		this.mContext = (MainActivity) context;
		this.dbHelper = new DatabaseHelper(context);
		// Looked up once here, so the activity's content view must already be set before this
		// object is built. Otherwise the show and hide methods below have no view to work on.
		this.mViewGroup = (ViewGroup) mContext.findViewById(R.id.recommand_middle_home);
		Resources resources = mContext.getResources();
		enableColor = resources.getColor(android.R.color.black);
		disableColor = resources.getColor(R.color.bookmark_bottom_disable);
		res = mContext.getResources();
	}

	private void initData() {
		bookmark_history = res.getString(R.string.bookmark_history);
		add_bookmark = res.getString(R.string.add_bookmark);
		refresh = res.getString(R.string.refresh);
		system_settings = res.getString(R.string.system_settings);
		full_screen = res.getString(R.string.full_screen);
		no_full_screen = res.getString(R.string.no_full_screen);
		download_manager = res.getString(R.string.download_manager);
		quit = res.getString(R.string.quit);
	}

	/**
	 * The caller must already have inserted the new bean at navigationInfo.size() - 1, so size
	 * here includes it. The new flag likewise goes just before the last isOpen entry, keeping the
	 * final slot last. An empty isOpen takes the flag at index 0.
	 */
	public void addPage() {
		int size = (MainActivity.navigationInfo == null) ? 0 : MainActivity.navigationInfo.size();
		int total = MainActivity.isOpen.size();
		MainActivity.isOpen.add(Math.max(total - 1, 0), 1);
		mViewPager.addPage(size);
	}

	/**
	 * Takes the index of the bean that was just taken out of navigationInfo, so the isOpen flag at
	 * that same index goes too and size is the count after removal. An index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public void deletePage(int position) {

		MainActivity.isOpen.remove(position);

		int size = (MainActivity.navigationInfo == null) ? 0 : MainActivity.navigationInfo.size();
		mViewPager.deletePage(size, position);
	}

	public AutoFitScrollLayout getAddEasywayContainer() {
		return mViewPager;
	}

	public void showGridView() {
		mViewGroup.setVisibility(View.VISIBLE);
	}

	public void hideGridView() {
		mViewGroup.setVisibility(View.GONE);
	}

	public boolean isHideGridView() {
		return mViewGroup.getVisibility() == View.GONE;
	}

	/**
	 * Discards the old list and adds one flag of 1 per page. A total of 3 gives [1, 1, 1], and a
	 * total of 0 gives an empty list.
	 */
	private void doFull(int total) {
		MainActivity.isOpen = new ArrayList<Integer>();
		for (int i = 0; i < total; i++) {
			MainActivity.isOpen.add(1);
		}
	}

	/**
	 * The flags are rebuilt before addAllPage, so each page the pager creates has a matching
	 * isOpen entry. A null navigationInfo counts as zero pages.
	 */
	public void doRecommand() {

		mViewPager = (AutoFitScrollLayout) mContext.findViewById(R.id.viewPager);
		group = (PageControllView) mContext.findViewById(R.id.viewGroup);
		int total = (MainActivity.navigationInfo == null) ? 0 : MainActivity.navigationInfo.size();
		doFull(total);
		mViewPager.addRemmondView(mContext);

		mViewPager.addAllPage(total);

		// The indicator is attached after the pages are added, and the pager is re-measured once
		// it moves to screen 1.
		mViewPager.setPageController(group);

		mViewPager.setCurrentItem(1);
		mViewPager.reMeasure();
		mViewPager.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int id, int total, String tag, boolean isFirst, boolean isLast) {
				if (isLast)
					mContext.navigateToTab();
			}
		});

	}

	/**
	 * This getter and the next one read public fields of the pager directly, so they show whatever
	 * the pager last stored there.
	 */
	public HomePageAddEasywayAdapter.ViewHolder getCurrentClickView() {
		return mViewPager.current;
	}
	
	public int getCurrentClickPosition() {
		return mViewPager.id;
	}

	/* 加载分享网后的窗体 */
	void load_shareWindow() {

		// Inflated with no parent. The popup below sets the size instead of the layout's root
		// params.
		share_contentView = mContext.getLayoutInflater().inflate(R.layout.share_popwindow, null);

		share_gridView = (GridView) share_contentView.findViewById(R.id.share_gridview);

		shareString = mContext.getResources().getStringArray(R.array.share_string);
		// The index of each icon must match the string at the same index in share_string and the
		// matching case in the click switch, because grid position alone picks the share target.
		shareImageViewId = new int[] { R.drawable.evernote, R.drawable.create_qrcode, R.drawable.sina_weibo,
				R.drawable.tecent_weibo, R.drawable.weixin, R.drawable.qq_kongjian };

		ShareGridViewAdapter adpater = new ShareGridViewAdapter(mContext, shareString, shareImageViewId);
		share_gridView.setAdapter(adpater);

		share_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions above 5 match no case and do nothing.
				switch (position) {

				case 0:
					// Title and URL are read from the activity at click time, so the share always
					// uses the page that is current then.
					ShareUrlController.getInstance().shareEvernote(mContext.getWebTitle(), mContext.getWebSite());
					break;

				case 1:
					Intent intent = new Intent();
					intent.setClass(mContext, QRCodeActivity.class);
					intent.putExtra("content", mContext.getWebTitle());
					intent.putExtra("url", mContext.getWebSite());
					mContext.startActivity(intent);
					break;

				case 2:
					ShareUrlController.getInstance().shareSinaWeibo(mContext.getWebTitle(), mContext.getWebSite());
					break;

				case 3:
					ShareUrlController.getInstance().shareTecentWeibo(mContext.getWebTitle(), mContext.getWebSite());
					break;

				case 4:
					ShareUrlController.getInstance().shareWeixin(mContext.getWebTitle(), mContext.getWebSite());
					break;

				case 5:
					ShareUrlController.getInstance().shareQZone(mContext.getWebTitle(), mContext.getWebSite());
					break;

				}
			}
		});

		// 280 dip is turned into pixels for the width. The height wraps the grid.
		int width = ScreenUtil.getSizeOfDip(mContext, 280);
		share_popWindow = new PopupWindow(share_contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		share_popWindow.setFocusable(true);
		// A focusable PopupWindow with a non-null background closes on a touch outside it or on
		// the back key.
		share_popWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	// 页面更多按钮弹出的窗体

	public void load_Head_Popwindow() {
		head_contentView = mContext.getLayoutInflater().inflate(R.layout.main_addmark_dialog, null);
		head_bookmark = (TextView) this.head_contentView.findViewById(R.id.tv_bookmark);
		head_navigation = (TextView) this.head_contentView.findViewById(R.id.tv_navigation);

		iv_img_bookmark = (ImageView) this.head_contentView.findViewById(R.id.img_bookmark);

		img_navigation = (ImageView) this.head_contentView.findViewById(R.id.img_navigation);

		rl_head_navigation = (LinearLayout) this.head_contentView.findViewById(R.id.rl_head_navigation);

		rl_head_navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the last stored page from the "webInfo" preferences in mode 0. A missing
				// key gives an empty title or URL.
				SharedPreferences sp = mContext.getSharedPreferences("webInfo", 0);
				String title = sp.getString("title", "");
				String url = sp.getString("url", "");

				// Acts as a toggle: a URL that is not yet a shortcut is added, and one that exists
				// is removed through delNav.
				Boolean isExist = mContext.isExist(url, false);

				if (!isExist) {
					NavigationBean navigationBean = new NavigationBean();
					navigationBean.setNavigationName(title);
					navigationBean.setNavigationUrl(url);

					// The row id is kept on the bean, because delNav later finds the in-memory
					// entry by matching this id.
					long id = dbHelper.save(navigationBean);
					navigationBean.setNavigationId(id);

					if (MainActivity.navigationInfo == null) {
						MainActivity.navigationInfo = new ArrayList<NavigationBean>();
					}
					int size = MainActivity.navigationInfo.size();
					// Inserting at size - 1 keeps the current last entry at the end. With 4
					// entries, the new one lands at index 3 and the old last moves to 4. An empty
					// list takes it at index 0.
					MainActivity.navigationInfo.add(Math.max(size - 1, 0), navigationBean);

					// Must follow the insert, since addPage reads the list size with the new bean
					// already counted.
					addPage();

					Toast.makeText(mContext, R.string.set_navigation_success, Toast.LENGTH_SHORT).show();
				} else {

					delNav(title, url);
				}

				// Runs on both the add and remove paths.
				head_popWindow.dismiss();
			}
		});

		this.rl_head_bookmark = (LinearLayout) this.head_contentView.findViewById(R.id.rl_head_addBookmark);
		rl_head_bookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String urlString = mContext.getWebSite();
				// 当前无书签
				if (!mContext.isBookmark()) {

					head_popWindow.dismiss();

					// An id above 0 counts as success. On any other result there is no toast and
					// the bookmark flag stays as it was.
					long id = ContentUriWrapper.saveAsBookmarkByBean(mContext.getContentResolver(),
							mContext.getWebTitle(), urlString, false, null, 0);
					if (id > 0) {
						Toast.makeText(mContext, R.string.add_collection_success, Toast.LENGTH_SHORT).show();
						mContext.setIsBookmark(true);
					}
				} else {

					head_popWindow.dismiss();

					// The flag is cleared and the toast shown only when the delete reports true.
					if (ContentUriWrapper.deleteBookmarkByUrl(mContext.getContentResolver(), mContext.getWebSite())) {
						Toast.makeText(mContext, R.string.rm_collection_success, Toast.LENGTH_LONG).show();
						mContext.setIsBookmark(false);
					}
				}
			}
		});

		this.rl_head_openNavigationBookMark = (LinearLayout) this.head_contentView
				.findViewById(R.id.rl_head_openNavigationBookMark);
		this.rl_head_openNavigationBookMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				head_popWindow.dismiss();
				mContext.openBookmarksHistoryActivity();
			}
		});

		// Wraps its content on both axes, unlike the fixed-width share popup.
		head_popWindow = new PopupWindow(this.head_contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		head_popWindow.setFocusable(true);
		head_popWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Finds the database row by the analysed URL and deletes it. It then walks navigationInfo for
	 * the bean with that id, drops its cached child view, its list entry and its isOpen flag, and
	 * removes its page. The list entry is removed before deletePage because that method reads the
	 * already shrunken size.
	 */
	private void delNav(String title, String url) {
		// -1 means no row matched the URL. Nothing is changed, and only the failure toast is
		// shown.
		long id = dbHelper.getId(UrlUtils.analyseUrl(url));
		if (id != -1) {
			dbHelper.delete(id);
			ArrayList<NavigationBean> navs = MainActivity.navigationInfo;
			int len = navs.size();
			int i = 0;
			for (; i < len; i++) {
				NavigationBean nav = navs.get(i);
				if (nav.getNavigationId() != id) {

				} else {
					// childViewMap is keyed by navigation name, so the cached view is removed by
					// the name and not by the id.
					HomePageAddEasywayAdapter.childViewMap.remove(nav.getNavigationName());
					MainActivity.navigationInfo.remove(i);
					deletePage(i);
					Toast.makeText(mContext, R.string.delete_navigation_success, Toast.LENGTH_SHORT).show();
					break;
				}
			}

			// no matching navigation entry was found in the list
			if (i == len)
				Toast.makeText(mContext, R.string.delete_navigation_fail, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.delete_navigation_fail, Toast.LENGTH_SHORT).show();
		}

	}

	/* 显示分享的窗体 */
	void showSharePopupWindow(View view) {
		// Drops below the anchor view, shifted 1 pixel to the right.
		share_popWindow.showAsDropDown(view, 1, 0);
	}

	// 展示更多按钮的PopupWindow
	void showHeadPopupWindow(View view, boolean isBookmark) {
		// On the home page the bookmark and navigation rows are disabled, so their click listeners
		// do not fire. The open-bookmarks row stays enabled.
		if (mContext.isHome()) {
			rl_head_bookmark.setEnabled(false);
			rl_head_navigation.setEnabled(false);
		} else {
			rl_head_bookmark.setEnabled(true);
			rl_head_navigation.setEnabled(true);
		}

		// The bookmark state comes from the caller's argument, while the navigation state further
		// down is asked of the activity.
		if (isBookmark) {

			this.iv_img_bookmark.setImageResource(R.drawable.rm_small_bookmark);
			this.head_bookmark.setText(R.string.str_remove_collection);
		} else {

			this.iv_img_bookmark.setImageResource(R.drawable.add_small_bookmark);
			this.head_bookmark.setText(R.string.str_add_to_collection);
		}

		if (mContext.isNavigation()) {

			this.img_navigation.setImageResource(R.drawable.remove_navigation_icon);
			this.head_navigation.setText(R.string.rm_navigation);
		} else {

			this.img_navigation.setImageResource(R.drawable.add_navigation_icon);
			this.head_navigation.setText(R.string.add_navigation);
		}

		head_popWindow.showAsDropDown(view, 1, 0);
	}
}
