/*
 * Splits the home-screen bookmarks into pages of up to 20 and keeps them in one shared instance,
 * capped at 10 pages or 200 bookmarks. A background task reads either the white-website list from
 * preferences or the stored home bookmarks, chunks it, and postResult swaps the pages into
 * mBookmarkPages. Adding appends to the last page; removing shifts items forward from later pages
 * to close the gap. The handler tells the UI what changed: what 0 for a new page list, 1 with a
 * dropped page, 2 with a text message.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.UrlUtil;
import com.garralia.txtw.util.thread.Executable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomePageBookmarksManager {

	/**
	 * Together with PAGE_SIZE this caps the total at 200 bookmarks.
	 */
	private static final int PAGE_LIMIT = 10;
	public static final int PAGE_SIZE = 20;
	
	private static HomePageBookmarksManager mInstance;
	private List<HomePageBookmarkController> mBookmarkPages = new ArrayList<HomePageBookmarkController>();
	private Activity mContext;
	private Handler mHandler;
		
	/**
	 * loadData starts a task only while this is null, so destoryPages must clear it before a
	 * reload can run.
	 */
	private Executable<List<HomePageBookmarkController>> mLoadDataTask;
	
	private WhiteModeController mWhiteModeController;
	
	private HomePageBookmarksManager(){}
	
	private HomePageBookmarksManager(Activity context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mWhiteModeController = new WhiteModeController(context);
		loadData();
	}
	
	/**
	 * Only the first call creates the instance and starts loading; later calls return it and
	 * ignore their arguments.
	 */
	public static HomePageBookmarksManager init(Activity context, Handler handler) {
		if (mInstance == null) {
			synchronized (HomePageBookmarksManager.class) {
				mInstance = new HomePageBookmarksManager(context, handler);
			}
		}
		return mInstance;
	}
	
	public static HomePageBookmarksManager getInstance() {
		synchronized (HomePageBookmarksManager.class) {
			return mInstance;
		}
	}
	
	/**
	 * Cancels the old task and drops its pages so the next load reads the list for the new
	 * white-website mode.
	 */
	public void notifyWhiteModeChanged() {
		destoryPages();
		loadData();
	}
	
	private void loadData() {
		if (mLoadDataTask == null) {
			mLoadDataTask = new Executable<List<HomePageBookmarkController>>() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void postResult(List<HomePageBookmarkController> result) {
					// add an empty page when there is none or the last page is full
					if (result.size() <= 0 || result.get(result.size() - 1).getCount() >= PAGE_SIZE && result.size() < PAGE_LIMIT) {
						createPage(new ArrayList<BookmarkEntity>(), result);
					}
					// Replaces the contents, not the list object, so references to mBookmarkPages
					// stay valid.
					mBookmarkPages.clear();
					mBookmarkPages.addAll(result);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
		
				@SuppressWarnings("unchecked")
				@Override
				public List<HomePageBookmarkController> onRun(Object... params) {
					List<HomePageBookmarkController> bookmarkPages = new ArrayList<HomePageBookmarkController>();
					List<BookmarkEntity> bookmarks;
					
					if (AppPreference.getWhiteWebsiteMode(mContext)) {
						String urls = AppPreference.getWhiteWebsite(mContext);
						bookmarks = UrlUtil.parseWhiteUrls(urls);
					} else {
						bookmarks = BookmarkController.getInstance(mContext).getHomeBookmarks();
					}
					
					if (bookmarks != null) {
						List<BookmarkEntity> items = null;
						
						// Every 20 items form one page and reading stops after 200; e.g. 45
						// bookmarks become pages of 20, 20 and 5.
						for (int i = 0; i < bookmarks.size() && i < (PAGE_SIZE * PAGE_LIMIT); i++)  {
							if (items == null || i % PAGE_SIZE == 0) {
								if (items != null) {
									createPage(items, bookmarkPages);
								}
								items = new ArrayList<BookmarkEntity>();
							}
							
							items.add(bookmarks.get(i));
						}
						
						// Flushes the last partial group; an empty input creates no page, which
						// postResult then makes up for.
						if ((items != null && items.size() > 0)) {
							createPage(items, bookmarkPages);
						}
					}
					return bookmarkPages;
				}
			};
			
			mLoadDataTask.start(null);
		}
	}
	
	public boolean addBookmark(BookmarkEntity entity, boolean addToHome) {
		if (entity == null) {
			return false;
		}
		
		int totalCount = getBookmarkCount();
		
		// At 200 bookmarks the entity is rejected and message 2 carries a text string for the UI.
		if (totalCount >= PAGE_SIZE * PAGE_LIMIT) {
			Message msg = mHandler.obtainMessage(2);
			msg.obj = mContext.getString(R.string.bookmark_slot_full_filled);
			mHandler.sendMessage(msg);
			return false;
		}
		
		if (addToHome) {
			entity.setHome(true);
			BookmarkController.getInstance(mContext).addHomeBookmark(entity);
			
			
			// Looks the stored bookmark up by URL to copy its id onto the in-memory entity.
			BookmarkEntity newBookmark = BookmarkController.getInstance(mContext)
					.getBookmarkByUrl(entity.getUrl());
			if (newBookmark != null) {
				entity.setId(newBookmark.getId());
			}
		}

		// Before loading finishes there may be no page yet, so one is created here.
		if (getPageCount() == 0) {
			createPage(new ArrayList<BookmarkEntity>(), mBookmarkPages);
		}
		HomePageBookmarkController lastPage = mBookmarkPages.get(getPageCount() - 1);
		lastPage.append(entity);
		
		// When this append fills the last page, an empty page is opened for the next entry unless
		// 10 pages exist.
		if (lastPage.getCount() >= PAGE_SIZE && getPageCount() < PAGE_LIMIT) { // create new page
			createPage(new ArrayList<BookmarkEntity>(), mBookmarkPages);
			mHandler.sendEmptyMessage(0);
		}
		
		return true;
	}
	
	public boolean removeBookmarks(HomePageBookmarkController page, List<BookmarkEntity> entitys) {
		if (page == null || entitys == null) {
			return false;
		}
		
		int pageIndex = findPageIndex(page);
		BookmarkController.getInstance(mContext).removeHomeBookmark(entitys);
		
		// Takes as many items from the following pages as are being removed; e.g. removing 2 from
		// page 0 of pages holding 20, 20 and 0 moves the first 2 items of page 1 onto page 0.
		List<BookmarkEntity> pushlist = pushForwardItem(pageIndex + 1, entitys.size());
		page.removeItems(entitys);
		if (pushlist != null) {
			page.appendList(pushlist);
		}
		
		// Drops the trailing page once the page before it is no longer full and sends it in
		// message 1; in the example page 1 now holds 18, so the empty page 2 goes.
		if (mBookmarkPages.size() > 1 && pageIndex < mBookmarkPages.size() - 1 && 
				mBookmarkPages.get(mBookmarkPages.size() - 2).getCount() < PAGE_SIZE) {
			Message msg = mHandler.obtainMessage(1);
			HomePageBookmarkController removedPage = mBookmarkPages.remove(mBookmarkPages.size() - 1);
			removedPage.destory();
			msg.obj = removedPage;
			mHandler.sendMessage(msg);
		}
		
		return true;
	}
	
	private List<BookmarkEntity> pushForwardItem(int index, int count) {
		List<HomePageBookmarkController> pages = mBookmarkPages;
		if (index < 0 || index >= pages.size() || count <= 0) {
			return null;
		}
		return pushPageItemForward(pages, index, count);
	}
	
	/**
	 * Recurses to the end first, so each page gives up its first count items, then receives what
	 * the page after it gave up, and returns its own items to the caller.
	 */
	private List<BookmarkEntity> pushPageItemForward(List<HomePageBookmarkController> pages, int index, int count) {
		List<BookmarkEntity> returnList;
		List<BookmarkEntity> pushlist;
		if (index >= pages.size() || index < 0) {
			return null;
		}
		
		pushlist = pushPageItemForward(pages, index + 1, count);
		HomePageBookmarkController page = pages.get(index);
		returnList = page.removeList(0, count);
		if (pushlist != null) {
			page.appendList(pushlist);
		}
		
		return returnList;
	}
	
	/**
	 * Under the class lock, so getInstance returns null afterwards and the next init builds a new
	 * instance.
	 */
	public void destory() {
		synchronized (HomePageBookmarksManager.class) {
			mInstance = null;
			mHandler.removeMessages(0);
			mHandler = null;
		destoryPages();
		}
	}
	
	private void destoryPages() {
		
		if (mLoadDataTask != null) {
			mLoadDataTask.cancel();
			mLoadDataTask = null;
		}
		
		for (HomePageBookmarkController page : mBookmarkPages) {
			page.destory();
		}
		mBookmarkPages.clear();
	}
	
	private void createPage(List<BookmarkEntity> items, List<HomePageBookmarkController> bookmarkPages) {
		HomePageBookmarkController controller;
		
		controller = new HomePageBookmarkController(mContext, items, PAGE_SIZE);
		bookmarkPages.add(controller);
	}
	
	public int getPageCount() {
		return mBookmarkPages.size();
	}
	
	/**
	 * Summed over all pages on each call rather than stored.
	 */
	public int getBookmarkCount() {
		int n = 0;
		
		for (HomePageBookmarkController page : mBookmarkPages) {
			n = n + page.getCount();
		}
		return n;
	}
	
	/**
	 * Returns -1 when the page is not in the list.
	 */
	public int findPageIndex(HomePageBookmarkController page) {
		return mBookmarkPages.indexOf(page);
	}
	
	public HomePageBookmarkController getBookmarkController(int index) {
		if (index >= 0 && index < mBookmarkPages.size()) {
			return mBookmarkPages.get(index);
		}
		return null;
	}
	
	//for test
	private List<BookmarkEntity> getTestBookmarks() {
		// Builds 15 sample bookmarks sharing one URL and icon, titled test0 to test14.
		List<BookmarkEntity> bookmarks = new ArrayList<BookmarkEntity>();
		
		Random random = new Random();
		int count = random.nextInt(100);
		for(int i = 0; i < 15; i++) {
			BookmarkEntity b = new BookmarkEntity();
			b.setFavIcon(new BitmapDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hotseat_browser)));
			b.setUrl("http://wap.baidu.com");
			b.setTitle("test" + i);
			bookmarks.add(b);
		}
		
		return bookmarks;
	}
}
