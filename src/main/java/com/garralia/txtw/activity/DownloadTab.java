/*
 * Shows the downloading and downloaded boards as two tabs, switched by two buttons rather than tab
 * indicators. onCreate applies the fullscreen and title-bar preferences before setContentView.
 * setViews then reads the colors and views, paints the title bar from the stored standard color
 * and builds the tabs, and setListener wires the two buttons. isInDownloaded records which tab is
 * showing, so a button acts only when pressing it would change the tab. onSharedPreferenceChanged
 * repaints the title bar when it is called for the standardcolor key.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.umeng.UmengTabActivity;
import com.garralia.txtw.utils.controller.Controller;
import com.melsarel.base.utils.SharedPreferenceUtil;

public class DownloadTab extends UmengTabActivity implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	private TabHost mTabHost;

	protected Button mBtnDownlaoding;

	protected Button mBtnDownloaded;
	
	/**
	 * False while the first tab, downloading, is showing; this matches the TabHost, which starts
	 * on the first tab added.
	 */
	private boolean isInDownloaded;
	
	/**
	 * The two arrays pair up by index: entry i gives the board activity and the tag and indicator
	 * text of tab i. onClick switches tabs by these tags.
	 */
	private Class[] tabArray = {DownloadingBoard.class, DownloadedBoard.class};
	private String[] textArray = {"downloading","downloaded"};
	
	private RelativeLayout ll_download_main_title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*添加判断控制程序全屏或标题栏显示*/
		//判断是否全屏
        if (Controller.getInstance().getPreferences().getBoolean("fullscreen", false)) {
            // The fullscreen flag is off unless the preference is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //判断是否隐藏标题栏
        if (Controller.getInstance().getPreferences().getBoolean("GeneralHideTitleBars", true)) {
            // The title bar is hidden unless the preference is set to false. requestWindowFeature
            // must be called before setContentView, which is why these checks come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		
		setContentView(R.layout.download_main);
		
		setViews();
		
		setListener();
		
	}

	private void setListener() {
		
		mBtnDownlaoding.setOnClickListener(this);
		mBtnDownloaded.setOnClickListener(this);
		
	}

	private Resources mResources;
	private int mCheckResId;
	private int mUnCheckResId;

	private LinearLayout mLlyTabWidget;
	private void setViews() {
		
		mResources = getResources();
		mCheckResId = mResources.getColor(R.color.bookmark_click);
		mUnCheckResId = mResources.getColor(R.color.bookmark_no_click);
		
		mBtnDownlaoding = (Button) findViewById(R.id.btn_downlaoding_tab);
		mBtnDownloaded = (Button) findViewById(R.id.btn_downloaded_tab);
		mLlyTabWidget = (LinearLayout) findViewById(R.id.lly_tab_widget);
		
		
		ll_download_main_title = (RelativeLayout) findViewById(R.id.ll_download_main_title);
		// Reads the stored title color as an int, using -9715877 when none is stored, and converts
		// it with DrawUtils.getHexColor.
		int intColor = SharedPreferenceUtil.getInt(this, "standardcolor", -9715877);
		ll_download_main_title.setBackgroundColor(DrawUtils.getHexColor(intColor));
		
		
		init();
		
	}


	

	/**
	 * 初始化
	 */
	private void init() {

		mTabHost = getTabHost();

		int count = tabArray.length;
		// Each tab's content is an Intent that starts the matching board activity inside the
		// TabHost.
		for(int i=0;i<count;i++){
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textArray[i]).
					setIndicator(textArray[i]).setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
		
		
	}
	

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void onbackClick(View view) {
		finish();
	}


	private Intent getTabItemIntent(int i) {
		Intent intent = new Intent(this, tabArray[i]);
		return intent;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_downlaoding_tab:
			// Acts only when the other tab is showing: it disables the pressed button, enables the
			// other one, swaps the tab strip background and switches to the tab by its tag.
			if(isInDownloaded){
				mBtnDownlaoding.setEnabled(false);
				mBtnDownloaded.setEnabled(true);
				mLlyTabWidget.setBackgroundResource(R.drawable.tab_left);
				isInDownloaded = false;
				mTabHost.setCurrentTabByTag(textArray[0]);
			}
			break;
		case R.id.btn_downloaded_tab:
			if(!isInDownloaded){
				mBtnDownlaoding.setEnabled(true);
				mBtnDownloaded.setEnabled(false);
				mLlyTabWidget.setBackgroundResource(R.drawable.tab_right);
				isInDownloaded = true;
				mTabHost.setCurrentTabByTag(textArray[1]);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Recomputes the color in the same way as setViews, with the same default.
		if(key.equals("standardcolor")){
			int intColor = SharedPreferenceUtil.getInt(this, "standardcolor", -9715877);
			ll_download_main_title.setBackgroundColor(DrawUtils.getHexColor(intColor));
		}			
		
	}
	
}
