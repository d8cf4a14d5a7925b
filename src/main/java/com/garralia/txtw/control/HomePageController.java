/*
 * Builds the browser home page and feeds the pages of its pager. The constructor inflates the
 * layout, starts a background fetch of the logo image and fills the bookmark grid. Bookmarks come
 * either from the white-list preference or from the local database, followed by a server refresh.
 * When both the logo and bookmark loads have reported through notifyStateProgressChange, the
 * listener's onLoadComplete runs. The IViewPagerAdapter methods serve page 0 as the navigation
 * page and pages 1 onward as HomePageBookmarksManager pages, and mHandler keeps the page count in
 * step with that manager. No pages are reported until setContentClientHeight supplies a client
 * height.
 */
package com.garralia.txtw.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.HomeBookMarkAdapter;
import com.garralia.txtw.adapter.ViewPagerAdapter;
import com.garralia.txtw.dao.NavigationDao;
import com.garralia.txtw.entity.NavigationEntity;
import com.garralia.txtw.factory.HomePageIconFactory;
import com.garralia.txtw.factory.WebSiteServiceDataFactory;
import com.garralia.txtw.interfaces.IViewPagerAdapter;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.UrlUtil;
import com.garralia.txtw.util.thread.Executable;
import com.garralia.txtw.view.CirclePageIndicator;
import com.garralia.txtw.view.FloatingActionButton;
import com.melsarel.base.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HomePageController extends BaseController implements IViewPagerAdapter, ViewPager.OnPageChangeListener {
    
    private static final String TAG = "HomePageController";
    
    /**
     * Callbacks to the owning screen: load completion, leaving full screen, and pager scroll
     * events forwarded from the indicator.
     */
    public interface HomePageListener{
        public void onLoadComplete();
    	public void requestFullScreen(boolean fullScreen);
    	public void onPageScrollStateChanged(int state);
        public void onPageScrolled(int position,float offset,int offsetPixels);
    }
    public static final int MESSAGE_PAGE_CHANGED = 0;
    public static final int MESSAGE_PAGE_DELETE = 1;
    public static final int MESSAGE_REACH_LIMIT_TIP = 2;

    private Activity mContext;
    private MainPageController mMainPageController = null;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private View mHomePage;
    /**
     * The Handler is built with no explicit Looper, so messages run on the thread that constructed
     * this controller. HomePageBookmarksManager receives this handler in the constructor, which
     * lets it post page changes here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_PAGE_CHANGED:
                // Re-reads the full page count from the manager rather than adjusting the local
                // count, then refreshes the pager so getCount reflects it.
                mBookmarkPageCount = HomePageBookmarksManager.getInstance().getPageCount();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                Log.i(TAG, "bookmark count:" + mBookmarkPageCount);
                break;
            case MESSAGE_PAGE_DELETE:
                // Only a bookmark page deletion lowers the local count. The indicator is redrawn
                // in every case, so setCirclePageIndicator must have run before such a message
                // arrives.
                if (msg.obj instanceof HomePageBookmarkController) {
                    mBookmarkPageCount--;
                    mAdapter.notifyDataSetChanged();
                }
                mIndicator.invalidate();
                Log.i(TAG, "bookmark count:" + mBookmarkPageCount);
                break;
            case MESSAGE_REACH_LIMIT_TIP:
                // msg.obj is cast to String, so senders of this message must pass a String or
                // null. Null or empty text shows no toast.
                String message = (String) msg.obj;
                if(!TextUtils.isEmpty(message)){
                    ToastUtil.make(mContext, message);
                }
                break;
			}
		}
	};
	/**
	 * Stays null until setContentClientHeight runs. While it is null, getCount returns 0 and the
	 * pager shows nothing.
	 */
	private Integer mBookmarkClientHeight;
    private NavigationPageController mNavigationPageController;
    private ViewPagerAdapter mAdapter;
    private int mBookmarkPageCount;
    /**
     * Counts finished loads. The logo load and the bookmark load each add one, and onLoadComplete
     * fires only when the count reaches exactly 2.
     */
    AtomicInteger stateProgress = new AtomicInteger(0);
    private HomeBookMarkAdapter homeBookMarkAdapter;
    private HomePageListener mListener;
    private RelativeLayout rlSearchBar;
    private RelativeLayout rlWhiteListTip;
    private ImageView ivCloseWhiteList;
    private FloatingActionButton mFloatingBtn;
    private ImageView ivHomeIcon;
    private GridView gvBookmark;
    /**
     * Order matters here. mAdapter and homeBookMarkAdapter must exist before setView, because
     * setView attaches the grid adapter and loadHomeBookMarks writes into it. The handler is a
     * field initializer, so it is ready before the manager's init receives it.
     */
    public HomePageController(Activity context) {
        super(context);
        mContext = context;
        stateProgress.set(0);
        mAdapter = new ViewPagerAdapter(this);
        HomePageBookmarksManager.init(context, mHandler);
        homeBookMarkAdapter = new HomeBookMarkAdapter(context, new HomeBookMarkAdapter.AdapterListener() {
            @Override
            public void onLoadImage(ImageView ivImg, String url, int defaultRes) {
                loadImage(mContext, ivImg, url,defaultRes);
            }
        });
        setView();
    }
    
    public void setListener(HomePageListener mListener) {
        this.mListener = mListener;
    }
    
    private void setView(){
        mHomePage = LayoutInflater.from(mContext).inflate(R.layout.home_page_new, null);

        ivHomeIcon = (ImageView) mHomePage.findViewById(R.id.ivHomeIcon);
        //EBEN 82004 机型上单独调整首页图片的尺寸和位置
        if(Build.MODEL.equals("EBEN 82004")){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivHomeIcon.getLayoutParams();
            layoutParams.width = (int) dp2px(290);
            layoutParams.height = (int) (layoutParams.width * 0.367);
            layoutParams.topMargin = -(int)(dp2px(80)+layoutParams.height);
            ivHomeIcon.setLayoutParams(layoutParams);
        }
        loadHomeIcon();
        rlSearchBar = (RelativeLayout) mHomePage.findViewById(R.id.rlSearchBar);
        rlWhiteListTip = (RelativeLayout) mHomePage.findViewById(R.id.rlWhiteListTip);
        ivCloseWhiteList = (ImageView) mHomePage.findViewById(R.id.ivCloseWhiteList);
        ivCloseWhiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlWhiteListTip.setVisibility(View.GONE);
            }
        });
        mFloatingBtn = (FloatingActionButton) mHomePage.findViewById(R.id.floating_btn);
        mFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens without a listener. Otherwise it leaves full screen and clears
                // both the full-screen and read-mode preferences, so the choice persists.
                if (mListener!=null) {
                    mListener.requestFullScreen(false);
                    AppPreference.setFullScreenMode(mContext, false);
                    AppPreference.setReadMode(mContext, false);
                }
            }
        });
        gvBookmark = (GridView) mHomePage.findViewById(R.id.gvBookmark);
        gvBookmark.setAdapter(homeBookMarkAdapter);
        gvBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped entry's url opens through the shared WebViewTagManager instead of in
                // this view.
                NavigationEntity entity = (NavigationEntity) homeBookMarkAdapter.getItem(position);
                WebViewTagManager.getInstance().loadUrl(entity.getUrl());
            }
        });

        loadHomeBookMarks();
    }

    private void loadHomeIcon() {
        runBackgroundTask(new Executable<String>() {
            @Override
            public String onRun(Object... params) {
                // Runs on a background thread. A null result, a failed result or a missing
                // "logo_img" entry still reaches postResult, as an empty string or null.
                HomePageIconFactory factory = new HomePageIconFactory(mContext);
                ServerResult<Map<String, Object>> serverResult = factory.getHomeIcon();
                String imageUrl = "";
                if (serverResult != null) {
                    Map<String, Object> map = serverResult.getResultData();
                    if (serverResult.isSuccess()) {
                        imageUrl = (String) map.get("logo_img");
                    }
                }
                return imageUrl;
            }

            @Override
            public void postResult(String result) {
                // The drawable pic_homepage is passed as the default image. This counts as one of
                // the two loads that notifyStateProgressChange waits for.
                loadImage(mContext, ivHomeIcon,result,R.drawable.pic_homepage);
                notifyStateProgressChange();
            }
        });
    }

    public float dp2px(float dp) {
        float densityDpi = mContext.getResources().getDisplayMetrics().density;
        // The 0.5 makes the later int cast round to nearest. For example, 80 dp at density 1.5
        // gives 120.5, which casts to 120.
        return (dp * densityDpi + 0.5f);
    }

    /**
     * 首页icon/书签读取完成
     * 通知界面刷新
     */
    private void notifyStateProgressChange() {
        // The lock makes the increment and the comparison with 2 a single step together with the
        // listener call. Later calls, such as a reload through notifyWhiteModeChanged, push the
        // count past 2, so onLoadComplete fires once per controller.
        synchronized (this) {
            if (stateProgress.addAndGet(1) == 2) {
                if (mListener != null) {
                    mListener.onLoadComplete();
                }
            }
        }
    }

    private void loadHomeBookMarks(){
        // White-list mode takes bookmarks from preferences with no network call. It counts
        // toward stateProgress like the server load does.
        if(AppPreference.getWhiteWebsiteMode(mContext)){
            String urls = AppPreference.getWhiteWebsite(mContext);
            List<NavigationEntity> navigations = UrlUtil.parseWhiteUrls2(urls);
            // A null or empty parse leaves the grid's previous entries in place.
            if(null != navigations && !navigations.isEmpty()){
                homeBookMarkAdapter.setDefaultMarkCount(navigations.size());
                homeBookMarkAdapter.setNewData((ArrayList<NavigationEntity>) navigations);
            }
            notifyStateProgressChange();
            return;
        }
        // The database copy is shown at once, on the calling thread. It is kept as result so
        // postResult can skip redrawing when the server returns the same urls.
        final List<NavigationEntity> result = loadDataFromLocal();
        if(!result.isEmpty()) {
            homeBookMarkAdapter.setDefaultMarkCount(result.size());
            homeBookMarkAdapter.setNewData((ArrayList<NavigationEntity>) result);
        }
        runBackgroundTask(new Executable<List<NavigationEntity>>() {
            @Override
            public List<NavigationEntity> onRun(Object... params) {
                WebSiteServiceDataFactory dataFactory = new WebSiteServiceDataFactory(getContext());
                ServerResult<NavigationEntity> serverResult = dataFactory.getNavigationWebs();
                List<NavigationEntity> navigations = new ArrayList<NavigationEntity>();
                boolean isHasNewNavigation = false;
                // A missing or failed server reply yields an empty list. Empty server data yields
                // null. postResult treats both alike: no grid change, but the progress still
                // counts.
                if (serverResult == null || !serverResult.isSuccess()) {
                    return navigations;
                }

                List<NavigationEntity> data = serverResult.getResultDataList();
                if (data == null || data.isEmpty()) {
                    return null;
                }
                for(NavigationEntity navigation : data){
                    // Only entries whose opt is 2 are displayed. Any entry whose opt is 1 sets a
                    // flag for a broadcast after the loop, and other values are only logged.
                    if(navigation.getOpt() == 2){
                        navigations.add(navigation);
                    }else if(navigation.getOpt() == 1){
                        isHasNewNavigation = true;
                    }else{
                        Log.i(getClass().getSimpleName(), "错误的类型");
                    }
                    // Warms the image cache for every entry that has a remote icon, including
                    // entries that are not displayed.
                    if (!TextUtils.isEmpty(navigation.getRemoteIconUrl())) {
                        loadImage(getContext(),navigation.getRemoteIconUrl(), null);
                    }
                }
                try {
                    // The database is rewritten only when at least one displayable entry came
                    // back. It is then rewritten with every server entry, not only the filtered
                    // ones. Locking on the interned TAG string keeps clear and addAll together for
                    // threads entering this block.
                    if (!navigations.isEmpty()) {
                        synchronized (TAG) {
                            NavigationDao dao = new NavigationDao(getContext());
                            dao.clear();
                            dao.addAll(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(isHasNewNavigation){
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.garralia.txtw.NAVIGATION_UPDATE"));
                }
                return navigations;
            }

            @Override
            public void postResult(List<NavigationEntity> navigations) {
                if (navigations != null && !navigations.isEmpty()) {
                    // Redraws only when notEq finds a difference from the database list. The
                    // progress counter advances on both branches.
                    if(notEq(navigations,result)){
                        homeBookMarkAdapter.setDefaultMarkCount(navigations.size());
                        homeBookMarkAdapter.setNewData((ArrayList<NavigationEntity>) navigations);
                    }
                    notifyStateProgressChange();
                } else {
                    notifyStateProgressChange();
                }
            }
        });
    }

    /**
     * 从本地数据库读取首页书签
     */
    private List<NavigationEntity> loadDataFromLocal() {
        List<NavigationEntity> navigations = new ArrayList<>();
        NavigationDao dao = new NavigationDao(getContext());
        List<NavigationEntity> temp = dao.getNavigation();
        boolean isHasNewNavigation = false;
        // Filters the same way as the server refresh: opt 2 is shown and opt 1 triggers the update
        // broadcast.
        if (!temp.isEmpty()) {
            for(NavigationEntity navigation : temp){
                if(navigation.getOpt() == 2){
                    navigations.add(navigation);
                }else if(navigation.getOpt() == 1){
                    isHasNewNavigation = true;
                }else{
                    Log.i(getClass().getSimpleName(), "本地导航");
                }
            }
        }

        if(isHasNewNavigation) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.garralia.txtw.NAVIGATION_UPDATE"));
        }
        return navigations;
    }

    /**
     * Compares by url only. Lists of different sizes always differ. Otherwise the lists differ if
     * some old url is missing from the new list. For example, old [a, b] against new [b, c] is
     * true because a is missing. Old [a, a] against new [a, b] is false, because only the old urls
     * are looked up.
     */
    private boolean notEq(List<NavigationEntity> newItems,List<NavigationEntity> oldItems) {
        if(newItems.size()!=oldItems.size()){
            return true;
        }
        for(NavigationEntity source : oldItems){
            boolean isChanged = true;
            for(NavigationEntity target : newItems){
                if(target.getUrl().equals(source.getUrl())){
                    isChanged = false;
                }
            }
            if(isChanged){
                return true;
            }
        }
        return false;
    }

    /**
     * Registers this controller as the indicator's page-change listener, so onPageScrolled and
     * onPageScrollStateChanged forward scroll events to mListener.
     */
    public void setCirclePageIndicator(CirclePageIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(this);
    }
    
    public void setContentClientHeight(int marginTop,int marginBottom,int viewportWidth,int viewportHeight) {
        int orientation = mContext.getResources().getConfiguration().orientation;
        // In portrait the client height is the viewport height minus vertical padding. Otherwise
        // it is derived from the viewport width minus horizontal padding and both margins. The
        // refresh afterwards is what first makes getCount non-zero.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBookmarkClientHeight = viewportHeight - mHomePage.getPaddingTop() - mHomePage.getPaddingBottom();
        }else{
            mBookmarkClientHeight = viewportWidth - mHomePage.getPaddingLeft() - mHomePage.getPaddingRight() - marginTop - marginBottom;
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onFullScreen(boolean fullScreen) {
        if (mFloatingBtn==null) {
            return;
        }
        // The floating button is the way out of full screen, so it shows while in full screen and
        // hides otherwise. Both calls pass false.
        if (fullScreen) {
            mFloatingBtn.show(false);
        }else{
            mFloatingBtn.hide(false);
        }
    }
    
    public void switchSelected(int index, boolean smooth) {
        //no-op
    }
    
    public View getHomePageView() {
        return mHomePage;
    }
    
    public int getSelectedIndex() {
        // Index 0 means the search bar is visible. isHomePage relies on this mapping.
        return mHomePage.findViewById(R.id.rlSearchBar).getVisibility()==View.VISIBLE?0:1;
    }

    public boolean isHomePage() {
        return getSelectedIndex() == 0;
    }
    
    @Override
    public void destory() {
        // Only pending page-changed and page-delete messages are removed before the bookmark
        // manager is torn down.
        mHandler.removeMessages(MESSAGE_PAGE_CHANGED);
        mHandler.removeMessages(MESSAGE_PAGE_DELETE);
        HomePageBookmarksManager bookmarksManager = HomePageBookmarksManager.getInstance();
        if (bookmarksManager!=null) {
            bookmarksManager.destory();
        }
    }

    public void notifyWhiteModeChanged(){
        loadHomeBookMarks();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns 0 for the main and navigation controllers. A bookmark page whose checkClientRect
        // returns false gets its manager index plus one, matching the navigation page at 0.
        // Everything else keeps -1.
        int position = -1;
        if (object instanceof MainPageController) {
            position = 0;
        }else if(object instanceof NavigationPageController){
            position = 0;
        }else if(object instanceof HomePageBookmarkController){
            HomePageBookmarkController bookmarkController = (HomePageBookmarkController) object;
            if (!bookmarkController.checkClientRect(mBookmarkClientHeight)) {
                int index = HomePageBookmarksManager.getInstance().findPageIndex(bookmarkController);
                if (index>=0) {
                    position = index + 1;
                }
            }
        }
        return position;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        if(object instanceof NavigationPageController){
            return ((NavigationPageController)object).isViewFrom(view);
        }else if (object instanceof HomePageBookmarkController) {
            return ((HomePageBookmarkController)object).isViewFrom(view);
        }
        // Navigation and bookmark pages decide for themselves whether they own the view. Any other
        // object matches only the view itself.
        return view==object;
    }

    @Override
    public Object instantiateItem(View parent, int position) {
        BaseController controller = null;
        // The navigation controller is created once and reattached on later calls. A client height
        // not yet set is passed as 0 here, but as the raw value to bookmark pages.
        if (position == 0) {
            if (mNavigationPageController == null) {
                mNavigationPageController = new NavigationPageController(mContext);
            }
            mNavigationPageController.attach((ViewGroup)parent, mBookmarkClientHeight==null?0:mBookmarkClientHeight);
            controller = mNavigationPageController;
        }else{
            // Shifts the position past the navigation page, so pager position 3 asks the manager
            // for bookmark page 2. A missing manager or page returns null.
            position -= 1;
            HomePageBookmarksManager bookmarksManager = HomePageBookmarksManager.getInstance();
            if (bookmarksManager==null) {
                return null;
            }
            HomePageBookmarkController bookmarkController = bookmarksManager.getBookmarkController(position);
            if (bookmarkController!=null) {
                bookmarkController.attach((ViewGroup)parent, mBookmarkClientHeight);
                controller = bookmarkController;
            }
        }
        return controller;
    }

    @Override
    public void destroyItem(View parent, int position, Object object) {
        // Position 0 is always the navigation page, so the object is cast to
        // NavigationPageController without a check.
        if (position==0) {
            ((NavigationPageController)object).deAttach((ViewGroup) parent, mBookmarkClientHeight);
        }else{
            HomePageBookmarkController bookmarkController = (HomePageBookmarkController) object;
            if (bookmarkController==null) {
                return;
            }
            bookmarkController.deAttach((ViewGroup) parent, mBookmarkClientHeight);
        }
    }

    @Override
    public int getCount() {
        // The navigation page plus each bookmark page, for example 3 bookmark pages give 4. The
        // count is 0 until the client height is known.
        return mBookmarkClientHeight==null?0:mBookmarkPageCount+1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener!=null) {
        	mListener.onPageScrollStateChanged(state);
		}
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (mListener!=null) {
        	mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        
    }
}
