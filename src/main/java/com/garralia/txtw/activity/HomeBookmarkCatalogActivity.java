/*
 * Shows a paged list of hot websites for the catalog keyword passed in EXTRA_CATALOG_KEY. From it
 * the user can add a site to the home bookmarks or return its URL. Each loadData call runs an
 * Executable whose onRun first collects the URLs already on the home page into mHomeBookmarks,
 * then requests page mNextPage of PAGE_SIZE rows from WebSiteServiceDataFactory; postResult
 * appends those rows and advances the page. The list's load-more callback and the failure tip's
 * retry both call loadData again. A chosen URL goes back to the caller as EXTRA_OPEN_URL with
 * RESULT_OK.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.HomePageBookmarksManager;
import com.garralia.txtw.control.TipController;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.factory.WebSiteServiceDataFactory;
import com.garralia.txtw.json.parse.WebSiteJsonParse;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.thread.Executable;
import com.garralia.txtw.view.PageListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HomeBookmarkCatalogActivity extends ToolActionBarActivity implements PageListView.OnRefreshListener{
	
	/**
	 * Intent extra holding the catalog keyword; it drives both the query and the toolbar title.
	 */
	public static final String EXTRA_CATALOG_KEY = "EXTRA_CATALOG_KEY";
	
	/**
	 * Result extra carrying the URL that the caller should open.
	 */
	public static final String EXTRA_OPEN_URL="EXTRA_OPEN_URL";
	/**
	 * Number of rows requested per page.
	 */
	private static final int PAGE_SIZE=10;
	
	private class CatalogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; both buttons share one listener, which
			// tells them apart by view id.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.add_home_bookmark_hot_website_item, parent,
						false);

				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.url = (TextView) convertView.findViewById(R.id.url);
				holder.addTo = (ImageView) convertView.findViewById(R.id.add);
				holder.addTo.setOnClickListener(mHotWebsiteClickListener);
				holder.openUrl=(ImageView)convertView.findViewById(R.id.open);
				holder.openUrl.setOnClickListener(mHotWebsiteClickListener);
				convertView.setTag(holder);
			}

			BookmarkEntity data = (BookmarkEntity) getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// A non-empty remote icon URL wins over the stored favicon URL, and the icon view is
			// tagged with whichever URL it loads.
			String favIconUrl = null;
			if (!TextUtils.isEmpty(data.getRemoteIconUrl())) {
				favIconUrl = data.getRemoteIconUrl();
			} else {
				favIconUrl = data.getFavIconUrl();
			}
			holder.icon.setTag(favIconUrl);
			loadImage(holder.icon, favIconUrl, R.drawable.default_favicon);
			holder.title.setText(data.getTitle());
			holder.url.setText(data.getUrl());
			// Both buttons carry the row position, so the shared listener can find the entity in
			// mDatas.
			holder.addTo.setTag(position);
			holder.openUrl.setTag(position);
			boolean onHome;
			// Read under the same lock that onRun holds while filling the set.
			synchronized (mHomeBookmarks) {
				onHome = mHomeBookmarks.contains(data.getUrl());
			}
			// A site already on the home page, known either by its URL or by its own flag, shows
			// the open button instead of add.
			if (onHome || data.isHome()) {
				holder.addTo.setVisibility(View.GONE);
				holder.openUrl.setVisibility(View.VISIBLE);
			} else {
				holder.addTo.setVisibility(View.VISIBLE);
				holder.openUrl.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * All rows loaded so far, in page order; it grows by one page per successful response.
	 */
	private List<BookmarkEntity> mDatas = new ArrayList<BookmarkEntity>();
	
	/**
	 * Index of the next page to request, starting at zero; it rises only when a response carries a
	 * row list.
	 */
	private int mNextPage;
	
	private TipController mFailTip;
	
	private PageListView mListView;
	
	private CatalogAdapter mAdapter;
	
	private Executable<WebSiteJsonParse> mTask;
	
	private String mCatalogKeyword;
	
	/**
	 * URLs of bookmarks already on the home page, added to by each onRun.
	 */
	private HashSet<String> mHomeBookmarks=new HashSet<String>();
	private AdapterView.OnItemClickListener mOnItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Taps are ignored while the list is refreshing.
			if (mListView.isRefreshing()) {
				return;
			}
			BookmarkEntity entity=mDatas.get(position);
			Intent intent=new Intent();
			intent.putExtra(EXTRA_OPEN_URL, entity.getUrl());
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	private View.OnClickListener mHotWebsiteClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==R.id.add){
				int position = (Integer) v.getTag();
				BookmarkEntity entity=mDatas.get(position);
				// The entity is marked as home only when the manager accepts it, and the refresh
				// then turns its add button into open.
				if (HomePageBookmarksManager.getInstance().addBookmark(entity, true)) {
					entity.setHome(true);
					mAdapter.notifyDataSetChanged();
				}
			}else if(id==R.id.open){
				int position = (Integer) v.getTag();
				BookmarkEntity entity=mDatas.get(position);
				Intent intent=new Intent();
				intent.putExtra(EXTRA_OPEN_URL, entity.getUrl());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
	
	private class ViewHolder{
		ImageView icon;
		TextView title;
		TextView url;
		ImageView addTo;
		ImageView openUrl;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFailTip = new TipController(this);
		setContentView(R.layout.home_bookmark_catalog);
		mCatalogKeyword = getIntent().getStringExtra(EXTRA_CATALOG_KEY);
		setValue();
		loadData();
	}
	@Override
	protected void setValue() {
		mListView = (PageListView) findViewById(R.id.page_list_view);
		mAdapter = new CatalogAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClick);
		mListView.setOnLoadMoreListener(this);
		mFailTip.attachTo((ViewGroup) findViewById(R.id.content_root));
		// Retry reloads the same page, clears the tips and lets the list ask for more again.
		mFailTip.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				loadData();
				mFailTip.dismissAllTip();
				mListView.prepareForRefreshMore();
			}
		});
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mFailTip.onConfigurationChanged(newConfig);
	}
	
	private void loadData(){
		// Any earlier task is cancelled before it is replaced by a new one.
		if (mTask != null) {
			mTask.cancel();
		}
		mTask = new Executable<WebSiteJsonParse>() {

			@Override
			public void postResult(WebSiteJsonParse result) {
				// The load-more state and the tips are reset for every result, including a null
				// one.
				mListView.onLoadMoreComplete();
				mFailTip.dismissAllTip();
				if (result != null) {
					if(result.isSuccess()){
						if (result.getResultDataList() != null) {
							mNextPage++;
							mDatas.addAll(result.getResultDataList());
							mAdapter.notifyDataSetChanged();
						}
						// Example: with a total of 23 and pages of 10, the count goes 10, 20, 23,
						// and only the third response stops paging and shows the no-more toast. A
						// total of 0 with no rows shows the empty tip instead.
						boolean isNoMore = (mDatas.size() >= result.getTotalRecordCount());
						if (isNoMore) {
							if (mDatas.size() <= 0) {
								mFailTip.showEmptyDataTip();
							} else {
								ToastUtil.make(HomeBookmarkCatalogActivity.this,R.string.no_more);
							}
						}
						mListView.setIsNoMore(isNoMore);
					}else{
						// Failures show a tip only while nothing has been loaded yet; result code
						// 2 picks the network tip and any other code picks the server-retry tip.
						if(mNextPage<=0){
							if(2==result.getResultCode()){
								mFailTip.showNetworkFailTip();
							} else {
								mFailTip.showServerFailRetry();
							}
						}
					}
				}
			}

			@Override
			public WebSiteJsonParse onRun(Object... params) {
				// Home bookmark URLs are added to the set before the page is fetched, so rows
				// bound after this result see them.
				List<BookmarkEntity> list=BookmarkController.getInstance(getApplicationContext()).getHomeBookmarks();
				if(list!=null){
					synchronized (mHomeBookmarks) {
						for(BookmarkEntity entity:list){
							mHomeBookmarks.add(entity.getUrl());
						}
					}
				}
				return (WebSiteJsonParse) new WebSiteServiceDataFactory(
						HomeBookmarkCatalogActivity.this).getHotWebList(
						mCatalogKeyword, PAGE_SIZE, mNextPage);
			}
		};
		mTask.start(null);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any pending fetch and drops the reference before teardown.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		// Load-more callback registered in setValue; it fetches page mNextPage.
		loadData();
	}
	
	@Override
	protected String loadToolbarTitle() {
		String title=getIntent().getStringExtra(EXTRA_CATALOG_KEY);
		// Falls back to the app name when no keyword was passed.
		return TextUtils.isEmpty(title)?getString(R.string.app_name):title;
	}
	
	/*********************** Test *****************************/
	private List<BookmarkEntity> getTestData(){
		// Builds eight sample entries that share one URL and the default favicon, each titled with
		// a running index.
		List<BookmarkEntity> list=new ArrayList<BookmarkEntity>();
		Resources res=getResources();
		for(int i=0;i<8;i++){
			BookmarkEntity entity=new BookmarkEntity();
			entity.setFavIcon(new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.default_favicon)));
			entity.setTitle("百度"+i);
			entity.setUrl("http://wap.baidu.com");
			list.add(entity);
		}
		return list;
	}

	@Override
	protected int getInitTheme() {
		// The night-mode preference selects the night variant of the style.
		boolean isNight = AppPreference.getNightMode(getApplicationContext());
		if (isNight) {
			return R.style.AddHomeBookmarkActivityNight;
		} else {
			return R.style.AddHomeBookmarkActivity;
		}
	}
}
