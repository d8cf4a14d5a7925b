/*
 * Hosts the bookmarks and history boards as two tabs of a TabHost, each backed by its own
 * activity. onCreate applies the fullscreen and hidden-title preferences and sets the layout. It
 * then builds the tabs before looking up and wiring the views. Two custom buttons switch tabs by
 * tag and record in isInHistory which tab is showing; each switch disables the button of the tab
 * now shown. The clear icon is visible only on the history tab, where it clicks the current
 * board's view with id save. The title bar color follows the "standardcolor" preference.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.umeng.UmengTabActivity;
import com.garralia.txtw.utils.controller.Controller;
import com.melsarel.base.utils.SharedPreferenceUtil;

public class BookmarksHistoryTab extends UmengTabActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Starts false, matching the bookmarks tab, which TabHost shows first because it is the first
     * tab added.
     */
    private boolean isInHistory;
    private int mCheckResId;
    private int mUnCheckResId;
    private Resources mResources;
    private LinearLayout mLlyTagWidget;
    private TabHost mTabHost;
    protected Button mBtnBookmarks;
    protected Button mBtnHistory;
    protected ImageView clear;
    private RelativeLayout ll_bookmarks_history_title;

    // TabHost页数组
    private Class[] tabArray = {BookmarksBoard.class,HistoryBoardActivity.class};
    // TabHost ID数组
    private String[] textArray = {"bookmarks","history"};

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Read from the shared preferences: fullscreen defaults to off, and hiding the title bar
        // defaults to on.
        if(Controller.getInstance().getPreferences().getBoolean("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Hide the title bar if needed
        if(Controller.getInstance().getPreferences().getBoolean("GeneralHideTitleBars", true)) {
            // Window features must be requested before setContentView, which is why this check
            // comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
        setContentView(R.layout.bookmarks_history_tab2);
        init();
        findViews();
        setViews();
    }

    public void findViews() {
        mResources = getResources();
        mCheckResId = mResources.getColor(R.color.bookmark_click);
        mUnCheckResId = mResources.getColor(R.color.bookmark_no_click);
        clear = (ImageView) findViewById(R.id.clear);
        mLlyTagWidget = (LinearLayout) findViewById(R.id.lly_tab_widget);
        mBtnBookmarks = (Button) findViewById(R.id.btn_bookmark_tab);
        mBtnHistory = (Button) findViewById(R.id.btn_history_tab);
        ll_bookmarks_history_title=(RelativeLayout)findViewById(R.id.ll_bookmarks_history_title);
        int standarColor = SharedPreferenceUtil.getInt(BookmarksHistoryTab.this, "standardcolor", -9715877);//标准色
        ll_bookmarks_history_title.setBackgroundColor(DrawUtils.getHexColor(standarColor));
    }

    public void setViews() {
        mBtnBookmarks.setOnClickListener(this);
        mBtnHistory.setOnClickListener(this);
    }

    private void init() {
        mTabHost = getTabHost();
        // 添加Tab 页
        int count = tabArray.length;
        for (int i = 0; i < count; i++) {
            // The tag doubles as the indicator text, and onClick switches tabs by that tag.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textArray[i]).setIndicator(textArray[i])
                    .setContent(getTabItemIntent(i));
            mTabHost.addTab(tabSpec);
        }
    }

    private Intent getTabItemIntent(int i) {
        Intent intent = new Intent(this, tabArray[i]);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onClearClick(View view) {
        // The icon shows on the history tab only: that board clears its history as it does alone.
        getCurrentActivity().findViewById(R.id.save).performClick();
    }

    public void onbackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_bookmark_tab:
                // Guarded by isInHistory, so tapping the tab already shown does nothing. Each
                // switch disables its own button and enables the other.
                if (isInHistory) {
                    mBtnBookmarks.setEnabled(false);
                    mBtnHistory.setEnabled(true);
                    mLlyTagWidget.setBackgroundResource(R.drawable.tab_left);
                    isInHistory = false;
                    mTabHost.setCurrentTabByTag(textArray[0]);
                    // INVISIBLE rather than GONE keeps the icon's space in the title bar.
                    clear.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_history_tab:
                if (!isInHistory) {
                    mBtnBookmarks.setEnabled(true);
                    mBtnHistory.setEnabled(false);
                    mLlyTagWidget.setBackgroundResource(R.drawable.tab_right);
                    isInHistory = true;
                    mTabHost.setCurrentTabByTag(textArray[1]);
                    clear.setVisibility(View.VISIBLE);
                }
                break;
        }

    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Same read and default as in findViews, so the color is reapplied whenever that key
		// changes.
		if (key.equals("standardcolor")) {
			int standarColor = SharedPreferenceUtil.getInt(BookmarksHistoryTab.this, "standardcolor", -9715877);//标准色
			ll_bookmarks_history_title.setBackgroundColor(DrawUtils.getHexColor(standarColor));
        }
	}

}
