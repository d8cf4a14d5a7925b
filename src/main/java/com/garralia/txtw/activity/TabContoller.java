/*
 * Manages the browser tabs of MainActivity: it creates foreground and background tabs, switches
 * and removes them, saves and restores them, and passes per-tab actions to the current Tab.
 * Navigation runs in two halves. navigateToUrl turns the input into an http or search URL, adds a
 * new page container to the tab and hands the URL and tab id to mainActivity.intercept. The result
 * comes back through openUrlSuccess or openUrlError, which find the tab by id and call open to
 * load the page or mark an error. mTabs, currentTabIndex and mCurrentTab must stay in step, and
 * most methods require a current tab and a container set through setContainer.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.HomePageAddEasywayAdapter;
import com.garralia.txtw.entity.RuleEntity;
import com.garralia.txtw.providers.ContentUriWrapper;
import com.garralia.txtw.utils.CommonUtils;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.Global;
import com.garralia.txtw.utils.controller.Logger;
import com.garralia.txtw.widgets.HomePageScrollLayout;
import com.garralia.txtw.widgets.ToolsPopWindow;
import com.garralia.txtw.widgets.WebView.BrowserTabContainer;
import com.garralia.txtw.widgets.WebView.BrowserWebView;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 多标签页控制栏
 */
public class TabContoller {

    private static final String MAIN_ACTIVITY = "com.garralia.txtw.activity.MainActivity";
    protected LayoutInflater mInflater = null;
    /**
     * 70 * 1000 milliseconds, that is 70000 ms.
     */
    public static final long DEFAULT_INTERCEPT_DURATION = 70 * 1000;// 拦截广告页面最长的加载时间
    /**
     * Progress amount for one intercept step, handed to updateProgress(float) as a float.
     */
    public static final float DEFAULT_INTERCEPT_PROGRESS_ONE_TIME = 1.0f;// 没一次拦截后的更新进度条
    private static final int DEFAULT_DELETE_WIDTH = 22;// 删除的宽度
    /**
     * Offset added to the tab's own progress in updateProgress and set directly by
     * updateProgress4Intercept; for example, a tab progress of 40 shows as 61.
     */
    private static final int DEFAULT_INTERCEPT_PROGRESS_TOTAL = 21;// 拦截广告更新进度条总进度

    /**
     * Set in initialAutoFit to one third of the screen width minus 22 dp converted to pixels;
     * passed to every screenshot call.
     */
    private int DEFAULT_WIDTH;// 截屏宽度

    private int DEFAULT_SEARCH_HEIGHT;// 搜索条高度

    private int screenWidth;

    private int screenHeight;

    private float density;

    /**
     * canCreateNewTab compares against this value, but addNewTab does not check it itself.
     */
    private static final int MAX_TABS = 30;

    private static final String LOGTAG = "Tabs";

    public MainActivity mainActivity;

    private HomePageScrollLayout webViewContainer;

    private List<Tab> mTabs;

    /**
     * Stays -1 until the first foreground tab is added; saveState and removeTab compare list
     * positions against it.
     */
    private int currentTabIndex = -1;

    private Tab mCurrentTab;

    /**
     * Fair lock; navigateToUrl uses it only as a synchronized monitor, not through lock().
     */
    private ReentrantLock mLock;

    ProgressBar mProgressBar;

    private boolean isOpening; // 此变量用于标识是否正在打开BrowserTabContainer

    private Handler mHandler;

    private LinkedBlockingQueue<String> queue;// 先进先出

    public void setContainer(HomePageScrollLayout container) {
        this.webViewContainer = container;
    }

    public List<Tab> getTabViews() {
        return mTabs;
    }

    /**
     * The progress bar is looked up in the activity's layout, so the activity's content view must
     * already be set; this controller registers itself with Controller before Controller.init
     * runs.
     */
    TabContoller(MainActivity activity) {

        mainActivity = activity;

        this.mProgressBar = (ProgressBar) mainActivity.findViewById(R.id.WebViewProgress);
        this.mProgressBar.setMax(100);
        // 存放所有的Tab集合
        mTabs = new ArrayList<Tab>();
        // 将tab赋予全局变量
        Controller.getInstance().setTabs(this);

        Controller.getInstance().init(mainActivity);

        this.initialAutoFit();

        mLock = new ReentrantLock(true);
    }

    /**
     * 初始化自适应信息
     */
    private void initialAutoFit() {
        this.mInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = ScreenUtil.getScreenWidth(mainActivity);
        screenHeight = ScreenUtil.getScreenHeight(mainActivity);
        density = ScreenUtil.getScreenDensity(mainActivity);
        // Example: a 1080 px wide screen with density 3 gives 1080 / 3 - 22 * 3 = 360 - 66 = 294.
        DEFAULT_WIDTH = (int) (screenWidth / 3 - DEFAULT_DELETE_WIDTH * density);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    // 改变是否可以滚动，true为可以滚动。
    public void setSlidingEnable(boolean isSC) {
        webViewContainer.setSlidingEnable(isSC);
    }

    /**
     * 获取标签页数量
     *
     * @return
     */
    public int getTabCount() {
        return mTabs.size();
    }

    /**
     * 设置字体
     */
    public void changeTextSize() {
        // A null tab list is treated as zero tabs; the same guard appears in each of the change*
        // loops below.
        int size = mTabs == null ? 0 : mTabs.size();
        for (int i = 0; i < size; i++) {
            Tab t = mTabs.get(i);
            t.changeTextSize();
        }
    }

    /**
     * 设置图片加载
     */
    public void changeImageLoad() {
        int size = mTabs == null ? 0 : mTabs.size();
        for (int i = 0; i < size; i++) {
            Tab t = mTabs.get(i);
            t.changeImageLoad();
        }
    }

    /**
     * 设置是否记住密码
     */
    public void changeSavePass() {
        int size = mTabs == null ? 0 : mTabs.size();
        for (int i = 0; i < size; i++) {
            Tab t = mTabs.get(i);
            t.changeSavePass();
        }
    }

    /**
     * changeNoTrace
     */
    public void changeNoTrace() {
        int size = mTabs == null ? 0 : mTabs.size();
        // The sync manager is created before CookieManager is used; all cookies are removed, and
        // cookies are accepted again only while no-trace mode is off.
        CookieSyncManager.createInstance(mainActivity);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(!Controller.getInstance().isNoTraceEnable(mainActivity));
        for (int i = 0; i < size; i++) {
            Tab t = mTabs.get(i);
            t.changeNoTrace();
        }
    }

    /**
     * changeBrowserAgent
     */
    public void changeBrowserAgent() {
        int size = mTabs == null ? 0 : mTabs.size();
        for (int i = 0; i < size; i++) {
            Tab t = mTabs.get(i);
            t.changeBrowserAgent();
        }
    }

    /**
     * 获取所有标签页的列表
     */
    public List<Tab> getTabs() {
        return mTabs;
    }

    // 判断标签页可创建
    boolean canCreateNewTab() {
        // True until the list holds exactly MAX_TABS tabs.
        return !(MAX_TABS == mTabs.size());
    }

    //根据标签页的索引获取该标签页的对象
    Tab getTab(int index) {
        if (index >= 0 && index < mTabs.size()) {
            return mTabs.get(index);
        } else {
            return null;
        }
    }

    // 根据所提交的标签页唯一ID获取对象
    Tab getTabFromId(long id) {
        // An id of 0 never matches; tab ids come from System.currentTimeMillis() in addNewTab.
        // When two tabs share an id, the first in list order is returned.
        int size;
        if (id != 0) {
            size = getTabCount();
            for (int i = 0; i < size; i++) {
                Tab t = getTab(i);
                if (id == t.getTabId()) {
                    return t;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    // 根据状态打开URL
    // 成功状态
    // 是否首次加载
    // 相应url
    // 相应的Tab
    public void open(String pUrl, boolean pUrlState, boolean pIsHome, final Tab pCurTab, String... urls) {
        // The original, unmodified URL is kept so the bookmark listener receives it.
        String url = pUrl;
        // On a first load the tab leaves home mode so its page is shown instead of the grid.
        if (pIsHome) {
            pCurTab.setIsHome(false);
        }
        if (pUrlState) {
            pCurTab.setIsError(false, pUrl, null);
            pCurTab.loadUrl(pUrl);
        } else {
            // urls[0] is the error text; callers passing pUrlState false must supply at least one
            // extra argument, as openUrlError does.
            pCurTab.setIsError(true, pUrl, urls[0]);
            pCurTab.setUrl(pUrl);
        }
        if (mainActivity.onBookmarkChange != null) {
            mainActivity.onBookmarkChange.onChange(url);
        }
        // A first load in the current tab shows the web container at once. In every other case the
        // tab's view is captured as a thumbnail 1500 ms later and then removed from the container,
        // and Controller is marked finished right away; restoreState polls this flag.
        if (pIsHome && pCurTab.getTabId() == mCurrentTab.getTabId()) {
            showWebContainer();
        } else {
            // Created lazily on the calling thread and shared with addNewTab and restoreState.
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pCurTab.setScreenShot(takeScreenShot(pCurTab.getView()));
                    // 截屏后将该视图从容器中移除
                    webViewContainer.removeViewInLayout(pCurTab.getView());
                }
            }, 1500);
            Controller.getInstance().setFinished(true);
        }
    }

    public void addTab() {
        addNewTab(false);
        showHome();
    }

    // 在后台开启URL
    void addTabBackground(String url) {
        // A background tab leaves mCurrentTab unchanged, so the tab is passed explicitly and its
        // own id reaches the intercept call.
        Tab background = addNewTab(true);
        navigateToUrl(url, background, true);
    }

    // 在前台打开URL
    void addTabForeground(String url) {
        addNewTab(false);
        // Passing null makes navigateToUrl use mCurrentTab, which addNewTab(false) has just set to
        // the new tab.
        navigateToUrl(url, null, true);
    }

    // 加载URL
    public BrowserWebView navigateToUrl(String preUrl, Tab curTab, boolean isRerecordUrl) {
        // The fullscreen preference is applied again on every navigation.
        if (Controller.getInstance().isFullScreen(mainActivity)) {
            mainActivity.fullScreen();
        } else {
            mainActivity.exitFullScreen();
        }
        String url = preUrl;
        BrowserWebView webView = null;

        // Null or empty input returns null before anything is recorded or loaded.
        if (url == null || url.length() <= 0) {
            return null;
        }
        // Cleared here and set again by open, which lets restoreState's loop wait for a page
        // before it adds the next tab.
        Controller.getInstance().setFinished(false);
        // The raw input is stored as a search record before it is rewritten.
        this.createSearch(url);
        // 判断是否网址
        if (url.startsWith("http://203.0.113.10") || UrlUtils.isURL(url)) {
            url = com.garralia.txtw.utils.UrlUtils.getHttpUrl(url);
        } else {
            if (!url.startsWith("file://") && !"about:blank".equals(url)) {
                url = com.garralia.txtw.utils.UrlUtils.getSearchUrl(mainActivity, url);
            }
        }

        // The id of the target tab is sent with the intercept request so the asynchronous result
        // finds the right tab.
        long id = 0;
        if (curTab == null) {
            id = mCurrentTab.getTabId();
        } else {
            id = curTab.getTabId();
        }

        // A new page container is created only when isRerecordUrl is true; otherwise webView stays
        // null and null is returned.
        if (isRerecordUrl == true) {
            if (curTab == null) {
                webView = createNewWindow(mCurrentTab).webView;
            } else {
                webView = createNewWindow(curTab).webView;
            }
        }

        if (url.startsWith("file://")) {
            webView.loadUrl(url);
        } else {
            mainActivity.updateUrlBar(url);
            if (curTab != null) {
                // The target tab and the background flag are set together under the same monitor.
                synchronized (mLock) {
                    Controller.getInstance().setTab(curTab);
                    Controller.getInstance().setBackground(true);
                }
            }
            // The outcome returns through openUrlSuccess or openUrlError with this id.
            mainActivity.intercept(url, id);
        }
        return webView;
    }

    // 保存搜索记录
    private void createSearch(String url) {
        ContentUriWrapper.saveAsSearchByBean(mainActivity.getContentResolver(), url);
    }

    public void openUrlSuccess(String url, long id, boolean isFirstLoad, ArrayList<Map<String, RuleEntity>> list) {
        // 拦截进来影响后处理步骤加上在主线程中打开URL的方法
        mainActivity.hideKeyboard(true);
        // If the tab was removed while the request was running, the lookup returns null and the
        // result is dropped.
        Tab curTab = getTabFromId(id);
        if (null != curTab) {
            curTab.setAdFilter(list);
            open(url, true, isFirstLoad, curTab);
        }
    }

    public void openUrlError(String url, long id, boolean isFirstLoad, String error) {
        // 拦截进来影响后处理步骤加上在主线程中打开URL的方法
        mainActivity.hideKeyboard(true);
        Tab curTab = getTabFromId(id);
        if (null != curTab) {
            open(url, false, isFirstLoad, curTab, error);
        }
    }

    /**
     * 添TAB
     *
     * @param background
     * @param id
     * @return
     */
    protected Tab addNewTab(boolean background, String... id) {
        Tab result;
        // Locks on the same container object as the tab-switching methods, so the list and current
        // tab change together.
        synchronized (webViewContainer) {

            if (!background) {
                // The tab id is the creation time in milliseconds.
                Tab tab = new Tab(this, true, System.currentTimeMillis());
                tab.putInForeground();
                // The previous tab's views are detached before the new tab becomes current.
                if (mCurrentTab != null) {
                    mCurrentTab.removeTabFromContentView(webViewContainer);
                }
                mCurrentTab = tab;

                // The delayed screenshot is scheduled only while mHandler is still null, so only
                // the first foreground tab created before any handler exists gets it. The runnable
                // reads mCurrentTab 500 ms later, not the tab created here.
                if (mCurrentTab != null && mHandler == null) {
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentTab.setScreenShot(takeScreenShot(null));
                        }
                    }, 500);
                }
                mTabs.add(tab);
                // A foreground tab is appended and the index points at it; for example, with three
                // tabs already open, currentTabIndex becomes 3.
                currentTabIndex = mTabs.size() - 1;
                result = mCurrentTab;
            } else {
                // A background tab is appended without changing currentTabIndex or mCurrentTab.
                Tab tab2 = new Tab(this, false, System.currentTimeMillis());
                tab2.putInBackground();
                mTabs.add(tab2);
                result = tab2;
            }
        }
        return result;
    }

    /**
     * 创建新页
     *
     * @param tab
     * @return
     */
    protected BrowserTabContainer createNewWindow(Tab tab) {
        // Inflated without a parent; it is attached to webViewContainer below.
        BrowserTabContainer webViewContainerMain = (BrowserTabContainer) mInflater.inflate(R.layout.webview, null);

        // The tab records the new web view at the container's current screen index.
        tab.addWebView(webViewContainerMain, getCurrentScreen());
        // removeLast is called before addView, so the new page is appended after whatever
        // removeLast leaves.
        webViewContainer.removeLast();
        //向webViewContainer中添加一条Child并记录之
        webViewContainer.addView(webViewContainerMain);

        //如果直接加载的话，需要执行以下一条代码，而这段代码是调用滑动启动的
        if (tab.isForeground()) {
            // For a foreground tab the container moves to the new page; false is passed to
            // slideRight.
            webViewContainer.slideRight(false);
        }
        return webViewContainerMain;
    }

    public void removeEmptyWindow() {
        // Trailing views are removed while the current tab reports a null URL. The loop stops as
        // soon as a URL is present or removeLastView returns false.
        while (true) {
            if (getUrl() == null) {
                boolean isURL = mCurrentTab.removeLastView(webViewContainer);
                if (!isURL) {
                    break;
                }
                mCurrentTab.setCurrentWebView(webViewContainer.getCurScreen());
            } else {
                break;
            }
        }
    }

    private int getCurrentScreen() {
        return webViewContainer.getCurScreen();
    }

    /**
     * 数据重新加载及统计相关标签页信息
     */
    public void loadScreenShot() {
        mCurrentTab.setScreenShot(takeScreenShot(null));
    }

    public void clearCache() {
        mCurrentTab.clearCache();
    }

    public String getUrl() {
        return mCurrentTab.getUrl();
    }

    public String getLastViewUrl() {
        return webViewContainer.getLastView().getUrl();
    }

    /**
     * 停止加载网页
     */
    public void stopLoad() {
        mCurrentTab.stopLoad();
    }

    /**
     * 重新加载网页
     */
    public void reload() {
        mCurrentTab.reload();
    }

    /**
     * 判断是否是同一站点
     */

    public boolean isSameUrl(String inputURL) {
        return mCurrentTab.isSameUrl(inputURL);
    }

    /**
     * 对当前标签页截屏
     *
     * @return Bitmap
     */

    public Bitmap takeScreenShot(View view) {
        // Without a view the capture uses the full screen size; with a view it uses the activity's
        // container size. Both use the same thumbnail width.
        if (view == null) {
            return Global.takeScreenShot(view, mainActivity, screenWidth, screenHeight, DEFAULT_WIDTH, density);
        } else {
            return Global.takeScreenShot(view, mainActivity, mainActivity.getContainerWidth(), mainActivity.getContainerHeight(), DEFAULT_WIDTH,
                    density);
        }
    }

    /**
     * 判断当前标签页是否可删除
     */
    public boolean canRemoveTab() {
        // The last remaining tab cannot be removed; callers check this before removeTab.
        return mTabs.size() > 1;
    }

    /**
     * 删除标签页
     *
     * @param removeIndex
     */
    void removeTab(int removeIndex) {

        // Only the upper bound is checked.
        if (removeIndex < mTabs.size()) {
            // The removed tab is stopped, detached and backgrounded before the list entry is
            // removed.
            Tab removedTab = mTabs.get(removeIndex);
            removedTab.stopLoad();
            removedTab.removeTabFromContentView(webViewContainer);
            removedTab.putInBackground();
            mTabs.remove(removeIndex);

            // When the current tab is removed, the first tab becomes current, not a neighbour.
            // Example: tabs A, B, C with index 2; removing 2 makes A current at index 0.
            if (currentTabIndex == removeIndex) {
                currentTabIndex = 0;
                if (mTabs.size() > 0) {
                    mCurrentTab = mTabs.get(currentTabIndex);
                    mCurrentTab.putInForeground();
                    mCurrentTab.attachTabToContentView(webViewContainer);
                }
                if (isHome()) {
                    showHome();
                } else {
                    showWebContainer();
                }

            } else {
                // 被删除的标签页在当前标签页之前时，索引前移
                if (currentTabIndex > removeIndex) {
                    // Example: current index 2 and removing index 0 gives index 1, so it still
                    // points at the same tab.
                    currentTabIndex--;
                }
            }
        }
    }

    protected void changeStateOfHome() {
        mainActivity.updateUI();
        mainActivity.mUrlEditText.clearFocus();
    }

    // Switch between tabs
    public void switchTab(int preIndex) {

        // Switching to the tab already shown, or to an index past the end, does nothing.
        if (currentTabIndex != preIndex && preIndex < mTabs.size()) {

            // The old tab is paused, its screen index saved, then backgrounded and detached before
            // the new tab is attached, foregrounded and resumed.
            synchronized (webViewContainer) {
                // 停止当前标签页事件
                mCurrentTab.doOnPause();
                // 保存当前屏索引值并记录；
                mCurrentTab.setCurrent(getCurrentScreen());
                // 进入标签以进入后台
                mCurrentTab.putInBackground();
                // 从内容视图中移除
                mCurrentTab.removeTabFromContentView(webViewContainer);
                // set the new tab mCurrentTab
                mCurrentTab = mTabs.get(preIndex);
                // 附加到内容视图
                mCurrentTab.attachTabToContentView(webViewContainer);
                // 进入前台
                mCurrentTab.putInForeground();
                // 开启当前标签页事件
                mCurrentTab.doOnResume();
                // 记录当前标签页坐标值
                currentTabIndex = preIndex;
            }
            // 判断标签页列表是否网页或Gridview网页
            if (isHome()) {
                // After the switch, the grid or the web container is shown depending on the new
                // tab's home flag.
                showHome();
            } else {

                showWebContainer();
            }

        }
    }

    // 转到前一个标签页
    public void switchPreTab() {
        // Does nothing on the first tab.
        if (currentTabIndex - 1 >= 0) {
            synchronized (webViewContainer) {
                // 停止当前标签页事件
                mCurrentTab.doOnPause();
                // 保存当前屏索引值并记录；
                mCurrentTab.setCurrent(getCurrentScreen());
                // 进入标签以进入后台
                mCurrentTab.putInBackground();
                // 从内容视图中移除
                mCurrentTab.removeTabFromContentView(webViewContainer);
                // set the new tab mCurrentTab
                mCurrentTab = mTabs.get(currentTabIndex - 1);
                // 附加到内容视图
                mCurrentTab.attachTabToContentView(webViewContainer);
                // 进入前台
                mCurrentTab.putInForeground();
                // 开启当前标签页事件
                mCurrentTab.doOnResume();
                // 记录当前标签页坐标值
                currentTabIndex -= 1;
            }
            // 判断标签页列表是否网页或Gridview网页
            if (isHome()) {
                showHome();
            } else {

                showWebContainer();
            }
        }
    }

    // 转到后一个标签页
    public void switchNextTab() {
        // Does nothing on the last tab.
        if (currentTabIndex + 1 < mTabs.size()) {
            synchronized (webViewContainer) {
                // 停止当前标签页事件
                mCurrentTab.doOnPause();
                // 保存当前屏索引值并记录；
                mCurrentTab.setCurrent(getCurrentScreen());
                // 进入标签以进入后台
                mCurrentTab.putInBackground();
                // 从内容视图中移除
                mCurrentTab.removeTabFromContentView(webViewContainer);
                // set the new tab mCurrentTab
                mCurrentTab = mTabs.get(currentTabIndex + 1);
                // 附加到内容视图
                mCurrentTab.attachTabToContentView(webViewContainer);
                // 进入前台
                mCurrentTab.putInForeground();
                // 开启当前标签页事件
                mCurrentTab.doOnResume();
                // 记录当前标签页坐标值
                currentTabIndex += 1;
            }
            // 判断标签页列表是否网页或Gridview网页
            if (isHome()) {
                showHome();
            } else {

                showWebContainer();
            }
        }
    }

    // 显示首页
    public void showHome() {

        // null tells the bookmark listener that no page URL is shown.
        if (mainActivity.onBookmarkChange != null) {
            mainActivity.onBookmarkChange.onChange(null);
        }
        if (Controller.getInstance().isFullScreen(mainActivity)) {
            mainActivity.fullScreen();
        } else {
            mainActivity.exitFullScreen();
        }
        // Loading stops before the container is hidden.
        mCurrentTab.stopLoad();
        hideWebContainer();
        // 显示首页Gridview网格
        mainActivity.showGridView();
        // 更新界面状态
        changeStateOfHome();
    }

    // 隐藏网页容器
    public void hideWebContainer() {
        if (webViewContainer != null) {
            // Only VISIBLE is changed to INVISIBLE; a GONE container is left as it is.
            if (webViewContainer.getVisibility() == View.VISIBLE) {
                webViewContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 显示网页容器
    public void showWebContainer() {
        if (webViewContainer != null) {
            // Only INVISIBLE is changed to VISIBLE; the grid is hidden and the UI updated either
            // way.
            if (webViewContainer.getVisibility() == View.INVISIBLE) {
                webViewContainer.setVisibility(View.VISIBLE);
            }
        }
        // 隐藏首页Gridview网格
        mainActivity.hideGridView();
        // 更新界面状态
        changeStateOfHome();
    }

    // 销毁当前标签页的网页视图
    public void clearTab() {
        mCurrentTab.destroyWebView(webViewContainer);
    }

    // 替换或加载当前View
    public void replaceCurrentView() {
        mCurrentTab.doOnPause();
    }

    /**
     * 监听手机物理键返回
     */
    public void simulateKeyBack() {

        // The name of the activity on top is compared with MAIN_ACTIVITY below.
        String topActivity = CommonUtils.getTopActivity(mainActivity);
        // 判断是否首页
        if (isHome()) {
            // While the home shortcuts are shaking, Back only stops the animation.
            if (HomePageAddEasywayAdapter.isShaking) {// 如果首页快捷方式处于抖动状态，停止抖动并且不返回
                HomePageAddEasywayAdapter.homeAdapterStopAnimation(mainActivity);
                return;
            } else {// 为正常显示状态
                // On the home page the exit dialog is shown, and the code then continues to the
                // navigation step below.
                if (topActivity.equals(MAIN_ACTIVITY)) {
                    ToolsPopWindow.showExitDialog(mainActivity);
                }

            }
        }
        // Back first tries to go to the previous page; if that is not possible, a web tab returns
        // to the home grid.
        if (topActivity.equals(MAIN_ACTIVITY)) {
            // 返回上页
            boolean canGoback = mainActivity.navigatePrevious();
            // 返回网络搜索视图
            if (!canGoback) {
                if (!isHome()) {
                    // 设置当前标签视图为主页
                    setIsHome(true);
                    // 替换或加载当前View
                    replaceCurrentView();
                    // 显示标签网格
                    showHome();
                }
            }
        }
    }

    // 获取当前标签视图。
    public BrowserWebView getCurrentWebView() {
        return mCurrentTab.getWebView();
    }

    // 获取设置当前标签视图
    Tab getCurrentTabs() {
        return mCurrentTab;
    }

    // 判断可上一页
    boolean canGoBack() {
        return webViewContainer.canGoBack();
    }

    public boolean canGoBackInWeb() {
        // Returns false when the tab has no web view yet.
        return mCurrentTab.getWebView() != null ? mCurrentTab.getWebView().canGoBack() : false;
    }

    public int getErrorCode() {
        return mCurrentTab.getErrorCode();
    }

    // 判断可进入下页
    boolean canGoForward() {
        return webViewContainer.canGoForward() && !isHome();
    }

    // 判断当前标签页是否可切换
    boolean canGoToTab() {
        // True only on the home page while the tab holds at least one page.
        return (!(mCurrentTab.getCount() < 1) && isHome());
    }

    // 暂停事件
    void doOnPause() {
        mCurrentTab.doOnPause();
    }

    // 恢复事件
    void doOnResume() {
        mCurrentTab.doOnResume();
    }

    // 加载AdSweep.js库
    private void loadAdSweep() {
        mCurrentTab.loadAdSweep();
    }

    // 获取当前标签的加载进度
    private int getProgress() {
        return mCurrentTab.getProgress();
    }

    // 当前网页后退
    public void goWebBack() {
        BrowserWebView curWebView = mCurrentTab.getWebView();
        curWebView.goBack();
    }

    void goBack() {
        webViewContainer.slideLeft(true);
    }

    String getTitle() {
        return mCurrentTab.getTitle();
    }

    // 获取地址前面的图片icon标示
    Bitmap getFavicon() {
        return mCurrentTab.getFavicon();
    }

    // 获取标签页加载判断状态
    boolean isLoading() {
        return mCurrentTab.isLoading();
    }

    // 判断标签视图是否标签首页。
    boolean isHome() {

        return mCurrentTab.isHome();
    }

    public void applyPreferences(MainActivity ma) {
        // set preferences on tabs also
        for (Tab tab : mTabs) {
            tab.initializeOptions();
        }
    }

    void goForward() {
        webViewContainer.slideRight(true);
    }

    // 设置是否主页
    void setIsHome(boolean webHome) {
        mCurrentTab.setIsHome(webHome);
    }

    public MainActivity getContext() {

        return mainActivity;
    }

    public Tab getCurrentTab() {

        return mCurrentTab;
    }

    public void stopLoading() {
        mCurrentTab.stopLoading();

    }

    public void setCurrentWebView(int i) {
        mCurrentTab.setCurrentWebView(i);

    }

    public void recycle() {
        // Bitmaps are recycled, but each tab keeps its reference to them.
        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = mTabs.get(i).getShot();
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 保存所有打开的活动的标签
     */
    void saveState(Bundle outState) {
        // Only tabs whose saveState returns true are written, under consecutive keys "tab0",
        // "tab1" and so on, so positions in the bundle can differ from list positions.
        int numTabs = getTabCount();
        List<Integer> savedTabs = new ArrayList<Integer>();
        int currentTab = -1;
        for (int i = 0; i < numTabs; i++) {
            Tab t = getTab(i);
            if (t.saveState()) {
                savedTabs.add(i);
                outState.putBundle("tab" + (savedTabs.size() - 1), t.getSavedState());
            }
        }
        // Store the index of the current tab within savedTabs.
        // If the current tab was not saved, savedTabs will be searched for the
        // nearest index of a saved tab before it.
        currentTab = savedTabs.indexOf(currentTabIndex);
        if (currentTab == -1) {
            int size = savedTabs.size();
            for (int i = size - 1; i >= 0; i--) {
                if (savedTabs.get(i) < currentTabIndex) {
                    currentTab = i;
                    break;
                }
            }
        }
        outState.putInt("numTabs", savedTabs.size());
        // If currentTab is not valid, it will set itself to 0
        if (currentTab < 0 || currentTab >= savedTabs.size()) {
            currentTab = 0;
        }
        outState.putInt("currentTab", currentTab);
    }

    // True indicates saved tab state was found
    boolean restoreState(final Bundle inState) {
        // A null bundle, a missing "numTabs" key or no saved tabs returns false and leaves the
        // existing tabs untouched.
        final int numTabs = (inState == null) ? -1 : inState.getInt("numTabs", -1);
        boolean restoredTabs = false;
        if (numTabs <= 0) {
            return restoredTabs;
        } else {
            // Existing tabs and the current tab are dropped before restoring.
            mTabs.clear();
            mCurrentTab = null;
            final int currentTab = inState.getInt("currentTab", -1);
            final int tabCount = numTabs;
            // A worker thread restores the tabs one at a time. Before each tab it waits, checking
            // every 500 ms, until Controller reports the previous load finished, then posts the
            // tab creation to the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    for (int i = 0; i < tabCount; i++) {
                        final int tabIndex = i;
                        // 判断是否打开，需要等待onPageFinish的触发
                        while (true) {
                            if (!Controller.getInstance().isFinished()) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    Logger.v(LOGTAG, "中断异常发生");
                                }
                            } else {
                                break;
                            }
                        }
                        // A Handler built on this worker thread must be given the main Looper so
                        // addNewTab runs on the UI thread.
                        if (mHandler == null) {
                            // 在子线程中创建，须绑定主线程的Looper
                            mHandler = new Handler(Looper.getMainLooper());
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                // The saved current tab is restored as a foreground tab and all
                                // others as background tabs; a failed restore is only logged.
                                if (tabIndex == currentTab) {
                                    Tab t = addNewTab(false);
                                    if (!t.restoreState(inState.getBundle("tab" + tabIndex))) { // 如果恢复失败则创建新页，只跳到首页
                                        Logger.w(LOGTAG, "Fail in restoreState, load home page.");
                                    }
                                } else {
                                    Tab t = addNewTab(true);
                                    if (!t.restoreState(inState.getBundle("tab" + tabIndex))) {
                                        Logger.w(LOGTAG, "Fail in restoreState, load home page.");
                                    }
                                }
                            }
                        });
                    }

                }
            }).start();

            // Returns true at once, while the tabs are still being added by the worker thread.
            restoredTabs = true;
            return restoredTabs;
        }
    }

    private void setCurrentTab(Tab tab) {

        mCurrentTab = tab;
    }

    public boolean isError() {
        return mCurrentTab.isError();
    }

    /**
     * 更新进度条。
     */
    public void updateProgress() {

        int progress = getProgress();
        // At 100 the bar is hidden and 100 is passed on. Otherwise 21 is added first; for example,
        // 50 becomes 71 for both the bar and the activity.
        if (progress == 100) {
            if (mProgressBar != null) {
                if (mProgressBar.getVisibility() == View.VISIBLE)
                    mProgressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mProgressBar != null) {
                // 重复性拦截进度条一次增加
                progress += DEFAULT_INTERCEPT_PROGRESS_TOTAL;
                mProgressBar.setProgress(progress);
            }
        }
        mainActivity.setProgress(progress);
    }

    public boolean canHideCustomView() {
        return mCurrentTab.canHideCustomView();
    }

    public void hideCustomView() {
        mCurrentTab.hideCustomView();
    }

    /**
     * 更新进度条。
     */
    public void updateProgress(float progress) {
        // 如果原网页无拦截则可以直接加载非拦截网页进度条
        if (mProgressBar.getVisibility() == View.INVISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
            int curProgress = mProgressBar.getProgress();
            if (curProgress != 0) {
                mProgressBar.setProgress(0);
            }
        }
        // The sum is truncated to an int; for example, 20 plus 1.0 gives 21.
        int curProgress = (int) (mProgressBar.getProgress() + progress);
        mProgressBar.setProgress(curProgress);
    }

    /**
     * 更新广告拦截进度条
     */
    public void updateProgress4Intercept() {
        // Sets the bar to the fixed value 21.
        mProgressBar.setProgress(DEFAULT_INTERCEPT_PROGRESS_TOTAL);
    }
}
