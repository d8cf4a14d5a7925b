/*
 * Lets the user type a keyword or address, lists matching browsing-history entries under a search
 * banner, and hands the chosen search back to the caller as the activity result.
 * SearchBannerController reports text changes through the listener callbacks, which post messages
 * to mHandler; the handler adds or removes the keyword and translate header rows and runs the
 * adapter's filter, which calls back into performFiltering and getView here. History loads off the
 * main thread, after which up to ten records show unfiltered. Each chosen search ends in
 * fireCallback, which may record the keyword, sets RESULT_OK with the search extras and finishes.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.FilterableBaseAdapter;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.control.SearchBannerController;
import com.garralia.txtw.dao.SearchKeywordDao;
import com.garralia.txtw.entity.HistoryEntity;
import com.garralia.txtw.entity.MatchableHistoryEntity;
import com.garralia.txtw.entity.SearchKeywordEntity;
import com.garralia.txtw.interfaces.IAbsListViewProvider;
import com.garralia.txtw.interfaces.IListFilterClient;
import com.garralia.txtw.interfaces.ISearchBannerListener;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends ToolActionBarActivity implements
		ISearchBannerListener, AdapterView.OnItemClickListener, Filter.FilterListener,
		IAbsListViewProvider, IListFilterClient<MatchableHistoryEntity>,
		View.OnClickListener {

	private final static String Tag = SearchActivity.class.getSimpleName();

	public static final String EXTRA_RESULT_SEARCH_CONTENT = "search_content";
	public static final String EXTRA_RESULT_SEARCH_ENGINE = "search_engine";
	public static final String EXTRA_RESULT_SEARCH_TYPE = "search_type";
	public static final String EXTRA_RESULT_TRANSLATOR = "translator";

	public static final String EXTRA_PRESET_CONTENT = "preset_content";

	public static final String EXTRA_PRESET_CONTENT_FLAG = "extra_preset_content_flag";

	/**
	 * Message codes for mHandler: a keyword change updates the header rows, a URL change runs a
	 * matching filter, and the default record message shows the first history entries without
	 * matching.
	 */
	private static final int MSG_ON_KEYWORD_CHANGED = 0;
	private static final int MSG_ON_SEARCH_URL_CHANGED = 1;
	private static final int MSG_ON_DEFAULT_SEARCH_RECORD = 2;

	private ListView mSearchContent;

	/**
	 * Holds every loaded history entry; this activity is passed as both of its constructor
	 * arguments, so it supplies the filtering and the row views.
	 */
	private FilterableBaseAdapter<MatchableHistoryEntity> mUrlMatchAdapter;

	private SearchBannerController mSearchBannerController;

	/**
	 * Two reusable header rows: the keyword "search" row, and the translate row that is always
	 * added after it, so onItemClick can treat header position 1 as translate.
	 */
	private View mKeywordHeader;
	private View mClearKeywordHistory;
	private View mTranslateFooter;

	private String mKeyword;

	/**
	 * 是否进行数据过滤标志
	 */
	private volatile boolean needFilter = true;

	/**
	 * Created on the thread that constructs the activity, so messages are handled there in order;
	 * callers remove pending messages of the same code first, so only the latest text is handled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_KEYWORD_CHANGED:
				String keyword = (String) msg.obj;

				Log.i(Tag, "handle keyword:" + keyword);

				// The keyword row is only re-added when the list has no headers, which keeps it
				// first and places a later translate row at position 1.
				if (mSearchContent.getHeaderViewsCount() <= 0) {
					mKeywordHeader.setVisibility(View.VISIBLE);
					mSearchContent.addHeaderView(mKeywordHeader);
				}

				// The translate row only appears when the keyword consists solely of Latin
				// letters, e.g. "hello" shows it while "hello world" removes it.
				String tPattern = "^[a-z|A-Z]+$";
				Pattern pattern = Pattern.compile(tPattern);
				Matcher matcher = pattern.matcher(keyword);
				if (matcher.matches()) {
					((TextView) mTranslateFooter.findViewById(R.id.match_title))
							.setText(getString(R.string.translate_prefix,
									keyword));
					// A null parent means the row is not yet in the list; this stops it being
					// added twice while the user keeps typing letters.
					if (mTranslateFooter.getParent() == null) {
						mTranslateFooter.setVisibility(View.VISIBLE);
						mSearchContent.addHeaderView(mTranslateFooter);
					}
				} else {
					mTranslateFooter.setVisibility(View.GONE);
					mSearchContent.removeHeaderView(mTranslateFooter);
				}
				break;
			case MSG_ON_SEARCH_URL_CHANGED:
				String keyword_url = (String) msg.obj;
				Log.i(Tag, "handle url:" + keyword_url);
				// Makes performFiltering match entries against the typed text.
				needFilter = true;
				mUrlMatchAdapter.getFilter().filter(keyword_url,
						SearchActivity.this);
				break;
			case MSG_ON_DEFAULT_SEARCH_RECORD:
				// Makes the next performFiltering skip matching and return the first entries as
				// stored; performFiltering sets the flag back to true after that one call.
				needFilter = false;
				mUrlMatchAdapter.getFilter().filter("");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_url_match_list);
		setView();
		loadUrlLibraryData();

		// Starts as canceled, so leaving without choosing anything reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
	}

	/**
	 * The keyword row is added before setAdapter so the ListView wraps the adapter in a
	 * HeaderViewListAdapter, which onItemClick checks for, and then removed so the list starts
	 * with no header rows until a keyword arrives.
	 */
	@Override
	protected void setView() {

		mSearchContent = (ListView) findViewById(R.id.url_match_lv);
		mUrlMatchAdapter = new FilterableBaseAdapter<MatchableHistoryEntity>(
				this, this);

		mKeywordHeader = LayoutInflater.from(this).inflate(
				R.layout.search_url_match_item, null);
		((ImageView) mKeywordHeader.findViewById(R.id.match_icon))
				.setImageResource(R.drawable.search_icon);
		mKeywordHeader.findViewById(R.id.match_url).setVisibility(View.GONE);
		mKeywordHeader.findViewById(R.id.match_action).setVisibility(
				View.INVISIBLE);
		mSearchContent.addHeaderView(mKeywordHeader);

		mSearchContent.setAdapter(mUrlMatchAdapter);

		mTranslateFooter = LayoutInflater.from(this).inflate(
				R.layout.search_url_match_item, null);
		((ImageView) mTranslateFooter.findViewById(R.id.match_icon))
				.setImageResource(R.drawable.add_bookmark);
		mTranslateFooter.findViewById(R.id.match_url).setVisibility(View.GONE);
		mTranslateFooter.findViewById(R.id.match_action).setVisibility(
				View.INVISIBLE);

		// Dictionary preference 0 or 1 picks the translate row's icon; any other value leaves the
		// add_bookmark icon.
		if (AppPreference.getDefaultDictionary(getApplicationContext()) == 0) {
			((ImageView) mTranslateFooter.findViewById(R.id.match_icon))
					.setImageResource(R.drawable.translate_engine_youdao);
		} else if (AppPreference.getDefaultDictionary(getApplicationContext()) == 1) {
			((ImageView) mTranslateFooter.findViewById(R.id.match_icon))
					.setImageResource(R.drawable.search_engine_baidu);
		}

		// The handler adds this row back once a non-empty keyword arrives.
		mSearchContent.removeHeaderView(mKeywordHeader);
		mSearchContent.setOnItemClickListener(this);
		mClearKeywordHistory = findViewById(R.id.clear_keyword_history);
		mClearKeywordHistory.setOnClickListener(this);

		FrameLayout toolbarContainer = (FrameLayout) findViewById(R.id.tool_bar_container);
		ViewGroup.LayoutParams layoutParams = toolbarContainer
				.getLayoutParams();
		// Fixes the toolbar container at 56dp, converted to pixels for the screen's density.
		layoutParams.height = (int) ScreenUtil.convertDpToPixel(
				56.0F, this);
		toolbarContainer.setLayoutParams(layoutParams);
	}

	/**
	 * Reads all history in the background call and wraps each entry; the post call hands them to
	 * the adapter and queues the default-record message before any preset content is matched, so
	 * the unfiltered list is shown first and the matched list then replaces it.
	 */
	private void loadUrlLibraryData() {
		AsyncTaskEmulate
				.startAsyncTask(
						new AsyncTaskEmulate.PrepareCall<Void>() {
							@Override
							public Void call() {
								return null;
							}
						},
						new AsyncTaskEmulate.BackgroundCall<List<MatchableHistoryEntity>>() {
							@Override
							public List<MatchableHistoryEntity> call(
									AsyncTaskEmulate.IProgressListener progressListener) {
								HistoryController controller = new HistoryController(
										SearchActivity.this);
								List<HistoryEntity> historyEntitys = controller
										.getAllHistory();
								List<MatchableHistoryEntity> data = new ArrayList<MatchableHistoryEntity>();
								// Null or empty history still gives an empty, non-null list, so
								// the post call sets data and shows the default view.
								if (historyEntitys != null
										&& historyEntitys.size() > 0) {
									for (HistoryEntity entity : historyEntitys) {
										data.add(new MatchableHistoryEntity(
												entity));
									}
								}

								return data;
							}
						},

						new AsyncTaskEmulate.PostCall<List<MatchableHistoryEntity>>() {

							@Override
							public void handle(List<MatchableHistoryEntity> result) {
								if (result != null) {
									mUrlMatchAdapter.setData(result);
									mHandler.sendEmptyMessage(
											MSG_ON_DEFAULT_SEARCH_RECORD);
								}

								Intent intent = getIntent();
								if (intent != null) {
									String preset_url = intent
											.getStringExtra(EXTRA_PRESET_CONTENT);
									if (!TextUtils.isEmpty(preset_url)) {
										onSearchUrlChanged(preset_url);
									}
								}
							}
						}, null);
	}

	@Override
	protected View inflateToolbar(ViewGroup parent, boolean enableCast) {
		// The banner controller is built once, seeded with the preset content and the chip flag
		// from the launching intent; later calls only attach it to the new parent.
		if (mSearchBannerController == null) {
			boolean isFromSearchChip = getIntent().getBooleanExtra(
					EXTRA_PRESET_CONTENT_FLAG, false);
			mSearchBannerController = new SearchBannerController(this,
					getIntent().getStringExtra(EXTRA_PRESET_CONTENT));
			mSearchBannerController.setSearchFlag(isFromSearchChip);
			mSearchBannerController.addActionListener(this);
		}

		return mSearchBannerController.attachTo(parent);
	}

	@Override
	protected boolean enableToolbarShadow() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Lets the banner controller release its resources before the activity is torn down.
		mSearchBannerController.onDestory();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent
					.getAdapter();
			// Header positions: 1 is the translate row, searched as type 3 with the dictionary
			// preference as both engine and translator; 0 is the keyword row, searched as type 1
			// with the preferred search engine.
			if (position < adapter.getHeadersCount()) {
				if (position == 1) {
					fireCallback(
							3,
							mKeyword,
							AppPreference
									.getDefaultDictionary(getApplicationContext()),
							AppPreference
									.getDefaultDictionary(getApplicationContext()));
				} else {
					onStartSearch(1, mKeyword,
							AppPreference
									.getSearchEngine(getApplicationContext()));
				}
				return;
			} else {
				// Shifts past the header rows to an adapter index, e.g. with both rows shown,
				// position 2 becomes item 0, which is opened as type 2 by its URL.
				position -= adapter.getHeadersCount();
			}

		}
		onStartSearch(2,
				mUrlMatchAdapter.getItem(position).getUrl(),
				AppPreference.getSearchEngine(getApplicationContext()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_keyword_history:
			// After the user confirms in the dialog, deletes every stored keyword and tells the
			// banner to refresh its history list.
			DialogFactory.showDeleteSearchKeywordHistoryDialog(this,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SearchKeywordDao searchKeywordDao = new SearchKeywordDao(
									getApplicationContext());
							searchKeywordDao.clear();
							mSearchBannerController.notifySearchHistoryChanged();
						}
					});
			break;
		case R.id.match_action:
			// The action button's tag holds the row position set in getView; tapping it puts that
			// entry's URL into the banner instead of opening it.
			int position = (Integer) view.getTag();
			MatchableHistoryEntity data = mUrlMatchAdapter.getItem(position);
			mSearchBannerController.setSearchContent(data.getUrl());
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		setIntent(null);
		setResult(RESULT_CANCELED);

	}

	@Override
	protected int getInitTheme() {
		// The theme follows the night-mode preference.
		if (AppPreference.getNightMode(SearchActivity.this)) {
			return R.style.SearchActivityNight;
		} else {
			return R.style.SearchActivity;
		}
	}

	@Override
	public void onStartSearch(int type, String content, int searchEngine) {
		// Searches started from the banner carry no translator, so -1 is passed.
		fireCallback(type, content, searchEngine, -1);
	}

	/**
	 * Types used in this class: 1 keyword search, 2 history URL, 3 translation. Only types 1 and 3
	 * are stored as keyword history, and only outside no-trace mode; the result intent then
	 * carries content, engine, type and translator before the keyboard is hidden and the activity
	 * finishes.
	 */
	private void fireCallback(int type, String content, int searchEngine,
			int translator) {
		// keyword history is only kept for web and translator searches
		if (!AppPreference.getNoTraceMode(this)
				&& (1 == type || 3 == type)) {
			SearchKeywordEntity entity = new SearchKeywordEntity();
			entity.setKeyword(content);
			entity.setSearchTime(System.currentTimeMillis());

			// Any failure while storing the keyword is ignored so the search result is still
			// returned.
			try {
				SearchKeywordDao searchKeywordDao = new SearchKeywordDao(
						getApplicationContext());
				searchKeywordDao.add(entity);
			} catch (Exception e) {
			}
		}

		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_SEARCH_CONTENT, content);
		intent.putExtra(EXTRA_RESULT_SEARCH_ENGINE, searchEngine);
		intent.putExtra(EXTRA_RESULT_SEARCH_TYPE, type);
		intent.putExtra(EXTRA_RESULT_TRANSLATOR, translator);
		setResult(RESULT_OK, intent);

		hideKeyboard();
		finish();
	}

	/**
	 * Uses the focused view's window token, or the decor view's when nothing has focus; exceptions
	 * are only printed so finish() still runs afterwards.
	 */
	public void hideKeyboard() {
		try {
			if (getCurrentFocus() == null) {
				hideKeyboard(getWindow().getDecorView().getWindowToken());
			} else {
				hideKeyboard(getCurrentFocus().getWindowToken());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideKeyboard(IBinder token) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}

	@Override
	public void onKeywordChanged(String keyword) {
		Log.i(Tag, "keyword:" + keyword);
		// mKeyword is kept for the header-row clicks; the row title is updated at once, even for
		// empty text.
		mKeyword = keyword;
		((TextView) mKeywordHeader.findViewById(R.id.match_title))
				.setText(getString(R.string.search_prefix, keyword));
		if (!TextUtils.isEmpty(keyword)) {
			mHandler.removeMessages(MSG_ON_KEYWORD_CHANGED);
			Message msg = mHandler.obtainMessage(MSG_ON_KEYWORD_CHANGED);
			msg.obj = keyword;
			mHandler.sendMessage(msg);
		} else {
			// Empty text detaches both header rows and returns the list to the first history
			// records.
			mKeywordHeader.setVisibility(View.GONE);
			mTranslateFooter.setVisibility(View.GONE);
			mSearchContent.removeHeaderView(mKeywordHeader);
			mSearchContent.removeHeaderView(mTranslateFooter);

			mHandler.removeMessages(MSG_ON_DEFAULT_SEARCH_RECORD);
			mHandler.sendEmptyMessage(MSG_ON_DEFAULT_SEARCH_RECORD);
		}
	}

	@Override
	public void onSearchUrlChanged(String url) {
		// Drops any URL message not yet handled, so fast typing filters only on the latest text.
		mHandler.removeMessages(MSG_ON_SEARCH_URL_CHANGED);

		Message msg = mHandler.obtainMessage(MSG_ON_SEARCH_URL_CHANGED);
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	/**
	 * In default mode returns up to ten entries in stored order. Otherwise each entry matches
	 * itself against the constraint and keeps its match state, entries with at least one match are
	 * kept, and they are sorted by match length, then match count, both descending, e.g. lengths 5
	 * and 3 put the 5 first, and equal lengths with counts 2 and 1 put the 2 first; at most ten
	 * are returned.
	 */
	@Override
	public List<MatchableHistoryEntity> performFiltering(CharSequence constraint,
			List<MatchableHistoryEntity> data) {
		if (!needFilter) {
			needFilter = true;
			return data.subList(0,
					Math.min(10, data.size()));
		} else {
			List<MatchableHistoryEntity> matchResult = new ArrayList<MatchableHistoryEntity>();
			if (data != null && data.size() > 0) {
				for (MatchableHistoryEntity e : data) {
					e.match(constraint);
					if (e.matchCount() > 0) {
						matchResult.add(e);
					}
				}

				// longest match first, then most matches
				Collections.sort(matchResult,
						new Comparator<MatchableHistoryEntity>() {

							@Override
							public int compare(MatchableHistoryEntity lhs,
									MatchableHistoryEntity rhs) {
								int length = rhs.matchLength()
										- lhs.matchLength();
								return length == 0 ? rhs.matchCount()
										- lhs.matchCount() : length;
							}
						});
			}

			return matchResult.subList(0,
					Math.min(10, matchResult.size()));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then recycled, with their subviews cached in a ViewHolder on
		// the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_url_match_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.match_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.match_title);
			holder.url = (TextView) convertView.findViewById(R.id.match_url);

			holder.actionBtn = (ImageView) convertView
					.findViewById(R.id.match_action);
			// Action button taps reach onClick's match_action case.
			holder.actionBtn.setOnClickListener(this);

			convertView.setTag(holder);
		}

		MatchableHistoryEntity data = mUrlMatchAdapter.getItem(position);

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The remote icon URL is preferred; the favicon URL is used when it is empty, and the
		// icon's tag records which URL the row should show.
		String iconUrl = data.getRemoteIconUrl();
		if (TextUtils.isEmpty(iconUrl)) {
			iconUrl = data.getFavIconUrl();
		}

		holder.icon.setTag(iconUrl);
		loadImage(holder.icon, iconUrl, R.drawable.default_favicon_night);
		holder.title.setText(data.getTitle());
		holder.url.setText(data.getUrl());
		// onClick reads this position back to find the entry.
		holder.actionBtn.setTag(position);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onFilterComplete(int arg0) {

	}

	@Override
	public void onLoadKeywordHistory(List<SearchKeywordEntity> data) {
		// The clear-history button is shown only when some keyword history exists.
		if (data != null && data.size() > 0) {
			mClearKeywordHistory.setVisibility(View.VISIBLE);
		} else {
			mClearKeywordHistory.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches one row's subviews so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView title;
		TextView url;
		ImageView actionBtn;
	}
}
