/*
 * Shows the MainActivity's tabs as pages in a scrolling pager with a page indicator, plus controls
 * to add a tab. The dialog keeps no tab state of its own: the selected index, tab list and count
 * all come from the activity. The dialog passes itself to the pager's loadAllPage, and its public
 * methods forward to the activity. createContentView and refresh rebuild the pager the same way,
 * turning the selected index into a page at 30 tabs per page.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.controller.Constants;
import com.garralia.txtw.widgets.AbstractNoTitleDialog;
import com.garralia.txtw.widgets.AddTabScrollWidget;
import com.garralia.txtw.widgets.PageControllView;
import com.melsarel.base.utils.ScreenUtil;

import java.util.List;

public class MainAddTabsDialog extends AbstractNoTitleDialog implements View.OnClickListener{
	 PageControllView group;
	 AddTabScrollWidget mViewPager;
	 public MainActivity mainActivity;
	 public List<Tab> mTabs;
	 private TextView tv_TabsCount;
	/**
	 * mainActivity is not set here; createContentView and doExtras cast the dialog context
	 * instead.
	 */
	public MainAddTabsDialog(MainActivity context, boolean fullScreen)  {
		super(context, fullScreen);
		
	}

	public MainAddTabsDialog(Context context, int theme, boolean fullScreen) {
		super(context, theme, fullScreen);
	}
	public MainAddTabsDialog(Context context, boolean fullScreen) {
		super(context, fullScreen);
	}
	
	
	@Override
	public void findViews() {
		
		
	}

	@Override
	public void setViews() {
		
	}
	public void switchTab(int position){
		// The selection is stored on the activity before switching, so isSelect and page lookups
		// see the new index.
		mainActivity.select = position;
		mainActivity.switchTab(position);
		this.dismiss();
	}
	public void removeTab(int position){
		mainActivity.removeTab(position);
		// After a removal, both the activity's count and this dialog's label are updated.
		mainActivity.setTabsCount();
		this.setTabsCount();
	}
	public boolean canRemoveTab(){
		return mainActivity.canRemoveTab();
	}
	public boolean isSelect(int index){
		return (mainActivity.select==index)?true:false;
		
	}
	public List<Tab> getTabs(){
		return mainActivity.getTabs();
	}
	/**
	 * Maps a tab index to a pager page holding NUM_PAGE tabs. With 30 per page, select 5 gives 0
	 * and 31 gives 1. An exact multiple such as 30 gives 1. select 0 gives 0.
	 */
	public int getCurrentItem(int select,int NUM_PAGE){
		int currentItem;
		if (select==0) {
			currentItem = 0;
		}
		else{
			
			currentItem = select / NUM_PAGE;
			
		}
		
		return currentItem;
	}
	@Override
	protected View createContentView(boolean fullScreen) {
		// mainActivity is assigned here as well, so setTabsCount and getTabs below do not depend
		// on doExtras having run.
		this.mainActivity = (MainActivity) pContext;
		View view = pInflater.inflate(R.layout.addtabs_dialog, null);
		float densty = ScreenUtil.getScreenDensity(mainActivity);
		
		group = (PageControllView)view.findViewById(R.id.viewGroup_a);
		 mViewPager = (AddTabScrollWidget)view.findViewById(R.id.viewPager_a);
		 // With no stored default height, the pager gets 150 times the density value (2.0 gives
		 // 300). Otherwise it gets that height plus 43 times the density.
		 if(Constants.DEFAULT_HEIGTH==0){
			 ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
			 params.height = (int) (150*densty);
			 mViewPager.setLayoutParams(params);
		 }else{
			 ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
			 params.height = (int) (Constants.DEFAULT_HEIGTH+43*densty);
			 mViewPager.setLayoutParams(params);
		 }
		 
		View ibtn = view.findViewById(R.id.ibtn_plus);
		View rlNewTab = view.findViewById(R.id.rl_NewTab);
		tv_TabsCount = (TextView) view.findViewById(R.id.tv_tabsCount_main);
		setTabsCount();
		ibtn.setOnClickListener(this);
		rlNewTab.setOnClickListener(this);
		
		// mTabs is filled before loadAllPage; delete later uses its size as the count.
		mTabs = getTabs();
		
		mViewPager.loadAllPage(this);
		mViewPager.setPageController(group);
		int currentItem = getCurrentItem(mainActivity.select, 30);
		// Page 0 needs no change, so setCurrentItem runs only for later pages; select 45 gives
		// page 1.
		if(currentItem != 0){
			mViewPager.setCurrentItem(currentItem);
		}
		mViewPager.handlePageController();
		return view;
	}
	public void refresh(){
		this.setTabsCount();
		mTabs = getTabs();
		// Existing page views are cleared before loadAllPage adds them again.
		mViewPager.removeAllViews();
		mViewPager.loadAllPage(this);
		mViewPager.setPageController(group);
		int currentItem = getCurrentItem(mainActivity.select, 30);
		if(currentItem != 0){
			mViewPager.setCurrentItem(currentItem);
		}
		mViewPager.handlePageController();
	}
	public void delete(int position){
		// A null list counts as zero tabs.
		int count  =(mTabs==null)?0:mTabs.size();
		mViewPager.deletePage(count,position);
	}
	
	protected void setTabsCount() {
		tv_TabsCount.setText(String.valueOf(mainActivity.getTabsCount()));
	}

	@Override
	protected void doExtras() {
		mainActivity = (MainActivity) pContext;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_plus:
			
			// The label in this dialog is not refreshed here because the dialog is dismissed right
			// after.
			mainActivity.mTabs.addTab();
			mainActivity.setTabsCount();
			MainAddTabsDialog.this.dismiss();
			
			break;
		case R.id.rl_NewTab:
			// The new-tab row only closes the dialog and adds no tab.
			MainAddTabsDialog.this.dismiss();
			break;
		default:
			break;
		}
	}

	public void goHome() {
		mainActivity.navigateHome();
		
	}

}
