/*
 * Builds and drives the add-to-home screen: a paged list of hot websites and a grid of site
 * categories, each inflated without a parent so a host can attach and detach them. loadData runs a
 * task whose onRun builds the category entries from string resources, collects the URLs already on
 * the home screen and requests the current page of hot sites, and whose postResult applies all
 * three to the adapters and shows tips. The hot list's load-more callback and the failure tip's
 * retry both call loadData again. mHotPageIndex and mHomeBookmarks are shared between the task,
 * the adapters and the click handlers.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.HomeBookmarkCatalogActivity;
import com.garralia.txtw.adapter.ClassificationAdapter;
import com.garralia.txtw.adapter.HotWebSiteAdapter;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.entity.HyperlinkEntity;
import com.garralia.txtw.factory.WebSiteServiceDataFactory;
import com.garralia.txtw.json.parse.WebSiteJsonParse;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.thread.Executable;
import com.garralia.txtw.view.PageListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AddHomeBookmarkController extends BaseController implements PageListView.OnRefreshListener {
	private static final String Tag = AddHomeBookmarkController.class.getSimpleName();
	/**
	 * Number of hot sites requested per page, sent with mHotPageIndex to the factory.
	 */
	private static final int PAGE_SIZE = 10;
	private PageListView mHotWebList;
	private GridView mClassification;
	private HotWebSiteAdapter mHotAdapter;
	private ClassificationAdapter mClassificationAdapter;
	/**
	 * Pages loaded so far, starting at 0; it is also the page index of the next request, and it
	 * grows only after a successful page with a non-null list.
	 */
	private int mHotPageIndex;
	private View mHotWeb;
	private TipController mFailTip;
	private AddHomeBookmarkControllerListener mListener;
	/**
	 * The same set instance is handed to the hot adapter, so URLs added here are visible to it
	 * without being passed again.
	 */
	private HashSet<String> mHomeBookmarks = new HashSet<String>();

	/**
	 * The tip must exist and the listener must be assigned before setupView, because setupView
	 * attaches the tip and gives mListener to the hot adapter; a null listener would be passed
	 * otherwise.
	 */
	public AddHomeBookmarkController(Activity context, AddHomeBookmarkControllerListener listener) {
		super(context);
		mFailTip = new TipController(context);
		mListener = listener;
		setupView();
		loadData();
	}

	private void setupView() {
		mHotWeb = LayoutInflater.from(getContext()).inflate(R.layout.add_home_bookmark_hot_website, null);
		mHotWebList = (PageListView) mHotWeb.findViewById(R.id.page_list_view);
		mClassification = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.add_home_bookmark_classification, null);

		mHotAdapter = new HotWebSiteAdapter(mHomeBookmarks, this);
		mHotAdapter.setListener(mListener);
		mHotWebList.setAdapter(mHotAdapter);
		mHotWebList.setOnItemClickListener(mHotItemClick);
		mHotWebList.setOnLoadMoreListener(this);

		mClassificationAdapter = new ClassificationAdapter();
		mClassification.setAdapter(mClassificationAdapter);
		mClassification.setOnItemClickListener(mClassificationItemClick);

		// The tip is attached to the hot-site container, so empty and failure messages appear over
		// the hot list only.
		mFailTip.attachTo((ViewGroup) (mHotWeb));

		// Retry reloads the same page index, since the failed load did not advance it, and re-arms
		// the list so load-more can fire again.
		mFailTip.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				loadData();
				mFailTip.dismissAllTip();
				mHotWebList.prepareForRefreshMore();
			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		mFailTip.onConfigurationChanged(newConfig);
	}

	private void loadData() {
		runBackgroundTask(new Executable<WebSiteJsonParse>() {
			private List<HyperlinkEntity> mPendingClassification;
			private final List<String> mPendingUrls = new ArrayList<String>();

			@Override
			public void postResult(WebSiteJsonParse result) {
				// Categories are added only while the adapter is still empty, so repeated loads
				// from load-more or retry never duplicate the grid.
				if (null != mPendingClassification && mClassificationAdapter.getDatas().size() <= 0) {
					mClassificationAdapter.getDatas().addAll(mPendingClassification);
				}
				mHomeBookmarks.addAll(mPendingUrls);
				// Load-more is ended and tips cleared before the result is checked, so a null or
				// failed result still leaves the list ready for another attempt.
				mHotWebList.onLoadMoreComplete();
				mFailTip.dismissAllTip();
				if (null != result) {
					if (result.isSuccess()) {
						if (null != result.getResultDataList()) {
							mHotPageIndex++;
							mHotAdapter.getDatas().addAll(result.getResultDataList());
							mHotAdapter.notifyDataSetChanged();
						}
						boolean isNoMore = false;
						// With 25 records in total, page 3 brings the list to 25, 25 >= 25 ends
						// paging and a toast is shown; with 0 records the list stays empty and the
						// empty tip is shown.
						if (mHotAdapter.getDatas().size() >= result.getTotalRecordCount()) {
							isNoMore = true;
						}
						if (isNoMore) {
							if (mHotAdapter.getDatas().size() <= 0) {
								mFailTip.showEmptyDataTip();
							} else {
								ToastUtil.make(getContext(), R.string.no_more);
							}
						}
						mHotWebList.setIsNoMore(isNoMore);
					} else {
						// A failure shows a tip only when no page has loaded yet; a failed later
						// page leaves the loaded rows visible and shows nothing.
						if (mHotPageIndex <= 0) {
							// 2: network not available
							if (2 == result.getResultCode()) {
								mFailTip.showNetworkFailTip();
							} else {
								mFailTip.showServerFailRetry();
							}
						}
					}
				}
				// Runs for every result, including null, because onRun may have prepared the
				// classification data and bookmark URLs in the background.
				mClassificationAdapter.notifyDataSetChanged();
				mHotAdapter.notifyDataSetChanged();
			}

			@Override
			public WebSiteJsonParse onRun(Object... params) {
				if (mClassificationAdapter.getDatas().size() <= 0) {
					//初始化Classification
					Resources res = getContext().getResources();
					String[] datas = res.getStringArray(R.array.web_site_catalog);
					// In night mode the night array replaces the default one.
					if (AppPreference.getNightMode(getContext())) {
						datas = res.getStringArray(R.array.web_site_catalog_night);
					}
					List<HyperlinkEntity> classificationDatas = new ArrayList<HyperlinkEntity>();
					for (String data : datas) {
						HyperlinkEntity classification = new HyperlinkEntity();;
						// Each entry must split on ';' into at least three parts, drawable name,
						// title and URL; fewer parts throw. An unknown drawable name gives icon 0
						// from getIdentifier.
						String[] splits = data.split(";");
						classification.setIcon(res.getIdentifier(splits[0], "drawable", getContext().getPackageName()));
						classification.setTitle(splits[1]);
						classification.setUrl(splits[2]);
						classificationDatas.add(classification);
					}
					mPendingClassification = classificationDatas;
				}
				//初始化已经存在了桌面的bookmark
				List<BookmarkEntity> homeBookmarks = BookmarkController.getInstance(getContext()).getHomeBookmarks();
				// The URLs are collected here and go into the set shared with the hot adapter in
				// postResult. The set only grows; nothing is ever removed.
				if (null != homeBookmarks) {
					for (BookmarkEntity bookmark : homeBookmarks) {
						mPendingUrls.add(bookmark.getUrl());
					}
				}
				WebSiteServiceDataFactory factory = new WebSiteServiceDataFactory(getContext());
				// The request uses a fixed catalog name and the current page index, so the page
				// fetched depends on how many earlier loads succeeded.
				WebSiteJsonParse result = (WebSiteJsonParse) factory.getHotWebList("必备名站",
						PAGE_SIZE, mHotPageIndex);
				return result;
			}
		});
	}

	/**
	 * Registered as the list's load-more listener, so reaching the end fetches the next page.
	 */
	@Override
	public void onRefresh() {
		loadData();
	}

	private AdapterView.OnItemClickListener mHotItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks are ignored while the list is refreshing, and also when no listener was
			// given.
			if (null != mListener && !mHotWebList.isRefreshing()) {
				BookmarkEntity bookmark = (BookmarkEntity) mHotAdapter.getDatas().get(position);
				mListener.loadUrl(bookmark.getUrl());
			}
		}
	};

	private AdapterView.OnItemClickListener mClassificationItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HyperlinkEntity classification = (HyperlinkEntity) mClassificationAdapter.getDatas().get(position);
			Intent intent = new Intent(getContext(), HomeBookmarkCatalogActivity.class);
			// The category title is the only value passed on; the catalog activity is started for
			// a result with request code 0.
			intent.putExtra("EXTRA_CATALOG_KEY", classification.getTitle());
			((Activity) getContext()).startActivityForResult(intent, 0);
		}
	};

	/**
	 * Adding a view that is already attached elsewhere throws, so detach it before attaching it to
	 * another parent.
	 */
	public View attachHotWebsite(ViewGroup parent) {
		parent.addView(mHotWeb);
		return mHotWeb;
	}

	public View attachClassification(ViewGroup parent) {
		parent.addView(mClassification);
		return mClassification;
	}

	public void detachHotWebsite(ViewGroup parent) {
		parent.removeView(mHotWeb);
	}

	public void detachClassification(ViewGroup parent) {
		parent.removeView(mClassification);
	}

	private List<BookmarkEntity> getTestData() {
		List<BookmarkEntity> datas = new ArrayList<BookmarkEntity>();
		Resources res = getContext().getResources();

		for (int i = 0; i < 120; i++) {
			BookmarkEntity data = new BookmarkEntity();
			data.setFavIcon(new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.default_favicon)));
			data.setTitle("百度" + i);
			data.setUrl("http://wap.baidu.com");
			datas.add(data);
		}
		return datas;
	}

	public interface AddHomeBookmarkControllerListener {
		public void loadUrl(String url);
	}
}
