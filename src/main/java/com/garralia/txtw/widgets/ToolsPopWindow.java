/*
 * Builds and shows a two-page popup menu for MainActivity: a page of common browser actions and a
 * page of advanced tools, each a grid of icon-and-label items. The constructor inflates the
 * layouts, and initViewPager wires the pager, the sliding cursor under the page titles and both
 * grids, whose labels and icons come from getNormalData and getToolData according to the current
 * Controller modes. showAtLocation and the mode-toggling items call initViewPager again, so the
 * labels match the new state the next time the menu opens. The cursor animation depends on offset
 * and bmpW, which initImageView computes, and on currIndex, which tracks the selected page.
 * showExitDialog is static and lets the user switch off active modes before the whole application
 * exits.
 */
package com.garralia.txtw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.BrowserApplication;
import com.garralia.txtw.activity.CutViewActivity;
import com.garralia.txtw.activity.DownloadTab;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.activity.ReadabilityActivity;
import com.garralia.txtw.adapter.HomePageAddEasywayAdapter;
import com.garralia.txtw.preference.SystemPreferences;
import com.garralia.txtw.transition.ShakeAnimation;
import com.garralia.txtw.utils.CommonSharedPreferenceUtil;
import com.garralia.txtw.utils.ScreenShot;
import com.garralia.txtw.utils.controller.Controller;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.component.DialogUtil;
import com.melsarel.base.utils.component.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * onSharedPreferenceChanged re-tints the cursor when the "standardcolor" key changes.
 */
public class ToolsPopWindow extends PopupWindow implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	/**
	 * Static so that the exit dialog's button listeners can reach it; each showExitDialog call
	 * replaces it with a new Dialog.
	 */
	public static Dialog mDialogConfirm;
	private View menuView;
	private ViewPager viewPager;
	private ImageView imageView;
	private SharedPreferences sp;
	private MainActivity mainActivity;
	private List<View> views;
	
	private GridView normalGridView;
	private GridView toolGridView;
	private TextView normalText;
	private TextView toolText;
	private View normalGridViewll;
	private View toolGridViewll;
	private LayoutInflater layoutInflater;
	
	/**
	 * Left margin of the cursor in pixels, set by initImageView and used by MyOnPageChangeListener
	 * to space the two cursor slots.
	 */
	private int offset = 0;
	private int currIndex = 0;//当前页卡编号
	/**
	 * Cursor width in pixels, from ScreenUtil.getSizeOfDip(mainActivity, 150).
	 */
	private int bmpW;
	
	/**
	 * The context is cast to MainActivity, so any other Context throws ClassCastException.
	 * menuView must be inflated before initTextView and initViewPager, because both look up views
	 * inside it.
	 */
	public ToolsPopWindow(Context context ,int width, int height) {
		super(context);
		mainActivity = (MainActivity) context ;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		this.layoutInflater = LayoutInflater.from(mainActivity);
		menuView = layoutInflater.inflate(R.layout.menu_window, null);
		normalGridViewll = layoutInflater.inflate(R.layout.menu_gridview, null); 
		toolGridViewll = layoutInflater.inflate(R.layout.menu_gridview, null); 
		initTextView();
		initViewPager();
		
		// The width set here is then overwritten by the shorter screen side, so the menu keeps its
		// portrait width in landscape; for example, on a 1920x1080 landscape screen the width
		// becomes 1080.
		this.setWidth(width);
		this.setHeight(height);	
		
		/* 兼容横竖屏*/
		int w = 0;
		int h = 0;
		w = ScreenUtil.getScreenWidth(mainActivity);
		h = ScreenUtil.getScreenHeight(mainActivity);
		if(w > h){
			this.setWidth(h);
		}
		else {
			this.setWidth(w);
		}
		
		
		this.setContentView(menuView);
		// Being focusable lets the grids receive the MENU key handled below, and outside touches
		// dismiss the popup.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
	}
	
	/**
	 * Rebuilds the whole pager: a new adapter on page 0, the cursor reset, and fresh grid adapters
	 * built from the current modes. It runs from the constructor, from showAtLocation and after
	 * each mode toggle.
	 */
	private void initViewPager() {
		// Resets the title colours to the page-0 state, which matches setCurrentItem(0) below.
		initTextView();
		initImageView();
		viewPager = (ViewPager)menuView.findViewById(R.id.vPager);
		
		views = new ArrayList<View>();
		views.add(normalGridViewll);
		views.add(toolGridViewll);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		currIndex = 0;
		// Drops the fillAfter translation left by an earlier page change, so the cursor goes back
		// to the page-0 slot in step with currIndex = 0.
		imageView.clearAnimation();
		// The new listener captures its slot distance when it is created, so initImageView must
		// already have set offset and bmpW.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		List<HashMap<String, Object>> tempdatalist = getNormalData();
		normalGridView = (GridView)normalGridViewll.findViewById(R.id.tools_grid);
		// The keys "image" and "name" must match the ones that getNormalData puts into each map.
		SimpleAdapter simpleAdapter = new SimpleAdapter(mainActivity,tempdatalist,R.layout.main_menu_item,
				new String[]{"image",  "name"}, new int[]{R.id.img_pop_item, R.id.tv_pop_item});
		normalGridView.setAdapter(simpleAdapter);
		
		normalGridView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Pressing MENU while the popup is showing closes it and consumes the key; other
				// keys pass through.
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					ret = true;
				}
				return ret;
			}
		});
	
		normalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the item order of getNormalData. The popup is dismissed before
				// the activity or dialog for the chosen item opens.
				dismiss();
				switch (position) {
				case 0:
					mainActivity.openBookmarksHistoryActivity();
					break;
				case 1:
					mainActivity.openAddBookmarkDialog();
					break;
				case 2:
					// Reload is skipped while the home page is shown.
					if (!mainActivity.isHome()) {
						mainActivity.reload();
					}
					break;
				case 3:
					//切换模式：日间模式 -- 夜间模式
					if(Controller.getInstance().isLightMode(mainActivity))
					{
						Controller.getInstance().changeLightMode(mainActivity, Controller.getInstance().isLightMode(mainActivity)? false : true);
						initViewPager();
					}
					else
					{
						Controller.getInstance().changeLightMode(mainActivity, Controller.getInstance().isLightMode(mainActivity)?false : true);
						initViewPager();
					}
					
					break;
				case 4:
					// 下载管理
					Intent i = new Intent(mainActivity,DownloadTab.class) ;
					mainActivity.startActivity(i);
					break;
				case 5:
					//打开系统设置
					Intent intent = new Intent(mainActivity, SystemPreferences.class);
					mainActivity.startActivity(intent);
					break;
					
				case 6:
					//切换模式：全屏模式 -- 退出全屏模式
					if(MainActivity.isFullScreen())
					{
						mainActivity.exitFullScreen();
						Controller.getInstance().fullScreen(mainActivity, false);
						
					}
					else
					{
						mainActivity.fullScreen();
						Controller.getInstance().fullScreen(mainActivity, true);
					}
					break;
					
				case 7:
					//退出
					ToolsPopWindow.showExitDialog(mainActivity);
					break;
					
				default:
					break;
				}
			}
		});
		
		
		tempdatalist = getToolData();
		toolGridView = (GridView)toolGridViewll.findViewById(R.id.tools_grid);
		SimpleAdapter simpleAdapter2 = new SimpleAdapter(mainActivity,tempdatalist,R.layout.main_menu_item,
				new String[]{"image",  "name"}, new int[]{R.id.img_pop_item, R.id.tv_pop_item});
		toolGridView.setAdapter(simpleAdapter2);
		
		toolGridView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					ret = true;
				}
				
				return ret;
			}
		});
		
		// Positions follow the four-item order of getToolData.
		toolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				switch (position) {
				case 0:
					///阅读模式
					final SimpleDialog readabilityDialog = new SimpleDialog(mainActivity) ;
					 readabilityDialog.setCustomTitle(mainActivity.getString(R.string.simpledialog_title));
					 readabilityDialog.setCustomContent(mainActivity.getString(R.string.msg_reading_mode_alarm));
					 readabilityDialog.setConfirmListener(new View.OnClickListener() {
						 public void onClick(View v) {
							 String str = mainActivity.mTabs.getUrl();
							 	Intent intent = new Intent(mainActivity,ReadabilityActivity.class);
								intent.putExtra("url", str);
								intent.putExtra("content", mainActivity.getWebTitle());
								mainActivity.startActivity(intent);
								readabilityDialog.dismiss();
						 };
					 }
							);
					 readabilityDialog.setCancelListener(new View.OnClickListener() {
						 public void onClick(View v) {
							 readabilityDialog.dismiss();
						 };
					 }
								);
					readabilityDialog.show();
					break;
					
				case 1:
					//切换模式：无图模式 -- 有图模式
					if(Controller.getInstance().isLoadImagesAutomatically(mainActivity))
					{
						Controller.getInstance().loadImagesEnable(mainActivity, Controller.getInstance().isLoadImagesAutomatically(mainActivity)? false : true);
						initViewPager();
					}
					else
					{
						ToastUtil.ToastLengthLong(mainActivity, mainActivity.getString(R.string.exit_nophoto_ask));
						Controller.getInstance().loadImagesEnable(mainActivity, Controller.getInstance().isLoadImagesAutomatically(mainActivity)?false : true);
						initViewPager();
					}
					break;
					
				case 2:
					//无痕模式
					if(Controller.getInstance().isNoTraceEnable(mainActivity))
					{
						final SimpleDialog dialog = new SimpleDialog(mainActivity) ;
						dialog.setCustomTitle(mainActivity.getString(R.string.simpledialog_title));
						dialog.setCustomContent(mainActivity.getString(R.string.exit_notrace_ask));
						dialog.setConfirmListener(new View.OnClickListener() {
							 public void onClick(View v) {
									Controller.getInstance().setIsNoTraceEnable(mainActivity, Controller.getInstance().isNoTraceEnable(mainActivity)? false : true);
									initViewPager();
									dialog.dismiss();
							 }
						});
					    dialog.setCancelListener(new View.OnClickListener() {
							 public void onClick(View v) {
									dialog.dismiss();
							 }
					   });
						
						dialog.show();
					}
					else
					{
						Controller.getInstance().setIsNoTraceEnable(mainActivity, Controller.getInstance().isNoTraceEnable(mainActivity)? false : true);
						initViewPager();
					}
					dismiss();
					break;
					
				case 3:
					//截图分享
					Controller.getInstance().invalidate();
					((BrowserApplication)mainActivity.getApplication()).currentWebView = mainActivity.mTabs.getCurrentWebView();
					((BrowserApplication)mainActivity.getApplication()).cutView = ScreenShot.takeScreenShot(mainActivity);
				    Intent cutViewIntent = new Intent(mainActivity, CutViewActivity.class);
					mainActivity.startActivity(cutViewIntent);
					break;
				
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * 退出整个应用程序
	 */
	public static void showExitDialog(final MainActivity mainActivity) {
		// Shows the exit confirmation at 90% of the screen width; because of integer division,
		// 1080 / 10 * 9 = 972, and a width of 1085 also gives 972.
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.show_exit_dialog, null);
		mDialogConfirm = new Dialog(mainActivity, R.style.transparentDialogTheme);
		int width = ScreenUtil.getScreenWidth(mainActivity) / 10 * 9;
		mDialogConfirm.setContentView(view, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final CheckBox cbCloseHistory = (CheckBox) view
				.findViewById(R.id.cb_no_history);
		final CheckBox cbClosePicture = (CheckBox) view
				.findViewById(R.id.cb_no_picture);
		final CheckBox cbCloseFullScreen = (CheckBox) view
				.findViewById(R.id.cb_close_fullscreen);
		TextView tvExitTip = (TextView) view.findViewById(R.id.tvTip);
		Button btnExit = (Button) view.findViewById(R.id.btn_exit);
		Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);

		// Each checkbox stays visible only while its mode is active (full screen on, images off,
		// no-trace on). The tip stays visible only when none of the three modes is active, because
		// any active one hides it.
		int showTip = View.VISIBLE;
		if (!Controller.getInstance().isFullScreen(mainActivity)) {
			cbCloseFullScreen.setVisibility(View.GONE);
		} else {
			showTip = View.GONE;
		}

		if (Controller.getInstance().isLoadImagesAutomatically(mainActivity)) {
			cbClosePicture.setVisibility(View.GONE);
		} else {
			showTip = View.GONE;
		}

		if (!Controller.getInstance().isNoTraceEnable(mainActivity)) {
			cbCloseHistory.setVisibility(View.GONE);
		} else {
			showTip = View.GONE;
		}
		tvExitTip.setVisibility(showTip);
		
		//设置按钮功能
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.dismissProgressDialog(mainActivity, mDialogConfirm);
			}
		});
		
		btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checked boxes undo their modes before exit, then the dialog closes, the home
				// page shake-animation state is reset, first login is set to false and the
				// application exits.
				if(cbCloseHistory.isChecked())
				{
					Controller.getInstance().setIsNoTraceEnable(mainActivity, false);
				}
				if(cbCloseFullScreen.isChecked())
				{
					Controller.getInstance().fullScreen(mainActivity, false);
				}
				if(cbClosePicture.isChecked())
				{
					Controller.getInstance().loadImagesEnable(mainActivity, true);
				}
				
				DialogUtil.dismissProgressDialog(mainActivity, mDialogConfirm);
				HomePageAddEasywayAdapter.homeAdapterStartAnimation(mainActivity);
				HomePageAddEasywayAdapter.homeAdapterStopAnimation(mainActivity);
				ShakeAnimation.getInstance().reset();
				ShakeAnimation.shakeViewMap.clear();
				HomePageAddEasywayAdapter.isShaking = false;
				CommonSharedPreferenceUtil.setFirstLogin(mainActivity, false);
				BrowserApplication.getInstance().exit();
				
			}
		});
		mDialogConfirm.show();
	}
	
	/**
	 * Page 0's title gets the highlight colour and page 1's gets grey. Clicking a title moves the
	 * pager to that page.
	 */
	private void initTextView() {
		normalText = (TextView) menuView.findViewById(R.id.text1);
		toolText = (TextView) menuView.findViewById(R.id.text2);
		
		normalText.setTextColor(mainActivity.getResources().getColor(
				R.color.exceptitembodytext));
		toolText.setTextColor(mainActivity.getResources().getColor(android.R.color.darker_gray));
		normalText.setOnClickListener(new MyOnClickListener(0));
		toolText.setOnClickListener(new MyOnClickListener(1));
	}
	
	/**
	 * Tints the divider drawable with the colour stored under "standardcolor", falling back to
	 * -9715877, and positions it with a matrix shifted by offset.
	 */
	private void initImageView() {
		imageView = (ImageView)menuView.findViewById(R.id.cursor);
		int standardcolor = DrawUtils.getHexColor(sp.getInt(
				"standardcolor", -9715877));
		Drawable menu_divider = mainActivity.getResources().getDrawable(
				R.drawable.menu_divider);
		menu_divider.setColorFilter(standardcolor, PorterDuff.Mode.SRC);
		imageView.setImageDrawable(menu_divider);
		bmpW = ScreenUtil.getSizeOfDip(mainActivity, 150);
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// This centres the cursor in its half of the screen width minus 30 pixels. For example,
		// with a 1080-pixel screen and a bmpW of 450: (1080 - 30) / 2 = 525, then (525 - 450) / 2
		// = 37.
		offset = ((screenW - 30) / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}
	
	/**
	 * The name array must have at least eight entries, because the loop runs over the eight icons
	 * and indexes 3 and 6 are overwritten. Items 3 and 6 swap to the opposite-mode label and icon,
	 * matching the toggles at positions 3 and 6 in the click handler.
	 */
	private List<HashMap<String, Object>> getNormalData() {
		//数组方式申明
		String[] resourcesname = mainActivity.getResources().getStringArray(R.array.tools_common_name_list);
		int[] resourcesimage = new int[]{R.drawable.menu_popup_bookmark_history,R.drawable.menu_popup_jrsq,
				R.drawable.menu_popup_refresh,R.drawable.menu_popup_yjms, R.drawable.xzgl,
				R.drawable.menu_popup_xtsz, R.drawable.qpxs, R.drawable.menu_popup_tc};
		
		if(!Controller.getInstance().isLightMode(mainActivity))
		{
			resourcesname[3] = mainActivity.getString(R.string.str_tool_light_mode);
			resourcesimage[3] = R.drawable.menu_popup_rjms;
		}
		
		if(MainActivity.isFullScreen())
		{
			resourcesname[6] = mainActivity.getString(R.string.str_tool_exit_fullscreen);
			resourcesimage[6] = R.drawable.tcqp;
		}
		 
		List<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < resourcesimage.length; i++) {
			HashMap<String, Object> temphash = new HashMap<String, Object>();
			temphash.put("image", resourcesimage[i]);
			temphash.put("name", resourcesname[i]);
			datalist.add(temphash);
		}
		
		return datalist;
	}
	
	
	/**
	 * Builds four items from the advanced-tools array. Item 1 shows the no-image variant while
	 * images are off, and item 2 shows exit no-trace while no-trace is on.
	 */
	private List<HashMap<String, Object>> getToolData() {
		String[] resourcesname = mainActivity.getResources().getStringArray(R.array.tools_adv_name_list);
		int[] resourcesimage = new int[]{R.drawable.menu_popup_ydms, R.drawable.tcwt, 
				R.drawable.menu_popup_whll, R.drawable.menu_popup_jt};
		
		if(!Controller.getInstance().isLoadImagesAutomatically(mainActivity))
		{
			resourcesname[1] = mainActivity.getString(R.string.str_tool_no_pic);
			resourcesimage[1] = R.drawable.menu_popup_wtms;
		}
		
		if(Controller.getInstance().isNoTraceEnable(mainActivity))
		{
			resourcesname[2] = mainActivity.getString(R.string.str_tool_exit_no_trace);
			resourcesimage[2] = R.drawable.tcwh;
		}
		
		List<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < resourcesimage.length; i++) {
			HashMap<String, Object> temphash = new HashMap<String, Object>();
			temphash.put("image", resourcesimage[i]);
			temphash.put("name", resourcesname[i]);
			datalist.add(temphash);
		}
		
		return datalist;
	}	

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Rebuilding before each show keeps the labels in step with modes that may have changed
		// since the last show.
		initViewPager();
	   super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// The new value is read through the sp field rather than the passed-in instance. A new
		// drawable is tinted and set, which replaces the cursor's image.
		if (key.equals("standardcolor")) {
			int standardcolor = DrawUtils.getHexColor(sp.getInt(
					"standardcolor", -9715877));
			Drawable menu_divider = mainActivity.getResources().getDrawable(
					R.drawable.menu_divider);
			menu_divider.setColorFilter(standardcolor, PorterDuff.Mode.SRC);
			imageView.setImageDrawable(menu_divider);
		}
	}
	

	/**
	 * Tab-title click handler that moves the pager to the page index fixed at construction.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * Distance between the two cursor slots, fixed when the listener is created; with offset
		 * 37 and bmpW 450 it is 37 * 2 + 450 = 524.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// Moves the cursor from the old page's slot to the new one.
			Animation animation = new TranslateAnimation(one*currIndex, one*arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			
			// Page 0 highlights the first title; any other page highlights the second title in
			// bodytextcolor and greys the first.
			if (arg0 == 0) {
				normalText.setTextColor(mainActivity.getResources().getColor(
						R.color.exceptitembodytext));
				toolText.setTextColor(mainActivity.getResources().getColor(android.R.color.darker_gray));
			} else {			
				toolText.setTextColor(mainActivity.getResources().getColor(
						R.color.bodytextcolor));
				normalText.setTextColor(mainActivity.getResources().getColor(android.R.color.darker_gray));
			}	
		}
	}
	
	/**
	 * Serves a fixed list of prebuilt views. instantiateItem adds the view at child index 0 and
	 * returns the view itself, so isViewFromObject can compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}
	

	
}
