package com.garralia.txtw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.ViewPagerAdapter;
import com.garralia.txtw.control.AddHomeBookmarkController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.interfaces.IViewPagerAdapter;
import com.garralia.txtw.util.AppPreference;

/**
 * 添加主页书签
 */
public class AddHomeBookmarkActivity extends ToolActionBarActivity implements IViewPagerAdapter, View.OnClickListener, ViewPager.OnPageChangeListener, AddHomeBookmarkController.AddHomeBookmarkControllerListener {
    /** 打开网址的请求码 */
    public static final int REQUEST_CODE_OPEN_URL = 0;

    private ViewPager mViewPager;
    private TabWidget mTabWidget;

    private AddHomeBookmarkController mController;
    private ViewPagerAdapter mAdapter;

    /**
     * 启动添加主页书签的Activity
     * 
     * @param context 关联的Context
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, AddHomeBookmarkActivity.class);
        // Needed when the context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_add_bookmark);

        // Must be created before setView, because the pager's pages are built through this
        // controller.
        mController = new AddHomeBookmarkController(this, this);

        setView();

        setListener();

        attachNavigation((View) findViewById(R.id.tab_widget)); // the View overload; generic findViewById made it ambiguous
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(); afterwards mController is null, so no pager callback
        // may run past this point.
        mController.destory();
        mController = null;
        super.onDestroy();
    }

    @Override
    protected void setView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ViewPagerAdapter(this);
        mViewPager.setAdapter(mAdapter);
        // Marks the first tab selected to match the pager's initial page 0.
        findViewById(R.id.hot_website).setSelected(true);

        mTabWidget = (TabWidget) findViewById(R.id.tab_widget);
        mTabWidget.setStripEnabled(false);
        mTabWidget.setCurrentTab(0);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.hot_website).setOnClickListener(this);
        findViewById(R.id.classification).setOnClickListener(this);

        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the presence of the extra decides whether a URL is
        // loaded.
        if (REQUEST_CODE_OPEN_URL == requestCode) {
            if (null != data && data.hasExtra("EXTRA_OPEN_URL")) {
                loadUrl(data.getStringExtra("EXTRA_OPEN_URL"));
            }
        }
    }

    @Override
    protected int getInitTheme() {
        if (AppPreference.getNightMode(getApplicationContext())) {
            return R.style.AddHomeBookmarkActivityNight;
        }

        return R.style.AddHomeBookmarkActivity;
    }

    @Override
    protected void onApplyTheme(int theme) {

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds only because instantiateItem returns the controller's page view itself as the key
        // object.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.hot_website:
            mViewPager.setCurrentItem(0);
            break;

        case R.id.classification:
            mViewPager.setCurrentItem(1);
            break;

        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step when the user swipes instead of tapping.
        mTabWidget.setCurrentTab(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Object result = null;

        // Positions must match getCount() of 2 and the tab indices used in onClick; any other
        // position yields null.
        switch (position) {
        case 0:
            result = mController.attachHotWebsite((ViewGroup) container);
            break;

        case 1:
            result = mController.attachClassification((ViewGroup) container);
            break;

        default:
            break;
        }

        return result;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        switch (position) {
        case 0:
            mController.detachHotWebsite((ViewGroup) container);
            break;

        case 1:
            mController.detachClassification((ViewGroup) container);
            break;

        default:
            break;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // -1 is PagerAdapter.POSITION_UNCHANGED, so existing pages are kept on
        // notifyDataSetChanged instead of being destroyed and rebuilt.
        return -1;
    }

    @Override
    public void loadUrl(String url) {
        WebViewTagManager webViewManager = WebViewTagManager.getInstance();
        if (null != webViewManager) {
            webViewManager.loadUrl(url);
        }

        // Finishes even when no WebViewTagManager instance exists, so the URL is silently dropped
        // in that case.
        finish();
    }

    @Override
    protected String loadToolbarTitle() {
        return getString(R.string.menu_add_bookmark);
    }

    @Override
    protected boolean enableToolbarShadow() {
        return false;
    }
}
