/*
 * Runs the add-navigation page as an emulated screen inside MainActivity, with a search entry, two
 * radio tabs and a two-page ViewPager. The famous-sites list and the category grid are inflated
 * once, and the pager builds each page's helper when that page is instantiated. Radio tabs and
 * pager pages mirror each other through two listeners. The title bar takes its colour from the
 * saved "standardcolor" preference and can update it when that preference changes.
 */
package com.garralia.txtw.activity.navigation;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.MainActivity;

import java.util.ArrayList;

public class AddNavigationMain extends AbsEmulateActivity implements  View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener{
	
	public View search;

	private ViewPager vpContent;

	private RadioGroup rgTab;

	/**
	 * Page views in pager order, so index 0 is the famous list and index 1 is the category grid,
	 * matching PAGE_FAMOUSE and PAGE_SORT.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	private View vTitleBar;

	private MainActivity mainActivity;

	private ListView famouseList;

	private GridView sortList;

	private View containerView;

	public static final int PAGE_FAMOUSE = 0;
	public static final int PAGE_SORT = 1;

	public AddNavigationMain(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		
		// Registering with a null origin makes this the root screen, so its onKeyDown only hides
		// it.
		EmulateController.addEmulateActivity(this,null);
		containerView = this.mainActivity.findViewById(R.id.add_navigation);
		containerView.setVisibility(View.VISIBLE);
		findViews();
		setValue();
		setListener();
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}
	
	public void findViews() {
		search = containerView.findViewById(R.id.rll_search);
		vTitleBar = containerView.findViewById(R.id.search);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		// The same key and default are read again in onSharedPreferenceChanged.
		int col = preferences.getInt("standardcolor", -9715877);
		int intColor = DrawUtils.getHexColor(col);
		vTitleBar.setBackgroundColor(intColor);

		rgTab = (RadioGroup) containerView.findViewById(R.id.rg_tab);
		vpContent = (ViewPager) containerView.findViewById(R.id.vp_content);
	}

	private void setValue() {
		LayoutInflater iFlater = mainActivity.getLayoutInflater();
		View famouseView = iFlater.inflate(R.layout.browser_fragment_listview, null);
		famouseList = (ListView) famouseView.findViewById(R.id.listview);
		View sortView = iFlater.inflate(R.layout.browser_fragment_gridview, null);
		sortList = (GridView) sortView.findViewById(R.id.gridview);

		views.add(famouseView);
		views.add(sortView);

		vpContent.setAdapter(new NavViewPager());
		// This click happens before setListener runs, so it only checks the first tab without
		// moving the pager, which already starts on page 0.
		rgTab.getChildAt(0).performClick();
	}

	private void setListener() {
		search.setOnClickListener(this);
		vTitleBar.setOnClickListener(this);
		rgTab.setOnCheckedChangeListener(new RadioChangedListener());
		vpContent.setOnPageChangeListener(new NavPagerChangedListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.rll_search:
			AddNavigationSeachSites addNavigationSeach = new AddNavigationSeachSites(mainActivity);
			// startActivity hides this page and makes it the search screen's origin.
			startActivity(addNavigationSeach);
			break;
		}
	}

	private class NavViewPager extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the helper built for it in instantiateItem is not kept
			// here.
			container.removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each time a page is instantiated a new helper is built, so a page that the pager
			// destroys and rebuilds reloads its data from the first page.
			container.addView(views.get(position));
			switch (position) {
			case PAGE_FAMOUSE:
				new AddNavigationFamouseSites(AddNavigationMain.this,famouseList);
				break;
			case PAGE_SORT:
				new AddNavigationClassification(AddNavigationMain.this, sortList);
				break;
			}
			return views.get(position);
		}

	}

	private class NavPagerChangedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the radio tabs in step when the user swipes between pages.
			rgTab.getChildAt(arg0).performClick();
		}
	}

	private class RadioChangedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == R.id.rb_famous) {
				vpContent.setCurrentItem(PAGE_FAMOUSE);
			}
			if (checkedId == R.id.rb_classification) {
				vpContent.setCurrentItem(PAGE_SORT);
			}
		}

	}

	@Override
	public void show() {
		containerView.setVisibility(View.VISIBLE);
	}


	@Override
	public void hide() {
		containerView.setVisibility(View.GONE);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other preference keys are ignored, so only a theme colour change repaints the title bar.
		if(key.equals("standardcolor")){
			int color = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt("standardcolor", -9715877);
			int strColor1 = DrawUtils.getHexColor(color);
			int intColor = DrawUtils.getHexColor(strColor1);
			vTitleBar.setBackgroundColor(intColor);
		}
	}

}
