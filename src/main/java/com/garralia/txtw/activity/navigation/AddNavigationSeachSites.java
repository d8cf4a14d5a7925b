/*
 * Drives a search screen for adding navigation sites, where a text box, a saved search history
 * list and a paged results list share one layout, and only one of the two lists is shown at a
 * time. A search, typed or picked from history, is saved, resets paging and asks
 * AddNavigationMainControl for page 0. onLoadComplete appends each returned page and clears
 * isLoading, and scrolling idle onto the loading footer then requests the next page. The screen
 * pushes itself onto the EmulateController stack when built, and back pops the top of that stack.
 */
package com.garralia.txtw.activity.navigation;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.adapter.AddNavigationSitesAdapter;
import com.garralia.txtw.adapter.SearchHistoryAdapter;
import com.garralia.txtw.beans.SearchHistoryEntity;
import com.garralia.txtw.control.AddNavigationMainControl;
import com.garralia.txtw.dao.SearchHistoryDao;
import com.garralia.txtw.service.beans.AddNavigationSitesBean;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.component.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddNavigationSeachSites extends AddNavigationFactory implements AbsListView.OnScrollListener, SharedPreferences.OnSharedPreferenceChangeListener{
	private static final int COUNT = 10;
	private ImageView btnBack;
	private EditText input_search_content;
	private Button btn_search;
	private View viewBg;
	String searchContent;
	private int page = 0;
	private AddNavigationSitesAdapter navigationSitesAdapter;
	private ListView listView;
	private int lastVisibleIndex;
	/**
	 * Backing list shared by reference with navigationSitesAdapter; searches clear it and each
	 * loaded page is appended to it.
	 */
	private List<AddNavigationSitesBean> navigationSitesItemList = new ArrayList<AddNavigationSitesBean>();
	private View search_sites_activity;
	private SearchHistoryDao searchHistoryDao;
	private SearchHistoryAdapter mSearchHistoryAdapter ;
	private ListView searchHistoryListView;
	private View loading;
	/**
	 * While true, the first time all totalRecord rows are in the list shows the "loading complete"
	 * toast once; each new search sets it again.
	 */
	boolean isFirstPint;
	private String searchTxt;
	private String oldSearchTxt;
	ImageView btn_search_cancel;
	private View viewContainer;
	String hintText;
	private RelativeLayout searchNavigation;

    /**
     * The Constructor
     *
     * @param mainActivity
     */
    public AddNavigationSeachSites(MainActivity mainActivity) {
        super(mainActivity);
        // Pushed before any view work, so a later fireEmulateActivity or removeFireEmulateActivity
        // reaches this screen.
        EmulateController.addEmulateActivity(this, null);
		viewContainer = mainActivity.findViewById(R.id.search_sites_activity);
		searchNavigation = (RelativeLayout)viewContainer.findViewById(R.id.back_add_navigation);
		// The stored "standardcolor" int, or the given default when unset, is turned by
		// DrawUtils.getHexColor into the header background.
		int navigationColor = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt("standardcolor", -9715877);
		int navigationHexColor = DrawUtils.getHexColor(navigationColor);
		searchNavigation.setBackgroundColor(navigationHexColor);
		viewContainer.setVisibility(View.VISIBLE);
        init();
		// Must follow init(), which assigns input_search_content; the empty text also fires both
		// text watchers, and since every name contains "", history shows all entries.
		input_search_content.setText("");
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only the colour key repaints the header; any other key is ignored.
		if (key.equals("standardcolor")) {
			int navigationColor = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt("standardcolor", -9715877);
			int navigationHexColor = DrawUtils.getHexColor(navigationColor);
			searchNavigation.setBackgroundColor(navigationHexColor);
		}
	}

    private void init() {
		totalRecord = 0;
		// A fresh footer view is inflated on every init, and it is attached and detached as
		// loading starts and ends.
		loading = mainActivity.getLayoutInflater().inflate(R.layout.loading, null);;
		hintText = mainActivity.getString(R.string.search_content);
		search_sites_activity = mainActivity.findViewById(R.id.search_sites_activity);
		viewBg = (View)search_sites_activity.findViewById(R.id.ViewBlank);
		btnBack = (ImageView)search_sites_activity.findViewById(R.id.img_back_add_navigation);
		btn_search = (Button) search_sites_activity.findViewById(R.id.btn_search);
		btn_search_cancel = (ImageView)search_sites_activity.findViewById(R.id.btn_search_cancel);
		input_search_content = (EditText) search_sites_activity.findViewById(R.id.input_search_content);
		// An empty click listener makes the blank area clickable, so taps on it are consumed
		// there.
		viewBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Back
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFootView();
				close();
			}
		});

		// The clear button is shown only while the box has focus and holds text.
		input_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				String text = input_search_content.getText().toString();
				if (hasFocus && !text.equals("")) {
					btn_search_cancel.setVisibility(View.VISIBLE);
				} else {
					btn_search_cancel.setVisibility(View.INVISIBLE);
				}

			}
		});

		// Keeps the clear button in step with the text: hidden when empty, visible otherwise.
		input_search_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (StringUtil.isEmpty(str)) {
					btn_search_cancel.setVisibility(View.INVISIBLE);
				} else {
					btn_search_cancel.setVisibility(View.VISIBLE);
				}
			}
		});
		listView = (ListView) search_sites_activity.findViewById(R.id.search_sites_listview);
		navigationSitesAdapter = new AddNavigationSitesAdapter(this, navigationSitesItemList);

		searchHistoryListView = (ListView)search_sites_activity.findViewById(R.id.search_sites_history_listview);
		searchHistoryDao = new SearchHistoryDao(mainActivity);
		mSearchHistoryAdapter = new SearchHistoryAdapter(mainActivity, searchHistoryDao.getEntities());
		searchHistoryListView.setAdapter(mSearchHistoryAdapter);
		// Saved history, when there is any, is shown first in place of the empty result list.
		if(searchHistoryDao.getEntities()!=null && searchHistoryDao.getEntities().size()>0){
			listView.setVisibility(View.GONE);
			searchHistoryListView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			searchHistoryListView.setVisibility(View.GONE);
		}
		isFirstPint = true;
		// A footer already present is removed; otherwise the loading footer is attached before the
		// adapter is set.
		if(listView.getFooterViewsCount()>0){
			listView.removeFooterView(loading);
		}else if (isFirstPint ){
			listView.addFooterView(loading);
		}
		listView.setAdapter(navigationSitesAdapter);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// A tap on the loading footer has a position equal to the list size, so get
				// throws, and the catch absorbs it.
				try {
					AddNavigationSitesBean addNavigationSitesBean = navigationSitesItemList.get(position);
					// Every stacked screen is popped before the tab navigates to the chosen site's
					// URL.
					EmulateController.removeFireEmulateActivity(mainActivity);
					String url = addNavigationSitesBean.getSitesUrl();
					mainActivity.mTabs.navigateToUrl(url, null, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchContent = input_search_content.getText().toString();
				if(!searchContent.equals("") && searchContent!=null){
					// The query is stored in history before the search; a failure to store is only
					// printed and the search still runs.
					SearchHistoryEntity entity = new SearchHistoryEntity();
					entity.setName(searchContent);
					try {
						searchHistoryDao.addEntitie(entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					searchHistoryListView.setVisibility(View.GONE);
					isFirstPint = true;
					removeFootView();
					loading.setVisibility(View.VISIBLE);
					listView.addFooterView(loading);
					listView.setVisibility(View.VISIBLE);
					// Paging restarts: page 0, an emptied list and the footer re-added, so
					// getSitesData fetches the first page.
					page = 0;
					navigationSitesItemList.clear();
					navigationSitesAdapter.notifyDataSetChanged();
					getSitesData(searchContent);
				} else {
					Toast.makeText(mainActivity, mainActivity.getString(R.string.search_content_null), Toast.LENGTH_LONG).show();
				}
			}
		});

		btn_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input_search_content.setText("");
				// Clearing empties the results and switches back to the full, unfiltered history.
				navigationSitesItemList.clear();
				navigationSitesAdapter.setData(navigationSitesItemList);
				navigationSitesAdapter.notifyDataSetChanged();
				btn_search_cancel.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				searchHistoryListView.setVisibility(View.VISIBLE);
				mSearchHistoryAdapter.setData(searchHistoryDao.getEntities());
				mSearchHistoryAdapter.notifyDataSetChanged();
			}
		});

		searchNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Filters history on every change; for example "Ne" keeps both "news" and "NEWS" because
		// both sides are lower-cased.
		input_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String key = s.toString();
				mSearchHistoryAdapter.setData( getAboutSearchHistoryEntitys(key));
				mSearchHistoryAdapter.setKey(key);
				mSearchHistoryAdapter.notifyDataSetChanged();
				if(mSearchHistoryAdapter.getData()!=null){
					int count1 = mSearchHistoryAdapter.getData().size();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's last row acts as the delete action and removes the entries
				// currently listed, which may be a filtered subset.
				if(position==mSearchHistoryAdapter.getCount() - 1){
					searchHistoryDao.deleteEntitys(mSearchHistoryAdapter.getData());
					listView.setVisibility(View.VISIBLE);
					searchHistoryListView.setVisibility(View.GONE);
				} else {
					searchHistoryListView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					List<SearchHistoryEntity> list = mSearchHistoryAdapter.getData();
					SearchHistoryEntity searchHistoryEntity = list.get(position);
					searchContent = searchHistoryEntity.getName();
					// Setting the text also re-filters history through the watcher above.
					input_search_content.setText(searchContent);
					isFirstPint = true;
					removeFootView();
					loading.setVisibility(View.VISIBLE);
					listView.addFooterView(loading);
					page = 0;
					navigationSitesItemList.clear();
					navigationSitesAdapter.notifyDataSetChanged();
					getSitesData(searchContent);
				}
			}
		});
    }

	/**
	 * Case-insensitive substring filter that keeps the stored order; an empty key returns every
	 * entry, and getEntities() must not return null here.
	 */
	private List<SearchHistoryEntity> getAboutSearchHistoryEntitys(String key){
		List<SearchHistoryEntity> entitys = searchHistoryDao.getEntities();
		List<SearchHistoryEntity> needEntitys = new ArrayList<SearchHistoryEntity>();
		int count = entitys.size();
		for(int i=0; i<count; i++){
			if(entitys.get(i).getName().toLowerCase().contains(key.toLowerCase())){
				needEntitys.add(entitys.get(i));
			}
		}
		return needEntitys;
	}

	private void getSitesData(String key) {
		// Spaces are stripped, so "a b" is sent as "ab"; the post-increment sends the current page
		// and advances it, for example 0, then 1 on the next call.
		searchTxt = key.replace(" ", "");
		// Stays true until onLoadComplete, which stops scrolling from requesting the same page
		// twice.
		isLoading = true;
		new AddNavigationMainControl(this).getNavigationEntitys(mainActivity, page++, searchTxt);
		oldSearchTxt = searchTxt;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount counts the footer, so with totalRecord 25 the value 26 means every record
		// is loaded and the footer can go.
		if(totalItemCount==totalRecord + 1 && totalRecord > 0){
			if(loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
				listView.removeFooterView(loading);
			}
			if(isFirstPint) {
				ToastUtil.ToastLengthLong(mainActivity, mainActivity.getString(R.string.data_loading_complete));
				isFirstPint = false;
				if(loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
					listView.removeFooterView(loading);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits at index getCount(), so with 10 rows, a last visible index of 10 means
		// the footer is on screen and the next page is fetched.
		if (!isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == navigationSitesAdapter.getCount()) {
			getSitesData(searchContent);
		}
	}
    /**
     * Each char above 0x7F is URL-encoded on its own as UTF-8, and ASCII is kept as is; for
     * example "a é" gives "a %C3%A9", with the space left unencoded.
     */
    public String encoderChinese(String str) throws UnsupportedEncodingException
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, len = str.length(); i < len; ++i)
        {
            char c = str.charAt(i);
            if (c > 0x7F)
            {
                sb.append(URLEncoder.encode(String.valueOf(c), "utf_8"));
            } else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

	private void close() {
		// Hides the keyboard, then pops the top stacked screen.
		mainActivity.hideKeyboard(true);
		EmulateController.fireEmulateActivity(mainActivity);
	}
    
    /**
     * show view
     */
    @Override
    public void show(){
    	viewContainer.setVisibility(View.VISIBLE);
    }
    /**
     * hide view
     */
    @Override
    public void hide(){
    	viewContainer.setVisibility(View.GONE);
		// Hiding also drops the footer and the pending toast flag.
		removeFootView();
    }

	@Override
	public void removeFootView(){
		// Detaches the footer only when it is visible, and clears isFirstPint so no completion
		// toast follows.
		if(listView != null && loading != null) {
			if(loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
				listView.removeFooterView(loading);
			}
		}
		if(isFirstPint){
			isFirstPint = false;
			if(loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
				listView.removeFooterView(loading);
			}
		}
	}

	public void onLoadComplete(ArrayList<AddNavigationSitesBean> mNavigationSitesItemList) {
		// A null or empty page adds nothing, but the adapter is still refreshed and isLoading
		// cleared, so scrolling can ask again.
		if(mNavigationSitesItemList!=null && mNavigationSitesItemList.size() > 0) {
			navigationSitesItemList.addAll(mNavigationSitesItemList);
		}
		navigationSitesAdapter.setData(navigationSitesItemList);
		// Highlight key is the space-stripped query, not the raw text.
		navigationSitesAdapter.setKey(searchTxt);
		navigationSitesAdapter.notifyDataSetChanged();
		isLoading = false;
	}

}
