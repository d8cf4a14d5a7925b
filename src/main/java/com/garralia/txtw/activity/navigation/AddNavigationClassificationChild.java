/*
 * Shows a paged list of sites for one category inside the main window and lets the user open one
 * in a browser tab. The constructor registers the screen with EmulateController, shows its
 * container, builds the list with a loading footer and requests page 0 at once.
 * AddNavigationMainControl answers through onLoadComplete, which appends rows, and through
 * removeFootView. Scroll callbacks use totalRecord and the adapter count to decide whether to drop
 * the footer or ask for the next page, with isLoading preventing overlapping requests.
 */
package com.garralia.txtw.activity.navigation;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.adapter.AddNavigationSitesAdapter;
import com.garralia.txtw.control.AddNavigationMainControl;
import com.garralia.txtw.service.beans.AddNavigationSitesBean;

import java.util.ArrayList;
import java.util.List;

public class AddNavigationClassificationChild extends AddNavigationFactory implements AbsListView.OnScrollListener{

	private static final int COUNT = 15;
	
	private TextView title;
	
	private View classification_child_activity;

	private View back_add_navigation;

	private ListView listView;

	private List<AddNavigationSitesBean> navigationSitesItemList = new ArrayList<AddNavigationSitesBean>();

	private AddNavigationSitesAdapter navigationSitesAdapter;

	private Handler handler;

	private View loading;

	/**
	 * Index of the last row on screen, kept by onScroll and read by onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	
	private View viewContainer;

	/**
	 * Next page to request, starting at 0.
	 */
	private int page = 0;
	
	String categoryName;
	
	/**
	 * True until the first "loading complete" notice is shown, so the toast appears at most once
	 * per screen.
	 */
	Boolean isFirstPint;

	public AddNavigationClassificationChild(MainActivity mainActivity,String categoryName) {
		super(mainActivity);

		EmulateController.addEmulateActivity(this,null);
		// The same layout view serves every category, so this instance reuses it and only changes
		// its contents.
		viewContainer = mainActivity.findViewById(R.id.classification_child_activity);
		viewContainer.setVisibility(View.VISIBLE);
		
		this.categoryName = categoryName;
		init();
		isFirstPint = true;

	}

	private void init() {
		// Zero here keeps the scroll checks, which require totalRecord > 0, from treating the list
		// as complete before any data arrives.
		this.totalRecord = 0;
		classification_child_activity = mainActivity.findViewById(R.id.classification_child_activity);
		title = (TextView) classification_child_activity.findViewById(R.id.title);
		title.setText(categoryName);
		
		back_add_navigation = classification_child_activity.findViewById(R.id.back_add_navigation);
		listView = (ListView) classification_child_activity.findViewById(R.id.listview);
		navigationSitesAdapter = new AddNavigationSitesAdapter(this,navigationSitesItemList);
		loading = mainActivity.getLayoutInflater().inflate(R.layout.loading, null);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		// The saved theme colour is converted and applied to the back bar so it matches the rest
		// of the UI.
		int col = preferences.getInt("standardcolor", -9715877);
		int intColor = DrawUtils.getHexColor(col);
		back_add_navigation.setBackgroundColor(intColor);
		// The request goes out before the list is wired up, and its results only reach the screen
		// through onLoadComplete.
		getSitesData();
		
		// The list is shared with earlier categories and may still hold that screen's loading row,
		// so it is taken off before this screen's row is added. On older platform versions
		// footers must be added before setAdapter.
		View staleLoading = (View) listView.getTag(R.id.listview);
		if (staleLoading != null) {
			listView.removeFooterView(staleLoading);
		}
		listView.addFooterView(loading);
		listView.setTag(R.id.listview, loading);

		listView.setAdapter(navigationSitesAdapter);

		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					String url = navigationSitesItemList.get(position).getSitesUrl();
					// The emulated screens are cleared before navigating so the page opens without
					// this overlay on top.
					EmulateController.removeFireEmulateActivity(mainActivity);
					mainActivity.mTabs.navigateToUrl(url, null, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		back_add_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through EmulateController rather than onKeyDown, so the controller
				// decides which screen to show next.
				EmulateController.fireEmulateActivity(mainActivity);
			}
		});

	}

	private void getSitesData() {

		AddNavigationMainControl navigationMainControl = new AddNavigationMainControl(this);

		// The current page is sent and then incremented, so the first call asks for page 0 and the
		// next for page 1.
		navigationMainControl.getNavigationEntitys(mainActivity, page ++, categoryName);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		// For example, with the first visible row at 10 and 6 rows on screen, the last visible
		// index is 15.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

		// totalItemCount counts the footer, so with 40 records all loaded it is 41, which marks
		// the list as complete.
		if ((totalItemCount == totalRecord + 1) && totalRecord > 0) {
			
			if(loading.getVisibility()== View.VISIBLE){
			    loading.setVisibility(View.GONE);
				listView.removeFooterView(loading);
			}
			
			if(isFirstPint){
				Toast.makeText(mainActivity, R.string.data_loading_complete, Toast.LENGTH_LONG).show();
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

		// The footer's index equals the adapter count, so this fires only when the footer row is
		// the last one visible, no load is running and more records remain.
		if (!isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == navigationSitesAdapter.getCount() && totalRecord > navigationSitesAdapter.getCount()) {

			isLoading = true;
			getSitesData();

		}
	}

	
	@Override
	public void removeFootView() {
		// The null checks let the loader call this before init has created the list or footer.
		if(listView!= null && loading!= null &&  loading.getVisibility()== View.VISIBLE){
		    loading.setVisibility(View.GONE);
			listView.removeFooterView(loading);
		}
		
		if(isFirstPint){
			Toast.makeText(mainActivity, R.string.data_loading_complete, Toast.LENGTH_LONG).show();
			isFirstPint = false;
			if(loading.getVisibility()== View.VISIBLE){
			    loading.setVisibility(View.GONE);
				listView.removeFooterView(loading);
			}
		}
		
	}
	
	@Override
	public void show() {
		viewContainer.setVisibility(View.VISIBLE);
	}


	@Override
	public void hide() {
		viewContainer.setVisibility(View.GONE);
	}

	public void onLoadComplete(ArrayList<AddNavigationSitesBean> arrayList) {

		// An empty or null page adds nothing but still refreshes the adapter and clears isLoading,
		// so scrolling can trigger the next request.
		if (arrayList != null && arrayList.size() > 0) {

			navigationSitesItemList.addAll(arrayList);

		}

		navigationSitesAdapter.setData(navigationSitesItemList);
		navigationSitesAdapter.notifyDataSetChanged();

		isLoading = false;
	}

}
