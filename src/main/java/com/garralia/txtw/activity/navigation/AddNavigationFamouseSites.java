/*
 * Loads the fixed "famous sites" category into the list on the main page's first tab, one page at
 * a time. Construction resets the counters, adds a loading footer to a bare list and requests page
 * 0. Results arrive through onLoadComplete, and the footer is dropped by onScroll or
 * removeFootView. Stopping a scroll with the footer in view asks for the next page, and tapping a
 * row opens its URL in a tab.
 */
package com.garralia.txtw.activity.navigation;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.AddNavigationSitesAdapter;
import com.garralia.txtw.control.AddNavigationMainControl;
import com.garralia.txtw.service.beans.AddNavigationSitesBean;
import com.melsarel.base.utils.component.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddNavigationFamouseSites extends AddNavigationFactory implements AbsListView.OnScrollListener{
	private static final int COUNT = 10;
	
	private ListView listView;
	
	private List<AddNavigationSitesBean> navigationSitesItemList = new ArrayList<AddNavigationSitesBean>();

	private AddNavigationSitesAdapter navigationSitesAdapter;
	
	private Handler handler;
	
	private View famouse_sites_activity;
	
	private View loading;

	private int lastVisibleIndex;

	private int page = 0;
	
	boolean isFirstPint;

	/**
	 * The list view belongs to AddNavigationMain's pager page, so every instance built for that
	 * page writes into the same ListView.
	 */
	public AddNavigationFamouseSites(AddNavigationMain addNavigationMain , ListView listView) {
		super(addNavigationMain.getMainActivity());
		this.listView = listView;
		init();
	}

	public void init() {
		this.totalRecord = 0;
		loading = mainActivity.getLayoutInflater().inflate(R.layout.loading, null);
		// This flag must be set before the footer check below, which adds the loading row only
		// while it is true.
		isFirstPint = true;
		navigationSitesAdapter = new AddNavigationSitesAdapter(this,navigationSitesItemList);

		getSitesData();

		// The loading row is added only when the list has no footer yet, so a list that already
		// carries one does not get a second row from this instance.
		if(listView.getFooterViewsCount()>0){
			listView.removeFooterView(loading);
		}else{
			if(isFirstPint){
				listView.addFooterView(loading);
			}
		}

		listView.setAdapter(navigationSitesAdapter);
		
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					// A tap on the footer row gives a position equal to the list size, so it is
					// ignored here.
					if (position >= navigationSitesItemList.size()) {
						return;
					}
					EmulateController.removeFireEmulateActivity(mainActivity);
					String url = navigationSitesItemList.get(position).getSitesUrl();
					mainActivity.mTabs.navigateToUrl(url, null, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void getSitesData() {

		AddNavigationMainControl navigationMainControl = new AddNavigationMainControl(this);
		// Set before the request so a scroll stop during the load cannot send a second request.
		isLoading = true;

		// The category sent is a fixed string, and the page number rises by one each call,
		// starting at 0.
		navigationMainControl.getNavigationEntitys(mainActivity, page ++, "\u5fc5\u5907\u540d\u7ad9");

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

		// Since the footer counts in totalItemCount, 25 loaded records out of 25 gives 26 here and
		// hides the footer.
		if ((totalItemCount == totalRecord + 1) && totalRecord > 0) {
			if(loading.getVisibility()== View.VISIBLE){
			    loading.setVisibility(View.GONE);
				listView.removeFooterView(loading);
			}
			
			if(isFirstPint){
				ToastUtil.ToastLengthLong(mainActivity, mainActivity.getString(R.string.data_loading_complete));
				isFirstPint = false;
				if(loading.getVisibility()== View.VISIBLE){
				    loading.setVisibility(View.GONE);
					listView.removeFooterView(loading);
				}
			}
		
		}

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested when scrolling stops with the footer last visible and no load is pending.
		// Remaining records are not checked here.
		if (!isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == navigationSitesAdapter.getCount()) {
			getSitesData();
		}
	}
	
	@Override
	public void removeFootView() {
		if(listView!= null && loading != null && loading.getVisibility()== View.VISIBLE){
		    loading.setVisibility(View.GONE);
			listView.removeFooterView(loading);
		}
		
		// This path clears the first-time flag with no toast, unlike onScroll, so the completion
		// notice is not shown when the loader ends the list.
		if(isFirstPint){
			isFirstPint = false;
			if(loading.getVisibility()== View.VISIBLE){
			    loading.setVisibility(View.GONE);
				listView.removeFooterView(loading);
			}
		}
	}

	public void onLoadComplete(ArrayList<AddNavigationSitesBean> arrayList) {
		
		// Only non-empty pages are appended, but isLoading is cleared either way so paging can
		// continue.
		if (arrayList != null && arrayList.size() > 0) {

			navigationSitesItemList.addAll(arrayList);

		}

		navigationSitesAdapter.setData(navigationSitesItemList);
		navigationSitesAdapter.notifyDataSetChanged();

		isLoading = false;
	}

}
